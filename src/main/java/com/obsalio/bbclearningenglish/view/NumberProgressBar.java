/*
 * Draws the bar in ProgressBar's horizontal style and writes the whole-number percentage on it in
 * black 12sp text, scaled with the user's font size.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its percentage written on it.
 */
public class NumberProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates, so progress 2 of max 3 shows 66. A zero max shows 0 rather
        // than dividing by zero.
        int percent = getMax() == 0 ? 0 : getProgress() * 100 / getMax();
        // Ascent is negative, so subtracting the mean of ascent and descent puts the glyphs'
        // vertical middle on the bar's middle line. The text starts at the horizontal midpoint.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
