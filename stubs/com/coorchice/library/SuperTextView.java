// Stand-in for the unserved text-view widget library (com.coorchice.library), written from its callers in this tree.
// Its working parts are the project's widget.ticker (animation loop) and widget.pressfx (press highlight).
// Drawable 1 is taken from android:drawableLeft (or set with setDrawable), drawable 2 from android:drawableRight;
// both stay hidden until setShowState(true) / setShowState2(true) shows them.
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
    public volatile boolean animating;
    /** Restart the animation after the running loop ends. */
    public volatile boolean restartAnim;
    /** The animation thread; the loop nulls it when it ends. */
    public volatile Thread animThread;
    /** Frame rate of the animation loop. */
    public int frameRate = 60;
    /** The frame task the loop posts; also the loop's lock. */
    public Runnable invalidateTask;

    private Drawable drawable1;
    private Drawable drawable2;
    private boolean showState;
    private boolean showState2;
    private float strokeWidth;
    private final float[] corners = new float[8];
    private final List<Adjuster> adjusters = new ArrayList<>();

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

    /** Shows or hides drawable 1. */
    public SuperTextView setShowState(boolean show) {
        showState = show;
        applyDrawables();
        return this;
    }

    /** Shows or hides drawable 2. */
    public SuperTextView setShowState2(boolean show) {
        showState2 = show;
        applyDrawables();
        return this;
    }

    /** Drawable 1 from a resource. */
    public SuperTextView setDrawable(int drawableRes) {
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

    public SuperTextView addAdjuster(Adjuster adjuster) {
        adjusters.add(adjuster);
        invalidate();
        return this;
    }

    /** Runs widget.ticker.FrameLoop on the animation thread; restarts a running loop. */
    public void startAnim() {
        restartAnim = true;
        animating = false;
        if (animThread == null) {
            if (invalidateTask == null) {
                invalidateTask = new InvalidateRunnable(this);
            }
            restartAnim = true;
            animating = true;
            animThread = new Thread(new FrameLoop(this));
            animThread.start();
        }
    }

    /** The loop ends after its current frame and does not restart. */
    public void stopAnim() {
        restartAnim = false;
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        runAdjusters(canvas, Adjuster.Opportunity.BEFORE_DRAWABLE);
        runAdjusters(canvas, Adjuster.Opportunity.BEFORE_TEXT);
        super.onDraw(canvas);
        runAdjusters(canvas, Adjuster.Opportunity.AT_LAST);
    }

    private void runAdjusters(Canvas canvas, Adjuster.Opportunity opportunity) {
        for (Adjuster adjuster : adjusters) {
            if (adjuster.opportunity == opportunity) {
                adjuster.adjust(this, canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        for (int i = adjusters.size() - 1; i >= 0; i--) {
            handled |= adjusters.get(i).onTouch(this, event);
        }
        return super.onTouchEvent(event) || handled;
    }

    /** Draws at its opportunity and may react to touches. */
    public static abstract class Adjuster {
        /** When it draws. */
        public Opportunity opportunity = Opportunity.BEFORE_TEXT;

        public abstract void adjust(SuperTextView stv, Canvas canvas);

        public boolean onTouch(SuperTextView stv, MotionEvent event) {
            return false;
        }

        public enum Opportunity {
            BEFORE_DRAWABLE, BEFORE_TEXT, AT_LAST
        }
    }
}
