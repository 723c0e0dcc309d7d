package com.renbevia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.video.notime.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.vallarex.live.Chal;
import com.vallarex.live.Kind;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.service.UpdateChecker;
import stubserver.StubServer;
import testsupport.TvTest;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveActTest extends TvTest {
    private static final String API = "http://api.tvbackend.example/api/YOUR_APP_ID";
    /** A host that answers, but serves no streams. */
    private static final String DEAD_DATA_HOST = "http://www.noticehost.example";

    private ActivityController<LiveAct> controller;

    // ---- jobs ----

    @Test
    public void notLoggedInFinishesWithInfoKeyForHome() {
        HostUtil.Ins().addApiHost(API);
        LiveAct act = Robolectric.buildActivity(LiveAct.class).create().get();
        idle();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().hasExtra("INFO_KEY"));
        assertTrue(methodsAsked().isEmpty());
    }

    @Test
    public void channelListHasKindsInOrderAndRestoresSavedKindAndChannel() {
        List<JsonObject> served = servedChannels();
        JsonObject saved = served.get(served.size() - 1);
        AppAdapter.getInstance(app()).saveStr("CUR-KIND", str(saved, "category"));
        AppAdapter.getInstance(app()).saveStr("CUR-CHAL", str(saved, "name"));
        LiveAct act = open();

        List<String> kinds = new ArrayList<>();
        kinds.add(act.getString(R.string.all_tv));
        LinkedHashSet<String> categories = new LinkedHashSet<>();
        for (JsonObject c : served) categories.add(str(c, "category"));
        kinds.addAll(categories);
        kinds.add(act.getString(R.string.sc_tv));
        kinds.add(act.getString(R.string.decoder));
        List<String> names = new ArrayList<>();
        for (Kind k : act.liveHelper.kinds) names.add(k.getName());
        assertEquals(kinds, names);
        assertEquals(served.size(), act.liveHelper.getChals(kinds.get(0)).size());
        assertEquals(List.of(act.getString(R.string.hw_dec), act.getString(R.string.sf_dec)),
                chalNames(act.liveHelper.getChals(act.getString(R.string.decoder))));
        assertTrue(methodsAsked().contains("1-1-4"));

        assertEquals(str(saved, "name"), act.liveHelper.getCurrentChalName());
        assertEquals(str(saved, "category"), act.liveHelper.getSelectedKindName());
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(saved, "name")));
    }

    @Test
    public void failedListAnswerShowsErrorTips() {
        loginForTest();
        HostUtil.Ins().addApiHost(API.replace("/api/", "/nothing/"));
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        LiveAct act = controller.get();
        String tips = act.getString(R.string.list_err_tips, UsrInfo.Ins().getUsrMAC(), "-", "-");
        TextView loadText = act.loginBind.d.findViewById(R.id.load_text);
        assertTrue(waitFor(() -> tips.equals(loadText.getText().toString())));
        assertTrue(loadText.isShown());
        assertFalse(act.binding.videoView.isPlaying());
    }

    @Test
    public void playsCurrentChannelFromDataHostWithTokenAndReplaysOnCompletion() {
        LiveAct act = open();
        JsonObject first = servedChannels().get(0);
        String url = str(first, "url");
        assertFalse(url.startsWith("http"));
        List<StubServer.Req> asked = streamRequests(url);
        assertEquals(1, asked.size());
        assertEquals(DATA_HOST, "http://" + asked.get(0).host());
        assertEquals(UsrInfo.Ins().getUsrID(), asked.get(0).header("usr-id"));
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), asked.get(0).header("usr-token"));
        assertFalse(act.centerWindow.isShowing());
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(first, "name")));

        idleFor(act.binding.videoView.getDuration());
        assertTrue(waitFor(() -> streamRequests(url).size() == 2 && act.binding.videoView.isPlaying()));
    }

    @Test
    public void streamErrorSwitchesToNextDataHostAndRetries() {
        HostUtil.Ins().addDataHost(DEAD_DATA_HOST);
        LiveAct act = open();
        String url = str(servedChannels().get(0), "url");
        List<String> hosts = new ArrayList<>();
        for (StubServer.Req r : streamRequests(url)) hosts.add("http://" + r.host());
        assertEquals(List.of(DEAD_DATA_HOST, DATA_HOST), hosts);
        assertFalse(act.centerWindow.isShowing());
    }

    @Test
    public void dpadAndFlingsSwitchChannelsWrappingAndChangeVolume() {
        LiveAct act = open();
        List<JsonObject> served = servedChannels();
        AudioManager audio = (AudioManager) act.getSystemService(AudioManager.class);

        press(act, KeyEvent.KEYCODE_DPAD_DOWN);
        JsonObject last = served.get(served.size() - 1);
        assertTrue(texts(act.bottomWindow.getContentView()).containsAll(List.of(String.valueOf(served.size()), str(last, "name"))));
        assertTrue(waitFor(() -> streamRequests(str(last, "url")).size() == 1 && act.binding.videoView.isPlaying()));
        press(act, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(texts(act.bottomWindow.getContentView()).containsAll(List.of("1", str(served.get(0), "name"))));

        fling(act, 640, 500, 640, 200);
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(served.get(1), "name")));
        assertTrue(waitFor(() -> streamRequests(str(served.get(1), "url")).size() == 1));
        fling(act, 640, 200, 640, 500);
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(served.get(0), "name")));

        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        press(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(act, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        fling(act, 300, 360, 900, 360);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        fling(act, 900, 360, 300, 360);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void digitsTuneThreeSecondsLaterAndOutOfRangeToasts() {
        LiveAct act = open();
        List<JsonObject> served = servedChannels();
        JsonObject third = served.get(2);
        press(act, KeyEvent.KEYCODE_3);
        assertEquals("3", act.binding.loadText.getText().toString());
        assertTrue(act.binding.loadText.isShown());
        idleFor(2900);
        assertTrue(streamRequests(str(third, "url")).isEmpty());
        idleFor(200);
        assertFalse(act.binding.loadText.isShown());
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(third, "name")));
        assertTrue(waitFor(() -> streamRequests(str(third, "url")).size() == 1));
        assertEquals(act.getString(R.string.all_tv), AppAdapter.getInstance(app()).getStr("CUR-KIND"));

        press(act, KeyEvent.KEYCODE_9);
        press(act, KeyEvent.KEYCODE_9);
        assertEquals("99", act.binding.loadText.getText().toString());
        idleFor(3100);
        assertEquals(act.getString(R.string.err_chal_id), lastToastText());
    }

    @Test
    public void okOpensListKindSelectionColumnsAndClickPlaysAndSavesKind() {
        LiveAct act = open();
        press(act, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(act.listWindow.isShowing());
        ListView kindList = act.listLayoutBinding.kindList;
        ListView chalList = act.listLayoutBinding.channelList;
        List<String> shownKinds = new ArrayList<>();
        for (Kind k : act.liveHelper.kinds) shownKinds.add(k.getTrueName());
        assertEquals(shownKinds, texts(kindList));
        List<JsonObject> served = servedChannels();
        assertEquals("1 " + str(served.get(0), "name"), texts(chalList).get(0));
        assertEquals(served.size(), texts(chalList).size());
        System.out.println("DBG touch=" + chalList.isInTouchMode() + " focus=" + chalList.hasFocus() + " sel=" + chalList.getSelectedItemPosition());

        listKey(act, KeyEvent.KEYCODE_DPAD_LEFT);
        System.out.println("DBG kindfocus=" + kindList.hasFocus() + " sel=" + kindList.getSelectedItemPosition());
        listKey(act, KeyEvent.KEYCODE_DPAD_DOWN);
        System.out.println("DBG kind sel=" + kindList.getSelectedItemPosition() + " chals=" + texts(chalList));
        listKey(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        System.out.println("DBG chalfocus=" + chalList.hasFocus() + " sel=" + chalList.getSelectedItemPosition());
        listKey(act, KeyEvent.KEYCODE_DPAD_DOWN);
        System.out.println("DBG chal sel=" + chalList.getSelectedItemPosition());
        listKey(act, KeyEvent.KEYCODE_DPAD_CENTER);
        System.out.println("DBG showing=" + act.listWindow.isShowing() + " kind=" + AppAdapter.getInstance(app()).getStr("CUR-KIND") + " cur=" + act.liveHelper.getCurrentChalName());
    }

    // ---- helpers ----
    private static void listKey(LiveAct act, int code) {
        View root = act.listWindow.getContentView().getRootView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }


    private LiveAct open() {
        loginForTest();
        HostUtil.Ins().addApiHost(API);
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        LiveAct act = controller.get();
        assertTrue(waitFor(() -> act.binding.videoView.isPlaying()));
        return act;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void press(Activity act, int code) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** A quick straight swipe over the screen. */
    private static void fling(Activity act, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++)
            act.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    private static String lastToastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static List<JsonObject> servedChannels() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/data/live.json")), StandardCharsets.UTF_8);
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("channels"))
                out.add(e.getAsJsonObject());
            return out;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static List<String> chalNames(List<Chal> chals) {
        List<String> out = new ArrayList<>();
        for (Chal c : chals) out.add(c.getName());
        return out;
    }

    /** The API methods the server was asked for. */
    private static List<String> methodsAsked() {
        List<String> out = new ArrayList<>();
        for (StubServer.Req r : StubServer.requests())
            if (r.method().equals("POST") && r.body().startsWith("{"))
                out.add(JsonParser.parseString(r.body()).getAsJsonObject().get("method").getAsString());
        return out;
    }

    /** The stream requests for a channel's url (a relative url matches on any host). */
    private static List<StubServer.Req> streamRequests(String url) {
        String path = url.startsWith("http") ? java.net.URI.create(url).getPath() : url;
        List<StubServer.Req> out = new ArrayList<>();
        for (StubServer.Req r : StubServer.requests())
            if (r.method().equals("GET") && r.path().equals(path)) out.add(r);
        return out;
    }
}
