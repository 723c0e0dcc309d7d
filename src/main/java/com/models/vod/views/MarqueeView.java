package com.models.vod.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One line of text that scrolls from right to left, over and over, while it rolls. The text size
 * is given in pixels and the speed in pixels per frame.
 */
public class MarqueeView extends TextView {
    private static final long FRAME_MS = 16;
    private float textSpeed = 1f;
    private float offset;
    private boolean rolling;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (!rolling) return;
            // Measured on every frame, so a text changed without setContent still wraps at its own
            // width.
            float textWidth = getPaint().measureText(getText().toString());
            offset += textSpeed;
            // For example, in a 400 px view with 600 px of text at 2 px per frame, one pass runs
            // from -400 to 600: 500 frames, about 8 s at 16 ms.
            if (offset > textWidth) {
                // The text has left on the left: it enters again from the right edge.
                offset = -getWidth();
            }
            scrollTo((int) offset, 0);
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
        setEllipsize(null);
    }

    @Override
    public void setTextSize(float px) {
        // Changes the meaning of the one-argument setTextSize from sp to pixels for every caller.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextSpeed(float speed) {
        textSpeed = speed;
    }

    /** Shows the text and rolls it from the right edge. */
    public void setContent(String content) {
        stopRoll();
        setText(content);
        // getWidth() is 0 before layout, so content set that early starts at the left edge, not
        // the right.
        offset = -getWidth();
        scrollTo((int) offset, 0);
        if (!TextUtils.isEmpty(content)) {
            continueRoll();
        }
    }

    public void stopRoll() {
        rolling = false;
        removeCallbacks(rollTask);
    }

    /** Rolls on from where it stopped. */
    public void continueRoll() {
        // Without this guard a second post would run two chains of rollTask and double the speed.
        if (rolling) return;
        rolling = true;
        postDelayed(rollTask, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending rollTask so it stops reposting itself after the view leaves the
        // window.
        stopRoll();
        super.onDetachedFromWindow();
    }
}
