// Stand-in for the unserved TV RecyclerView library's lane layout manager base (com.owen.tvrecyclerview),
// written from its callers in this tree: widget.tvlayout.TwoWayLayoutSlots builds its lanes on it
// (orientation, padding, size) and widget.tvlayout.ItemEntryCache holds its ItemEntry array.
package com.owen.tvrecyclerview;

public abstract class BaseLayoutManager extends TwoWayLayoutManager {

    public BaseLayoutManager(Orientation orientation) {
        super(orientation);
    }

    /** The layout record of one adapter position, kept in widget.tvlayout.ItemEntryCache. */
    public static class ItemEntry {
    }
}
