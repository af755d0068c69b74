// Stand-in for the vendor viewer SDK (com.caltemex.showpdf): SDK-wide settings kept by name.
package com.caltemex.showpdf;

import java.util.HashMap;
import java.util.Map;

public class DJSOInterface {
    private static final Map<String, String> values = new HashMap<>();

    /** Keeps the value under the name; returns 1. */
    public int setValue(String name, String value) {
        values.put(name, value);
        return 1;
    }
}
