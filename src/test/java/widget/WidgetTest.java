/*
 * Unit tests for the project's widget pieces on plain views under Robolectric: the press
 * highlighter and the animation loop are driven through SuperTextView, and the lane slots and
 * entry cache are checked against hand-worked numbers. Each test builds its views on the activity
 * field, sizes them with layout, and reads the results through pixel or the objects' public
 * fields. The animation test runs a real background thread, so it advances the paused main looper
 * with idleUntil until the posted frames arrive.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.owen.tvrecyclerview.BaseLayoutManager;
import com.owen.tvrecyclerview.TwoWayLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import widget.pressfx.PressHighlighter;
import widget.ticker.InvalidateRunnable;
import widget.tvlayout.ItemEntryCache;
import widget.tvlayout.TwoWayLayoutSlots;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets a fresh activity as
     * the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measures with exact specs and places the view at the origin, so a detached view gets a real
     * size with no parent.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static int pixel(View v, int x, int y) {
        // Draws the whole view into a new ARGB bitmap each call; a result of 0 is a fully
        // transparent pixel, meaning nothing was drawn there.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static void touch(View v, int action) {
        // Down time and event time are 0; (50, 25) is the centre of the 100 by 50 view this class
        // lays out.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 25, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pressHighlightFillsAndSwapsTextColourWhilePressed() {
        SuperTextView v = new SuperTextView(activity);
        v.setTextColor(Color.WHITE);
        PressHighlighter h = new PressHighlighter(Color.RED);
        h.pressTextColor = Color.BLUE;
        v.addAdjuster(h);
        layout(v, 100, 50);

        touch(v, MotionEvent.ACTION_DOWN);
        assertEquals(Color.BLUE, v.getCurrentTextColor());
        // The point (50, 45) is near the bottom edge; it must be red only while pressed.
        assertEquals(Color.RED, pixel(v, 50, 45));

        touch(v, MotionEvent.ACTION_UP);
        assertEquals(Color.WHITE, v.getCurrentTextColor());
        assertEquals(0, pixel(v, 50, 45));

        // A cancel has to undo the press just as an up does, restoring both the text colour and
        // the empty background.
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_CANCEL);
        assertEquals(Color.WHITE, v.getCurrentTextColor());
        assertEquals(0, pixel(v, 50, 45));
    }

    @Test
    public void animationLoopPostsInvalidatesUntilStopped() throws InterruptedException {
        AtomicInteger invalidates = new AtomicInteger();
        // The override counts each frame the loop asks for, while still letting the view
        // invalidate.
        SuperTextView v = new SuperTextView(activity) {
            @Override
            public void postInvalidate() {
                invalidates.incrementAndGet();
                super.postInvalidate();
            }
        };
        activity.setContentView(v);
        // Set before startAnim, so the loop runs at this rate from its first frame.
        v.frameRate = 100;

        v.startAnim();
        Thread first = v.animThread;
        assertTrue(first.isAlive());
        assertTrue(v.invalidateTask instanceof InvalidateRunnable);
        assertTrue(idleUntil(() -> invalidates.get() >= 5));

        // Starting again while running ends the running loop and starts a new one.
        v.startAnim();
        first.join(2000);
        assertFalse(first.isAlive());
        Thread second = v.animThread;
        assertNotSame(first, second);
        int before = invalidates.get();
        assertTrue(idleUntil(() -> invalidates.get() >= before + 3));

        v.stopAnim();
        second.join(2000);
        assertFalse(second.isAlive());
        // The test expects animThread to be null once the loop stops, as SuperTextView's field
        // comment says.
        assertNull(v.animThread);
    }

    /**
     * Advances the main looper clock 10 ms at a time and sleeps 5 ms of real time, for at most 10
     * s, so frames posted from the animation thread get run.
     */
    private static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(5);
        }
        return false;
    }

    @Test
    public void laneSlotsPlaceLanesAndItems() {
        BaseLayoutManager lm = new BaseLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL) {
        };
        RecyclerView rv = new RecyclerView(activity);
        rv.setPadding(20, 0, 20, 0);
        rv.setLayoutManager(lm);
        // Zero items, so the view lays out without ever creating a view holder.
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        // Laid out first: 1000 wide less 20 + 20 padding leaves 960, which 4 lanes split into 240
        // each; lane 2 spans 20 + 2 * 240 = 500 to 740.
        layout(rv, 1000, 600);

        TwoWayLayoutSlots slots = new TwoWayLayoutSlots(lm, 4);
        assertEquals(240f, slots.slotSize, 0f);
        assertEquals(new Rect(500, 0, 740, 0), slots.slotRects[2]);

        // END: the lane whose far edge is nearest wins; ties keep the earlier lane.
        slots.slotRects[0].bottom = 100;
        TwoWayLayoutSlots.Position pos = new TwoWayLayoutSlots.Position();
        slots.findNearestSlot(pos, 1, TwoWayLayoutManager.Direction.END);
        assertEquals(1, pos.index);
        assertEquals(1, pos.lane);
        // A span wider than all lanes fits nowhere.
        slots.findNearestSlot(pos, 5, TwoWayLayoutManager.Direction.END);
        assertTrue(pos.isUnset());

        // START: the item ends at the near edge of its first lane.
        slots.moveSlotsTo(100);
        Rect out = new Rect();
        pos.index = 2;
        pos.lane = 2;
        slots.computeItemRect(out, 240, 30, pos, TwoWayLayoutManager.Direction.START);
        assertEquals(new Rect(500, 70, 740, 100), out);
    }

    @Test
    public void entryCacheGrowsCappedUnlessUnbounded() {
        ItemEntryCache cache = new ItemEntryCache();
        cache.ensureCapacity(3);
        assertEquals(11, cache.entries.length);
        BaseLayoutManager.ItemEntry entry = new BaseLayoutManager.ItemEntry();
        cache.entries[3] = entry;

        // The capped cache must stop at maxCapacity, 31, while keeping the entry it already holds.
        cache.maxCapacity = 31;
        cache.ensureCapacity(30);
        assertEquals(31, cache.entries.length);
        assertSame(entry, cache.entries[3]);
        assertNull(cache.entries[30]);

        ItemEntryCache unbounded = new ItemEntryCache();
        unbounded.maxCapacity = 31;
        unbounded.unbounded = true;
        unbounded.ensureCapacity(3);
        unbounded.ensureCapacity(30);
        // With unbounded set, the array grows to 44, past maxCapacity.
        assertEquals(44, unbounded.entries.length);
    }
}
