/*
 * Makes SeekBar vertical by swapping width and height for the base class during measuring and
 * resizing. The canvas is then rotated so the horizontal track runs from the bottom (0) to the top
 * (max). Touches are mapped straight from the Y coordinate to progress, without the base
 * horizontal handling.
 */
package com.alvero.tm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar，底部为0
 */
public class MLVerticalSeekBar extends SeekBar {

    public MLVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measured a horizontal bar with swapped specs; swapping the result back makes
        // the view tall and narrow.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After rotating by -90 and shifting by the height, a point at distance x along the base
        // track is drawn at y = height - x, so x = 0 lands at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // 滑块按竖直方向重新定位
        if (getWidth() > 0) {
            // Re-running the size pass makes the base class recompute the thumb for the swapped
            // dimensions. This is skipped before the first layout.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top is max and the bottom 0: with max 100 and height 200, y = 50 gives 100 -
                // 25 = 75. Touches above or below the bar are clamped.
                int progress = getMax() - Math.round(getMax() * event.getY() / getHeight());
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                break;
            default:
                break;
        }
        // Consumes every event while enabled, so the gesture is not passed to the parent's
        // onTouchEvent.
        return true;
    }
}
