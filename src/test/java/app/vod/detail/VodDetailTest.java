/*
 * Robolectric tests that drive MainActivity from the VOD main screen into VodDetailFragment, then
 * check the detail texts, the episode grid, playback, full-screen keys, saved history and
 * favourites, the scrolling notice and translation. Expected values come from the catalogue in
 * stubs/data/vod.json, and network behaviour is checked against the requests StubServer records.
 * Each test starts with openMovie, which calls openVod to set up the shared controller and act
 * fields and then openAgain to pick the movie's kinds and click it. The helpers press, back and
 * detail all read act, so they only work after openMovie. Tests call StubServer.clearRequests
 * right before the action whose requests they inspect, so index 0 of streamRequests is the fetch
 * that action caused.
 */
package app.vod.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.store.VodDataStore;
import app.util.ViewUtils;

import com.bumptech.glide.Glide;
import com.global.video.notime.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.VAL;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.newvod.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.StubServer;
import testsupport.TvTest;

/**
 * Simplified Chinese locale on a 1280x720 landscape mdpi screen; the translation test overrides
 * this with an en-US locale of the same size.
 */
@Config(qualifiers = "zh-rCN-w1280dp-h720dp-land-mdpi")
public class VodDetailTest extends TvTest {
    /**
     * Registered with HostUtil in openVod before the activity is built.
     */
    private static final String API_HOST = "http://api.tvbackend.example/api/YOUR_APP_ID";
    /**
     * Compared against each recorded request's host to pick out translation traffic.
     */
    private static final String TRANSLATE_HOST = "translate.google.cn";

    /**
     * Both fields are set by openVod and replaced when a test opens the VOD screen again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity act;

    @Test
    public void detailShowsTheServedMovieAndEpisodesButtonOnlyForSeveralUrls() throws Exception {
        Glide.tearDown(); // no poster cached from an earlier test: it comes from the data host
        // Movie 5001 is expected to have its episodes button GONE, while 6001, opened below, must
        // show it.
        VodDetailFragment f = openMovie(5001);
        JsonObject m = served(5001);
        // The title line nests a second formatted string, the duration built from the catalogue's
        // "long" field as an int, inside detail_title_fmt.
        assertEquals(act.getString(R.string.detail_title_fmt, str(m, "title"), str(m, "area"), str(m, "language"),
                str(m, "year"), act.getString(R.string.detail_duration_fmt, m.get("long").getAsInt())),
                f.mainTitleView.getText().toString());
        assertEquals(act.getString(R.string.detail_dy_fmt, str(m, "director")), f.directorView.getText().toString());
        assertEquals(act.getString(R.string.detail_yy_fmt, str(m, "actor")), f.actorView.getText().toString());
        assertEquals(act.getString(R.string.detail_overview_fmt, str(m, "content")), f.overviewView.getText().toString());
        assertEquals(act.getString(R.string.vod_fav), f.favButton.getText().toString());
        assertEquals(View.GONE, f.jujiButton.getVisibility());
        assertTrue(f.playButton.hasFocus());
        assertTrue(waitFor(() -> f.smallImage.getDrawable() != null));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.host().equals(DATA_HOST.substring(7))
                && r.path().equals(str(m, "img"))));

        back();
        // openAgain reuses the VOD screen already open after back, instead of building a new
        // activity.
        VodDetailFragment g = openAgain(6001);
        assertEquals(View.VISIBLE, g.jujiButton.getVisibility());
    }

    @Test
    public void episodesComeInGroupsOfFortyAGroupReloadsTheGridAndTheEpisodePlaysThenGoesFullScreen() throws Exception {
        VodDetailFragment f = openMovie(6101);
        JsonObject m = served(6101);
        int n = m.get("episodes").getAsInt();
        // Focusing the episodes button alone, with no click, must swap the overview for the
        // episode layout.
        f.jujiButton.requestFocus();
        idle();
        assertEquals(View.VISIBLE, f.jujiLayout.getVisibility());
        assertEquals(View.GONE, f.overviewLayout.getVisibility());
        List<String> groups = new ArrayList<>();
        // Groups step by 40 and the last one is capped by Math.min; for example n = 95 gives
        // "1-40", "41-80", "81-95".
        for (int s = 0; s < n; s += 40)
            groups.add((s + 1) + "-" + Math.min(s + 40, n));
        assertEquals(groups, texts(f.listUp));
        assertEquals(labels(1, 40), gridLabels(f));

        // DOWN moves from jujiButton into the first group, and two RIGHTs reach position 2, so the
        // test needs more than 80 episodes for the grid to hold 81..n.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(f.listUp.findViewHolderForAdapterPosition(0).itemView.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(f.listUp.findViewHolderForAdapterPosition(2).itemView.hasFocus());
        assertEquals(labels(81, n), gridLabels(f));

        // DOWN enters the reloaded grid and RIGHT reaches position 1, which is episode 82 in the
        // 81..n group.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        View episode = f.listDown.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(episode.hasFocus());
        StubServer.clearRequests();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitFor(() -> f.isPrepared));
        assertEquals(episodeUrl(6101, 82), streamRequests().get(0).path());
        assertEquals(act.getString(R.string.detail_seekbar_title_fmt, str(m, "title"), 82), f.titleView.getText().toString());
        // The episode being played is marked with vod_main_kind_text_color.
        assertEquals(act.getResources().getColor(R.color.vod_main_kind_text_color), ((TextView) episode).getCurrentTextColor());
        // The first centre press plays in the small window, so the content stays visible; the
        // second centre press goes full screen.
        assertEquals(View.VISIBLE, f.contentRoot.getVisibility());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFullScreen(f);
    }

    @Test
    public void loadingALaterEpisodeGroupWithFocusFocusesTheEpisodeInIt() throws Exception {
        VodDetailFragment f = openMovie(6101);
        int n = served(6101).get("episodes").getAsInt();
        f.jujiButton.requestFocus();
        idle();
        // The first DOWN reaches the group row, the second reaches episode position 0 in the grid.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(f.listDown.findViewHolderForAdapterPosition(0).itemView.hasFocus());
        // While the grid holds focus, the arguments 80 and 81 must move focus to adapter position
        // 1 of the newly loaded group.
        f.episodeAdapter.loadDatas(80, n, 81, true);
        assertTrue(waitFor(() -> f.listDown.findViewHolderForAdapterPosition(1).itemView.hasFocus()));
    }

    @Test
    public void playFetchesTheEpisodeWithTheTokenShowsLoadingWithSpeedAndCompletionPlaysTheNext() throws Exception {
        VodDetailFragment f = openMovie(6001);
        JsonObject m = served(6001);
        StubServer.clearRequests();
        f.playButton.performClick();
        // The looper is not run while waiting, so the message is seen queued before idle handles
        // it; after that the loading layout must be visible.
        waitForMessage(f.handler, 8);
        idle();
        assertEquals(View.VISIBLE, f.loadLayout.getVisibility());
        // After this message is handled, the speed text must be digits and dots followed by KB/S
        // or MB/S.
        waitForMessage(f.handler, 10);
        idle();
        assertTrue(f.loadSpeedView.getText().toString(), f.loadSpeedView.getText().toString().matches("[0-9.]+[KM]B/S"));

        assertTrue(waitFor(() -> f.isPrepared && f.videoView.isPlaying()));
        assertEquals(View.GONE, f.loadLayout.getVisibility());
        List<StubServer.Req> reqs = streamRequests();
        assertEquals(episodeUrl(6001, 1), reqs.get(0).path());
        // Every stream request, including the first, must go to the data host and carry the two
        // VAL.HEADER_KEYS headers with the expected values.
        for (StubServer.Req r : reqs) {
            assertEquals(DATA_HOST.substring(7), r.host());
            assertEquals("10001", r.header(VAL.HEADER_KEYS[0]));
            assertEquals("tok-test", r.header(VAL.HEADER_KEYS[1]));
        }
        // "long" is compared as minutes: times 60 gives seconds, checked against the player's
        // milliseconds / 1000 within 10 s, so long = 45 accepts 2690 to 2710.
        assertEquals(m.get("long").getAsInt() * 60, f.videoView.getDuration() / 1000, 10);
        assertEquals(ViewUtils.formatTime(f.videoView.getDuration() / 1000), f.totalTimeView.getText().toString());

        StubServer.clearRequests();
        // Advancing the main looper by the fragment's durationMs plays the episode to its end, so
        // the next one (playPos 1, episode 2) must be fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(f.durationMs));
        assertTrue(waitFor(() -> f.isPrepared && f.movie.getPlayPos() == 1));
        assertEquals(episodeUrl(6001, 2), streamRequests().get(0).path());
        assertEquals(act.getString(R.string.detail_seekbar_title_fmt, str(m, "title"), 2), f.titleView.getText().toString());
        // The end tip stays hidden while a next episode exists.
        assertEquals(View.GONE, f.playTipsView.getVisibility());
    }

    @Test
    public void completionOfTheLastEpisodeShowsTheEndTip() throws Exception {
        VodDetailFragment f = openMovie(5001);
        f.playButton.performClick();
        assertTrue(waitFor(() -> f.isPrepared));
        StubServer.clearRequests();
        // Movie 5001 has no next episode, so completion must show the tip, drop the prepared state
        // and fetch no stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(f.durationMs));
        runFor(300);
        assertEquals(View.VISIBLE, f.playTipsView.getVisibility());
        assertFalse(f.isPrepared);
        assertTrue(streamRequests().isEmpty());
    }

    @Test
    public void fullScreenKeysSeekInThirtySecondStepsPauseAndBackOut() throws Exception {
        VodDetailFragment f = openMovie(5001);
        f.playButton.performClick();
        assertTrue(waitFor(() -> f.isPrepared));
        // A second click while prepared switches to full screen instead of starting playback
        // again.
        f.playButton.performClick();
        assertFullScreen(f);
        // Sixty seconds of playback keeps the later 30 s backward seek above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        int at = f.videoView.getCurrentPosition();

        // The first RIGHT only shows the controls; only the second one seeks, for example at =
        // 60000 ms moves the bar text to formatTime(90).
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, f.videoCtrlRoot.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(ViewUtils.formatTime((at + 30000) / 1000), f.seekBar.numText);
        assertEquals(View.VISIBLE, f.opStatusImage.getVisibility());
        // The seek is applied to the player only after the 500 ms idle, checked within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(at + 30000, f.videoView.getCurrentPosition(), 100);
        // With the controls already up, both LEFTs seek, so the position goes from at + 30000 to
        // at - 30000.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(at - 30000, f.videoView.getCurrentPosition(), 200);
        // Five idle seconds with no key hide the controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, f.videoCtrlRoot.getVisibility());

        // A centre press in full screen toggles pause and shows the ic_liv_stop image; the 3 s
        // idle proves the position is frozen.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(f.videoView.isPlaying());
        assertEquals(View.VISIBLE, f.opStatusImage.getVisibility());
        assertEquals(R.drawable.ic_liv_stop, shadowOf(f.opStatusImage.getBackground()).getCreatedFromResId());
        int paused = f.videoView.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, f.videoView.getCurrentPosition());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(f.videoView.isPlaying());
        assertEquals(View.GONE, f.opStatusImage.getVisibility());

        // RIGHT brings the controls back, so the first back only hides them and full screen
        // remains.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        back();
        assertEquals(View.GONE, f.videoCtrlRoot.getVisibility());
        assertEquals(View.GONE, f.contentRoot.getVisibility());
        // The second back leaves full screen, restores the small playRoot height from its dimen
        // and returns focus to the play button without closing the detail.
        back();
        assertEquals(View.VISIBLE, f.contentRoot.getVisibility());
        assertEquals(act.getResources().getDimensionPixelSize(R.dimen.vod_detail_page_play_root_v_height),
                f.playRoot.getLayoutParams().height);
        assertTrue(f.playButton.hasFocus());
        assertSame(f, detail());
    }

    @Test
    public void leavingSavesPositionHistoryAndFavouriteAndReopeningStartsThere() throws Exception {
        VodDetailFragment f = openMovie(6001);
        VODMovie movie = f.movie;
        f.jujiButton.requestFocus();
        idle();
        // Grid position 1 is the second episode, stored later as URL index 1 and playPos 1.
        f.listDown.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(waitFor(() -> f.isPrepared));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        f.favButton.performClick();
        assertEquals(act.getString(R.string.vod_unfav), f.favButton.getText().toString());

        // Back from the small window closes the detail, so the container no longer holds a
        // VodDetailFragment.
        back();
        assertNull(detail());
        VodDataStore store = VodDataStore.getInstance();
        // Polled rather than read once; the row must exist and already be marked as a favourite.
        assertTrue(waitFor(() -> store.findMovie(movie) != null && store.findMovie(movie).getIsFav()));
        VODMovie row = store.findMovie(movie);
        assertTrue(row.getIsHistory());
        assertEquals(1, row.getPlayPos());
        VODMovieUrl saved = null;
        for (VODMovieUrl u : store.findMovieUrls(movie))
            if (u.getUrlIndex() == 1) saved = u;
        assertEquals(episodeUrl(6001, 2), saved.getUrl());
        int progress = saved.getPlayProgress();
        // Ninety seconds of playback must be saved as about 90000 ms, within 1 s.
        assertEquals(90000, progress, 1000);

        VodDetailFragment g = openAgain(6001);
        assertEquals(act.getString(R.string.vod_unfav), g.favButton.getText().toString());
        StubServer.clearRequests();
        g.playButton.performClick();
        assertTrue(waitFor(() -> g.isPrepared));
        // Reopening must resume the saved episode at the saved progress within 200 ms, and the
        // favourite label must carry over.
        assertEquals(episodeUrl(6001, 2), streamRequests().get(0).path());
        assertEquals(progress, g.videoView.getCurrentPosition(), 200);
    }

    @Test
    public void theHeartbeatNoticeScrollsOverTheDetailForItsTime() throws Exception {
        String notice = "Service notice: maintenance tonight";
        // The notice text and its time are stored before the screen opens; the 30 s idle below
        // implies the time is read in seconds.
        AppAdapter.getInstance(app()).saveStr("KEY_NOTICE", notice);
        AppAdapter.getInstance(app()).saveLong("KEY_NOTICE_TIME", 30);
        VodDetailFragment f = openMovie(5001);
        assertEquals(View.VISIBLE, f.scrollRoot.getVisibility());
        assertEquals(notice, f.marqueeView.getText().toString());
        int x = f.marqueeView.getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the marquee must have scrolled.
        assertNotEquals(x, f.marqueeView.getScrollX());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, f.scrollRoot.getVisibility());
    }

    @Test
    public void aNoticeTimeOfMinusOneKeepsItUp() throws Exception {
        AppAdapter.getInstance(app()).saveStr("KEY_NOTICE", "Welcome");
        // A time of -1 keeps the notice up through two minutes of idling.
        AppAdapter.getInstance(app()).saveLong("KEY_NOTICE_TIME", -1);
        VodDetailFragment f = openMovie(5001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, f.scrollRoot.getVisibility());
        assertEquals("Welcome", f.marqueeView.getText().toString());
    }

    @Test
    @Config(qualifiers = "en-rUS-w1280dp-h720dp-land-mdpi")
    public void outsideChineseTheTextsAreTranslatedWithTheTokenShownAndKept() throws Exception {
        VodDetailFragment f = openMovie(5001);
        JsonObject m = served(5001);
        // The prefix comes from the stub server's settings; every translated field is expected as
        // that prefix plus the source text, while year and duration stay as they are.
        String p = str(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")),
                "UTF-8")).getAsJsonObject(), "translatePrefix");
        assertEquals(act.getString(R.string.detail_title_fmt, p + str(m, "title"), p + str(m, "area"),
                p + str(m, "language"), str(m, "year"), act.getString(R.string.detail_duration_fmt, m.get("long").getAsInt())),
                f.mainTitleView.getText().toString());
        assertEquals(act.getString(R.string.detail_dy_fmt, p + str(m, "director")), f.directorView.getText().toString());
        assertEquals(act.getString(R.string.detail_yy_fmt, p + str(m, "actor")), f.actorView.getText().toString());
        assertEquals(act.getString(R.string.detail_overview_fmt, p + str(m, "content")), f.overviewView.getText().toString());

        List<String> sent = new ArrayList<>();
        for (StubServer.Req r : translateRequests()) {
            Map<String, String> q = query(r.path());
            // Every translation request must carry a non-empty "tk" parameter, and its "q" text is
            // collected.
            assertFalse(q.get("tk").isEmpty());
            sent.add(q.get("q"));
        }
        JsonObject tags = catalogue().getAsJsonObject("tags");
        String area = tags.getAsJsonArray("area").get(0).getAsString();
        // Some request must include the catalogue's first area tag, and the title must be sent in
        // a request without the overview, apart from it.
        assertTrue(sent.stream().anyMatch(q -> q.contains(area)));
        assertTrue(sent.stream().anyMatch(q -> q.contains(str(m, "title")) && !q.contains(str(m, "content"))));
        assertTrue(sent.stream().anyMatch(q -> q.contains(str(m, "content"))));
        // Each source text must be kept in VodDataStore with the prefixed text as its English
        // name.
        for (String src : new String[] {area, str(m, "title"), str(m, "director"), str(m, "content")})
            assertEquals(p + src, VodDataStore.getInstance().searchBySrcName(src).unique().getEnName());
    }

    @Test
    public void inAChineseLocaleNothingGoesToTheTranslationHost() throws Exception {
        openMovie(5001);
        assertTrue(StubServer.requests().stream().noneMatch(r -> r.host().equals(TRANSLATE_HOST)));
    }

    // ---- helpers ----

    /** A key press on the screen; where no view handles an arrow key, focus moves on as the device's window does. */
    private void press(int code) {
        // Key down goes first; only when no view handled an arrow key is the window's focus search
        // imitated, and non-arrow keys such as centre and back get dir 0 and move nothing.
        boolean handled = act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int dir = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = act.getWindow().getDecorView().findFocus();
        if (!handled && dir != 0 && focused != null) {
            View next = focused.focusSearch(dir);
            if (next != null) next.requestFocus(dir);
        }
        // The up event follows the focus move, and idle then runs whatever both events posted.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private void back() {
        press(KeyEvent.KEYCODE_BACK);
    }

    private static void assertFullScreen(VodDetailFragment f) {
        assertEquals(View.GONE, f.contentRoot.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, f.playRoot.getLayoutParams().height);
        assertTrue(f.videoView.hasFocus());
    }

    /** Waits, without running the main looper, until the handler has a message of that kind queued. */
    private static void waitForMessage(Handler h, int what) throws InterruptedException {
        // Polls every 5 ms for up to 20 s of real time; the final assertTrue fails the test if the
        // message never arrived.
        long end = System.currentTimeMillis() + 20000;
        while (!h.hasMessages(what) && System.currentTimeMillis() < end)
            Thread.sleep(5);
        assertTrue(h.hasMessages(what));
    }

    /**
     * Both ends are included; from greater than to gives an empty list.
     */
    private static List<String> labels(int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) out.add(String.valueOf(i));
        return out;
    }

    /** The labels of the whole episode grid, each row bound in turn. */
    private static List<String> gridLabels(VodDetailFragment f) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.episodeAdapter.getItemCount(); i++) {
            // A RecyclerView binds only rows it has laid out, so each position is scrolled to and
            // idled before its holder can be found.
            f.listDown.scrollToPosition(i);
            idle();
            out.add(((TextView) f.listDown.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return out;
    }

    private static List<StubServer.Req> streamRequests() {
        // Kept in recorded order, so index 0 is the first stream fetched after a clearRequests.
        return StubServer.requests().stream().filter(r -> r.path().startsWith("/vod/") && r.path().endsWith(".m3u8"))
                .collect(Collectors.toList());
    }

    private static List<StubServer.Req> translateRequests() {
        // CONNECT requests open a tunnel and carry no query, so they are left out before query
        // parses the path.
        return StubServer.requests().stream().filter(r -> r.host().equals(TRANSLATE_HOST) && !r.method().equals("CONNECT"))
                .collect(Collectors.toList());
    }

    private static Map<String, String> query(String path) throws Exception {
        Map<String, String> out = new HashMap<>();
        // Everything after the first '?' is split on '&'; each pair is expected to hold '=',
        // values are URL-decoded and keys are not, and a repeated key keeps its last value.
        for (String kv : path.substring(path.indexOf('?') + 1).split("&")) {
            int eq = kv.indexOf('=');
            out.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    /** The VOD screen behind the licence check, as the launcher opens it, with its first movies shown. */
    private VodMainFragment openVod() {
        // Login and the API host are set before setup() creates and resumes the activity, and the
        // network is brought up only after the activity exists.
        loginForTest();
        HostUtil.Ins().addApiHost(API_HOST);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        networkUp();
        VodMainFragment main = act.mainKindFragment;
        // The main screen counts as open once its content adapter holds at least one movie.
        assertTrue(waitFor(() -> main.contentAdapter != null && main.contentAdapter.getItemCount() > 0));
        return main;
    }

    /** Picks the movie's kinds on the main screen and clicks the movie; returns the detail once it is filled. */
    private VodDetailFragment openMovie(int mid) throws Exception {
        openVod();
        return openAgain(mid);
    }

    /** The same on the VOD screen already open (back from a detail). */
    private VodDetailFragment openAgain(int mid) throws Exception {
        VodMainFragment main = act.mainKindFragment;
        // The movie's kind comes from the catalogue, and its parent decides the left list; for
        // example kind 12 under parent 3 selects 3's index among the top-level categories, then
        // 12's index among 3's children.
        int kind = served(mid).get("kind").getAsInt();
        int pid = parentOf(kind);
        int left = indexOf(categories(0), pid);
        int right = indexOf(categories(pid), kind);
        // The left list is reselected only when it differs, and the wait checks that the right
        // list now holds the children of that parent.
        if (main.kindLeftAdapter.getSelectedPosition() != left) {
            main.kindLeftListener.onItemSelected(null, left);
            assertTrue(waitFor(() -> main.kindRightAdapter.getItemCount() > 0
                    && main.kindRightAdapter.getKind(0).getPid() == pid));
        }
        // Right index 0 is treated as already selected, so only other indexes are picked.
        if (right != 0)
            main.kindRightListener.onItemSelected(null, right);
        assertTrue(waitFor(() -> position(main, mid) >= 0));
        int pos = position(main, mid);
        // Scrolled first so the movie's holder is bound before it is clicked.
        main.contentList.scrollToPosition(pos);
        idle();
        main.contentList.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // The detail counts as open only once its movieDetail is filled; idle then runs the posts
        // that fill its views.
        assertTrue(waitFor(() -> detail() != null && detail().movieDetail != null));
        idle();
        return detail();
    }

    private static int position(VodMainFragment main, int mid) {
        for (int i = 0; i < main.contentAdapter.getItemCount(); i++) {
            VODMovie m = main.contentAdapter.getMovie(i);
            // Null slots in the adapter are skipped; -1 means the movie is not loaded yet, which
            // keeps the waitFor above polling.
            if (m != null && m.getMid() == mid) return i;
        }
        return -1;
    }

    private VodDetailFragment detail() {
        Object f = act.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Returns null when the container holds any other fragment, such as the main screen after
        // back.
        return f instanceof VodDetailFragment ? (VodDetailFragment) f : null;
    }

    private static JsonObject catalogue() throws Exception {
        // The file is read and parsed again on each call; nothing is cached between lookups.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/vod.json")), "UTF-8"))
                .getAsJsonObject();
    }

    private static JsonObject served(int mid) throws Exception {
        for (JsonElement e : catalogue().getAsJsonArray("movies"))
            if (e.getAsJsonObject().get("id").getAsInt() == mid) return e.getAsJsonObject();
        // An id missing from the catalogue fails the test with a message instead of returning
        // null.
        throw new AssertionError("no movie " + mid);
    }

    /** The categories with that parent in sort order; -1 gives all. */
    private static List<JsonObject> categories(int pid) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue().getAsJsonArray("categories"))
            if (pid == -1 || e.getAsJsonObject().get("pid").getAsInt() == pid) out.add(e.getAsJsonObject());
        // Sorted by ascending "sort" value, the order the kind lists are indexed in by openAgain.
        out.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        return out;
    }

    /** The path of episode n (from 1) as the catalogue serves it. */
    private static String episodeUrl(int mid, int n) throws Exception {
        // The catalogue's "episodeUrl" is a format string given the movie id and then the episode
        // number.
        return String.format(str(catalogue(), "episodeUrl"), mid, n);
    }

    private static int parentOf(int kind) throws Exception {
        for (JsonObject c : categories(-1))
            if (c.get("id").getAsInt() == kind) return c.get("pid").getAsInt();
        throw new AssertionError("no kind " + kind);
    }

    private static int indexOf(List<JsonObject> kinds, int id) {
        for (int i = 0; i < kinds.size(); i++)
            if (kinds.get(i).get("id").getAsInt() == id) return i;
        throw new AssertionError("no kind " + id);
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
