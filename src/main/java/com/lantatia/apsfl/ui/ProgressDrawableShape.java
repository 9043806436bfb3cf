/*
 * Draws a horizontal line across the shape's vertical middle, split into equal segments, one per
 * color, in array order from left to right, all at the given stroke width. The paint passed to
 * draw is changed and keeps the last segment's color and the stroke width.
 */
package com.lantatia.apsfl.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class ProgressDrawableShape extends Shape {
    private float mStrokeWidth;
    private int[] mColors;

    public ProgressDrawableShape(float strokeWidth, int[] colors) {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public int[] getColors() {
        return mColors;
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Each segment covers an equal fraction of the width. The start uses i before the
        // increment and the end uses it after. E.g. four colors on width 200 give segments 0 to
        // 50, 50 to 100, 100 to 150 and 150 to 200. An empty array draws nothing.
        float sweepSpace = 1.0f / mColors.length;
        int i = 0;
        paint.setStrokeWidth(mStrokeWidth);
        for (int color : mColors) {
            paint.setColor(color);
            canvas.drawLine(i * sweepSpace * getWidth(), getHeight() / 2f,
                    ++i * sweepSpace * getWidth(), getHeight() / 2f, paint);
        }
    }
}
