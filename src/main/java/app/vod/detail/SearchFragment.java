/*
 * Drives a D-pad search screen where an on-screen key grid builds a query and a four-column grid
 * shows the movies loaded through VodDataManager. Key presses update inputBuilder and the name of
 * searchKind, then send message 5 to SearchHandler, which cancels any running load and starts a
 * new one; message 3 carries a page of movies with the kind and page labels. The nested listener
 * classes hold an owner reference that can be cleared. They move focus between the input row, the
 * key grid and the movie grid by switching descendant focusability, and they defer the final
 * selection with post. Mode and key layout choices are stored through AppAdapter and applied by
 * updateMode, which needs the views and key adapter that onCreateView creates.
 */
package app.vod.detail;

import app.util.ViewUtils;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.LogFragment;
import app.ui.keys.SearchKeyAdapter;
import app.ui.keys.SearchMovieAdapter;

import app.ui.listener.ItemEventListener;
import app.vod.EventBus;

import app.vod.main.VodDataManager;

import com.coorchice.library.SuperTextView;
import com.global.video.notime.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.models.vod.views.FullKeyItemDecoration;
import com.models.vod.views.MovieItemDecoration;
import com.models.vod.views.T9Window;

import java.util.ArrayList;
import java.util.Locale;

public class SearchFragment extends LogFragment {
    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on the main
     * thread's looper. It handles four codes: 5 restarts the search, 3 applies a result page, 6
     * shows a toast and 14 hides the T9 popup.
     */
    public static class SearchHandler extends Handler {
        public SearchFragment owner;

        public SearchHandler(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // owner is cleared in onExecDestroy, so a message that still reaches this handler
            // after that does nothing.
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case 5: {
                    // Any load already in progress is cancelled first. initKind then gets this
                    // handler, the current input mode and the edit-text contents, so each message
                    // 5 leaves a single load running for the latest query.
                    VodDataManager manager = VodDataManager.getInstance();
                    manager.cancelInitKind();
                    manager.cancelScanServerMovies();
                    manager.initKind(owner.searchKind, owner.getContext(), owner.searchHandler, owner.inputMode, owner.inputEdit.getText().toString());
                } break;

                case 6: {
                    final Bundle bundle = msg.getData();
                    if (bundle == null) {
                        break;
                    }
                    // The bundle must hold the text under info_key and exactly four ints under
                    // toast_params_key. A missing array or any other count shows nothing.
                    String text = bundle.getString(owner.getString(R.string.info_key));
                    int[] params = bundle.getIntArray(owner.getString(R.string.toast_params_key));
                    if ((params == null ? 0 : params.length) == 4) {
                        ViewUtils.showToast(owner.getActivity(), text,
                                params[0], params[1], params[2], params[3]);
                    }
                } break;

                case 14: {
                    // The popup is created only when handleKey first needs it, so it can still be
                    // null here.
                    if (owner.t9Window != null) {
                        owner.t9Window.hide();
                    }
                } break;

                case 3: {
                    Bundle bundle = msg.getData();
                    if (bundle != null && owner.movieAdapter != null) {
                        // The loaded page replaces the movies currently shown in the grid.
                        ArrayList<VODMovie> list = bundle.getParcelableArrayList(owner.getString(R.string.load_datas));
                        owner.movieAdapter.setMovies(list, 0);
                        String kindInfo = bundle.getString(owner.getString(R.string.kind_info_key));

                        // Colours the search-kind name that follows "(". Example: name "abc" with
                        // "(" at parenIndex gives characters parenIndex+1 to parenIndex+3. With no
                        // typed input, end is -1 and the text is set plain.
                        int parenIndex = kindInfo.indexOf("(");
                        int end = owner.inputBuilder.length() == 0 ? -1 : parenIndex + 1 + owner.searchKind.getName().length();
                        // The bounds check keeps setSpan inside the text. Example: kindInfo of
                        // length 8 with "(" at 3 and a name of length 3 gives end 7, which is
                        // below 8, so characters 4 to 6 are coloured. If end reached 8, or there
                        // were no "(", the label would be set plain.
                        if (parenIndex >= 0 && end > parenIndex && end < kindInfo.length()) {
                            SpannableString spannableString = new SpannableString(kindInfo);
                            // 设置字体前景色
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1478FB")), parenIndex + 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            owner.inputText.setText(spannableString);
                        } else
                            owner.inputText.setText(kindInfo);

                        // The page label is taken as-is from page_info_key.
                        owner.pageText.setText(bundle.getString(owner.getString(R.string.page_info_key)));
                    }
                    ((MovieItemListener) owner.movieItemListener).lastKeyCode = -1;
                } break;
            }
        }
    }

    /**
     * Each button calls updateMode only when its value really changes. Because updateMode clears
     * the typed text, clicking the already active button keeps the query. false is passed so focus
     * stays on the clicked button.
     */
    public static class ModeClickListener implements View.OnClickListener {
        public SearchFragment owner;

        public ModeClickListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.search_pinyin_v:
                    if (owner.inputMode != 0) {
                        owner.inputMode = 0;
                        owner.updateMode(false);
                    }
                    break;

                case R.id.search_zhuyin_v:
                    if (owner.inputMode != 1) {
                        owner.inputMode = 1;
                        owner.updateMode(false);
                    }
                    break;

                case R.id.search_fullkey_v:
                    if (owner.keyType != 0) {
                        owner.keyType = 0;
                        owner.updateMode(false);
                    }
                    break;

                case R.id.search_t9key_v:
                    if (owner.keyType != 1) {
                        owner.keyType = 1;
                        owner.updateMode(false);
                    }
                    break;
            }
        }
    }

    /**
     * Set only on the full-key and T9 buttons. It always returns false, so the key is never
     * consumed and normal handling still runs; the only key it acts on is DPAD_DOWN.
     */
    public static class KeyFocusListener implements View.OnKeyListener {
        public SearchFragment owner;

        public KeyFocusListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only down events act. The matching ACTION_UP is ignored, so one press moves focus
            // once.
            if (owner == null || event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int id = v.getId();
                    if (id == R.id.search_fullkey_v || id == R.id.search_t9key_v) {
                        ViewUtils.setFocus(owner.inputRootLayout, false,false);
                        ViewUtils.setFocus(owner.keyRootLayout, false,false);
                        // Blocking the input row and the mode row stops focus from landing back on
                        // them while it moves into the key grid.
                        owner.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        owner.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocus(owner.keyRootFrame, true,false);
                        ViewUtils.setFocus(owner.keyRecyclerView, true,true);
                        // Descendant focus on the key frame is reopened, and key 0 selected, in a
                        // posted runnable that runs after the current key event has been
                        // dispatched.
                        owner.keyRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                owner.keyAdapter.selectItem(0);
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Receives the key grid's callbacks. Clicks pass the adapter's selected key string to
     * handleKey. D-pad keys at the grid's edges hand focus to the movie grid (right edge) or the
     * input row (top row).
     */
    public static class KeyItemListener implements ItemEventListener {
        public SearchFragment owner;

        public KeyItemListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (owner == null) {
                return;
            }
            // The key text comes from the adapter's current selection. position is passed on
            // because handleKey uses it to index pinyinKeys.
            String key = owner.keyAdapter.getSelectedKey();
            owner.handleKey(v, key, position);
        }

        @Override
        public void onItemSelected(View v, int position) {
            if (owner == null) {
                return;
            }
            owner.keyAdapter.setSelectedIndex(position);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (owner == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // posIndex is 1-based, so it is a multiple of spanCount in the rightmost
                    // column. Example with 6 columns: position 5 gives 6, and 6 % 6 == 0, so RIGHT
                    // leaves the grid; position 4 gives 5 and stays. The last key also leaves even
                    // when its row is short.
                    int posIndex = position + 1;
                    if (posIndex % owner.gridLayoutManager.getSpanCount() == 0
                            || posIndex == owner.keyAdapter.getItemCount()) {
                        // With no movies there is nothing to focus, so focus stays in the key
                        // grid.
                        if (owner.movieAdapter.getItemCount() > 0) {
                            owner.movieAdapter.setFocusBorderVisibility(true);
                            ViewUtils.setFocus(owner.keyRootFrame,false,false);
                            ViewUtils.setFocus(owner.keyRecyclerView,false,false);
                            owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            ViewUtils.setFocus(owner.moviesRootFrame, true,false);
                            owner.movieRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    owner.moviesRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    owner.movieAdapter.selectPosition(0);
                                }
                            });
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // The first row holds positions 0 to spanCount - 1. Example with 3 T9 columns:
                    // positions 0 to 2.
                    if (position < owner.gridLayoutManager.getSpanCount()) {
                        ViewUtils.setFocus(owner.keyRootFrame,false,false);
                        ViewUtils.setFocus(owner.keyRecyclerView,false,false);
                        owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // inputRootLayout is reopened before it takes focus. keyRootLayout, which
                        // KeyFocusListener blocked, is reopened and focused in a posted runnable
                        // after this event.
                        owner.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        ViewUtils.setFocus(owner.inputRootLayout, true,false);
                        owner.keyRootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                owner.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                ViewUtils.setFocus(owner.keyRootLayout, true,true);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void release() {
            // Once owner is null, every callback above returns at once.
            owner = null;
        }
    }

    /**
     * Receives the movie grid's callbacks. A click opens the detail screen. D-pad keys at the
     * grid's edges request another load or send focus back to the key grid.
     */
    public static class MovieItemListener implements ItemEventListener {
        public SearchFragment owner;

        /**
         * Key code that last started a scan. The same direction starts no further scan until
         * SearchHandler's message 3 sets this back to -1, so repeated presses send one request per
         * result.
         */
        public int lastKeyCode = -1;

        public MovieItemListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (owner == null) {
                return;
            }
            // A null movie is ignored. Only a MainActivity host can switch fragments; with any
            // other host the click does nothing.
            VODMovie movie = owner.movieAdapter.getMovie(position);
            if (movie != null) {
                FragmentActivity activity = owner.getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).changeFragment(
                            VodDetailFragment.newInstance(owner.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(View v, int position) {
            if (owner == null) {
                return;
            }
            owner.movieAdapter.setSelectedPosition(position);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (owner == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int spanCount = owner.movieAdapter.getSpanCount();
                    // Scans on DOWN from any row but the first, or from the first row when all
                    // items fit in it. Example with 4 columns: position 5 of 8 scans, and position
                    // 2 of 8 does not. Position 2 of 3 does scan because 4 >= 3. The third
                    // scanMovies argument is false here and true for UP.
                    if (position >= spanCount || spanCount >= owner.movieAdapter.getItemCount()) {
                        if (lastKeyCode != keyCode) {
                            VodDataManager.getInstance().scanMovies(owner.searchKind, owner.getContext(), false,
                                    false, owner.searchHandler, owner.inputMode, owner.inputEdit.getText().toString());
                            this.lastKeyCode = keyCode;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    spanCount = owner.movieAdapter.getSpanCount();
                    // Only the leftmost column leaves the grid, meaning positions that are a
                    // multiple of spanCount (0, 4, 8 with 4 columns). Other positions do nothing
                    // here.
                    if (position % spanCount != 0) {
                        break;
                    }
                    // The movie border is hidden and the adapter's focus reset before focus
                    // leaves. This mirrors the key grid's RIGHT handler, which shows the border on
                    // entry.
                    owner.movieAdapter.setFocusBorderVisibility(false);
                    owner.movieAdapter.resetFocus();

                    ViewUtils.setFocus(owner.moviesRootFrame,false,false);
                    ViewUtils.setFocus(owner.movieRecyclerView,false,false);
                    owner.moviesRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    ViewUtils.setFocus(owner.keyRootFrame, true,false);
                    ViewUtils.setFocus(owner.keyRecyclerView, true,true);
                    owner.keyRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            owner.keyAdapter.selectItem(0);
                        }
                    });
                } break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Acts only in the first row and uses the same repeat guard as DOWN, passing
                    // true as the third scanMovies argument.
                    if (position < owner.movieAdapter.getSpanCount() && lastKeyCode != keyCode) {
                        VodDataManager.getInstance().scanMovies(owner.searchKind, owner.getContext(), true,
                                false, owner.searchHandler, owner.inputMode, owner.inputEdit.getText().toString());
                        this.lastKeyCode = keyCode;
                    }
                    break;
            }
        }

        @Override
        public void release() {
            owner = null;
        }
    }

    public View rootView;
    public RecyclerView keyRecyclerView;
    public RecyclerView movieRecyclerView;
    public FrameLayout moviesRootFrame;
    public FrameLayout keyRootFrame;
    public SuperTextView pinyinView;
    public SuperTextView zhuyinView;
    public SuperTextView fullKeyView;
    public SuperTextView t9KeyView;
    public TextView inputText;
    public TextView pageText;
    public LinearLayout inputRootLayout;
    public LinearLayout keyRootLayout;
    public EditText inputEdit;

    public SearchKeyAdapter keyAdapter;
    public SearchMovieAdapter movieAdapter;

    public FullKeyItemDecoration keyDecoration;

    public AppAdapter appAdapter;

    /**
     * Layout manager of the key grid, kept for the whole lifetime of the fragment. updateMode sets
     * its span count to 6 or 3, and KeyItemListener reads it to detect the grid's edges.
     */
    public GridLayoutManager gridLayoutManager;
    public ItemEventListener keyItemListener;
    public ItemEventListener movieItemListener;

    /**
     * Created on the first key whose text is longer than one character, and released in
     * onExecDestroy.
     */
    public T9Window t9Window;

    public String[] pinyinKeys;
    public String[] zhuyinKeys;
    /**
     * Query built from key values. It is kept the same length as inputEdit's text so that del can
     * trim both by one. updateMode and the empty key reset both.
     */
    public StringBuilder inputBuilder;

    public SearchHandler searchHandler;
    public ModeClickListener modeClickListener;
    public KeyFocusListener keyFocusListener;
    /**
     * Category object that carries the search. Its name is the typed query, or hotSearchText when
     * nothing is typed, and its pid and kid are -1.
     */
    public VODKind searchKind;
    public String hotSearchText;
    /**
     * inputMode 0 goes with pinyinView, 1 with zhuyinView, and 2 hides the keyboard. keyType 0
     * gives the full grid (6 columns); any other value gives T9 (3 columns). A stored -1 means
     * unset and is replaced in onCreateView.
     */
    public int inputMode, keyType;
    /**
     * Horizontal padding of the key grid for each layout, read from dimension resources in
     * onCreate.
     */
    public int fullPaddingLeft, fullPaddingRight, t9PaddingLeft, t9PaddingRight;

    /**
     * Returns the handler that drives searches; it is null after onExecDestroy.
     */
    public Handler getHandler() {
        return searchHandler;
    }

    public int getInputMode() {
        return this.inputMode;
    }

    public String[] getPinyinKeys() {
        return this.pinyinKeys;
    }
    public String[] getZhuyinKeys() {
        return this.zhuyinKeys;
    }

    /**
     * Tears down in this order: unregister from EventBus, stop both data jobs, release the T9
     * popup, then detach the handler and listeners. removeCallbacksAndMessages(null) drops every
     * pending message, including a search message 5 queued by handleKey. Clearing owner makes
     * those helpers stop referring to this fragment.
     */
    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
        EventBus.getInstance().removeFragment(SearchFragment.this);
        // 停止VOD列表扫描服务线程
        VodDataManager.getInstance().cancelInitKind();
        VodDataManager.getInstance().cancelScanServerMovies();
        // 释放弹出T9键盘
        if (t9Window != null) {
            t9Window.release();
            t9Window = null;
        }
        if (searchHandler != null) {
            searchHandler.owner = null;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler = null;
        }
        if (modeClickListener != null) {
            modeClickListener.owner = null;
            modeClickListener = null;
        }
        if (keyFocusListener != null) {
            keyFocusListener.owner = null;
            keyFocusListener = null;
        }
    }

    @Override
    public void onExecStop() {
        super.onExecStop();
    }

    /**
     * Sets up everything that needs no views: resource arrays and dimensions, listeners, the
     * 6-column key layout manager and the default searchKind. onCreateView relies on all of these.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyDecoration = new FullKeyItemDecoration(getContext());
        appAdapter = AppAdapter.getInstance(getContext());
        Resources resources = getResources();
        pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);
        gridLayoutManager = new GridLayoutManager(getActivity(),6);
        modeClickListener = new ModeClickListener(this);
        keyFocusListener = new KeyFocusListener(this);
        fullPaddingLeft = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingLeft_full);
        t9PaddingLeft = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingLeft_t9);
        fullPaddingRight = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingRight_full);
        t9PaddingRight = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingRight_t9);
        keyItemListener = new KeyItemListener(this);
        movieItemListener = new MovieItemListener(this);
        inputBuilder = new StringBuilder();
        searchHandler = new SearchHandler(this);
        searchKind = new VODKind();
        // The name starts as the hot-search text, so the first load started from onCreateView uses
        // it.
        searchKind.setName(hotSearchText = getString(R.string.hot_search));
        searchKind.setPid(-1);
        searchKind.setKid(-1);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // Applies the current input language and key layout to the keyboard views
    public final void updateMode(boolean focus) {
        // Chooses the key array and column count from inputMode and keyType, and highlights the
        // matching buttons. It clears the typed text, then either hides the keyboard (spanCount 0)
        // or rebinds the key grid. focus is true only from onCreateView, where the active language
        // button takes focus. It must run after onCreateView has found the views and created
        // keyAdapter.
        String[] keys;
        SuperTextView innerFocus = null;
        int spanCount = -1;

        switch (inputMode) {
            case 0:
                innerFocus = pinyinView;
                pinyinView.setShowState(true);
                zhuyinView.setShowState(false);
                switch (keyType) {
                    case 0:
                        keys = this.pinyinKeys;
                        spanCount = 6;
                        fullKeyView.setShowState(true);
                        t9KeyView.setShowState(false);
                        break;

                    default:
                        // T9 arrays are read from resources on every call, while the full-key
                        // arrays are cached in onCreate.
                        keys = getResources().getStringArray(R.array.pinyin_key_t9);
                        spanCount = 3;
                        fullKeyView.setShowState(false);
                        t9KeyView.setShowState(true);
                        break;
                }
                break;

            case 1:
                innerFocus = zhuyinView;
                pinyinView.setShowState(false);
                zhuyinView.setShowState(true);
                switch (keyType) {
                    case 0:
                        keys = this.zhuyinKeys;
                        spanCount = 6;
                        fullKeyView.setShowState(true);
                        t9KeyView.setShowState(false);
                        break;

                    default:
                        keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                        spanCount = 3;
                        fullKeyView.setShowState(false);
                        t9KeyView.setShowState(true);
                        break;
                }
                break;

            // Mode 2 has no keyboard. spanCount 0 selects the branch that hides the key area and
            // focuses the edit text.
            case 2:
                pinyinView.setShowState(false);
                zhuyinView.setShowState(false);
                keys = null;
                spanCount = 0;
                break;

            default:
                keys = null;
                spanCount = 6;
                break;
        }

        // Clearing both at once keeps the edit text and inputBuilder the same length, which
        // handleKey's del relies on.
        inputEdit.setText("");
        inputBuilder.setLength(0);

        if (spanCount == 0) {
            keyRootLayout.setVisibility(View.INVISIBLE);
            keyRootFrame.setVisibility(View.INVISIBLE);
            ViewUtils.setFocus(inputEdit, true,true);
        } else {
            if (inputEdit.isFocusable()) {
                ViewUtils.setFocus(inputEdit, false,false);
            }
            // Six columns means the full keyboard, and the decoration and padding follow it.
            // Example: keyType 1 gives 3 columns, so the T9 padding is applied.
            boolean fullKeyLayout = spanCount == 6;
            keyDecoration.setFullMode(fullKeyLayout);
            if (fullKeyLayout) {
                this.keyRecyclerView.setPadding(fullPaddingLeft, 0, fullPaddingRight, 0);
            } else {
                this.keyRecyclerView.setPadding(t9PaddingLeft, 0, t9PaddingRight, 0);
            }
            // The chosen mode and key type are saved and read back in onCreateView when the view is
            // first built.
            appAdapter.saveInt(getString(R.string.type_input_key), this.inputMode);
            appAdapter.saveInt(getString(R.string.type_key_key), this.keyType);

            // 横向/纵向排列数据会变动，重新绑定数据集合
            keyRootLayout.setVisibility(View.VISIBLE);
            keyRootFrame.setVisibility(View.VISIBLE);
            // The span count is changed before setKeys, so the new keys are laid out in the new
            // column count.
            gridLayoutManager.setSpanCount(spanCount);
            keyAdapter.setKeys(keys, fullKeyLayout);

            if (focus) {
                ViewUtils.setFocus(innerFocus,true,true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in rootView. Later calls return it without rebinding
        // or sending a new search.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.vod_search_layout, container, false);

            keyRootFrame = rootView.findViewById(R.id.search_key_rv_root_v);
            keyRecyclerView = rootView.findViewById(R.id.search_key_rv);

            pinyinView = rootView.findViewById(R.id.search_pinyin_v);
            zhuyinView = rootView.findViewById(R.id.search_zhuyin_v);
            fullKeyView = rootView.findViewById(R.id.search_fullkey_v);
            t9KeyView = rootView.findViewById(R.id.search_t9key_v);
            keyRootLayout = rootView.findViewById(R.id.search_key_root_v);

            inputEdit = rootView.findViewById(R.id.search_input_v);
            inputRootLayout = rootView.findViewById(R.id.search_input_root_v);
            inputText = rootView.findViewById(R.id.search_input_text_v);
            pageText = rootView.findViewById(R.id.search_movies_page_v);

            moviesRootFrame = rootView.findViewById(R.id.search_movies_root_v);
            movieRecyclerView = rootView.findViewById(R.id.search_content_list);

            // Reads the choices stored by updateMode. Thanks to the rootView check, this runs only
            // on the first build.
            this.inputMode = appAdapter.getInt(getString(R.string.type_input_key));
            this.keyType = appAdapter.getInt(getString(R.string.type_key_key));
            // 缺省语言模式
            if (inputMode == -1) {
                // The country code is compared ignoring case. "TW" gives mode 1; anything else,
                // including "unknown" for a null locale, gives 0.
                Locale locale = ViewUtils.getLocale(getContext());
                String lang = null == locale ? "unknown" : locale.getCountry();
                this.inputMode = lang.equalsIgnoreCase("tw") ? 1 : 0;
                MLog.d(TAG,String.format("language = %s", lang));
            }
            if (keyType == -1) {
                this.keyType = 0;
            }

            // 设置键盘数据列表
            this.keyRecyclerView.setLayoutManager(gridLayoutManager);
            this.keyRecyclerView.addItemDecoration(keyDecoration);
            // The key grid uses the shared gridLayoutManager whose span count KeyItemListener
            // checks.
            keyAdapter = new SearchKeyAdapter(this.keyRecyclerView);
            this.keyRecyclerView.setAdapter(keyAdapter);
            this.keyAdapter.addRvItemListener(keyItemListener);

            // 设置VOD列表数据
            this.movieRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            // The decoration's column count matches the movie grid's 4 columns.
            this.movieRecyclerView.addItemDecoration(new MovieItemDecoration(getContext(), 4));
            movieAdapter = new SearchMovieAdapter(this.movieRecyclerView);
            this.movieRecyclerView.setAdapter(movieAdapter);
            this.movieAdapter.addRvItemListener(movieItemListener);

            // 开启扫描
            Utils.sendMsg(searchHandler, 5);

            // Listeners are attached after both adapters exist. updateMode runs last because it
            // needs keyAdapter and all mode views.
            pinyinView.setOnClickListener(modeClickListener);
            zhuyinView.setOnClickListener(modeClickListener);
            fullKeyView.setOnClickListener(modeClickListener);
            t9KeyView.setOnClickListener(modeClickListener);
            fullKeyView.setOnKeyListener(keyFocusListener);
            t9KeyView.setOnKeyListener(keyFocusListener);

            // 适配语言模式
            updateMode(true);
        }
        return rootView;
    }

    /**
     * If focus was in the movie grid when the screen was left, its frame still allows descendant
     * focus. In that case the stored selection is reselected in a posted runnable; with no items
     * nothing is done.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (moviesRootFrame.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            final int count = null == movieAdapter ? 0 : movieAdapter.getItemCount();
            if (count > 0) {
                moviesRootFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        movieAdapter.selectPosition(movieAdapter.getSelectedPosition());
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Applies one key from the grid: "del" trims the last character, "empty" clears, another
     * string longer than one character opens the T9 popup with that string, and a single character
     * is appended. Edits change both inputEdit and inputBuilder. searchKind is then renamed and
     * message 5 restarts the search. del or empty on an empty query, and the popup case, return
     * without searching.
     */
    public void handleKey(final View v, String text, int position) {
        int count = text.length();
        if (text.equals("del")) {
            if (inputBuilder.length() == 0) {
                return;
            }
            // Example: a query of length 3 gives curLen 2, which deletes index 2 from the edit
            // text and truncates the builder to 2.
            int curLen = inputBuilder.length() - 1;
            inputEdit.getText().delete(curLen, curLen + 1);
            inputBuilder.setLength(curLen);
        } else if (text.equals("empty")) {
            if (inputBuilder.length() == 0) {
                return;
            }
            inputBuilder.setLength(0);
            inputEdit.setText("");
        } else if (count > 1) {
            // The popup is created on first use and reused for later keys until onExecDestroy
            // releases it.
            if (t9Window == null) {
                t9Window = new T9Window(this);
            }
            t9Window.loadDatas(text);
            t9Window.show(v);
            return;
        } else {
            // The builder gets the entry at position in pinyinKeys, while the edit text shows the
            // pressed key's text.
            inputBuilder.append(pinyinKeys[position]);
            inputEdit.getText().append(text);
        }
        // An empty query falls back to hotSearchText, so deleting the last character searches with
        // the same name as at start.
        searchKind.setName(inputBuilder.length() == 0 ? hotSearchText : inputBuilder.toString());
        searchKind.setCachePageTotalNum(0);
        // Message 5 cancels any running load before starting one, so each key press restarts the
        // search with the latest name.
        Utils.sendMsg(searchHandler, 5, 200L);
    }

}
