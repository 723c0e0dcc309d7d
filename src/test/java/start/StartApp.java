package start;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.renbevia.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import testsupport.TvTest;

/**
 * The start (README): runs the launcher on a TV-sized screen with the stand-in server, brings the network up,
 * lets the main looper run some seconds, prints the texts of the window and of each dialog, and writes
 * target/start.png. It sets no login state. Not a test: its name keeps it out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TvTest {
    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the window is
        // attached before the looper runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkUp();
        runFor(6000);
        View root = activity.getWindow().getDecorView();
        System.out.println("=== home screen: " + texts(root));
        // The bitmap takes the decor view's laid-out size. A zero width or height makes
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK); // the screen behind the window, whose backgrounds the home screen clears
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that were shown and then dismissed, so only the
            // ones still showing are printed and drawn.
            if (!d.isShowing())
                continue;
            View dv = d.getWindow().getDecorView();
            System.out.println("=== dialog: " + texts(dv));
            canvas.save();
            // Centres the dialog over the window. For example, a 600×300 dialog on a 1280×720
            // window is drawn at (340, 210).
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: target/start.png");
    }
}
