/*
 * Converts density-independent pixels to pixels through the display metrics; at density 2, 1 dp
 * gives 2.0.
 */
package com.caltemex.dj_ofd_reader.selectImage.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class TDevice {

    public static float dipToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
