/*
 * Once startAnim has run, draws two filled circles that grow from the centre and fade out, half a
 * cycle apart. A repeating linear ValueAnimator sets fraction from 0 to 1 every 1500 ms and
 * invalidates. onDraw turns fraction into radius and alpha, and detaching cancels the animator.
 */
package com.alvero.tm.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 脉冲动画：由中心向外扩散并渐隐的圆
 */
public class PulseView extends View {

    private static final int COLOR = 0xFF3F8EFC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public PulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR);
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        // Calling startAnim while the animation runs does nothing, so only one animator drives the
        // view.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before startAnim or after detachment.
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // 两个相差半个周期的圆
        for (float f : new float[]{fraction, (fraction + 0.5f) % 1f}) {
            // Alpha falls linearly from 160 to 0 as a circle grows to half the smaller side. At
            // fraction 0.7 the circles have radius 0.7 and 0.2 of that, with alpha 48 and 128.
            paint.setAlpha((int) (160 * (1f - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An infinite animator would otherwise keep invalidating the detached view; after
        // reattaching, startAnim must be called again.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
