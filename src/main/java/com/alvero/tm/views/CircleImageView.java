/*
 * Shows its image clipped to a circle centred in the view, with a diameter equal to the smaller
 * side.
 */
package com.alvero.tm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）
 */
public class CircleImageView extends ImageView {

    private final Path circlePath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP is applied only when the layout does not set android:scaleType, so by
        // default the image fills the circle without distortion.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circlePath.reset();
        // Rebuilt on every resize: a 100x80 view gets centre (50, 40) and radius 40.
        circlePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw is clipped rather than onDraw, so the background stays inside the circle too;
        // restoreToCount removes the clip for later drawing.
        int save = canvas.save();
        canvas.clipPath(circlePath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
