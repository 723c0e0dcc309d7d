package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that scrolls as a marquee without having focus (single line and marquee ellipsis are
 * set in the layout).
 */
public class MarqueeText extends TextView {
    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // A TextView marquee only runs while focused or selected. Always answering true keeps it
        // running, but anything else asking isFocused sees true too.
        return true;
    }
}
