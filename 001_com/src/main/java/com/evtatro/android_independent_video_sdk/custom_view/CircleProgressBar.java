/*
 * Draws a circular progress arc in a fixed blue, optionally with a line of text inside it.
 * setProgress turns a 0–100 value into sweep degrees and redraws. onLayout computes the arc
 * rectangle and the text baseline from the measured size, and onDraw uses both. The arc's bounds
 * exist only after layout, so drawing depends on layout having run first.
 */
package com.evtatro.android_independent_video_sdk.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evtatro.android_independent_video_sdk.util.DensityUtil;

public class CircleProgressBar extends View {

    private RectF arcBounds;

    private Paint arcPaint;
    /**
     * Canvas angles start at three o'clock and run clockwise, so -90 starts the arc at twelve
     * o'clock.
     */
    private float startAngle = -90f;
    private float sweepAngle;
    /**
     * Overwritten in initPaints with 2 dp converted to pixels; the arc inset in onLayout uses the
     * same value.
     */
    private int strokeWidth = 5;
    private boolean reverse;
    private String text = null;
    private Paint textPaint;
    private int defaultSize = 28;

    private Rect textBounds;
    private int baseline = 0;

    public CircleProgressBar(Context context) {
        super(context);
        initPaints(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {

        this.strokeWidth = DensityUtil.dip2px(context, 2.0F);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0, 161, 234));
        arcPaint.setStrokeWidth(strokeWidth);
    }


    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Each percent is 3.6 degrees, so 25 gives 90, a quarter circle. With reverse set, 25 gives
     * 360 - 75 * 3.6 = 90.
     */
    public void setProgress(int progress) {
        if (reverse) {
            this.sweepAngle = 360f - (float) ((100 - progress) * 3.6);
        } else {
            this.sweepAngle = (float) (progress * 3.6);
        }
        invalidate();
    }


    /**
     * Null or empty strings are ignored, so this cannot clear the text. The paint and textBounds
     * are rebuilt only on first use or when the length changes. A new string of the same length
     * keeps the old bounds for centering.
     */
    public void setText(String str) {
        if (!TextUtils.isEmpty(str)) {
            boolean needResize = false;
            if (!TextUtils.isEmpty(text)) {
                needResize = text.length() != str.length();
            }
            text = str;
            if (textPaint == null || needResize) {

                textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setStrokeWidth(3);
                textPaint.setTextSize(33);
                textPaint.setColor(Color.rgb(0, 161, 234));
                textBounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), textBounds);

                // Uses the measured height at call time; before layout this is 0, and onLayout
                // computes it again.
                baseline = (getMeasuredHeight() + textBounds.height()) / 2;//baseline
            }
        }
    }

    /**
     * 270 - 360 is -90, the same twelve o'clock start as the initial value.
     */
    public void reset() {
        sweepAngle = 0;
        this.startAngle = 270 - 360;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int offset = 0;
        // Insets the arc rectangle by the stroke width on every side so the centered stroke is not
        // clipped at the view edges.
        arcBounds = new RectF(offset + this.strokeWidth, offset + this.strokeWidth, getMeasuredWidth() - this.strokeWidth, getMeasuredHeight() - this.strokeWidth);
        if (textBounds != null) {
            // Centers the text vertically: a 100 px tall view with 24 px text bounds gives
            // baseline (100 + 24) / 2 = 62.
            baseline = (getMeasuredHeight() + textBounds.height()) / 2;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
        if (!TextUtils.isEmpty(text)) {
            // Horizontal start is the view center minus half the text width, shifted a further 6
            // px left.
            canvas.drawText(text, getMeasuredWidth() / 2 - (textBounds.width() / 2) - 6, baseline, textPaint);
        }

    }
}
