/*
 * Robolectric tests for the catch-up player screen, run against a stub server that serves a
 * channel catalogue, a guide per channel and date, and HLS playlists and segments. Most tests call
 * open() first. It logs in, adds an API host, sets up the activity and waits until the guide has
 * rows and the week strip has seven buttons. The fields controller and act are shared by the
 * helpers. Expected data comes from the stub files or from fetching the data host directly.
 * Request counts rely on StubServer.clearRequests() being called after those direct fetches.
 */
package com.renbevia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import app.service.UpdateChecker;

import com.global.video.notime.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.WrappingMediaSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.interfaces.OnTokenListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.VAL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import stubserver.StubServer;
import testsupport.TvTest;

public class PlaybackActTest extends TvTest {
    /**
     * Takes the channel id and then a date from date(), e.g. "news1" and date(0) give the guide
     * path for news1 today. The same string is used to fetch expected guides and to count the
     * activity's requests, so it must match the activity's path exactly.
     */
    private static final String EPG_PATH = "/dvr/mt9txb8x/epg/%s/%s.json";
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1: Sunday (1) maps to index 0 and Saturday (7) to index 6.
     * The names are looked up with getIdentifier exactly as written, so they must match the
     * drawable resource names.
     */
    private static final String[] WEEK_STYLES = {"tv_back_sunday_selector", "tv_back_monday_selector",
            "tv_back_tuesday_selector", "tv_back_wenesday_seletor", "tv_back_thuresday_selector",
            "tv_back_friday_selector", "tv_back_saturday_selector"};

    /**
     * Set by open(). It is kept so a test can drive pause, stop and destroy after the activity
     * finishes.
     */
    private ActivityController<PlaybackAct> controller;
    private PlaybackAct act;

    @Test
    public void notLoggedInHandsInfoKeyBackAndNoNetworkToastsNetbad() {
        // Set before the activity is built, so the missing network is already in place when it is
        // created. Only create() is run and no login is made.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        act = Robolectric.buildActivity(PlaybackAct.class).create().get();
        idle();
        assertEquals(act.getString(R.string.netbad), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        Intent result = shadowOf(act).getResultIntent();
        assertTrue(result.hasExtra("INFO_KEY"));
    }

    @Test
    public void showsCatchUpChannelsAndTheWeekWithTodaysGuideOfChannelZero() throws Exception {
        open();
        List<JsonObject> chals = catalogue();
        // Every channel in the stub catalogue appears in the list, in file order.
        assertEquals(chals.size(), act.chalList.getCount());
        List<String> shown = texts(act.chalList);
        for (JsonObject c : chals)
            assertTrue(shown.toString(), shown.contains(c.get("name").getAsString()));
        assertEquals(0, act.chalList.getSelectedItemPosition());
        assertTrue(act.chalList.hasFocus());

        // The strip starts at today and goes back one day per button: button 0 is today and button
        // 6 is six days ago.
        Calendar day = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        assertEquals(7, act.weekRootV.getChildCount());
        for (int i = 0; i < 7; i++) {
            Button b = weekButton(i);
            assertEquals(sdf.format(day.getTime()), b.getText().toString());
            // For example, a Wednesday has DAY_OF_WEEK 4, which selects index 3.
            String style = WEEK_STYLES[day.get(Calendar.DAY_OF_WEEK) - 1];
            assertEquals(act.getResources().getIdentifier(style, "drawable", act.getPackageName()),
                    shadowOf(b.getBackground()).getCreatedFromResId());
            // At the start, only today's button is activated.
            assertEquals(i == 0, b.isActivated());
            day.add(Calendar.DATE, -1);
        }
        // rows() only reads the row views the ListView has created, so only a prefix of the guide
        // is compared.
        assertEquals(served(chalId(chals, 0), date(0)).subList(0, 3), rows().subList(0, 3));
    }

    @Test
    public void guideComesFromTheDataHostOncePerChannelAndDate() throws Exception {
        // Both guides are fetched before the request log is cleared, so these direct fetches are
        // not counted below.
        List<String> today = served("news1", date(0));
        List<String> yesterday = served("news1", date(1));
        StubServer.clearRequests();
        open();
        assertEquals(today.subList(0, 4), rows().subList(0, 4));
        // The adapter holds every served programme, even though only the visible ones have row
        // views.
        assertEquals(today.size(), act.epgList.getCount());
        // RIGHT moves the focus from the channel list to the week strip. Focusing a button, with
        // no click, loads that day.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        weekButton(1).requestFocus();
        assertTrue(waitFor(() -> rows().get(0).equals(yesterday.get(0))));
        weekButton(0).requestFocus();
        assertTrue(waitFor(() -> rows().get(0).equals(today.get(0))));
        // Going back to today shows its guide again without a second request. Each channel and
        // date is fetched once.
        assertEquals(1, epgRequests("news1", date(0)));
        assertEquals(1, epgRequests("news1", date(1)));
    }

    @Test
    public void anAnswerWithoutProgrammesEmptiesTheGuide() {
        open();
        // The guide for the next date that has not been loaded yet (day 2) goes to this added
        // host, whose answer leaves the guide empty.
        HostUtil.Ins().addDataHost(DATA_HOST + "/nothing");
        HostUtil.Ins().switchNextDataHost();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        weekButton(2).requestFocus();
        assertTrue(waitFor(() -> act.epgList.getCount() == 0));
        assertTrue(texts(act.epgList).isEmpty());
    }

    @Test
    public void movingInTheChannelListLoadsItsGuideForTodayAndClickMakesItCurrent() throws Exception {
        List<JsonObject> chals = catalogue();
        List<String> second = served(chalId(chals, 1), date(0));
        open();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        weekButton(3).requestFocus();
        // The day-3 guide of channel 0 has to be requested before the focus goes back to the
        // channel list.
        assertTrue(waitFor(() -> epgRequests(chalId(chals, 0), date(3)) == 1));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(act.chalList.hasFocus());
        // Moving to channel 1 loads its guide for today. It also resets the week selection to
        // button 0, so day 3 is no longer activated.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> rows().get(0).equals(second.get(0))));
        assertEquals(chals.get(1).get("name").getAsString(), act.chalAdapter.getCurChal().getName());
        assertEquals(0, act.weekAdapter.getWeekSelIndex());
        assertTrue(weekButton(0).isActivated());
        assertFalse(weekButton(3).isActivated());

        // Assumes the list's first visible position is 0, so child 2 is position 2. The click
        // makes channel 2 current.
        act.chalList.performItemClick(act.chalList.getChildAt(2), 2, 2);
        assertEquals(chals.get(2).get("name").getAsString(), act.chalAdapter.getCurChal().getName());
    }

    @Test
    public void weekStripFocusLoadsTheDayAndKeysMoveBetweenPanes() throws Exception {
        List<String> day3 = served("news1", date(3));
        open();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(weekButton(0).hasFocus());
        weekButton(3).requestFocus();
        assertTrue(waitFor(() -> rows().get(0).equals(day3.get(0))));

        // UP from a week button reaches the video view. DOWN comes back to the same button (3),
        // not button 0. DOWN again enters the guide, and button 3 stays activated.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(act.videoPlayer.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(weekButton(3).hasFocus());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(act.epgList.hasFocus());
        assertTrue(weekButton(3).isActivated());

        press(KeyEvent.KEYCODE_DPAD_UP);
        weekButton(0).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(act.chalList.hasFocus());
    }

    @Test
    public void clickingAProgrammePlaysItsHlsStreamWithTheTokenHeaders() throws Exception {
        // Row 1 is the programme played; row 2 is expected in the "next" label.
        JsonObject epg = servedItems("news1", date(0)).get(1);
        JsonObject next = servedItems("news1", date(0)).get(2);
        open();
        // Cleared after open(), so only requests made by playback are logged.
        StubServer.clearRequests();
        clickRow(1);
        assertEquals(View.VISIBLE, act.loading.getVisibility());
        // At least three stream requests: the playlist plus two or more ".aac" segments.
        assertTrue(waitFor(() -> act.isPlaying && streamRequests().size() >= 3));
        assertEquals(View.GONE, act.loading.getVisibility());

        List<StubServer.Req> reqs = streamRequests();
        // The first request is the playlist, with the programme's served start and end as query
        // values.
        assertEquals("/dvr/news1/index.m3u8?start=" + epg.get("start").getAsString() + "&end="
                + epg.get("end").getAsString(), reqs.get(0).path());
        assertTrue(reqs.stream().filter(r -> r.path().contains(".aac")).count() >= 2);
        // Every stream request, playlist and segments alike, carries both token headers with these
        // values.
        for (StubServer.Req r : reqs) {
            assertEquals("10001", r.header(VAL.HEADER_KEYS[0]));
            assertEquals("tok-test", r.header(VAL.HEADER_KEYS[1]));
        }

        // The playing row gains a trailing hint and the onplay icon. The labels show the current
        // title, the next title and channel 0's name.
        assertTrue(rows().get(1).endsWith("(再次点击全屏)"));
        ImageView icon = (ImageView) act.epgList.getChildAt(1).findViewById(R.id.epgImg);
        assertEquals(R.drawable.onplay, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(epg.get("title").getAsString(), act.tv_back_current_tv.getText().toString());
        assertEquals(next.get("title").getAsString(), act.tv_back_next_tv.getText().toString());
        assertEquals(catalogue().get(0).get("name").getAsString(), act.tv_back_current_channel.getText().toString());
    }

    @Test
    public void behindLiveWindowErrorPreparesTheProgrammeAgain() {
        open();
        clickRow(0);
        assertTrue(waitFor(() -> act.isPlaying));
        // Stays false until the first source-info refresh check. prepareSourceInternal is skipped
        // until then, so nothing loads before the error is thrown.
        AtomicBoolean behind = new AtomicBoolean();
        // a programme whose first load falls behind its live window
        act.player.setMediaSource(new WrappingMediaSource(act.backSource("1", "2",
                Uri.parse(DATA_HOST + "/dvr/news1/index.m3u8"), null)) {
            @Override
            protected void prepareSourceInternal() {
                if (behind.get()) super.prepareSourceInternal();
            }

            @Override
            public void maybeThrowSourceInfoRefreshError() throws IOException {
                // compareAndSet throws BehindLiveWindowException only once. Later checks go on to
                // the wrapped source.
                if (behind.compareAndSet(false, true)) throw new BehindLiveWindowException();
                super.maybeThrowSourceInfoRefreshError();
            }
        });
        act.player.prepare();
        // The state reaches STATE_READY or later (STATE_ENDED) only if the activity prepares the
        // source again after the error.
        assertTrue(waitFor(() -> behind.get() && act.player.getPlaybackState() >= Player.STATE_READY));
        // The request with start=1 and end=2 shows that the source built from backSource was
        // loaded again.
        assertTrue(streamRequests().stream().anyMatch(r -> r.path().equals("/dvr/news1/index.m3u8?start=1&end=2")));
    }

    @Test
    public void secondClickOrVideoClickGoesFullScreenAndBackRestoresTheWindow() {
        open();
        clickRow(0);
        assertTrue(waitFor(() -> act.isPlaying));
        // A second click on the row that is already playing enters full screen.
        clickRow(0);
        assertFullScreen();

        // BACK is sent as a down and up pair, and idle() lets the result be handled before the
        // checks.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // In full screen, BACK does not finish the activity. It restores the controller-less small
        // window at its dimension resources and keeps the focus on the player.
        assertFalse(act.isFinishing());
        assertFalse(act.fullScreen);
        assertFalse(act.videoPlayer.getUseController());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) act.videoPlayer.getLayoutParams();
        assertEquals(act.getResources().getDimensionPixelSize(R.dimen.playback_play_view_w), lp.width);
        assertEquals(act.getResources().getDimensionPixelSize(R.dimen.playback_play_view_h), lp.height);
        assertEquals(act.getResources().getDimensionPixelSize(R.dimen.playback_play_view_marginLeft), lp.leftMargin);
        assertEquals(act.getResources().getDimensionPixelSize(R.dimen.playback_play_view_marginTop), lp.topMargin);
        assertTrue(act.videoPlayer.hasFocus());

        // A click on the video view also enters full screen.
        act.videoPlayer.performClick();
        assertFullScreen();
    }

    @Test
    public void aNewTokenReachesThePlayersRequests() {
        open();
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put(VAL.HEADER_KEYS[0], "10001");
        headers.put(VAL.HEADER_KEYS[1], "tok-new");
        // Stands in for a token delivery to each registered listener. A copy is iterated so the
        // loop does not depend on the collection staying unchanged while onToken runs.
        for (OnTokenListener l : new ArrayList<>(UpdateChecker.getInstance().tokenListeners))
            l.onToken(headers);
        StubServer.clearRequests();
        // The next playback's requests must carry the token delivered above.
        clickRow(2);
        assertTrue(waitFor(() -> streamRequests().size() >= 2));
        for (StubServer.Req r : streamRequests())
            assertEquals("tok-new", r.header(VAL.HEADER_KEYS[1]));
    }

    @Test
    public void backReleasesThePlayerAndTheListenersOnce() {
        UpdateChecker checker = UpdateChecker.getInstance();
        // Baselines are read before open(). The singleton is shared, so the checks compare counts
        // relative to these baselines rather than absolute values.
        int acts = checker.getActListenerCount();
        int tokens = checker.tokenListeners.size();
        open();
        clickRow(0);
        assertTrue(waitFor(() -> act.isPlaying));
        // Starting playback registers exactly one activity listener.
        assertEquals(acts + 1, checker.getActListenerCount());

        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertNull(act.player);
        assertNull(PlaybackAct.myHandler);
        // After destroy, both the list size and tokenListenerCount return to the baseline, so each
        // listener is removed once.
        controller.pause().stop().destroy();
        assertEquals(acts, checker.getActListenerCount());
        assertEquals(tokens, checker.tokenListeners.size());
        assertEquals(tokens, checker.tokenListenerCount);
    }

    // ---- helpers ----

    private void open() {
        loginForTest();
        HostUtil.Ins().addApiHost("http://api.tvbackend.example/api/YOUR_APP_ID");
        controller = Robolectric.buildActivity(PlaybackAct.class).setup();
        act = controller.get();
        // Both conditions are needed: the guide rows and the seven week buttons load separately.
        assertTrue(waitFor(() -> act.epgList.getChildCount() > 0 && act.weekRootV.getChildCount() == 7));
    }

    /** A remote-control key press: an arrow key no view handles moves the focus, as the window does on a device. */
    private void press(int keyCode) {
        // When no view consumes the key, the window's focus move is emulated. Keys other than the
        // arrows map to 0 and move nothing.
        if (!act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View focused = act.getWindow().getDecorView().findFocus();
            if (direction != 0 && focused == null) {
                // When nothing has focus, the default focus is restored instead of searching.
                act.getWindow().getDecorView().restoreDefaultFocus();
            } else if (direction != 0) {
                View next = focused.focusSearch(direction);
                // A null result means there is no view in that direction, and the focus stays
                // where it is.
                if (next != null)
                    next.requestFocus(direction);
            }
        }
        // ACTION_UP is always sent, whether or not the down event was consumed.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The condition already holds, so the result is ignored; only waitFor's own processing
        // between presses matters.
        waitFor(() -> true);
    }

    private void clickRow(int index) {
        ListView list = act.epgList;
        // getChildAt takes a view index, so the first visible position is subtracted: row 5 with
        // first visible 3 is child 2.
        list.performItemClick(list.getChildAt(index - list.getFirstVisiblePosition()), index, index);
    }

    private void assertFullScreen() {
        assertTrue(act.fullScreen);
        assertTrue(act.videoPlayer.getUseController());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, act.videoPlayer.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, act.videoPlayer.getLayoutParams().height);
        // The channel list is made unfocusable so keys stay with the player while in full screen.
        assertFalse(act.chalList.isFocusable());
        assertTrue(act.videoPlayer.hasFocus());
    }

    private Button weekButton(int index) {
        // findViewHolderForAdapterPosition returns null for positions without a bound holder.
        // open() waits for all seven.
        return (Button) act.weekRootV.findViewHolderForAdapterPosition(index).itemView;
    }

    /** The programme rows the guide shows now. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < act.epgList.getChildCount(); i++)
            out.add(String.join("", texts(act.epgList.getChildAt(i))));
        return out;
    }

    private List<StubServer.Req> streamRequests() {
        // Keeps playlist and segment requests: paths under /dvr/ except the guide prefix.
        return StubServer.requests().stream().filter(r -> r.path().startsWith("/dvr/")
                && !r.path().startsWith("/dvr/mt9txb8x/")).collect(Collectors.toList());
    }

    private static long epgRequests(String chalId, String date) {
        String path = String.format(EPG_PATH, chalId, date);
        // The match is exact, so a request with a query string or another date is not counted.
        return StubServer.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    private static String date(int daysBack) {
        Calendar cal = Calendar.getInstance();
        // daysBack 0 is today and 1 is yesterday, in the same format as the week button texts.
        cal.add(Calendar.DATE, -daysBack);
        return new SimpleDateFormat("yyyy.MM.dd").format(cal.getTime());
    }

    private static List<JsonObject> catalogue() throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/playback.json")),
                "UTF-8")).getAsJsonObject().getAsJsonArray("channels"))
            out.add(e.getAsJsonObject());
        return out;
    }

    private static String chalId(List<JsonObject> chals, int index) {
        return chals.get(index).get("channel_id").getAsString();
    }

    /** The programmes the data host serves for the channel and date. */
    private static List<JsonObject> servedItems(String chalId, String date) {
        // The fetch goes through the live data host, so it is logged by StubServer. Callers fetch
        // before clearing the log.
        String body = OKHttpUtils.getIns().getUrlStr(DATA_HOST + String.format(EPG_PATH, chalId, date));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("list"))
            out.add(e.getAsJsonObject());
        return out;
    }

    /** The served programmes as the guide should list them: "HH:mm-HH:mm title". */
    private static List<String> served(String chalId, String date) {
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // start and end are epoch seconds, multiplied by 1000 for Date and formatted in the
        // default time zone. For example, 3600 becomes 3600000 ms, which is "01:00" in UTC.
        return servedItems(chalId, date).stream().map(o -> hm.format(new Date(o.get("start").getAsLong() * 1000)) + "-"
                + hm.format(new Date(o.get("end").getAsLong() * 1000)) + " " + o.get("title").getAsString())
                .collect(Collectors.toList());
    }
}
