/*
 * A public, mutable pair of a name and a value of any Object type.
 */
package com.caltemex.dj_ofd_reader.httpProxy;

public class NameValue {
    public String name;
    public Object value;

    public NameValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
