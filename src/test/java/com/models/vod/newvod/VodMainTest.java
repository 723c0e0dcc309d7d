/*
 * Robolectric tests drive the video-on-demand main screen with key presses against a stub server.
 * They check what it shows against the catalogue file stubs/data/vod.json, which the tests read
 * directly, and against the 1-1-13 request params that StubServer records. open() logs in,
 * registers the API host, brings the network up, builds MainActivity and waits for the first
 * movies. press() sends a key down and up, then moves focus itself when no view took an arrow key.
 * The fields controller, act and main are set by open() and set again by chooseLanguage() after
 * the activity is recreated, so every test must call open() before any helper that reads them.
 */
package com.models.vod.newvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.views.FilterWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.service.UpdateChecker;
import app.vod.detail.FavHistoryFragment;
import app.vod.detail.SearchFragment;
import app.vod.detail.VodDetailFragment;
import app.vod.detail.VodMainFragment;
import app.vod.parser.VodMovieParser;
import stubserver.StubServer;
import testsupport.TvTest;

@Config(qualifiers = "+zh-rCN")
public class VodMainTest extends TvTest {
    private static final String API = "http://api.tvbackend.example/api/YOUR_APP_ID";

    private ActivityController<MainActivity> controller;
    private MainActivity act;
    private VodMainFragment main;

    // ---- jobs ----

    @Test
    public void notLoggedInPopsFragmentsAndHandsInfoKeyBack() {
        // loginForTest() is skipped on purpose, so the activity starts without a login and must
        // end itself, handing back a result that carries INFO_KEY.
        HostUtil.Ins().addApiHost(API);
        networkUp();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().hasExtra("INFO_KEY"));
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
        // The activity gives up before sending a single catalogue request.
        assertTrue(vodParams().isEmpty());
    }

    @Test
    public void backOnRootClosesAfterFragmentsAreTornDown() {
        open();
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(act.isFinishing());
        assertFalse(main.isAdded());
        // A null handler shows the fragment dropped its handler as it was torn down, not just left
        // the screen.
        assertNull(main.handler);
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void oneLoginListenerWhileStartedAndNoneWhileStopped() {
        open();
        // Exactly one MainActivity listener is registered with UpdateChecker while the activity is
        // started, none after stop, and one again after restart, so restarts never stack
        // listeners.
        assertEquals(1, actListeners());
        controller.pause().stop();
        assertEquals(0, actListeners());
        controller.restart().resume();
        assertEquals(1, actListeners());
    }

    @Test
    public void aLoginAnswerStillQueuedWhenBackClosesIsDropped() throws InterruptedException {
        open();
        MainActivity.ActListener listener = act.mOnActListener;
        // The answer is sent from a background thread and joined, so it sits queued on the main
        // looper when back is dispatched. idle() runs it only after back, and the activity must
        // still be finishing afterwards.
        Thread answer = new Thread(() -> listener.onAct(true, ""));
        answer.start();
        answer.join();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void categoriesFillTheLeftListAndTheFocusedOnesChildren() {
        open();
        // Top-level kinds have pid 0. The right list must hold the children of the first top kind,
        // whose left row has focus at start.
        List<JsonObject> tops = categories(0);
        assertEquals(names(tops, 0), texts(main.kindLeftList));
        int firstKid = tops.get(0).get("id").getAsInt();
        assertEquals(names(categories(firstKid), 0), texts(main.kindRightList));
        List<String> asked = new ArrayList<>();
        for (JsonObject p : vodParams()) asked.add(p.get("get").getAsString() + " " + str(p, "order"));
        // The first two catalogue requests must be category then tag, both with order sort:asc.
        // str() turns a missing order into "", so a request without one fails this check.
        assertEquals(List.of("category sort:asc", "tag sort:asc"), asked.subList(0, 2));

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        int secondKid = tops.get(1).get("id").getAsInt();
        // The right list reloads in the background for the newly focused top kind, hence the wait.
        assertTrue(waitFor(() -> texts(main.kindRightList).equals(names(categories(secondKid), 0))));
    }

    @Test
    public void movingOnFromTheHighlightedKindTakesItsHighlightAway() {
        open();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // After right and then left, the kind that was left stays highlighted in white.
        assertEquals(Color.WHITE, leftKind(0).getCurrentTextColor());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(leftKind(1).hasFocus());
        // Once focus moves to the next kind, the old one drops back to the adapter's normal
        // colour.
        assertEquals(main.kindLeftAdapter.normalColor, leftKind(0).getCurrentTextColor());
    }

    @Test
    public void moviePagesPageUpAndDownWithFirstAndLastPageTips() {
        open();
        // The first child of the first top kind is the kind shown at start.
        JsonObject kind = categories(categories(0).get(0).get("id").getAsInt()).get(0);
        int kid = kind.get("id").getAsInt();
        List<JsonObject> movies = moviesOf(kid);
        // Ten movies per screen page, rounded up: 23 movies give (23 + 9) / 10 = 3 pages, and 20
        // give exactly 2.
        int pages = (movies.size() + 9) / 10;
        JsonObject list = listAfter(0);
        assertEquals(kid, list.get("category").getAsInt());
        assertEquals(1, list.get("page").getAsInt());
        // One server request fetches 100 movies. The grid shows 10 of them at a time, two rows of
        // the 5 columns checked next.
        assertEquals(100, list.get("number").getAsInt());
        assertEquals(5, ((GridLayoutManager) main.contentList.getLayoutManager()).getSpanCount());
        assertEquals(titles(movies.subList(0, 10)), shownTitles());
        assertEquals(act.getString(R.string.main_kind_fmt, name(categories(0).get(0), 0), name(kind, 0), movies.size()),
                main.kindText.getText().toString());
        assertEquals(page(1, pages), main.pageText.getText().toString());

        toGrid();
        // The first down moves focus from row one to row two. The second goes past the last row
        // and turns the page.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> page(2, pages).equals(main.pageText.getText().toString())));
        assertEquals(titles(movies.subList(10, Math.min(20, movies.size()))), shownTitles());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // The tip is awaited right after page 2, which holds only if page 2 is the last screen
        // page for this kind.
        assertTrue(waitFor(() -> act.getString(R.string.last_page_tips).equals(ShadowToast.getTextOfLatestToast())));

        int asked = vodParams().size();
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(waitFor(() -> page(1, pages).equals(main.pageText.getText().toString())));
        assertEquals(titles(movies.subList(0, 10)), shownTitles());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(waitFor(() -> act.getString(R.string.first_page_tips).equals(ShadowToast.getTextOfLatestToast())));
        // Paging up and hitting the first page send no request, because both pages come from the
        // 100 movies already fetched.
        assertEquals(asked, vodParams().size());
    }

    @Test
    public void anotherKeyDuringAPageScanLeavesPagingDownWorking() {
        open();
        toGrid();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // the first page: a page that still arrives before the cancel counts as paged down too
        String shown = main.pageText.getText().toString();
        // down starts the scan, right cancels it before its page arrives
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertTrue(waitFor(() -> !shown.equals(pressDownWhileShown(shown))));
    }

    @Test
    public void filterListsEachRowWithAllAndLoadsTheChosenFilter() {
        open();
        FilterWindow filter = openFilter();
        List<JsonObject> tops = categories(0);
        // Every filter row starts with the "all" entry, so list position i + 1 holds catalogue
        // entry i.
        assertEquals(withAll(names(tops, 0)), texts(filter.kindRv));
        assertEquals(withAll(tags("area")), texts(filter.areaRv));
        assertEquals(withAll(tags("language")), texts(filter.langRv));
        String all = act.getString(R.string.all);
        assertEquals(all, texts(filter.yearRv).get(0));

        int n = lists().size();
        // Position 1 is the first top kind. Choosing it sends a list request for that kind with
        // area, language and year left empty.
        click(filter.kindRv, 1);
        JsonObject list = listAfter(n);
        int kid = tops.get(0).get("id").getAsInt();
        assertEquals(kid, list.get("category").getAsInt());
        assertEquals("", str(list, "area"));
        assertEquals("", str(list, "language"));
        assertEquals("", str(list, "year"));

        // Taking the year of the kind's first movie guarantees the year filter matches at least
        // one movie.
        String year = str(moviesOf(kid).get(0), "year");
        assertTrue(waitFor(() -> main.kindText.getText().toString().startsWith(name(tops.get(0), 0) + " ")));
        filter = openFilter();
        n = lists().size();
        // The year row is built from the adapter's own years list, so the click targets that
        // year's position whatever the row's order.
        click(filter.yearRv, filter.yearAdapter.years.indexOf(year));
        list = listAfter(n);
        assertEquals(kid, list.get("category").getAsInt());
        assertEquals("", str(list, "area"));
        assertEquals("", str(list, "language"));
        assertEquals(year, str(list, "year"));
        int found = 0;
        // The expected count takes in movies of the kind and of its direct children, as moviesOf()
        // does.
        for (JsonObject m : moviesOf(kid)) if (str(m, "year").equals(year)) found++;
        String shown = act.getString(R.string.filter_kind_fmt, name(tops.get(0), 0) + "|" + year, found);
        assertTrue(waitFor(() -> shown.equals(main.kindText.getText().toString())));
        // Every filtered movie is in the adapter, not just the first ten shown.
        assertEquals(found, main.contentAdapter.getItemCount());
    }

    @Test
    public void mainMenuOpensSearchFilterFavouritesAndLanguage() {
        open();
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(main.mainMenuWindow.window.isShowing());
        // Choosing an item in the menu closes the menu before the chosen window opens.
        main.mainMenuWindow.filterV.performClick();
        idle();
        assertFalse(main.mainMenuWindow.window.isShowing());
        assertTrue(main.filterWindow.window.isShowing());
        main.filterWindow.hide();

        press(KeyEvent.KEYCODE_MENU);
        main.mainMenuWindow.languageV.performClick();
        idle();
        PopupWindow language = shadowOf(app()).getLatestPopupWindow();
        assertTrue(language.isShowing());
        // The language popup lists the entries of app_support_language in resource order.
        assertEquals(List.of(act.getResources().getStringArray(R.array.app_support_language)),
                texts(language.getContentView()));
        language.dismiss();

        press(KeyEvent.KEYCODE_MENU);
        main.mainMenuWindow.favHistoryV.performClick();
        idle();
        assertTrue(shown() instanceof FavHistoryFragment);
        press(KeyEvent.KEYCODE_BACK);
        // Back from favourites returns to the main fragment with focus on the left kind list
        // again.
        assertTrue(waitFor(() -> shown() == main && main.kindLeftList.hasFocus()));

        press(KeyEvent.KEYCODE_MENU);
        main.mainMenuWindow.searchV.performClick();
        idle();
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void choosingALanguageSavesItAndRecreatesTheScreenInIt() {
        open();
        assertEquals(name(categories(0).get(0), 0), texts(main.kindLeftList).get(0));
        // Position 1 of the language list is English, as the "en" checks below show.
        chooseLanguage(1);
        assertEquals("en", AppAdapter.getInstance(app()).getStr(act.getString(R.string.app_language)));
        assertEquals("en", act.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The recreated screen reloads the catalogue and shows the English half of each kind name.
        assertTrue(waitFor(() -> texts(main.kindLeftList).equals(names(categories(0), 1))));
        assertFalse(act.isFinishing());
        float height = act.getResources().getDisplayMetrics().heightPixels;
        // After recreation the test expects xdpi to equal heightPixels × 72 / 720, for example 108
        // for a 1080-pixel-high display.
        assertEquals(height * 72 / 720, act.getResources().getDisplayMetrics().xdpi, 0.01f);
    }

    @Test
    public void clickingAMovieOpensItsDetail() {
        open();
        toGrid();
        VODMovie movie = main.contentAdapter.getMovie(3);
        // Position 3 lies in the first row of the 5-column grid, so it is laid out and has a view
        // holder.
        main.contentList.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        Fragment shown = shown();
        assertTrue(shown instanceof VodDetailFragment);
        assertEquals(movie.getMid(), ((VodDetailFragment) shown).movie.getMid());
        assertEquals(movie.getTitle(), ((VodDetailFragment) shown).movie.getTitle());
    }

    // ---- rules, branches, error paths ----

    @Test
    @Config(qualifiers = "+en-rUS")
    public void filterSendsTheSourceNameOfATranslatedArea() {
        open();
        FilterWindow filter = openFilter();
        String area = tags("area").get(1);
        // Area position 2 is tag 1, shown translated, with the source name still inside the label.
        String shownArea = texts(filter.areaRv).get(2);
        assertFalse(area.equals(shownArea));
        assertTrue(shownArea.contains(area));
        int n = lists().size();
        click(filter.areaRv, 2);
        JsonObject list = listAfter(n);
        // No kind was chosen, so the request carries category 0 next to the area.
        assertEquals(0, list.get("category").getAsInt());
        // The request sends the source tag name, not the translated label.
        assertEquals(area, str(list, "area"));
        assertEquals("", str(list, "language"));
    }

    @Test
    @Config(qualifiers = "+en-rUS")
    public void titlesAfterASkippedListElementGetTheirOwnTranslations() {
        VODKind kind = new VODKind();
        kind.setKid(7);
        VodMovieParser parser = new VodMovieParser();
        // The leading null entry is skipped. Each later title must get its own translation, not
        // its neighbour's, with no shift by one.
        parser.parseMovies(app(), "{\"data\":{\"totalCount\":3,\"list\":[null,"
                + "{\"id\":1,\"title\":\"甲\"},{\"id\":2,\"title\":\"乙\"}]}}", kind, true);
        assertEquals(List.of("[en] 甲", "[en] 乙"),
                List.of(parser.movies.get(0).getTitle(), parser.movies.get(1).getTitle()));
    }

    @Test
    public void pagingPastTheCachedServerPageFetchesTheNextOneAndReadsCachedPagesBack() {
        open();
        // the category whose movies fill more than one server page of 100
        JsonObject big = categories(-1).stream()
                .filter(c -> c.get("pid").getAsInt() != 0 && moviesOf(c.get("id").getAsInt()).size() > 100)
                .findFirst().get();
        int kid = big.get("id").getAsInt();
        List<JsonObject> tops = categories(0);
        // The two indexes count the down presses needed to reach the parent in the left list and
        // the kind in the right list.
        int left = indexOf(tops, big.get("pid").getAsInt());
        int right = indexOf(categories(big.get("pid").getAsInt()), kid);
        for (int i = 0; i < left; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> texts(main.kindRightList).contains(name(big, 0))));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < right; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        List<JsonObject> movies = moviesOf(kid);
        int pages = (movies.size() + 9) / 10;
        assertTrue(waitFor(() -> page(1, pages).equals(main.pageText.getText().toString())));
        // Only one list request is sent for this kind before paging starts.
        assertEquals(1, listsOf(kid).size());

        toGrid();
        // With 150 movies there are 15 screen pages. Pages 1 to 10 come from server page 1, and
        // page 11 triggers server page 2.
        for (int p = 2; p <= pages; p++) {
            String want = page(p, pages);
            String shown = main.pageText.getText().toString();
            // The page number is the assertion message, so a failure names the page that never
            // appeared.
            assertTrue(want, waitFor(() -> want.equals(pressDownWhileShown(shown))));
        }
        assertEquals(titles(movies.subList((pages - 1) * 10, movies.size())), shownTitles());
        List<JsonObject> lists = listsOf(kid);
        // Exactly two server pages are fetched, the second asked for as page 2 of 100.
        assertEquals(2, lists.size());
        assertEquals(2, lists.get(1).get("page").getAsInt());
        assertEquals(100, lists.get(1).get("number").getAsInt());

        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(waitFor(() -> page(pages - 1, pages).equals(main.pageText.getText().toString())));
        assertEquals(titles(movies.subList((pages - 2) * 10, (pages - 1) * 10)), shownTitles());
        // Going back one page reads the cached first server page or the held second one, with no
        // new request.
        assertEquals(2, listsOf(kid).size());
    }

    @Test
    public void storedLanguageOpensInItAndSystemChoiceRemovesIt() {
        String key = app().getString(R.string.app_language);
        // A stored "en" choice is written before open() so the screen starts in English, against
        // the +zh-rCN default of this class.
        AppAdapter.getInstance(app()).saveStr(key, "en");
        open();
        assertEquals(names(categories(0), 1), texts(main.kindLeftList));
        chooseLanguage(0);
        // The system choice, position 0, removes the stored key instead of storing a value.
        assertNull(AppAdapter.getInstance(app()).getStr(key));
        // Without a stored choice the screen falls back to the Chinese qualifier of the test
        // config.
        assertTrue(waitFor(() -> texts(main.kindLeftList).equals(names(categories(0), 0))));
    }

    // ---- helpers ----

    private void open() {
        // Login, API host and network are set before the activity is built. The first test shows
        // that without login the activity ends at once.
        loginForTest();
        HostUtil.Ins().addApiHost(API);
        networkUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        main = act.mainKindFragment;
        // Waiting for the first movies means every test starts with kinds and one movie page
        // already loaded.
        assertTrue(waitFor(() -> main.contentAdapter.getItemCount() > 0));
        idle();
    }

    /** Right from the left list to the right list, then into the grid (focus on its first movie). */
    private void toGrid() {
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(waitFor(() -> main.contentList.hasFocus()));
    }

    private FilterWindow openFilter() {
        press(KeyEvent.KEYCODE_MENU);
        main.mainMenuWindow.filterV.performClick();
        FilterWindow filter = main.filterWindow;
        // The filter loads its rows in the background. The check waits until the kind row has
        // children, so click() can find view holders.
        assertTrue(waitFor(() -> filter.categoryAdapter.getItemCount() > 0 && filter.kindRv.getChildCount() > 0));
        return filter;
    }

    private void chooseLanguage(int position) {
        press(KeyEvent.KEYCODE_MENU);
        main.mainMenuWindow.languageV.performClick();
        idle();
        RecyclerView rv = shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.language_rv);
        click(rv, position);
        // Choosing a language recreates the activity, so act and main are fetched again and the
        // old ones would point at the destroyed instance.
        act = controller.get();
        main = act.mainKindFragment;
        // Right after recreation the new fragment may not have built its adapter yet, hence the
        // null check.
        assertTrue(waitFor(() -> main.contentAdapter != null && main.contentAdapter.getItemCount() > 0));
    }

    /** Clicks the entry at position of a list, scrolled into view first. */
    private static void click(RecyclerView rv, int position) {
        // A RecyclerView gives a view holder only for laid-out rows, so the row is scrolled into
        // view and laid out before the lookup.
        rv.scrollToPosition(position);
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Presses down while the page is still the one shown, and gives the page then: a key can land before focus
     * is in the second row, or while a scan runs, and a second key after a new page would page on past it.
     */
    private String pressDownWhileShown(String shown) {
        // A press is sent only while the old page is still shown, so a single page turn can't be
        // followed by a second, unwanted one.
        if (shown.equals(main.pageText.getText().toString()))
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        return main.pageText.getText().toString();
    }

    /**
     * A key press on the screen. Where no view handles an arrow key, focus moves on as the device's window does
     * (the host does not do that step).
     */
    private void press(int code) {
        // Focus is recorded first so the code can tell whether the app moved it while handling the
        // key.
        View before = focused();
        boolean handled = act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Arrow keys map to focus directions. Any other key maps to 0, and focus is never moved
        // here for it.
        int dir = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Focus is moved only when no view handled the key and focus stayed put. For example, an
        // unhandled down on a kind row goes to the view focusSearch finds below it.
        if (!handled && dir != 0 && before != null && focused() == before) {
            View next = before.focusSearch(dir);
            if (next != null) next.requestFocus(dir);
        }
        // idle() runs whatever the key handling posted to the main looper before the test reads
        // the screen.
        idle();
    }

    private TextView leftKind(int position) {
        return (TextView) main.kindLeftList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int actListeners() {
        int n = 0;
        // Only MainActivity listeners are counted, so listeners registered by other classes don't
        // affect the counts.
        for (Object l : UpdateChecker.getInstance().getActListeners()) if (l instanceof MainActivity.ActListener) n++;
        return n;
    }

    private View focused() {
        return act.getWindow().getDecorView().findFocus();
    }

    private Fragment shown() {
        return act.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private List<String> shownTitles() {
        List<String> out = new ArrayList<>();
        // Only the grid's attached children are read, in layout order, so the list matches the
        // titles on screen, ten for a full page.
        for (int i = 0; i < main.contentList.getChildCount(); i++)
            out.add(((android.widget.TextView) main.contentList.getChildAt(i).findViewById(R.id.main_movie_text_v))
                    .getText().toString());
        return out;
    }

    private String page(int page, int pages) {
        // Uses the screen's own format string, so the comparison doesn't depend on the locale's
        // wording.
        return act.getString(R.string.main_page_fmt, page, pages);
    }

    private List<String> withAll(List<String> names) {
        List<String> out = new ArrayList<>();
        out.add(act.getString(R.string.all));
        out.addAll(names);
        return out;
    }

    /** The params of the first get=list request after the given number of them, waiting for it. */
    private static JsonObject listAfter(int count) {
        // count is an index into lists(). listAfter(n), with n taken before an action, returns the
        // first list request that action made.
        assertTrue(waitFor(() -> lists().size() > count));
        return lists().get(count);
    }

    private static List<JsonObject> lists() {
        List<JsonObject> out = new ArrayList<>();
        // Requests without a get field read as "" and are skipped.
        for (JsonObject p : vodParams()) if (str(p, "get").equals("list")) out.add(p);
        return out;
    }

    private static List<JsonObject> listsOf(int kid) {
        List<JsonObject> out = new ArrayList<>();
        // Requests without a category are skipped before getAsInt(), which would fail on a missing
        // key.
        for (JsonObject p : lists()) if (p.has("category") && p.get("category").getAsInt() == kid) out.add(p);
        return out;
    }

    /** The params of each 1-1-13 request, oldest first. */
    private static List<JsonObject> vodParams() {
        List<JsonObject> out = new ArrayList<>();
        for (StubServer.Req r : StubServer.requests()) {
            // Only JSON POST bodies are parsed. Any other request would make JsonParser throw or
            // give a non-object.
            if (!r.method().equals("POST") || !r.body().startsWith("{")) continue;
            JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
            // Each JSON POST body is expected to have a method field. A body without one fails
            // here.
            if (body.get("method").getAsString().equals("1-1-13")) out.add(body.getAsJsonObject("params"));
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        // Absent keys read as "", which lets tests compare unset filters with "".
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    // ---- the served catalogue ----

    private static JsonObject catalogue() {
        // The catalogue is read again from the working directory on every call. A read failure
        // becomes an AssertionError, so callers need no throws clause.
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/vod.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The categories with that parent in sort order; -1 gives all. */
    private static List<JsonObject> categories(int pid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue().getAsJsonArray("categories"))
            if (pid == -1 || e.getAsJsonObject().get("pid").getAsInt() == pid) out.add(e.getAsJsonObject());
        // Ascending by sort. List.sort is stable, so kinds with equal sort values keep their file
        // order.
        out.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        return out;
    }

    private static int indexOf(List<JsonObject> kinds, int id) {
        for (int i = 0; i < kinds.size(); i++) if (kinds.get(i).get("id").getAsInt() == id) return i;
        // -1 when the id is absent, which turns the loops in the paging test into no-ops.
        return -1;
    }

    /** Part 0 (Chinese) or 1 (English) of a "中文/English" name. */
    private static String name(JsonObject kind, int part) {
        // A name without "/" has only part 0. Asking for part 1 then throws
        // ArrayIndexOutOfBoundsException.
        return str(kind, "name").split("/")[part];
    }

    private static List<String> names(List<JsonObject> kinds, int part) {
        List<String> out = new ArrayList<>();
        for (JsonObject k : kinds) out.add(name(k, part));
        return out;
    }

    private static List<String> tags(String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : catalogue().getAsJsonObject("tags").getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    /** The movies of a category and of its children, in catalogue order. */
    private static List<JsonObject> moviesOf(int kid) {
        List<Integer> kinds = new ArrayList<>();
        kinds.add(kid);
        // Only one level of children is added. For kid 5 with children 6 and 7, movies of kinds 5,
        // 6 and 7 match, and grandchildren are left out.
        for (JsonObject c : categories(kid)) kinds.add(c.get("id").getAsInt());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue().getAsJsonArray("movies"))
            if (kinds.contains(e.getAsJsonObject().get("kind").getAsInt())) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<String> titles(List<JsonObject> movies) {
        List<String> out = new ArrayList<>();
        // A movie without a title reads as "".
        for (JsonObject m : movies) out.add(str(m, "title"));
        return out;
    }
}
