/*
 * Drives the VOD search screen by key presses under Robolectric against StubServer. Each test
 * opens search from the main menu, then checks the keyboard chosen by locale and saved prefs, the
 * 200 ms delayed search, the T9 popup, result paging and focus moves. Expected titles and counts
 * are recomputed from vod.json, and the list requests sent are read back from the server's request
 * log.
 */
package app.vod.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;
import testsupport.TvTest;

@Config(qualifiers = "+zh-rCN")
public class SearchTest extends TvTest {
    private static final String API = "http://api.tvbackend.example/api/YOUR_APP_ID";

    private MainActivity act;
    private SearchFragment search;

    // ---- open ----

    @Test
    public void opensWithHotListAndPinyinFullKeyboard() {
        open();
        // The hot list is every movie sorted by hot, highest first, eight to a page.
        List<JsonObject> served = served("");
        assertEquals(act.getString(R.string.hot_search_fmt, served.size()), search.inputText.getText().toString());
        assertEquals(act.getString(R.string.main_page_fmt, 1, pages(served.size())), search.pageText.getText().toString());
        assertEquals(titles(served, 0), shownTitles());

        // Only one list request since clearRequests in open(): the hot list asks for 80 with no
        // letter, title or category.
        JsonObject hot = lists().get(0);
        assertEquals(1, lists().size());
        assertEquals(80, hot.get("number").getAsInt());
        assertFalse(hot.has("letter") || hot.has("title") || hot.has("category"));

        // Under zh-CN the screen opens on pinyin letters in six columns.
        assertKeys(R.array.pinyin_key_full, 6);
    }

    @Test
    @Config(qualifiers = "+zh-rTW")
    public void opensWithZhuyinInTaiwan() {
        open();
        // The Taiwan locale picks zhuyin symbols on the same six-column layout.
        assertKeys(R.array.zhuyin_key_full, 6);
    }

    @Test
    public void opensWithSavedInputAndKeyType() {
        AppAdapter prefs = AppAdapter.getInstance(app());
        // Saved input type 1 (zhuyin) and key type 1 (T9) give the three-column zhuyin T9 keys.
        prefs.saveInt(app().getString(R.string.type_input_key), 1);
        prefs.saveInt(app().getString(R.string.type_key_key), 1);
        open();
        assertKeys(R.array.zhuyin_key_t9, 3);
    }

    // ---- modes ----

    @Test
    public void modeTogglesSwitchKeysClearInputAndSavePrefs() {
        open();
        enterKeyboard();
        // keyIndex finds z in whatever key array is shown; typing goes through focus and OK, as on
        // a remote.
        type(keyIndex("z"));
        assertEquals("z", search.inputEdit.getText().toString());

        // Changing input type empties both the shown text and inputBuilder, and saves the pair
        // (input 1, key 0).
        search.zhuyinView.performClick();
        assertKeys(R.array.zhuyin_key_full, 6);
        assertEquals("", search.inputEdit.getText().toString());
        assertEquals(0, search.inputBuilder.length());
        assertPrefs(1, 0);

        // Each toggle changes one of the two prefs; the keyboard is the pair of both, e.g. pinyin
        // with T9 gives pinyin_key_t9.
        search.t9KeyView.performClick();
        assertKeys(R.array.zhuyin_key_t9, 3);
        assertPrefs(1, 1);

        search.pinyinView.performClick();
        assertKeys(R.array.pinyin_key_t9, 3);
        assertPrefs(0, 1);

        search.fullKeyView.performClick();
        assertKeys(R.array.pinyin_key_full, 6);
        assertPrefs(0, 0);
    }

    // ---- typing ----

    @Test
    public void keysTypeAndSearch200msAfterTheLastKey() {
        open();
        enterKeyboard();
        type(keyIndex("z"));
        type(keyIndex("l"));
        assertEquals("zl", search.inputEdit.getText().toString());
        // Search waits 200 ms after the last key: at 199 ms only the hot list has been asked for.
        advance(199);
        assertEquals(1, lists().size());
        // The 200th ms sends one request for "zl"; the result line then counts the served matches.
        advance(1);
        List<JsonObject> served = served("zl");
        assertTrue(waitFor(() -> search.inputText.getText().toString()
                .equals(act.getString(R.string.search_kind_fmt, "zl", served.size()))));
        assertEquals(2, lists().size());
        JsonObject asked = lists().get(1);
        assertEquals("zl", asked.get("letter").getAsString());
        assertEquals(80, asked.get("number").getAsInt());
        // Results use four columns; the helpers page them eight at a time.
        assertEquals(4, ((GridLayoutManager) search.movieRecyclerView.getLayoutManager()).getSpanCount());
        assertEquals(titles(served, 0), shownTitles());
        Spanned kind = (Spanned) search.inputText.getText();
        // Only the typed letters are coloured in the result line, by a single span with this
        // colour.
        ForegroundColorSpan[] spans = kind.getSpans(0, kind.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF1478FB, spans[0].getForegroundColor());
        assertEquals("zl", kind.subSequence(kind.getSpanStart(spans[0]), kind.getSpanEnd(spans[0])).toString());

        // del drops the last letter and starts a new delayed search for "z".
        type(keyIndex("del"));
        assertEquals("z", search.inputEdit.getText().toString());
        advance(200);
        assertTrue(waitFor(() -> lists().size() == 3));
        assertEquals("z", lists().get(2).get("letter").getAsString());

        // empty clears the input; the search that follows asks without a letter and shows the hot
        // list again.
        type(keyIndex("empty"));
        assertEquals("", search.inputEdit.getText().toString());
        advance(200);
        assertTrue(waitFor(() -> search.inputText.getText().toString()
                .equals(act.getString(R.string.hot_search_fmt, served("").size()))));
        assertFalse(lists().get(lists().size() - 1).has("letter"));
    }

    @Test
    public void zhuyinKeyShowsItsSymbolAndSearchesItsLetter() {
        open();
        search.zhuyinView.performClick();
        enterKeyboard();
        // The pinyin and zhuyin full arrays line up by position, so the z slot holds its zhuyin
        // symbol.
        int z = Arrays.asList(act.getResources().getStringArray(R.array.pinyin_key_full)).indexOf("z");
        String symbol = act.getResources().getStringArray(R.array.zhuyin_key_full)[z];
        type(z);
        assertEquals(symbol, search.inputEdit.getText().toString());
        advance(200);
        assertTrue(waitFor(() -> lists().size() == 2));
        // The input shows the symbol, but the request carries the pinyin letter of that slot.
        assertEquals("z", lists().get(1).get("letter").getAsString());
    }

    // ---- T9 ----

    @Test
    public void t9PopupTypesTheCharacterOfEachDirectionAndHides() {
        open();
        search.t9KeyView.performClick();
        enterKeyboard();
        String[] t9 = act.getResources().getStringArray(R.array.pinyin_key_t9);
        // pqrs7 is the key holding p, q, r, s and 7.
        int pqrs = Arrays.asList(t9).indexOf("pqrs7");
        View key = keyView(pqrs);
        key.requestFocus();
        // OK on a T9 key opens the popup at the key's screen position minus lOffset and tOffset.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(search.t9Window);
        assertTrue(search.t9Window.window.isShowing());
        int[] at = new int[2];
        key.getLocationOnScreen(at);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) search.t9Window.window.getContentView()
                .getRootView().getLayoutParams();
        assertEquals(at[0] - search.t9Window.lOffset, lp.x);
        assertEquals(at[1] - search.t9Window.tOffset, lp.y);

        View popup = search.t9Window.window.getContentView().getRootView();
        // These five keys, in this order, type p, q, r, s and 7; the popup stays open meanwhile.
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN}) {
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        assertEquals("pqrs7", search.inputEdit.getText().toString());
        assertTrue(search.t9Window.window.isShowing());
        // Within 300 ms the popup hides, and the 200 ms search delay has also passed.
        advance(300);
        assertFalse(search.t9Window.window.isShowing());
        assertTrue(waitFor(() -> lists().size() == 2));
        // In T9 mode the request sends the typed characters as they are.
        assertEquals("pqrs7", lists().get(1).get("letter").getAsString());
    }

    // ---- results ----

    @Test
    public void resultsPageDownAndUpWithFirstAndLastPageTips() {
        open();
        List<JsonObject> served = served("");
        int pages = pages(served.size());
        toResults();
        // Each DOWN turns one page; page n shows served items (n - 1) * 8 to n * 8 - 1, e.g. page
        // 2 holds 8 to 15.
        for (int page = 2; page <= pages; page++) {
            pageDown();
            String text = act.getString(R.string.main_page_fmt, page, pages);
            assertTrue(waitFor(() -> search.pageText.getText().toString().equals(text)));
            assertEquals(titles(served, page - 1), shownTitles());
        }
        // DOWN past the last page stays put and shows the last page tip.
        pageDown();
        assertTrue(waitFor(() -> act.getString(R.string.last_page_tips).equals(ShadowToast.getTextOfLatestToast())));

        // One UP from the last page goes back to the page before it.
        String before = act.getString(R.string.main_page_fmt, pages - 1, pages);
        pageUp();
        assertTrue(waitFor(() -> search.pageText.getText().toString().equals(before)));
        assertEquals(titles(served, pages - 2), shownTitles());
    }

    @Test
    public void firstPageUpGivesFirstPageTip() {
        open();
        toResults();
        // UP on page 1 only shows the tip; the page text keeps 1.
        pageUp();
        assertTrue(waitFor(() -> act.getString(R.string.first_page_tips).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(act.getString(R.string.main_page_fmt, 1, pages(served("").size())), search.pageText.getText().toString());
    }

    @Test
    public void settingTheSameResultsListAgainKeepsItsMovies() {
        open();
        ArrayList<VODMovie> list = new ArrayList<>();
        for (int i = 0; i < search.movieAdapter.getItemCount(); i++) list.add(search.movieAdapter.getMovie(i));
        int n = list.size();
        // Setting the same list object twice must leave both it and the adapter with n movies; an
        // adapter that cleared its old list before adding the new one would empty it.
        search.movieAdapter.setMovies(list, 0);
        search.movieAdapter.setMovies(list, 0);
        idle();
        assertEquals(n, list.size());
        assertEquals(n, search.movieAdapter.getItemCount());
    }

    @Test
    public void leftAndRightMoveBetweenKeyboardAndResultsAndClickOpensDetail() {
        open();
        toResults();
        assertTrue(search.movieRecyclerView.findViewHolderForAdapterPosition(0).itemView.isFocused());
        // LEFT from the first result returns to the first key, and the results frame then blocks
        // focus to its children.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(waitFor(() -> keyView(0).isFocused()));
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, search.moviesRootFrame.getDescendantFocusability());

        // Back into the results; OK on the first movie opens its detail with the same mid and
        // title.
        toResults();
        VODMovie first = search.movieAdapter.getMovie(0);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Fragment shown = act.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(shown instanceof VodDetailFragment);
        VODMovie opened = shown.getArguments().getParcelable(act.getString(R.string.load_datas));
        assertEquals(first.getMid(), opened.getMid());
        assertEquals(first.getTitle(), opened.getTitle());
    }

    // ---- helpers ----

    /** Opens the VOD screen behind the check, then search from its main menu; waits for the hot list. */
    private void open() {
        loginForTest();
        HostUtil.Ins().addApiHost(API);
        networkUp();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        VodMainFragment main = act.mainKindFragment;
        assertTrue(waitFor(() -> main.contentAdapter.getItemCount() > 0));
        // Clears the request log after the home screen loads, so lists() sees only search's
        // requests.
        StubServer.clearRequests();
        press(KeyEvent.KEYCODE_MENU);
        main.mainMenuWindow.searchV.performClick();
        idle();
        search = (SearchFragment) act.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(waitFor(() -> search.movieAdapter.getItemCount() > 0));
    }

    /** DOWN from the full/T9 toggle into the keyboard, which focuses its first key. */
    private void enterKeyboard() {
        search.fullKeyView.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(keyView(0).isFocused());
    }

    /** Focuses the key at position and presses OK on it. */
    private void type(int position) {
        keyView(position).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** RIGHT from the keyboard's last column into the results, which focuses the first movie. */
    private void toResults() {
        enterKeyboard();
        // The last key of the first row sits at spanCount - 1, e.g. 5 on the six-column keyboard;
        // RIGHT from it enters the results.
        keyView(search.gridLayoutManager.getSpanCount() - 1).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(waitFor(() -> search.movieRecyclerView.hasFocus()));
    }

    /** DOWN from a movie in the second row (or the only row) of the results. */
    private void pageDown() {
        // Position spanCount starts the second row, e.g. 4 in four columns; with fewer items the
        // last one is used, e.g. position 2 of 3.
        int row2 = Math.min(search.movieAdapter.getSpanCount(), search.movieAdapter.getItemCount() - 1);
        // Focus may still be moving after a page turn; the wait's result is ignored.
        waitFor(() -> search.movieRecyclerView.hasFocus());
        search.movieRecyclerView.findViewHolderForAdapterPosition(row2).itemView.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    /** UP from the first movie of the results. */
    private void pageUp() {
        waitFor(() -> search.movieRecyclerView.hasFocus());
        search.movieRecyclerView.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_UP);
    }

    private View keyView(int position) {
        RecyclerView rv = search.keyRecyclerView;
        // Scroll and run the looper first, since an off-screen key has no view holder.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private int keyIndex(String key) {
        // keys holds the labels shown, so this gives the label's position, or -1 when it is
        // absent.
        return Arrays.asList(search.keyAdapter.keys).indexOf(key);
    }

    /** A key press on the screen, ending with the looper run. */
    private void press(int code) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private static void advance(long ms) {
        // Runs the main looper over that much fake time, firing due delayed posts, so the 200 ms
        // delay can be checked to the millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertKeys(int arrayId, int columns) {
        assertArrayEquals(act.getResources().getStringArray(arrayId), search.keyAdapter.keys);
        assertEquals(columns, search.gridLayoutManager.getSpanCount());
    }

    private void assertPrefs(int inputType, int keyType) {
        AppAdapter prefs = AppAdapter.getInstance(app());
        assertEquals(inputType, prefs.getInt(act.getString(R.string.type_input_key)));
        assertEquals(keyType, prefs.getInt(act.getString(R.string.type_key_key)));
    }

    private List<String> shownTitles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < search.movieAdapter.getItemCount(); i++) out.add(search.movieAdapter.getMovie(i).getTitle());
        return out;
    }

    private static int pages(int total) {
        // Pages of eight, rounded up: 17 movies give (17 + 7) / 8 = 3, none give 0.
        return (total + 7) / 8;
    }

    /** The titles of one page of eight. */
    private static List<String> titles(List<JsonObject> movies, int page) {
        List<String> out = new ArrayList<>();
        // The slice from page * 8 to page * 8 + 8, clipped to the list size, so the last page may
        // be shorter.
        for (int i = page * 8; i < Math.min(movies.size(), page * 8 + 8); i++) out.add(movies.get(i).get("title").getAsString());
        return out;
    }

    /** The served movies whose letters hold the typed ones, in the server's order; "" is the hot list. */
    private static List<JsonObject> served(String letters) {
        List<JsonObject> out = new ArrayList<>();
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/data/vod.json")), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("movies")) {
                JsonObject m = e.getAsJsonObject();
                // A case-insensitive substring match on each movie's letter field; "" matches
                // every movie.
                if (m.get("letter").getAsString().toUpperCase(Locale.ROOT).contains(letters.toUpperCase(Locale.ROOT)))
                    out.add(m);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Only the hot list is reordered, by hot, highest first; List.sort is stable, so equal hot
        // values keep file order.
        if (letters.isEmpty())
            out.sort((a, b) -> Integer.compare(hot(b), hot(a)));
        return out;
    }

    private static int hot(JsonObject m) {
        return m.has("hot") ? m.get("hot").getAsInt() : 0;
    }

    /** The params of every get=list request, oldest first. */
    private static List<JsonObject> lists() {
        List<JsonObject> out = new ArrayList<>();
        for (StubServer.Req r : StubServer.requests()) {
            // Only POST requests whose body starts with "{" are parsed; others are skipped.
            if (!r.method().equals("POST") || !r.body().startsWith("{")) continue;
            JsonObject p = JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonObject("params");
            // Keeps the params whose get is list, so both the hot list and typed searches count.
            if (p != null && p.has("get") && p.get("get").getAsString().equals("list")) out.add(p);
        }
        return out;
    }
}
