/*
 * A ProgressBar subclass with two helpers that stroke arcs using mTextPaint. Each helper turns a
 * horizontal fill position x into a sweep angle with acos, then draws an arc symmetric about the
 * left side (180°) or the right side (0°).
 */
package com.lanlera.input.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

    private Context mContext;
    private int extraPadding = 0;
    private Paint mTextPaint;
    private RectF arcBounds;

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    private void drawLeftArc(Canvas canvas, float x, float radius, float left, float top) {
        // The angle is in degrees. For example, x = 0 gives 0°, x = radius gives 90° (a sweep from
        // 90° to 270°, the whole left half), and x = 2·radius gives 180°.
        float angle = (float) (Math.acos((radius - x) / radius) * 180 / Math.PI);
        RectF rectF = new RectF(left, top, left + radius * 2, top + radius * 2);
        canvas.drawArc(rectF, 180 - angle, angle * 2, false, mTextPaint);
    }

    private void drawRightArc(Canvas canvas, float x, float width, float height, float left, float top) {
        // When x equals width, the acos argument is 1, so the angle and the sweep are 0.
        float angle = (float) (Math.acos(((width - x) + height) / height) * 180 / Math.PI);
        RectF rectF = new RectF(left, top, left + width, top + height * 2);
        canvas.drawArc(rectF, 0 - angle, angle * 2, false, mTextPaint);
    }
}
