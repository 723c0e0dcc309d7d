/*
 * Runnable that asks the given SuperTextView to redraw through postInvalidate, which can be called
 * from any thread.
 */
package widget.ticker;

import com.coorchice.library.SuperTextView;

public class InvalidateRunnable implements Runnable {

    public final SuperTextView view;

    public InvalidateRunnable(SuperTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.postInvalidate();
    }
}
