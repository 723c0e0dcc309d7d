// Stand-in for the unserved focus-border part of the TV RecyclerView library (com.views.focus), written from
// its callers in this tree (app.ui.keys.SearchMovieAdapter, MainMovieAdapter): a focus border drawn with a drawable, stretched
// over the framed rect plus the drawable's padding. Builder makes it; this stand-in draws no shimmer and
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
    public static class Builder {
        /** shimmer colour */
        public int shimmerColor;
        /** shimmer duration, ms */
        public long shimmerDuration;
        /** shimmer animation on */
        public boolean isShimmerAnim;
        /** move animation duration, ms */
        public long animDuration;
        /** extra room around the framed view, px */
        public RectF paddingOffset = new RectF();
        /** border drawable resource */
        public int borderResId;
        /** border drawable, used instead of borderResId when set */
        public Drawable borderDrawable;

        public Builder borderResId(int resId) {
            borderResId = resId;
            return this;
        }

        /** Makes the border and adds it to parent, the view group that holds the views it will frame. */
        public FocusBorder build(ViewGroup parent) {
            if (parent == null) {
                throw new NullPointerException("The FocusBorder parent cannot be null");
            }
            Drawable drawable = borderDrawable != null ? borderDrawable : parent.getContext().getDrawable(borderResId);
            DrawableFocusBorder border = new DrawableFocusBorder(parent.getContext(), shimmerColor, animDuration, shimmerDuration, isShimmerAnim, paddingOffset, drawable, null);
            parent.addView(border, new ViewGroup.LayoutParams(1, 1));
            return border;
        }
    }
}
