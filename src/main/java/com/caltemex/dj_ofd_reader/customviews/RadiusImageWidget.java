/*
 * Its setters change the border paint or width and call invalidate. onDraw rebuilds rect and
 * clipPath from the current size on every pass, so a resize needs no extra step.
 */
package com.caltemex.dj_ofd_reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners, with an optional border stroked inside its bounds.
 */
public class RadiusImageWidget extends ImageView {
    private static final int RADIUS_DP = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;
    /**
     * Zero means no border is drawn; setBorderWidthDP sets it in pixels.
     */
    private float borderWidth = 0;

    public RadiusImageWidget(Context context) {
        this(context, null);
    }

    public RadiusImageWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusImageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the dp constant to pixels; at density 3 the corner radius is 18 px.
        radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidthDP(int dp) {
        borderWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the border drawn afterwards is not
        // clipped by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // The stroke is centred on its path, so the rectangle is inset by half the width.
            float half = borderWidth / 2;
            rect.inset(half, half);
            borderPaint.setStrokeWidth(borderWidth);
            // The corner radius shrinks by half the stroke so the border follows the clip: a
            // radius of 18 px with a 12 px border gives 12 px. Math.max keeps the radius from
            // going negative.
            canvas.drawRoundRect(rect, Math.max(radius - half, 0), Math.max(radius - half, 0), borderPaint);
        }
    }
}
