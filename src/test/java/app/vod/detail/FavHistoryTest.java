/*
 * Drives the VOD favourites/history screen by key presses under Robolectric. Each test seeds
 * VodDataStore, opens the screen from the main menu and then checks the kind lists, the
 * five-column grid paged ten at a time, the page text and first/last page toasts, removing one
 * movie, emptying a kind and opening a detail. The helpers run the looper after each step, so
 * checks see the screen's posted work.
 */
package app.vod.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.data.store.VodDataStore;

import com.global.video.notime.R;
import com.linklib.utils.HostUtil;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.TvTest;

/**
 * The simplified Chinese qualifier fixes which string resources the expected texts come from.
 */
@Config(qualifiers = "+zh-rCN")
public class FavHistoryTest extends TvTest {
    private static final String API = "http://api.tvbackend.example/api/YOUR_APP_ID";

    private MainActivity act;
    private FavHistoryFragment fav;

    // ---- lists ----

    @Test
    public void listsShowFavouritesThenHistoryTenToAPage() {
        // 12 favourites (Movie 0 to 11) make two pages; 3 history rows (Movie 100 to 102) make
        // one.
        store(12, 0);
        store(3, 100);
        open();
        // The left list has the two kinds, favourites first; the right list holds only the empty
        // entry.
        assertEquals(List.of(act.getString(R.string.fav_jl), act.getString(R.string.history_jl)), texts(fav.kindLeftList));
        assertEquals(List.of(act.getString(R.string.empty_datas)), texts(fav.kindRightList));
        // Five columns and ten per page: page 1 shows Movie 0 to 9 of 12, so the page text reads 1
        // of 2.
        assertEquals(5, ((GridLayoutManager) fav.contentList.getLayoutManager()).getSpanCount());
        assertEquals(titles(0, 10), shownTitles());
        assertKindText(R.string.fav_jl, 12);
        assertEquals(act.getString(R.string.main_page_fmt, 1, 2), fav.pageText.getText().toString());

        // Focusing the history kind alone reloads the grid, without a click; its 3 movies fit one
        // page.
        fav.kindLeftList.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        assertTrue(waitFor(() -> shownTitles().equals(titles(100, 3))));
        assertKindText(R.string.history_jl, 3);
        assertEquals(act.getString(R.string.main_page_fmt, 1, 1), fav.pageText.getText().toString());
    }

    @Test
    public void gridPagesWithFirstAndLastPageTips() {
        store(12, 0);
        open();
        toGrid();
        // Movie 5 starts the second row, so DOWN from it turns to page 2, which holds Movie 10 and
        // 11.
        movie(5).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> shownTitles().equals(titles(10, 2))));
        assertEquals(act.getString(R.string.main_page_fmt, 2, 2), fav.pageText.getText().toString());

        // Page 2 has one row, so DOWN from its first movie has nowhere to go and shows the last
        // page tip.
        waitFor(() -> movie(0).isFocused());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> act.getString(R.string.last_page_tips).equals(ShadowToast.getTextOfLatestToast())));

        // UP from the first row goes back a page; on page 1 the same key gives the first page tip.
        movie(0).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(waitFor(() -> shownTitles().equals(titles(0, 10))));
        waitFor(() -> movie(0).isFocused());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(waitFor(() -> act.getString(R.string.first_page_tips).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void downPagesAgainAfterAnotherKeyInTheGrid() {
        store(3, 0);
        open();
        toGrid();
        // Toasts are counted, not read, since the same last page tip is expected twice.
        int toasts = ShadowToast.shownToastCount();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == toasts + 1));
        // A different key between the two DOWN presses lets the second one show the tip again.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == toasts + 2));
    }

    // ---- remove one ----

    @Test
    public void menuOnMovieAsksThenRemovesItAndReloads() {
        store(3, 100);
        open();
        // Switch to history and wait for its three movies before entering the grid.
        fav.kindLeftList.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        assertTrue(waitFor(() -> shownTitles().equals(titles(100, 3))));
        toGrid();
        movie(1).requestFocus();
        // MENU on a focused movie asks before removing it; the message names the kind, here
        // history.
        press(KeyEvent.KEYCODE_MENU);
        AlertDialog ask = (AlertDialog) latestDialog();
        assertTrue(ask.isShowing());
        assertEquals(act.getString(R.string.del_movie_from_fav_history, act.getString(R.string.history_jl)),
                shadowOf(ask).getMessage().toString());
        // Confirming removes Movie 101, the focused one, leaving 100 and 102.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<String> left = List.of(title(100), title(102));
        assertTrue(waitFor(() -> shownTitles().equals(left)));
        // The last dialog is the deleting progress, already closed once the reload has shown.
        ProgressDialog progress = (ProgressDialog) latestDialog();
        assertEquals(act.getString(R.string.deling), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertKindText(R.string.history_jl, 2);
        assertEquals(2, VodDataStore.getInstance().countHistory());
    }

    // ---- empty ----

    @Test
    public void emptyEntryAsksThenRemovesEveryMovieOfThatKind() {
        // 3 favourites, one history row for Movie 0, then Movie 100 and 101: history holds 3.
        store(3, 0);
        VodDataStore.getInstance().saveHistory(movie(title(0), 0));
        store(2, 100);
        open();
        // RIGHT from the focused favourites kind reaches the empty entry; OK on it asks to empty
        // that kind.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(waitFor(() -> fav.kindRightList.hasFocus()));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog ask = (AlertDialog) latestDialog();
        assertEquals(act.getString(R.string.empty_movie_from_fav_history, act.getString(R.string.fav_jl)),
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Emptying favourites clears the grid and the kind count drops to 0; the page text becomes
        // 0 of 0.
        assertTrue(waitFor(() -> fav.movieAdapter.getItemCount() == 0 && fav.kindText.getText().toString()
                .equals(act.getString(R.string.fav_history_kind_fmt, act.getString(R.string.fav_jl), 0))));
        assertEquals(act.getString(R.string.main_page_fmt, 0, 0), fav.pageText.getText().toString());
        VodDataStore store = VodDataStore.getInstance();
        assertEquals(0, store.countFavorites());
        // History, including the Movie 0 row that matches a removed favourite, keeps all 3.
        assertEquals(3, store.countHistory());
    }

    // ---- open ----

    @Test
    public void clickOnMovieOpensItsDetail() {
        store(3, 0);
        open();
        toGrid();
        // OK on Movie 2 replaces the screen with its detail, which gets the movie in its arguments
        // under the load_datas key.
        movie(2).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Fragment shown = act.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(shown instanceof VodDetailFragment);
        VODMovie opened = shown.getArguments().getParcelable(act.getString(R.string.load_datas));
        assertEquals(title(2), opened.getTitle());
        assertEquals(2, opened.getMid());
    }

    // ---- helpers ----

    /** Stores count favourites (from = 0) or history rows (from = 100) in oth.db, as the detail screen does. */
    private static void store(int count, int from) {
        VodDataStore store = VodDataStore.getInstance();
        for (int i = from; i < from + count; i++) {
            // from == 0 picks favourites, any other start picks history; titles and mids follow i,
            // e.g. store(3, 100) saves Movie 100 to 102.
            if (from == 0) store.addFavorite(movie(title(i), i));
            else store.saveHistory(movie(title(i), i));
        }
    }

    private static VODMovie movie(String title, int mid) {
        // The tests read back only the title and mid; the cover url is built from DATA_HOST and
        // the mid.
        return new VODMovie(null, 101, 1, mid, title, DATA_HOST + "/img/" + mid + ".jpg", 0, false, false);
    }

    private static String title(int i) {
        return "Movie " + i;
    }

    private static List<String> titles(int from, int count) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < from + count; i++) out.add(title(i));
        return out;
    }

    /** Opens the VOD screen behind the check, then favourites/history from its main menu; waits for the first page. */
    private void open() {
        // Login, API host and network are set before the activity is built, and its home list is
        // waited for before MENU is pressed.
        loginForTest();
        HostUtil.Ins().addApiHost(API);
        networkUp();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        VodMainFragment main = act.mainKindFragment;
        assertTrue(waitFor(() -> main.contentAdapter.getItemCount() > 0));
        // MENU opens the main menu window; clicking its favourites/history entry swaps that
        // fragment into the main container.
        press(KeyEvent.KEYCODE_MENU);
        main.mainMenuWindow.favHistoryV.performClick();
        idle();
        fav = (FavHistoryFragment) act.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Ready once the page text is filled and focus sits on the kind list.
        assertTrue(waitFor(() -> fav.pageText.getText().length() > 0 && fav.kindLeftList.hasFocus()));
    }

    /** RIGHT from the kind to the empty entry, RIGHT again into the grid (focus on its first movie). */
    private void toGrid() {
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(waitFor(() -> fav.kindRightList.hasFocus()));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(waitFor(() -> movie(0).isFocused()));
    }

    private View movie(int position) {
        return fav.contentList.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertKindText(int kindName, int total) {
        String name = act.getString(kindName);
        Spanned text = (Spanned) fav.kindText.getText();
        assertEquals(act.getString(R.string.fav_history_kind_fmt, name, total), text.toString());
        AbsoluteSizeSpan[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        assertEquals(2, spans.length);
        // Two size spans: the first ends one character past the kind name and is larger than the
        // second.
        assertEquals(name.length() + 1, text.getSpanEnd(spans[0]));
        assertTrue(spans[0].getSize() > spans[1].getSize());
    }

    private List<String> shownTitles() {
        List<String> out = new ArrayList<>();
        // Reads the adapter rather than views, so rows not laid out still count.
        for (int i = 0; i < fav.movieAdapter.getItemCount(); i++) out.add(fav.movieAdapter.getMovie(i).getTitle());
        return out;
    }

    /** A key press on the screen, ending with the looper run. */
    private void press(int code) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }
}
