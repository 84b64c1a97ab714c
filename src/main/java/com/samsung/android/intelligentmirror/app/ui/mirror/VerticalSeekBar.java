/*
 * Draws a seek bar turned a quarter turn, so it runs vertically with progress rising from bottom
 * to top. The superclass works in horizontal terms: measuring and size changes swap width and
 * height before reaching it, and drawing rotates the canvas to match.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    private final String TAG = this.getClass().getSimpleName();

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Width and height are swapped so the bar is measured as a rotated horizontal seek bar
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        Log.d(TAG, "onMeasure::" + getMeasuredWidth() + ", " + getMeasuredHeight());

        // Swaps the result back, so a horizontal measurement of 400 by 40 becomes a view 40 wide
        // and 400 tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Sends the current size through the swapping onSizeChanged again, so the superclass
        // reruns its size handling for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            Log.d(TAG, "onLayout::" + left + ", " + top + ", " + right + ", " + bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);

        Log.d(TAG, "onSizeChanged::" + w + ", " + h + ", " + oldw + ", " + oldh);
    }


    @Override
    protected synchronized void onDraw(Canvas c) {
        // After rotating by -90 and shifting by the height, a point drawn at x lands at screen y =
        // height - x, so progress 0 is at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

}
