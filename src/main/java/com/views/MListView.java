package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that tells its adapters when rows are only asked for to be measured
 * (skipBinding), so they can hand them back without binding data.
 */
public class MListView extends ListView {
    public boolean skipBinding;

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set only while super.onMeasure runs; finally clears it even if measuring throws, so
        // later layout passes bind rows normally.
        skipBinding = true;
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            skipBinding = false;
        }
    }
}
