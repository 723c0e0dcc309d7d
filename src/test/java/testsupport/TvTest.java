package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server runs, the singletons start anew, and helpers to wait and read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class TvTest {
    /**
     * Registered as a data host by loginForTest.
     */
    public static final String DATA_HOST = "http://data.tvbackend.example";

    @BeforeClass
    public static void startServer() {
        // Starts once per class. Each test only resets it.
        StubServer.start();
    }

    @Before
    public void resetState() {
        StubServer.reset();
        // Every static field whose type is its own class is set to null, so no singleton state
        // carries from one test to the next. A missing class fails the test through
        // ClassNotFoundException. A static final field also fails, since it cannot be set even
        // after setAccessible.
        for (String name : new String[] {"app.service.UpdateChecker", "com.linklib.data.UsrInfo",
                "com.linklib.utils.HostUtil", "com.linklib.data.Dev", "com.linklib.utils.AppAdapter",
                "com.linklib.utils.OKHttpUtils", "app.data.store.VodDataStore", "app.vod.main.VodDataManager",
                "app.vod.Translator", "app.vod.EventBus"}) {
            try {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The state a good activation leaves (the test's own call, behind the licence check). */
    public static void loginForTest() {
        UsrInfo.Ins().setUsrID("10001");
        UsrInfo.Ins().setUsrTOKEN("tok-test");
        UsrInfo.Ins().setLoginOk(true);
        HostUtil.Ins().addDataHost(DATA_HOST);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system's sticky CONNECTIVITY_ACTION, which Robolectric does not send by itself. */
    public static void networkUp() {
        // Sent sticky, so receivers registered after this call still get it.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (in steps of 50 ms of its clock) until the condition holds or 20 s of real time pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            try {
                // Gives other threads real time to post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not met.
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper along with real time for the given milliseconds. */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // This is bounded by waitFor's 20 s, so runFor(30000) returns after about 20 s.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
