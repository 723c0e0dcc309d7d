// Stand-in for the unserved TV RecyclerView library's two-way layout manager (com.owen.tvrecyclerview),
// written from its callers in this tree (widget.tvlayout): an orientation and the two layout directions.
package com.owen.tvrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public enum Direction {
        START, END
    }

    private final Orientation orientation;

    public TwoWayLayoutManager(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
