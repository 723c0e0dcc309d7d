package com.renbevia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.ViewConfiguration;
import android.widget.ImageView;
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
import com.utils.AppMain;

import org.junit.After;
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

import app.live.parse.ChannelParser;
import app.service.UpdateChecker;
import stubserver.StubServer;
import testsupport.TvTest;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live screen covers the login gate, the channel list, playback with host failover, remote and
 * touch controls, the list popup, the decoder, favourites, speed and teardown.
 */
public class LiveActTest extends TvTest {
    private static final String API = "http://api.tvbackend.example/api/YOUR_APP_ID";
    /** A host that answers, but serves no streams. */
    private static final String DEAD_DATA_HOST = "http://www.noticehost.example";

    private ActivityController<LiveAct> controller;

    /** Each test's screen is torn down, so that its player and workers do not reach into the next test. */
    @After
    public void closeScreen() {
        // Tests that destroy the screen themselves leave nothing to do here.
        if (controller != null && !controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    // ---- jobs ----

    @Test
    public void notLoggedInFinishesWithInfoKeyForHome() {
        // Only an API host is set and nobody is logged in, so the screen must finish before asking
        // the server anything.
        HostUtil.Ins().addApiHost(API);
        LiveAct act = Robolectric.buildActivity(LiveAct.class).create().get();
        idle();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("", shadowOf(act).getResultIntent().getStringExtra("INFO_KEY"));
        assertTrue(methodsAsked().isEmpty());
    }

    @Test
    public void channelListHasKindsInOrderAndRestoresSavedKindAndChannel() {
        List<JsonObject> served = servedChannels();
        JsonObject saved = null;
        // The last channel with an absolute url is saved. The first channel's url is relative, so
        // the restore is checked on a channel other than the first.
        for (JsonObject c : served) if (str(c, "url").startsWith("http")) saved = c;
        AppAdapter.getInstance(app()).saveStr("CUR-KIND", str(saved, "category"));
        AppAdapter.getInstance(app()).saveStr("CUR-CHAL", str(saved, "name"));
        LiveAct act = open();

        // The expected order is: all channels, each category once in first-seen order, favourites,
        // and decoder last.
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
        // The decoder kind holds two entries, hardware then software.
        assertEquals(List.of(act.getString(R.string.hw_dec), act.getString(R.string.sf_dec)),
                chalNames(act.liveHelper.getChals(act.getString(R.string.decoder))));
        assertTrue(methodsAsked().contains("1-1-4"));

        assertEquals(str(saved, "name"), act.liveHelper.getCurrentChalName());
        assertEquals(str(saved, "category"), act.liveHelper.getSelectedKindName());
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(saved, "name")));
        // An absolute url is fetched from its own host, not from a data host.
        StubServer.Req stream = streamRequests(str(saved, "url")).get(0);
        assertEquals(java.net.URI.create(str(saved, "url")).getHost(), stream.host());
    }

    @Test
    public void channelListSkipsNullAndNonObjectEntriesAndNullFields() throws InterruptedException {
        ChannelParser parser = new ChannelParser();
        ChannelParser noData = new ChannelParser();
        // A daemon thread with a 10 s join turns a hang into a failure instead of a stuck run.
        Thread parse = new Thread(() -> {
            // The null entry and 7 are skipped, while a null icon and a missing icon are both
            // accepted.
            parser.parseKinds("{\"data\":[null,{\"category\":\"News\",\"name\":\"A\",\"icon\":null,\"url\":\"/a.m3u8\"},"
                    + "7,{\"category\":\"News\",\"name\":\"B\",\"url\":\"/b.m3u8\"}],\"code\":200}");
            // Null data gives empty lists.
            noData.parseKinds("{\"data\":null,\"code\":500}");
        });
        parse.setDaemon(true);
        parse.start();
        parse.join(10000);
        assertFalse(parse.isAlive());
        assertEquals(List.of("A", "B"), chalNames(parser.allChals));
        assertEquals("/a.m3u8", parser.allChals.get(0).getUrl());
        assertEquals(2, parser.kindChals.get("News").size());
        assertTrue(noData.allChals.isEmpty());
    }

    @Test
    public void failedListAnswerShowsErrorTips() {
        loginForTest();
        // The server does not serve this API path, so the list request fails.
        HostUtil.Ins().addApiHost(API.replace("/api/", "/nothing/"));
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        LiveAct act = controller.get();
        // With no answer, both code fields show "-".
        String tips = act.getString(R.string.list_err_tips, UsrInfo.Ins().getUsrMAC(), "-", "-");
        TextView loadText = act.loginBind.getRoot().findViewById(R.id.load_text);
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
        // Stream requests carry the user id and token as headers.
        assertEquals(UsrInfo.Ins().getUsrID(), asked.get(0).header("usr-id"));
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), asked.get(0).header("usr-token"));
        assertFalse(act.centerWindow.isShowing());
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(first, "name")));

        // The looper clock is moved over the whole stream, so playback completes; completion must
        // replay, giving a second request.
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
        // The failing host is tried first, then DATA_HOST, once each.
        assertEquals(List.of(DEAD_DATA_HOST, DATA_HOST), hosts);
        assertFalse(act.centerWindow.isShowing());
    }

    @Test
    public void dpadAndFlingsSwitchChannelsWrappingAndChangeVolume() {
        LiveAct act = open();
        List<JsonObject> served = servedChannels();
        AudioManager audio = (AudioManager) act.getSystemService(AudioManager.class);

        // Down from the first channel wraps to the last, whose number is the list size.
        press(act, KeyEvent.KEYCODE_DPAD_DOWN);
        JsonObject last = served.get(served.size() - 1);
        assertTrue(texts(act.bottomWindow.getContentView()).containsAll(List.of(String.valueOf(served.size()), str(last, "name"))));
        assertTrue(waitFor(() -> streamRequests(str(last, "url")).size() == 1 && act.binding.videoView.isPlaying()));
        press(act, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(texts(act.bottomWindow.getContentView()).containsAll(List.of("1", str(served.get(0), "name"))));

        // A fling from y 500 up to 200 goes to the next channel, and the reverse fling goes back.
        fling(act, 640, 500, 640, 200);
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(served.get(1), "name")));
        assertTrue(waitFor(() -> streamRequests(str(served.get(1), "url")).size() == 1));
        fling(act, 640, 200, 640, 500);
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(served.get(0), "name")));

        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Right and left step the music stream volume by one.
        press(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(act, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Horizontal flings do the same: left to right raises the volume, right to left lowers it.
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
        // The digit shows at once and tunes 3 s later. At 2.9 s nothing is requested, and at 3.1 s
        // the channel is up.
        press(act, KeyEvent.KEYCODE_3);
        assertEquals("3", act.binding.loadText.getText().toString());
        assertTrue(act.binding.loadText.isShown());
        idleFor(2900);
        assertTrue(streamRequests(str(third, "url")).isEmpty());
        idleFor(200);
        assertFalse(act.binding.loadText.isShown());
        assertTrue(texts(act.bottomWindow.getContentView()).contains(str(third, "name")));
        assertTrue(waitFor(() -> streamRequests(str(third, "url")).size() == 1));
        // Tuning by number stores the all-channels kind as current.
        assertEquals(act.getString(R.string.all_tv), AppAdapter.getInstance(app()).getStr("CUR-KIND"));

        // Two digits join into 99, which lies beyond the served list, so the tuning toasts
        // err_chal_id.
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
        assertEquals(served.size(), texts(chalList).size());
        // Rows are numbered 1-based by position in the full list.
        assertEquals("1 " + str(served.get(0), "name"), texts(chalList).get(0));
        assertTrue(waitFor(() -> iconsShown(chalList)));
        assertTrue(chalList.hasFocus());

        listKey(act, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(kindList.hasFocus());
        // Down on the kind list moves from all channels to the first category. The channel column
        // follows the selection without OK.
        listKey(act, KeyEvent.KEYCODE_DPAD_DOWN);
        String category = str(served.get(0), "category");
        List<String> rows = new ArrayList<>();
        // Numbers keep their full-list position, so a category's second channel may read "5 X",
        // not "2 X".
        for (int i = 0; i < served.size(); i++)
            if (str(served.get(i), "category").equals(category)) rows.add((i + 1) + " " + str(served.get(i), "name"));
        assertEquals(rows, texts(chalList));
        listKey(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(chalList.hasFocus());
        listKey(act, KeyEvent.KEYCODE_DPAD_DOWN);
        // OK plays the selected channel and saves its kind as CUR-KIND.
        listKey(act, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(str(served.get(1), "name"), act.liveHelper.getCurrentChalName());
        assertEquals(category, AppAdapter.getInstance(app()).getStr("CUR-KIND"));
        assertTrue(waitFor(() -> streamRequests(str(served.get(1), "url")).size() == 1 && act.binding.videoView.isPlaying()));
    }

    @Test
    public void listHidesTenSecondsAfterLastKeyOrLongPress() {
        LiveAct act = open();
        press(act, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitFor(() -> iconsShown(act.listLayoutBinding.channelList)));
        // After 8 s a key press, then 9 s more with the list still shown, proves the key restarted
        // the 10 s.
        idleFor(8000);
        listKey(act, KeyEvent.KEYCODE_DPAD_DOWN);
        idleFor(9000);
        assertTrue(act.listWindow.isShowing());
        // OK held: its key-down restarts the 10 s, the long press (lpt later) restarts them again
        long lpt = ViewConfiguration.getLongPressTimeout();
        longKey(act);
        // With lpt 500 the key-down deadline is 10000 ms and the long-press deadline 10500 ms.
        // This check runs at 10250 ms and the next at 10700 ms.
        idleFor(9900 - lpt / 2);
        assertTrue(act.listWindow.isShowing());
        idleFor(lpt / 2 + 200);
        assertFalse(act.listWindow.isShowing());
    }

    @Test
    public void chosenDecoderIsSavedToastedAndReplayed() {
        LiveAct act = open();
        String url = str(servedChannels().get(0), "url");
        tap(act);
        assertTrue(act.listWindow.isShowing());
        listKey(act, KeyEvent.KEYCODE_DPAD_LEFT);
        Kind decoder = new Kind();
        decoder.setName(act.getString(R.string.decoder));
        selectIn(act, act.listLayoutBinding.kindList, act.liveHelper.indexOfKind(decoder));
        listKey(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Position 1 of the decoder kind is the software decoder.
        selectIn(act, act.listLayoutBinding.channelList, 1);
        listKey(act, KeyEvent.KEYCODE_DPAD_CENTER);
        String sf = act.getString(R.string.sf_dec);
        assertEquals(act.getString(R.string.change_dec, sf), lastToastText());
        // dec_index 1 is the software decoder, which leaves ijkplayer's mediacodec option at 0.
        assertEquals(1, AppAdapter.getInstance(app()).getInt("dec_index"));
        assertTrue(waitFor(() -> streamRequests(url).size() == 2 && act.binding.videoView.isPlaying()));
        assertEquals(Long.valueOf(0), act.binding.videoView.mediaPlayer.options.get("mediacodec"));
    }

    @Test
    public void longPressTogglesFavouriteThatSurvivesRestart() {
        LiveAct act = open();
        int second = 1;
        String name = str(servedChannels().get(second), "name");
        String favKind = act.getString(R.string.sc_tv);
        press(act, KeyEvent.KEYCODE_DPAD_CENTER);
        selectIn(act, act.listLayoutBinding.channelList, second);
        // A long press on a channel row toggles it in favourites, stored under FAV-LIST.
        longKey(act);
        assertTrue(waitFor(() -> AppMain.toastText(name, act.getString(R.string.fav_add)).equals(lastToastText())
                && List.of(name).equals(AppAdapter.getInstance(app()).getObj("FAV-LIST"))));
        assertEquals(List.of(name), chalNames(act.liveHelper.getChals(favKind)));
        // The screen is destroyed and opened anew, so favourites must come back from storage.
        controller.pause().stop().destroy();

        LiveAct again = open();
        assertEquals(List.of(name), chalNames(again.liveHelper.getChals(favKind)));
        press(again, KeyEvent.KEYCODE_DPAD_CENTER);
        listKey(again, KeyEvent.KEYCODE_DPAD_LEFT);
        Kind fav = new Kind();
        fav.setName(favKind);
        selectIn(again, again.listLayoutBinding.kindList, again.liveHelper.indexOfKind(fav));
        listKey(again, KeyEvent.KEYCODE_DPAD_RIGHT);
        // In the favourites kind the row keeps its full-list number, 2.
        assertEquals(List.of((second + 1) + " " + name), texts(again.listLayoutBinding.channelList));
        longKey(again);
        assertTrue(waitFor(() -> AppMain.toastText(name, again.getString(R.string.fav_del)).equals(lastToastText())
                && List.of().equals(AppAdapter.getInstance(app()).getObj("FAV-LIST"))));
        assertTrue(again.liveHelper.getChals(favKind).isEmpty());
    }

    @Test
    public void speedTextShowsInBottomAndCentrePopups() {
        HostUtil.Ins().addDataHost(DEAD_DATA_HOST);
        loginForTest();
        HostUtil.Ins().addApiHost(API);
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        LiveAct act = controller.get();
        TextView bottom = act.bottomLayoutBinding.speedView;
        TextView centre = act.centerLoadLayoutBinding.speedText;
        int[] rx = {0};
        assertTrue(waitOnClock(() -> {
            // Each pass raises the received total by 100000 bytes, so every sample sees a rate
            // above zero.
            ShadowTrafficStats.setTotalRxBytes(rx[0] += 100000);
            return bottom.getText().toString().endsWith("MB/S") && centre.getText().toString().endsWith("MB/S");
        }));
        assertTrue(act.centerWindow.isShowing());
        assertTrue(act.bottomWindow.isShowing());
    }

    @Test
    public void backStopsPlaybackAndReleasesPlayerAndListenersOnce() {
        LiveAct act = open();
        UpdateChecker acter = UpdateChecker.getInstance();
        IjkMediaPlayer player = act.binding.videoView.mediaPlayer;
        press(act, KeyEvent.KEYCODE_BACK);
        assertTrue(act.isFinishing());
        assertTrue(player.released);
        assertNull(act.binding.videoView.mediaPlayer);
        // One back leaves no listener of this screen on the shared UpdateChecker.
        assertEquals(0, acter.getActListenerCount());
        assertEquals(0, acter.speedListenerCount);
        assertEquals(0, acter.tokenListenerCount);
        // Requests are cleared before destroy, so anything recorded during the 10 s after comes
        // from teardown or later.
        StubServer.clearRequests();
        controller.pause().stop().destroy();
        idleFor(10000);
        // nothing of this screen is asked again: no channel list, no stream (other tests' workers may still run)
        assertTrue(StubServer.requests().stream().noneMatch(r -> r.path().startsWith("/live/")
                || (r.body() != null && r.body().contains("\"1-1-4\""))));
    }

    // ---- helpers ----
    /** Presses DPAD_DOWN in the list popup until the list selects the position. */
    private static void selectIn(LiveAct act, ListView list, int position) {
        // The loop stops after 20 presses, so a list that never reaches the position fails at the
        // assert.
        for (int i = 0; i < 20 && list.getSelectedItemPosition() != position; i++)
            listKey(act, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(position, list.getSelectedItemPosition());
    }

    /** Holds OK in the list popup past the long-press time. */
    private static void longKey(LiveAct act) {
        View root = act.listWindow.getContentView().getRootView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The key is held 100 ms past the long-press timeout, so the long press fires before
        // key-up.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
    }

    private static boolean iconsShown(ListView list) {
        // An empty list counts as not shown, since rows and their icons appear later.
        if (list.getChildCount() == 0) return false;
        for (int i = 0; i < list.getChildCount(); i++)
            if (((ImageView) list.getChildAt(i).findViewById(R.id.channelImg)).getDrawable() == null) return false;
        return true;
    }

    /** Runs the main looper without moving its clock until the condition holds or 20 s of real time pass. */
    private static boolean waitOnClock(BooleanSupplier condition) {
        // This is real time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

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
        // Four moves 10 ms apart and an up at 50 ms; for example, y from 500 to 200 passes 425,
        // 350, 275 and 200.
        for (int i = 1; i <= 4; i++)
            act.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** A single tap on the middle of the screen. */
    private static void tap(Activity act) {
        long t = SystemClock.uptimeMillis();
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 640, 360, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 640, 360, 0));
        // Idling past the double-tap timeout makes the tap count as a single tap.
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    private static String lastToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text sits in its own toast_text view. The result is null when no toast was
        // shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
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
