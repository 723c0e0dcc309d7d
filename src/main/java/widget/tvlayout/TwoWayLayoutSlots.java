/*
 * Tracks one rectangle per lane of a two-way grid layout. Each rectangle spans its lane across the
 * layout and marks the filled extent along the scroll axis. Lanes can be created evenly from the
 * layout manager's padding and size, moved, offset or collapsed as scrolling proceeds.
 * findNearestSlot picks where the next item spanning several lanes goes, and computeItemRect
 * places the item there. Every mutation resets the cached first and last indices.
 */
package widget.tvlayout;

import android.graphics.Rect;

import com.owen.tvrecyclerview.BaseLayoutManager;
import com.owen.tvrecyclerview.TwoWayLayoutManager;

public class TwoWayLayoutSlots {
    /**
     * Scratch rectangle reused by findNearestSlot for its probe, so no Rect is allocated per
     * candidate.
     */
    public final Rect tmpRect = new Rect();
    /**
     * Scratch position passed to computeItemRect while findNearestSlot tests candidate start
     * lanes.
     */
    public final Position focusPosition = new Position();
    /**
     * One rectangle per lane: its cross-axis edges bound the lane, and its scroll-axis edges bound
     * the filled range.
     */
    public final Rect[] slotRects;
    public final Rect[] altRects;
    /**
     * Cross-axis width of one lane in pixels, kept as a float so lanes are not shortened by
     * rounding.
     */
    public final float slotSize;
    public final boolean vertical;
    /**
     * Reset to null by every slot change, so any value cached from earlier slot edges is
     * discarded.
     */
    public Integer cachedFirstIndex;
    public Integer cachedLastIndex;

    /**
     * Uses the given rectangles as the lanes directly and allocates a matching altRects array of
     * the same length.
     */
    public TwoWayLayoutSlots(BaseLayoutManager baseLayoutManager, TwoWayLayoutManager.Orientation orientation, Rect[] slotRects, float slotSize) {
        this.vertical = orientation == TwoWayLayoutManager.Orientation.VERTICAL;
        this.slotRects = slotRects;
        this.slotSize = slotSize;
        this.altRects = new Rect[this.slotRects.length];
        for (int i = 0; i < this.slotRects.length; i++) {
            this.altRects[i] = new Rect();
        }
    }

    /**
     * Splits the cross axis evenly. Example: vertical, width 1000, padding 20 on both sides, 4
     * lanes gives slotSize 240. Lane 2 then spans left 500 to 740, with zero height at top
     * padding.
     */
    public TwoWayLayoutSlots(BaseLayoutManager baseLayoutManager, int laneCount) {
        this.vertical = baseLayoutManager.isVertical();
        this.slotRects = new Rect[laneCount];
        this.altRects = new Rect[laneCount];
        for (int lane = 0; lane < laneCount; lane++) {
            this.slotRects[lane] = new Rect();
            this.altRects[lane] = new Rect();
        }
        this.slotSize = computeSlotSize(baseLayoutManager, laneCount);
        int paddingLeft = baseLayoutManager.getPaddingLeft();
        int paddingTop = baseLayoutManager.getPaddingTop();
        for (int lane = 0; lane < laneCount; lane++) {
            int offset = (int) (((float) lane) * this.slotSize);
            int left = paddingLeft + (this.vertical ? offset : 0);
            int top = paddingTop + (!this.vertical ? offset : 0);
            this.slotRects[lane].set(left, top, left + (this.vertical ? (int) this.slotSize : 0), top + (this.vertical ? 0 : (int) this.slotSize));
        }
    }

    /**
     * Divides the cross-axis space inside the padding by laneCount: width minus left and right
     * padding when vertical, height minus top and bottom otherwise.
     */
    public static float computeSlotSize(BaseLayoutManager baseLayoutManager, int laneCount) {
        int paddingStart;
        int paddingEnd;
        int size;
        if (baseLayoutManager.isVertical()) {
            paddingStart = baseLayoutManager.getPaddingLeft();
            paddingEnd = baseLayoutManager.getPaddingRight();
            size = baseLayoutManager.getWidth();
        } else {
            paddingStart = baseLayoutManager.getPaddingTop();
            paddingEnd = baseLayoutManager.getPaddingBottom();
            size = baseLayoutManager.getHeight();
        }
        return ((float) (size - paddingStart - paddingEnd)) / laneCount;
    }

    public final void clearCachedIndices() {
        this.cachedFirstIndex = this.cachedLastIndex = null;
    }

    /**
     * Moves every lane's leading edge to position on the scroll axis, keeps its cross-axis
     * placement and collapses it to zero length.
     */
    public void moveSlotsTo(int position) {
        int lane = 0;
        while (lane < this.slotRects.length) {
            Rect rect = this.slotRects[lane];
            rect.offsetTo(this.vertical ? rect.left : position, this.vertical ? position : rect.top);
            if (this.vertical) {
                rect.bottom = rect.top;
            } else {
                rect.right = rect.left;
            }
            lane++;
        }
        clearCachedIndices();
    }

    public TwoWayLayoutManager.Orientation getOrientation() {
        return this.vertical ? TwoWayLayoutManager.Orientation.VERTICAL : TwoWayLayoutManager.Orientation.HORIZONTAL;
    }

    /**
     * Shifts one lane along the scroll axis only: dy when vertical, dx otherwise.
     */
    public void offsetSlot(int lane, int offset) {
        Rect rect = this.slotRects[lane];
        int dy = 0;
        int dx = this.vertical ? 0 : offset;
        if (this.vertical) {
            dy = offset;
        }
        rect.offset(dx, dy);
        clearCachedIndices();
    }

    /**
     * The per-lane offsets already clear the cache; the final call keeps it cleared even with zero
     * lanes.
     */
    public void offsetAllSlots(int offset) {
        for (int lane = 0; lane < this.slotRects.length; lane++) {
            offsetSlot(lane, offset);
        }
        clearCachedIndices();
    }

    public void getSlotRect(int lane, Rect rect) {
        rect.set(this.slotRects[lane]);
    }

    /**
     * position.index is the first lane of the span and sets the cross-axis edge. For END the item
     * starts at the far edge of lane position.lane, and for START it ends at the near edge of lane
     * index. Vertical END example: left = slotRects[index].left, top = slotRects[lane].bottom.
     */
    public void computeItemRect(Rect rect, int width, int height, Position position, TwoWayLayoutManager.Direction direction) {
        // A negative start lane is clamped to 0 in place, which also changes the caller's
        // Position.
        if (position.index < 0) {
            position.index = 0;
        }
        Rect startRect = this.slotRects[position.index];
        int anchorLane = position.index;
        if (direction == TwoWayLayoutManager.Direction.END) {
            anchorLane = position.lane;
        }
        Rect anchorRect = this.slotRects[anchorLane];
        if (this.vertical) {
            rect.left = startRect.left;
            rect.top = direction == TwoWayLayoutManager.Direction.END ? anchorRect.bottom : anchorRect.top - height;
        } else {
            rect.top = startRect.top;
            rect.left = direction == TwoWayLayoutManager.Direction.END ? anchorRect.right : anchorRect.left - width;
        }
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
    }

    /**
     * For END, picks the lane with the smallest trailing edge; for START, the largest leading
     * edge. Ties keep the earlier lane, because the comparison is strict. Position stays unset
     * (-1) if no candidate fits.
     */
    public void findNearestSlot(Position position, int laneSpan, TwoWayLayoutManager.Direction direction) {
        position.reset();
        int bestEdge = direction == TwoWayLayoutManager.Direction.END ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        for (int lane = 0; lane < this.slotRects.length; lane++) {
            int edge;
            if (this.vertical) {
                edge = direction == TwoWayLayoutManager.Direction.END ? this.slotRects[lane].bottom : this.slotRects[lane].top;
            } else {
                edge = direction == TwoWayLayoutManager.Direction.END ? this.slotRects[lane].right : this.slotRects[lane].left;
            }
            if (direction == TwoWayLayoutManager.Direction.END && edge < bestEdge
                    || direction == TwoWayLayoutManager.Direction.START && edge > bestEdge) {
                // Candidate starts keep the span covering the lane and inside the grid. With 4
                // lanes and span 2, lane 3 allows only start 2, while lane 0 allows starts 0 and
                // 1.
                int start = Math.max(0, (lane - laneSpan) + 1);
                int end = Math.min(start + laneSpan, (this.slotRects.length - laneSpan) + 1);
                // first start lane whose span does not overlap the probe rect
                int found = -1;
                for (int candidate = start; candidate < end; candidate++) {
                    this.focusPosition.index = candidate;
                    this.focusPosition.lane = lane;
                    // The probe is one pixel thick along the scroll axis and laneSpan lanes wide,
                    // placed where the item would go.
                    computeItemRect(this.tmpRect, this.vertical ? (int) (((float) laneSpan) * this.slotSize) : 1, this.vertical ? 1 : (int) (((float) laneSpan) * this.slotSize), this.focusPosition, direction);
                    boolean intersects = false;
                    for (int spanLane = candidate; spanLane < candidate + laneSpan; spanLane++) {
                        if (Rect.intersects(this.slotRects[spanLane], this.tmpRect)) {
                            intersects = true;
                            break;
                        }
                    }
                    // The first candidate whose spanned lanes all avoid the probe wins, so lower
                    // start lanes are preferred.
                    if (!intersects) {
                        found = candidate;
                        break;
                    }
                }
                if (found != -1) {
                    position.index = found;
                    position.lane = lane;
                    bestEdge = edge;
                }
            }
        }
    }

    /**
     * START shrinks each lane to its leading edge and END to its trailing edge, leaving
     * zero-length lanes there.
     */
    public void collapseSlots(TwoWayLayoutManager.Direction direction) {
        for (int i = 0; i < this.slotRects.length; i++) {
            Rect rect = this.slotRects[i];
            if (this.vertical) {
                if (direction == TwoWayLayoutManager.Direction.START) {
                    rect.bottom = rect.top;
                } else {
                    rect.top = rect.bottom;
                }
            } else if (direction == TwoWayLayoutManager.Direction.START) {
                rect.right = rect.left;
            } else {
                rect.left = rect.right;
            }
        }
        clearCachedIndices();
    }

    /**
     * index is the first lane of an item's span and lane is the lane whose edge anchors it; -1 in
     * either means unset.
     */
    public static class Position {
        public int index;
        public int lane;

        public void reset() {
            this.index = this.lane = -1;
        }

        public boolean isUnset() {
            return this.index == -1 || this.lane == -1;
        }
    }
}
