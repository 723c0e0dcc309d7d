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
        while (view.z) {
            synchronized (view.b0) {
                view.post(view.b0);
            }
            try {
                Thread.sleep(1000 / view.a0);
            } catch (InterruptedException e) {
                e.printStackTrace();
                view.z = false;
            }
        }
        view.B = null;
        if (view.A) {
            view.d();
        }
    }
}
