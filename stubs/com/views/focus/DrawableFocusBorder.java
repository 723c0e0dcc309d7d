// Stand-in for the unserved focus-border part of the TV RecyclerView library (com.views.focus), written from
// its callers in this tree (app.ui.keys.SearchMovieAdapter, MainMovieAdapter): a focus border drawn with a drawable, stretched
// over the framed rect plus the drawable's padding. b_2 is its builder; this stand-in draws no shimmer and
// moves the border without animation, so the shimmer and duration values are accepted and not used.
package com.views.focus;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class DrawableFocusBorder extends AbsFocusBorder {

    public final Drawable borderDrawable;

    /** (context, shimmerColor, animDuration, shimmerDuration, isShimmerAnim, paddingOffset, border, unused) */
    public DrawableFocusBorder(Context context, int shimmerColor, long animDuration, long shimmerDuration,
                               boolean isShimmerAnim, RectF paddingOffset, Drawable borderDrawable, Object unused) {
        super(context, paddingOffset);
        this.borderDrawable = borderDrawable;
        setBackground(borderDrawable);
    }

    @Override
    public void getBorderPadding(Rect outPadding) {
        if (!borderDrawable.getPadding(outPadding)) {
            outPadding.setEmpty();
        }
    }

    /** Builder. */
    public static class b_2 {
        /** shimmer colour */
        public int a;
        /** shimmer duration, ms */
        public long b;
        /** shimmer animation on */
        public boolean c;
        /** move animation duration, ms */
        public long d;
        /** extra room around the framed view, px */
        public RectF e = new RectF();
        /** border drawable resource */
        public int f;
        /** border drawable, used instead of f when set */
        public Drawable g;

        public b_2 borderResId(int resId) {
            f = resId;
            return this;
        }

        /** Makes the border and adds it to parent, the view group that holds the views it will frame. */
        public FocusBorder build(ViewGroup parent) {
            if (parent == null) {
                throw new NullPointerException("The FocusBorder parent cannot be null");
            }
            Drawable borderDrawable = g != null ? g : parent.getContext().getDrawable(f);
            DrawableFocusBorder border = new DrawableFocusBorder(parent.getContext(), a, d, b, c, e, borderDrawable, null);
            parent.addView(border, new ViewGroup.LayoutParams(1, 1));
            return border;
        }
    }
}
