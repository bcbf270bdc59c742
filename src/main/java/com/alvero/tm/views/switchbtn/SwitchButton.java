/*
 * Toggle switch drawn by hand as a rounded track with a round thumb. CompoundButton's click
 * handling flips the checked state, and onDraw paints the colours and thumb position from
 * isChecked. setChecked(checked, false) changes the state without notifying anyone by detaching
 * the listener around the call.
 */
package com.alvero.tm.views.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换，开为绿色
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Kept here because CompoundButton offers no getter for its listener, and the silent
     * setChecked needs it to reattach.
     */
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * 设置状态
     *
     * @param checked 是否打开
     * @param notify  是否通知监听器
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
        } else {
            // CompoundButton only notifies when the state actually changes; detaching first keeps
            // even that change from reaching the listener.
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 50x30 dp, shrunk or replaced by the parent's spec; at density 2 that is
        // 100x60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Thumb inset: with h 60 the radius is 30, the gap 4 and the thumb radius 26, and on a
        // 100-wide track the centre sits at left+30 when off or left+70 when on.
        float gap = h / 15f;
        float cx = isChecked() ? left + w - radius : left + radius;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - gap, paint);
    }
}
