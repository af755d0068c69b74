/*
 * A TextView subclass whose three constructors only forward to the platform ones, so layouts can
 * name it and it then behaves as a plain TextView.
 */
package com.caltemex.dj_ofd_reader.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
