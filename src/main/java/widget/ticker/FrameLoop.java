/*
 * Runs on a background thread and posts the view's invalidate task while view.animating stays
 * true. It sleeps 1000 / frameRate milliseconds per pass; at 60 it sleeps 16 ms, since integer
 * division drops the fraction. On exit it clears view.animThread and calls startAnim again if
 * restartAnim is set.
 */
package widget.ticker;

import com.coorchice.library.SuperTextView;

public class FrameLoop implements Runnable {

    public final SuperTextView view;

    public FrameLoop(SuperTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // post the view's frame task at its frame rate while running
        while (view.animating) {
            synchronized (view.invalidateTask) {
                view.post(view.invalidateTask);
            }
            try {
                // frameRate must be positive; zero throws ArithmeticException.
                Thread.sleep(1000 / view.frameRate);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the loop by clearing the animating flag.
                view.animating = false;
            }
        }
        view.animThread = null;
        if (view.restartAnim) {
            view.startAnim();
        }
    }
}
