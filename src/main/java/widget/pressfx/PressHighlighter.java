/*
 * SuperTextView adjuster that fills a rounded rectangle in a given colour while the view is
 * pressed and can also swap the text colour. onTouch sets pressed on ACTION_DOWN, clears it on
 * ACTION_UP or ACTION_CANCEL, and requests a redraw each time. adjust runs before the view's
 * drawables and draws only while pressed is true.
 */
package widget.pressfx;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.coorchice.library.SuperTextView;

public class PressHighlighter extends SuperTextView.Adjuster {
    public Paint paint;
    public Path path;
    public RectF rect;
    public int color = 0;
    /**
     * -99 marks a text colour that has not been set, so a colour int equal to -99 cannot be used
     * for either field.
     */
    public int pressTextColor = -99;
    public int normalTextColor = -99;

    public boolean pressed = false;

    public PressHighlighter(int color) {
        this.color = color;
        // Runs this adjuster before the view's drawables are drawn, so the fill sits beneath them.
        opportunity = Opportunity.BEFORE_DRAWABLE;
        if (paint == null) {
            paint = new Paint();
        }
        paint.reset(); // 重置
        paint.setAntiAlias(true);
        paint.setDither(true);
    }


    @Override
    public void adjust(SuperTextView stv, Canvas canvas) {
        if (!pressed) {
            return;
        }
        if (path == null)
            path = new Path();
        else
            path.reset();
        if (rect == null)
            rect = new RectF();
        else
            rect.setEmpty();
        float strokeWidth = stv.getStrokeWidth();
        // Insets the fill by the stroke width on every side. For example, a 100 by 40 view with
        // stroke 2 gives a rect from (2,2) to (98,38).
        rect.set(strokeWidth, strokeWidth, stv.getWidth() - strokeWidth, stv.getHeight() - strokeWidth);
        // Uses the view's own corner radii so the fill matches its rounded shape.
        path.addRoundRect(rect, stv.getCorners(), Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouch(SuperTextView stv, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (normalTextColor == -99)
                    normalTextColor = stv.getCurrentTextColor();
                // The text colour changes only when a press colour has been set and differs from
                // the current one.
                if (pressTextColor != -99 && stv.getCurrentTextColor() != pressTextColor) {
                    stv.setTextColor(pressTextColor);
                }
                pressed = true;
                stv.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (normalTextColor != -99 && stv.getCurrentTextColor() != normalTextColor) {
                    stv.setTextColor(normalTextColor);
                }
                pressed = false;
                stv.postInvalidate();
                break;
        }
        // Always consumes the event, whatever the action.
        return true;
    }
}
