// Stand-in for the unserved focus-border part of the TV RecyclerView library (com.views.focus), written from
// its callers in this tree (app.ui.keys.SearchMovieAdapter, MainMovieAdapter): a view added to the parent of a
// list that frames the focused item view. Options are the scale options.
package com.views.focus;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsFocusBorder extends View implements FocusBorder {

    /** Extra room around the framed view, in px. */
    public final RectF paddingOffset;
    public boolean visible = true;
    public boolean placed;

    public AbsFocusBorder(Context context, RectF paddingOffset) {
        super(context);
        this.paddingOffset = paddingOffset;
        setFocusable(false);
        setClickable(false);
        updateVisibility();
    }

    /** Room the border itself takes outside the framed rect (the drawable's padding). */
    public abstract void getBorderPadding(Rect outPadding);

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        updateVisibility();
    }

    public void updateVisibility() {
        setVisibility(visible && placed ? VISIBLE : INVISIBLE);
    }

    /**
     * Frames the focused view, scaled about its centre by the options, plus the border's padding and
     * paddingOffset. The border must sit in a ViewGroup that contains the focused view.
     */
    @Override
    public void onFocus(View focused, FocusBorder.Options opts) {
        Options options = (Options) opts;
        ViewGroup parent = (ViewGroup) getParent();
        Rect r = new Rect();
        focused.getDrawingRect(r);
        parent.offsetDescendantRectToMyCoords(focused, r);
        float w = r.width() * options.scaleX;
        float h = r.height() * options.scaleY;
        Rect pad = new Rect();
        getBorderPadding(pad);
        int left = Math.round(r.exactCenterX() - w / 2f - pad.left - paddingOffset.left);
        int top = Math.round(r.exactCenterY() - h / 2f - pad.top - paddingOffset.top);
        int right = Math.round(r.exactCenterX() + w / 2f + pad.right + paddingOffset.right);
        int bottom = Math.round(r.exactCenterY() + h / 2f + pad.bottom + paddingOffset.bottom);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.width = right - left;
        lp.height = bottom - top;
        lp.leftMargin = left - parent.getPaddingLeft();
        lp.topMargin = top - parent.getPaddingTop();
        setLayoutParams(lp);
        placed = true;
        updateVisibility();
    }

    /** How much the framed view is scaled. */
    public static class Options implements FocusBorder.Options {
        public final float scaleX;
        public final float scaleY;

        public Options(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        public static Options get(float scaleX, float scaleY) {
            return new Options(scaleX, scaleY);
        }
    }
}
