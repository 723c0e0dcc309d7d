/*
 * Animates a view's scale toward a shown or a hidden target with one reused 100 ms ObjectAnimator.
 * Callers set the four target scales and the optional pivots, then call animateScale with the
 * wanted state.
 */
package app.storage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ScaleAnimHelper {
    /**
     * A negative pivot, as with the -1 default, leaves the view's own pivot unchanged.
     */
    public float pivotY = -1;
    public float pivotX = -1;
    public PropertyValuesHolder scaleXValues = PropertyValuesHolder.ofFloat("scaleX", 1);
    public PropertyValuesHolder scaleYValues = PropertyValuesHolder.ofFloat("scaleY", 1);
    public ObjectAnimator animator = new ObjectAnimator();

    public float shownScaleX;
    public float shownScaleY;
    public float hiddenScaleX;
    public float hiddenScaleY;

    {
        animator.setDuration(100L);
        shownScaleX = shownScaleY = 1;
        hiddenScaleX = hiddenScaleY = 1;
    }

    public void animateScale(View view, boolean shown) {
        AnimatorSet set = new AnimatorSet();
        float sX, sY;
        sX = shown ? shownScaleX : hiddenScaleX;
        sY = shown ? shownScaleY : hiddenScaleY;
        if (animator.isRunning()) {
            // Ending first jumps a running animation to its final scale, so the new one starts
            // from a settled value.
            animator.end();
        }
        if (pivotX >= 0) view.setPivotX(pivotX);
        if (pivotY >= 0) view.setPivotY(pivotY);
        // With a single value, each holder animates from the view's current scale to the target,
        // for example from 1 to hiddenScaleX.
        scaleXValues.setFloatValues(sX);
        scaleYValues.setFloatValues(sY);
        animator.setTarget(view);
        animator.setValues(scaleXValues, scaleYValues);
        animator.start();
    }

}
