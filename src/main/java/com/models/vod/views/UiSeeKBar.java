package com.models.vod.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The playback seek bar: progress in percent (0..100), with the elapsed time text drawn above
 * the point of the current position.
 */
public class UiSeeKBar extends SeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int curProgress;
    public String numText = "";

    public UiSeeKBar(Context context) {
        this(context, null);
    }

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Where the time text stands, in percent of the bar. */
    public void setCurProgress(int progress) {
        // Keeps the text over the track. For example, 150 becomes 100 and -5 becomes 0.
        curProgress = Math.max(0, Math.min(progress, getMax()));
        invalidate();
    }

    /** The elapsed time text shown at the current position. */
    public void setNumText(String text) {
        numText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numText.isEmpty()) return;
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // Maps the percent onto the track inside the padding. With padding 20 and a 500 px track,
        // 40 gives x = 20 + 200 = 220.
        float x = getPaddingLeft() + track * curProgress / (float) getMax();
        textPaint.setTextSize(getHeight() / 2f);
        // The baseline sits one text size below the top padding. The size is half the view height,
        // so it follows the bar's height.
        canvas.drawText(numText, x, getPaddingTop() + textPaint.getTextSize(), textPaint);
    }
}
