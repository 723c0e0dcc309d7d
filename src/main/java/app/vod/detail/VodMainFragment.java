/*
 * Runs a three-pane remote-control browser: a left kind list, a right kind list and a five-column
 * movie grid. Data comes back from VodDataManager as messages to MainHandler, which fills the
 * adapters and chains the loads. Message 1 fills the left list and calls loadKind for its first
 * entry. Message 2 fills the right list, takes its first entry as vodKind and sends 5. Message 5
 * asks initKind for that kind's movies, which come back as message 3. The three listener classes
 * turn selections and D-pad keys into new loads and move focus between panes by blocking or
 * unblocking each pane root's descendant focus. Every callback reaches the fragment through a
 * field that onExecDestroy or release sets to null, so calls that arrive after that return early.
 */
package app.vod.detail;

import app.util.ViewUtils;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.keys.VodKindAdapter;
import app.ui.keys.MainMovieAdapter;
import app.ui.fragment.LogFragment;
import app.vod.main.VodDataManager;
import app.vod.EventBus;
import app.ui.listener.ItemEventListener;

import com.global.video.notime.R;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.models.vod.views.FilterWindow;
import com.models.vod.views.LanguageWindow;
import com.models.vod.views.MainMenuWindow;
import com.models.vod.views.MovieItemDecoration;

import java.util.ArrayList;

public class VodMainFragment extends LogFragment {

    public static final String TAG = VodMainFragment.class.getSimpleName();

    /**
     * Created on the first showMainMenu call and reused after that; onExecDestroy releases it.
     */
    public MainMenuWindow mainMenuWindow; //遥控器 menu 按键弹框

    /**
     * Non-null only between showFilterWindow and releaseFilterWindow. While it exists, message 5
     * takes its kind from this window, and every movie load passes its getExContent as the extra
     * content.
     */
    public FilterWindow filterWindow; //影片分类弹框

    /**
     * Both kind adapters are created once in onCreateView; reloadData rescans kinds when either
     * one is empty.
     */
    public VodKindAdapter kindLeftAdapter;

    public VodKindAdapter kindRightAdapter;

    public MainMovieAdapter contentAdapter;

    public VodDataManager dataManager; //影片数据加载

    /**
     * Kind whose movies are loaded and paged. It is set from the first right entry on message 2,
     * from a right-list selection, or from the filter window on message 5. Page scans in
     * ContentItemListener are skipped while it is null.
     */
    public VODKind vodKind; //影片种类类别

    /**
     * The three listeners are built in onCreate, before any view exists, so onCreateView can
     * attach them to the adapters it creates.
     */
    public ItemEventListener kindLeftListener;

    public ItemEventListener kindRightListener;

    public ItemEventListener contentListener;

    /**
     * Receives every load result and delayed request; it is also passed to the windows and to the
     * data manager as the reply target.
     */
    public MainHandler handler;

    public View rootView; //view 主体layout 的root

    public FrameLayout kindLeftRoot;

    public FrameLayout kindRightRoot;

    public FrameLayout contentRoot;

    public RecyclerView kindLeftList;

    public RecyclerView kindRightList;

    public RecyclerView contentList;

    /**
     * Filled on message 3 with the kind info text, split by '|' into a large part and a small
     * part.
     */
    public TextView kindText;

    public TextView pageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG , "onCreate");
        // new Handler() binds to the looper of the calling thread; onCreate runs on the main
        // thread, so every message case touches views on that thread.
        handler = new MainHandler(this);
        kindLeftListener = new KindLeftListener(this);
        contentListener = new ContentItemListener(this);
        kindRightListener = new KindRightListener(this);

        // Kept only so onExecDestroy can cancel the loads; every other call in this file goes
        // through VodDataManager.getInstance() directly.
        dataManager = VodDataManager.getInstance();
    }

    @Override
    public void onExecStop() {
        super.onExecStop();
        MLog.d(TAG , "execExStop");
    }

    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBus.getInstance().removeFragment(this);

        // Pending kind and movie loads are cancelled before the handler is torn down, so they stop
        // producing results for this fragment.
        dataManager.cancelInitKind();
        dataManager.cancelScanServerMovies();
        dataManager = null;

        if(mainMenuWindow != null) {
            mainMenuWindow.release();
            mainMenuWindow = null;
        }

        if(kindLeftAdapter != null) {
            kindLeftAdapter.release();
            kindLeftAdapter = null;
        }

        if(kindRightAdapter != null) {
            kindRightAdapter.release();
            kindRightAdapter = null;
        }

        // removeCallbacksAndMessages(null) drops every queued message and runnable of this
        // handler, including a delayed message 5. Clearing fragment makes a message that still
        // arrives through a reference held elsewhere return at once.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.fragment = null;
            handler = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent , Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");

        FragmentActivity activity = getActivity();

        // Each lookup is guarded by a null check. When the view is created again, the same
        // inflated tree, layout managers and adapters are returned with their data instead of
        // being rebuilt.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.vod_main_fragment, parent, false);
        }

        if(kindLeftRoot == null) {
            kindLeftRoot = rootView.findViewById(R.id.main_kind_l_root);
        }

        if(kindRightRoot == null) {
            kindRightRoot = rootView.findViewById(R.id.main_kind_r_root);
        }

        if(contentRoot == null) {
            contentRoot = rootView.findViewById(R.id.main_content_root);
        }

        if(kindText == null) {
            kindText = rootView.findViewById(R.id.main_content_kind_v);
        }

        if(pageText == null) {
            pageText = rootView.findViewById(R.id.main_content_page_v);
        }

        if(kindLeftList == null) {
            kindLeftList = rootView.findViewById(R.id.main_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL , false));
        }

        if(kindRightList == null) {
            kindRightList = rootView.findViewById(R.id.main_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }

        if(contentList == null) {
            contentList = rootView.findViewById(R.id.main_content_list);
            // The span count of 5 is given to both the grid and its item decoration, so changing
            // one needs the other to match.
            contentList.setLayoutManager(new GridLayoutManager(activity, 5));
            contentList.addItemDecoration(new MovieItemDecoration(getContext() , 5));
        }

        if(kindLeftAdapter == null) {
            kindLeftAdapter = new VodKindAdapter(kindLeftList);
            kindLeftList.setAdapter(kindLeftAdapter);
            kindLeftAdapter.addRvItemListener(kindLeftListener);
        }

        if(kindRightAdapter == null) {
            kindRightAdapter = new VodKindAdapter(kindRightList);
            kindRightList.setAdapter(kindRightAdapter);
            kindRightAdapter.addRvItemListener(kindRightListener);
        }

        // The focus border starts visible. Moving focus from the right list into the grid hides
        // it, and so does leaving the grid from its first column or from an empty grid.
        if(contentAdapter == null) {
            contentAdapter = new MainMovieAdapter(contentList);
            contentList.setAdapter(contentAdapter);
            contentAdapter.addRvItemListener(contentListener);
            contentAdapter.setFocusBorderVisibility(true);
        }

        return rootView;
    }

    public boolean hasFilterWindow() {
        return filterWindow != null;
    }

    public void releaseFilterWindow() {
        if(filterWindow != null) {
            filterWindow.release();
            filterWindow = null;
        }
    }

    /**
     * The window is created once and gets the shared handler, so it can post to MainHandler.
     * Reopening it keeps the earlier window and its state until releaseFilterWindow runs.
     */
    public void showFilterWindow() {
        if(filterWindow == null) {
            filterWindow = new FilterWindow(this , handler);
        }

        filterWindow.show(rootView);
    }

    /**
     * A new window is built on each call and no reference is kept, so nothing in this fragment
     * releases it.
     */
    public void showLanguageWindow() {
        LanguageWindow languageWindow = new LanguageWindow(this);
        languageWindow.show(rootView);
    }

    public void showMainMenu() {
        if(mainMenuWindow == null) {
            mainMenuWindow = new MainMenuWindow(this);
        }

        mainMenuWindow.show(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG , "onPause");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    /*
     * 列表为空或强制刷新时，重新加载影片种类
     */
    public void reloadData(boolean clearCache) {
        // Does nothing until onCreateView has created both adapters. For example, with 8 left
        // kinds, 0 right kinds and clearCache false, it rescans; with both lists non-empty it
        // rescans only when clearCache is true.
        if(kindLeftAdapter != null && kindRightAdapter != null) {
            if(kindLeftAdapter.getItemCount() <= 0 || kindRightAdapter.getItemCount() <= 0 || clearCache) {
                VodDataManager.getInstance().scanMediaKinds(getContext(), handler);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG , "onResume");

        // Restores the selection in whichever pane root is unblocked, checking the grid first,
        // then the right list, then the left list. The onCreateView fields are already set here
        // because the lifecycle creates the view before onResume. Each selectPosition is posted,
        // so it runs on the main thread after onResume returns.
        if(contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = contentAdapter == null ? 0 : contentAdapter.getItemCount();
            if(count > 0) {
                contentList.post(new Runnable() {
                    @Override
                    public void run() {
                        contentAdapter.selectPosition(contentAdapter.getSelectedPosition());
                    }
                });
            }
        } else if(kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = kindRightAdapter == null ? 0 : kindRightAdapter.getItemCount();
            if(count > 0) {
                kindRightList.post(new Runnable() {
                    @Override
                    public void run() {
                        kindRightAdapter.selectPosition(kindRightAdapter.getSelectedPosition());
                    }
                });
            }
        } else if(kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = kindLeftAdapter == null ? 0 : kindLeftAdapter.getItemCount();
            if(count > 0) {
                // This branch posts through kindRightList; the runnable still acts only on the
                // left adapter.
                kindRightList.post(new Runnable() {
                    @Override
                    public void run() {
                        kindLeftAdapter.selectPosition(kindLeftAdapter.getSelectedPosition());
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG , "onStart");
    }

    public static class MainHandler extends Handler {

        public MainHandler(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        public VodMainFragment fragment;

        @Override
        public void handleMessage(Message msg) {

            // fragment is null after onExecDestroy, so late results are dropped here.
            if(fragment == null) {
                return;
            }

            switch (msg.what) {
                // The first right kind becomes vodKind, and message 5 is sent at once to load its
                // movies. With an empty list, vodKind keeps its earlier value and nothing is
                // loaded.
                case 2 : { //刷新右侧种类列表
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        if(fragment.kindRightAdapter != null) {
                            ArrayList<VODKind> datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            fragment.kindRightAdapter.setKinds(datas , 0);
                        }
                        int count = fragment.kindRightAdapter.getItemCount();
                        if(count > 0) {
                            fragment.vodKind = fragment.kindRightAdapter.getKind(0);
                            Utils.sendMsg(fragment.handler , 5);
                        }
                    }
                    break;
                }

                // An open filter window overrides vodKind with its own kind and supplies
                // exContent; otherwise exContent stays empty. initKind is told to reply with
                // message 3, the movie-list case below.
                case 5 : { //加载当前种类的影片
                    String exContent = "";
                    if(fragment.hasFilterWindow()) {
                        fragment.vodKind = fragment.filterWindow.getVodKind();
                        exContent = fragment.filterWindow.getExContent();
                    }
                    VodDataManager.getInstance().initKind(fragment.vodKind , fragment.getContext() ,
                            fragment.handler , 3 , exContent);
                    break;
                }

                // After the left list is filled, its first entry is loaded the same way
                // KindLeftListener loads a newly selected entry. An empty list loads nothing.
                case 1 : { //刷新左侧种类列表
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        if(fragment.kindLeftAdapter != null) {
                            ArrayList<VODKind> datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            fragment.kindLeftAdapter.setKinds(datas , 0);

                            int count = fragment.kindLeftAdapter.getItemCount();
                            if(count > 0) {
                                VodDataManager.getInstance().loadKind(fragment.getContext() , fragment.handler ,
                                        fragment.kindLeftAdapter.getKind(0));
                            }
                        }
                    }
                    break;
                }

                // The filter data is dropped when no filter window is open, for example after a
                // right-list selection has released it.
                case 23 : { //刷新筛选弹框数据
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        ArrayList categories = bundle.getParcelableArrayList(
                                fragment.getString(R.string.load_filter_category_datas));
                        ArrayList areas = bundle.getParcelableArrayList(
                                fragment.getString(R.string.load_filter_area_datas));
                        ArrayList languages = bundle.getParcelableArrayList(
                                fragment.getString(R.string.load_filter_language_datas));

                        FilterWindow filterWindow = fragment.filterWindow;
                        if(filterWindow != null) {
                            filterWindow.initDatas(categories , areas , languages);
                        }
                    }
                    break;
                }

                // Shown only when exactly four int parameters arrive. For example, a four-element
                // array shows the toast, while null or a three-element array shows nothing.
                case 6 : { //显示提示信息
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        String info = bundle.getString(fragment.getString(R.string.info_key));
                        int[] params = bundle.getIntArray(fragment.getString(R.string.toast_params_key));
                        int len = params == null ? 0 : params.length;
                        if(len == 4) {//参数为4个才显示
                            ViewUtils.showToast(fragment.getActivity(), info, params[0], params[1], params[2], params[3]);
                        }
                    }
                    break;
                }

                // Replaces the grid with the new page. If the page is empty while the grid holds
                // focus, focus moves back to the right kind list, because an empty grid has no
                // item to keep it.
                case 3 : { //刷新影片列表
                    Bundle bundle = msg.getData();
                    if(bundle != null && fragment.contentAdapter != null) {
                        ArrayList<VODMovie> datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        fragment.contentAdapter.setMovies(datas , 0);
                        int count = fragment.contentAdapter.getItemCount();
                        if(count <= 0) { //没有影片时焦点回到右侧种类列表
                            int descendantFocusab = fragment.contentRoot.getDescendantFocusability();
                            if(descendantFocusab == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                                fragment.contentAdapter.setFocusBorderVisibility(false);
                                fragment.contentAdapter.resetFocus();
                                ViewUtils.setFocus(fragment.contentRoot , false , false);
                                ViewUtils.setFocus(fragment.contentList , false , false);
                                // The grid root is blocked before the right root is focused, so
                                // focus cannot fall back into the empty grid. The right root is
                                // unblocked and highlighted only in the posted runnable.
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                ViewUtils.setFocus(fragment.kindRightRoot , true , false);
                                ViewUtils.setFocus(fragment.kindRightList , true , true);
                                fragment.kindRightList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.kindRightAdapter.highlightSelected();
                                    }
                                });
                            }
                        }

                        Resources resources = fragment.getResources();
                        String kindTextText = bundle.getString(fragment.getString(R.string.kind_info_key));
                        // bigTextEnd is the index just past the first '|'. For "Movies|Action",
                        // indexOf gives 6, so "Movies|" (0 to 7) gets the large size and "Action"
                        // (7 to 13) the small size. With no '|', indexOf gives -1, bigTextEnd is
                        // 0, the large span is empty and the whole text is small.
                        int bigTextEnd = kindTextText.indexOf("|") + 1;
                        SpannableString text = new SpannableString(kindTextText);
                        AbsoluteSizeSpan span = new AbsoluteSizeSpan(
                                (int) resources.getDimension(R.dimen.vod_main_kind_big_textsize));
                        text.setSpan(span , 0 , bigTextEnd , SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        int smallTextStart = bigTextEnd < 0 ? 0 : bigTextEnd;
                        span = new AbsoluteSizeSpan(
                                (int) resources.getDimension(R.dimen.vod_main_kind_small_textsize)
                        );
                        text.setSpan(span , smallTextStart , text.length() , SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        fragment.kindText.setText(text);
                        fragment.pageText.setText(bundle.getString(resources
                                .getString(R.string.page_info_key)));
                    }
                    ((ContentItemListener) fragment.contentListener).lastKeyCode = -1;
                    break;
                }
            }
        }
    }

    /**
     * Drives the right kind list: selecting an entry reloads movies for it, the left key returns
     * focus to the left list, and the right key enters the grid.
     */
    public static class KindRightListener implements ItemEventListener {

        public KindRightListener (VodMainFragment fragment) {
            this.fragment = fragment;
        }

        public VodMainFragment fragment;

        @Override
        public void onItemSelected(View view, int position) {
            MLog.d(TAG , "CKind onItemSelected "+position);

            if(fragment == null) {
                return;
            }

            int selected = fragment.kindRightAdapter.getSelectedPosition();

            // Reselecting the current entry, for example when focus comes back to it, starts no
            // new load.
            if(position == selected) {
                return;
            }

            VodDataManager dataManager = VodDataManager.getInstance();
            // Scans for the previous kind are cancelled first, so their pages do not replace the
            // new kind's movies.
            dataManager.cancelScanServerMovies();
            dataManager.cancelInitKind();

            fragment.kindRightAdapter.setSelectedPosition(position);
            fragment.vodKind = fragment.kindRightAdapter.getKind(position);
            // The filter window is dropped because message 5 would otherwise replace the new
            // vodKind with the filter's own kind.
            fragment.releaseFilterWindow();
            // Message 5 is sent with a 100 ms delay instead of at once. Selections made inside
            // that window each add another delayed message 5.
            Utils.sendMsg(fragment.handler , 5 , 100L);
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if(fragment == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU :
                    fragment.showMainMenu();
                    break;
                // Focus leaves the right list for the left list. The right root is blocked at
                // once, while the left root is unblocked only in a posted runnable that runs after
                // this key event has been handled.
                case KeyEvent.KEYCODE_DPAD_LEFT : {
                    fragment.kindRightAdapter.restoreTextColor();
                    ViewUtils.setFocus(fragment.kindRightRoot, false, false);
                    ViewUtils.setFocus(fragment.kindRightList, false, false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocus(fragment.kindLeftRoot, true, false);
                    fragment.kindLeftList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.kindLeftAdapter.highlightSelected();
                        }
                    });
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {

                    // The grid cannot take focus when it has no movies, so the key is ignored.
                    if(fragment.contentAdapter.getItemCount() <= 0) {
                        return;
                    }

                    fragment.contentAdapter.setFocusBorderVisibility(false);
                    fragment.kindRightAdapter.restoreTextColor();
                    ViewUtils.setFocus(fragment.kindRightRoot, false, false);
                    ViewUtils.setFocus(fragment.kindRightList, false, false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocus(fragment.contentRoot, true, false);
                    fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            // Entering the grid always selects its first movie, whatever was
                            // selected in it before.
                            fragment.contentAdapter.selectPosition(0);
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * Drives the left kind list: selecting an entry loads its kinds, and the right key moves focus
     * to the right list.
     */
    public static class KindLeftListener implements ItemEventListener {

        public KindLeftListener(VodMainFragment fragment) {
            this.fragment = fragment;
        }

        public VodMainFragment fragment;

        @Override
        public void onItemSelected(View view, int position) {
            MLog.d(TAG , String.format("PKind onItemSelected %d" , position));

            if(fragment == null) {
                return;
            }

            int selected = fragment.kindLeftAdapter.getSelectedPosition();

            // The same position is ignored, so returning focus to the highlighted entry does not
            // reload it.
            if(position == selected) {
                return;
            }

            VodDataManager dataManager = VodDataManager.getInstance();
            // Movie scans and kind loads for the earlier choice are cancelled before loadKind
            // starts for the new one.
            dataManager.cancelScanServerMovies();
            dataManager.cancelInitKind();
            fragment.kindLeftAdapter.setSelectedPosition(position);
            VodDataManager.getInstance().loadKind(fragment.getContext() , fragment.handler ,
                    fragment.kindLeftAdapter.getKind(position));
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if(fragment == null) {
                return;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU :
                    fragment.showMainMenu();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT :
                    // Focus moves right only when the right list has entries; the unblocking
                    // runnable is posted through contentList.
                    int count = fragment.kindRightAdapter.getItemCount();
                    if(count > 0) {
                        fragment.kindLeftAdapter.restoreTextColor();
                        ViewUtils.setFocus(fragment.kindLeftRoot, false, false);
                        ViewUtils.setFocus(fragment.kindLeftList, false, false);
                        fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocus(fragment.kindRightRoot, true, false);
                        fragment.contentList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.kindRightAdapter.highlightSelected();
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * Handles the movie grid: selection tracking, opening details on click, paging at the top and
     * bottom rows, and leaving the grid from its first column.
     */
    public static class ContentItemListener implements ItemEventListener {

        public ContentItemListener(VodMainFragment fragment) {
            this.fragment = fragment;
            lastKeyCode = -1;
        }

        public VodMainFragment fragment;

        /**
         * Direction of the page scan that is running, or -1 when there is none. It is set only
         * when a scan starts, cleared when a different key arrives, and reset by message 3.
         */
        public int lastKeyCode;

        @Override
        public void onItemSelected(View view, int position) {
            if(fragment == null) {
                return;
            }
            // Stores the position so onResume and the focus moves can restore it.
            fragment.contentAdapter.setSelectedPosition(position);
        }

        @Override
        public void onItemClick(View view, int position) {
            if(fragment == null) {
                return;
            }

            VODMovie movie = fragment.contentAdapter.getMovie(position);
            if(movie == null) {
                return;
            }

            FragmentActivity activity = fragment.getActivity();
            // The detail page is opened only when the host is MainActivity; otherwise the click
            // does nothing.
            if(activity instanceof MainActivity) {
                ((MainActivity) activity).changeFragment(VodDetailFragment.newInstance(fragment.getContext() , movie));
            }
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if(fragment == null) {
                return;
            }

            VodDataManager dataManager = VodDataManager.getInstance();

            // A new direction cancels scans still in flight, and with them the wait for their
            // page. Repeats of the same key keep the running scan alive instead of restarting it.
            if(lastKeyCode != keyCode) {
                dataManager.cancelScanServerMovies();
                dataManager.cancelScanMovies();
                lastKeyCode = -1;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU :
                    fragment.showMainMenu();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP : {
                    // Only the first row pages upward. With a span count of 5, positions 0 to 4
                    // start a scan, while position 7 lets the grid move focus up normally.
                    if(position < fragment.contentAdapter.getSpanCount()) {
                        if(lastKeyCode == keyCode) {
                            return;
                        }
                        if(fragment.vodKind == null) {
                            return;
                        }
                        lastKeyCode = keyCode;
                        String exContent = "";
                        if(fragment.hasFilterWindow()) {
                            exContent = fragment.filterWindow.getExContent();
                        }
                        // The third argument is true here and false in the down case; both scans
                        // reply with message 3, which fills the grid.
                        dataManager.scanMovies(fragment.vodKind , fragment.getContext() , true , false ,
                                fragment.handler, 3 , exContent);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN : {
                    int spanCount = fragment.contentAdapter.getSpanCount();
                    /*
                     * 1)itemCount 大于一行数量 => 不满行时，以其中一部影片位置为参数判断，
                     * 2)itemCount 小于一行数量 => 使用item 最后一个影片的位置为同样参数判断
                    */
                    if(position < spanCount && spanCount < fragment.contentAdapter.getItemCount()) {
                        return;
                    }

                    if(lastKeyCode == keyCode) {
                        return;
                    }

                    if(fragment.vodKind == null) {
                        return;
                    }

                    lastKeyCode = keyCode;
                    String exContent = "";
                    if(fragment.hasFilterWindow()) {
                        exContent = fragment.filterWindow.getExContent();
                    }
                    dataManager.scanMovies(fragment.vodKind , fragment.getContext() , false , false ,
                            fragment.handler , 3 , exContent);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT :
                    // Only the first column leaves the grid. With a span count of 5, positions 0
                    // and 5 give 0 and move focus to the right kind list, while position 6 gives 1
                    // and does nothing.
                    if(position % fragment.contentAdapter.getSpanCount() == 0) {
                        fragment.contentAdapter.setFocusBorderVisibility(false);
                        fragment.contentAdapter.resetFocus();
                        ViewUtils.setFocus(fragment.contentRoot , false , false);
                        ViewUtils.setFocus(fragment.contentList , false , false);
                        // The grid root is blocked before focus is handed to the right list, so it
                        // cannot take focus back. The right root is unblocked and highlighted in
                        // the posted runnable.
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocus(fragment.kindRightRoot , true , false);
                        ViewUtils.setFocus(fragment.kindRightList , true , true);
                        fragment.kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.kindRightAdapter.highlightSelected();
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void release() {
            // After this call every callback of this listener returns at once.
            fragment = null;
        }
    }
}
