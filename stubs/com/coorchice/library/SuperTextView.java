// Stand-in for the unserved text-view widget library (com.coorchice.library), written from its callers in this tree.
// Its working parts are the project's widget.ticker (animation loop) and widget.pressfx (press highlight).
// Drawable 1 is taken from android:drawableLeft (or set with a(int)), drawable 2 from android:drawableRight;
// both stay hidden until a(true) / b(true) shows them.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import widget.ticker.FrameLoop;
import widget.ticker.InvalidateRunnable;

public class SuperTextView extends TextView {

    /** Animation runs while true (read by the loop). */
    public volatile boolean z;
    /** Restart the animation after the running loop ends. */
    public volatile boolean A;
    /** The animation thread; the loop nulls it when it ends. */
    public volatile Thread B;
    /** Frame rate of the animation loop. */
    public int a0 = 60;
    /** The frame task the loop posts; also the loop's lock. */
    public Runnable b0;

    private Drawable drawable1;
    private Drawable drawable2;
    private boolean showState;
    private boolean showState2;
    private float strokeWidth;
    private final float[] corners = new float[8];
    private final List<a_2> adjusters = new ArrayList<>();

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable[] ds = getCompoundDrawables();
        drawable1 = ds[0];
        drawable2 = ds[2];
        applyDrawables();
    }

    /** setShowState: shows or hides drawable 1. */
    public SuperTextView a(boolean show) {
        showState = show;
        applyDrawables();
        return this;
    }

    /** setShowState2: shows or hides drawable 2. */
    public SuperTextView b(boolean show) {
        showState2 = show;
        applyDrawables();
        return this;
    }

    /** setDrawable: drawable 1 from a resource. */
    public SuperTextView a(int drawableRes) {
        drawable1 = getContext().getDrawable(drawableRes);
        applyDrawables();
        return this;
    }

    private void applyDrawables() {
        Drawable[] ds = getCompoundDrawables();
        Drawable left = showState ? drawable1 : null;
        Drawable right = showState2 ? drawable2 : null;
        if (left != null && left.getBounds().isEmpty()) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        if (right != null && right.getBounds().isEmpty()) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        setCompoundDrawables(left, ds[1], right, ds[3]);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Corner radii, four (x, y) pairs as Path.addRoundRect takes them. */
    public float[] getCorners() {
        return corners;
    }

    public SuperTextView addAdjuster(a_2 adjuster) {
        adjusters.add(adjuster);
        invalidate();
        return this;
    }

    /** startAnim: runs widget.ticker.FrameLoop on the animation thread; restarts a running loop. */
    public void d() {
        A = true;
        z = false;
        if (B == null) {
            if (b0 == null) {
                b0 = new InvalidateRunnable(this);
            }
            A = true;
            z = true;
            B = new Thread(new FrameLoop(this));
            B.start();
        }
    }

    /** stopAnim: the loop ends after its current frame and does not restart. */
    public void stopAnim() {
        A = false;
        z = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        runAdjusters(canvas, a_2.a_3.BEFORE_DRAWABLE);
        runAdjusters(canvas, a_2.a_3.BEFORE_TEXT);
        super.onDraw(canvas);
        runAdjusters(canvas, a_2.a_3.AT_LAST);
    }

    private void runAdjusters(Canvas canvas, a_2.a_3 opportunity) {
        for (a_2 adjuster : adjusters) {
            if (adjuster.a == opportunity) {
                adjuster.a(this, canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        for (int i = adjusters.size() - 1; i >= 0; i--) {
            handled |= adjusters.get(i).a(this, event);
        }
        return super.onTouchEvent(event) || handled;
    }

    /** Adjuster: draws at its opportunity and may react to touches. */
    public static abstract class a_2 {
        /** When it draws. */
        public a_3 a = a_3.BEFORE_TEXT;

        /** adjust */
        public abstract void a(SuperTextView stv, Canvas canvas);

        /** onTouch */
        public boolean a(SuperTextView stv, MotionEvent event) {
            return false;
        }

        /** Opportunity */
        public enum a_3 {
            BEFORE_DRAWABLE, BEFORE_TEXT, AT_LAST
        }
    }
}
