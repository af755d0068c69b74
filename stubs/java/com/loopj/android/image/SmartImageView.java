// Stand-in for com.loopj.android.image.SmartImageView (loopj's smart image view): a plain ImageView.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This stub only acts as a plain ImageView; the loopj class also loads pictures from a web address
 * through setImageUrl, which is not here.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
