/*
 * Shows a favourites/history screen made of three panes: a left list with two fixed categories, a
 * middle list with a single "empty" action, and a five-column grid of the selected category's
 * movies. The D-pad moves focus between panes. The pane being left has its root set to
 * FOCUS_BLOCK_DESCENDANTS, the target root is focused, and a posted Runnable then re-enables the
 * target's descendants and asks its adapter to focus an item. Loads and deletions go to
 * VodDataManager with messageHandler as the callback. FavHistoryHandler fills the grid and the
 * title and page labels on message 3, and shows toasts on message 6. The listeners and handler are
 * static nested classes with a back reference to the fragment, so once that reference is cleared,
 * any late callback returns at once.
 */
package app.vod.detail;

import app.util.ViewUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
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

import app.ui.fragment.LogFragment;
import app.ui.keys.VodKindAdapter;
import app.ui.keys.MainMovieAdapter;
import app.ui.keys.StringAdapter;
import app.vod.main.VodDataManager;

import app.ui.listener.ItemEventListener;
import app.vod.EventBus;

import com.global.video.notime.R;
import com.linklib.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.models.vod.views.MovieItemDecoration;

import java.util.ArrayList;

//我的收藏与历史
public class FavHistoryFragment extends LogFragment {
    public static final String TAG=FavHistoryFragment.class.getSimpleName();
    /**
     * Created in onCreate, before onCreateView attaches them to the adapters, so the adapters
     * always receive non-null listeners.
     */
    public ItemEventListener kindListener,movieListener,emptyListener;
    /**
     * Receives the results of every VodDataManager call made here. onExecDestroy detaches it from
     * the fragment.
     */
    public FavHistoryHandler messageHandler;

    public TextView kindText,pageText;
    public FrameLayout kindLeftRoot,kindRightRoot,contentRoot;
    public RecyclerView kindLeftList,kindRightList,contentList;

    public View rootView;
    /**
     * At most one dialog is kept here, because showProgress dismisses the previous one first. The
     * handler closes it when page data (message 3) arrives.
     */
    public ProgressDialog progressDialog;

    public VodKindAdapter kindAdapter;
    public StringAdapter stringAdapter;
    public MainMovieAdapter movieAdapter;

    /**
     * Asks before clearing every movie of the selected category. On confirm it shows a progress
     * dialog and calls updateFavoriteMovie with a null movie, unlike confirmDeleteMovie, which
     * passes one movie.
     */
    public void confirmEmptyMovies() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.empty_movie_from_fav_history,kindAdapter.getKind(kindAdapter.getSelectedPosition()).getName()))
                .setPositiveButton(R.string.empty_movie, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(getString(R.string.emptying));
                        // The category is read when the button is pressed, not when the dialog was
                        // built, so it follows the current left-list selection.
                        VodDataManager.getInstance().updateFavoriteMovie(getContext(),kindAdapter.getKind(kindAdapter.getSelectedPosition()),null,false,false,messageHandler);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Reached from the MENU key in the grid. The positive button passes both the selected category
     * and the grid's selected movie to updateFavoriteMovie.
     */
    public void confirmDeleteMovie() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.del_movie_from_fav_history,kindAdapter.getKind(kindAdapter.getSelectedPosition()).getName()))
                .setPositiveButton(R.string.del_movie, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(getString(R.string.deling));
                        VodDataManager.getInstance().updateFavoriteMovie(getContext(),kindAdapter.getKind(kindAdapter.getSelectedPosition()),movieAdapter.getMovie(movieAdapter.getSelectedPosition()),false,false,messageHandler);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Tear-down order: leave the EventBus, release the adapters, then drop queued messages and
     * detach the handler so nothing queued can touch the released adapters.
     */
    @Override
    public void onExecDestroy() {
        super.onExecDestroy();

        MLog.d(TAG,"execExDestroy");
        EventBus.getInstance().removeFragment(this);

        if(kindAdapter!=null) {kindAdapter.release();kindAdapter=null;}
        if(stringAdapter!=null) {stringAdapter.release();stringAdapter=null;}
        if(movieAdapter!=null) {movieAdapter.release();movieAdapter=null;}

        if(messageHandler!=null){
            // Passing null removes every pending message and posted Runnable of this handler, not
            // just one kind of message.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler.fragment=null;messageHandler=null;
        }

        if(movieListener!=null) {movieListener.release();movieListener=null;}
    }

    @Override
    public void onExecStop() {
        super.onExecStop();
        MLog.d(TAG,"execExStop");
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        MLog.d(TAG,"onActivityCreated");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MLog.d(TAG,"onCreate");
        // The handler is built with the no-argument constructor, so it runs on the looper of the
        // thread that calls onCreate, which is the main thread.
        messageHandler=new FavHistoryHandler(this);
        kindListener=new KindListener(this);
        movieListener=new MovieListener(this);
        emptyListener=new EmptyListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG,"onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG,"onResume");
        // Reloads the selected category each time the fragment resumes. It depends on kindAdapter
        // already existing, which onCreateView guarantees.
        VodDataManager.getInstance().loadKindPage(getContext(),messageHandler,kindAdapter.getKind(kindAdapter.getSelectedPosition()),false,true);
    }

    @Override
    public void onStart() {
        super.onStart();

        MLog.d(TAG,"onStart");
    }

    /**
     * Each view, layout manager and adapter is created only while its field is null. A recreated
     * view therefore reuses the same rootView and adapters, and the selections already made are
     * kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG,"onCreateView");

        final FragmentActivity activity=getActivity();

        if (rootView == null) rootView = inflater.inflate(
                R.layout.vod_fav_history_fragment, container, false);

        if(kindLeftRoot==null) kindLeftRoot=rootView.findViewById(R.id.fav_history_kind_l_root);
        if(kindRightRoot==null) kindRightRoot=rootView.findViewById(R.id.fav_history_kind_r_root);
        if(contentRoot==null) contentRoot=rootView.findViewById(R.id.fav_history_content_root);

        if(kindText==null) kindText=rootView.findViewById(R.id.fav_history_content_kind_v);
        if(pageText==null) pageText=rootView.findViewById(R.id.fav_history_content_page_v);

        if(kindLeftList==null) {
            kindLeftList=rootView.findViewById(R.id.fav_history_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if(kindRightList==null) {
            kindRightList=rootView.findViewById(R.id.fav_history_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if(contentList==null) {
            contentList=rootView.findViewById(R.id.fav_history_content_list);
            // The grid and its item decoration are both given five columns, so spacing matches the
            // layout. Key handling in MovieListener reads the column count from
            // movieAdapter.getSpanCount().
            contentList.setLayoutManager(new GridLayoutManager(activity,5));
            contentList.addItemDecoration(new MovieItemDecoration(getContext(),5));
        }

        if(kindAdapter==null){
            kindAdapter=new VodKindAdapter(kindLeftList);
            kindLeftList.setAdapter(kindAdapter);
            kindAdapter.addRvItemListener(kindListener);

            // The two categories are plain VODKind objects with only a name set. Index 0 is
            // favourites and index 1 is history, and setKinds selects index 0 at start.
            ArrayList<VODKind> kindList=new ArrayList<>();
            VODKind kind=new VODKind();kind.setName(getString(R.string.fav_jl));kindList.add(kind);
            kind=new VODKind();kind.setName(getString(R.string.history_jl));kindList.add(kind);
            kindAdapter.setKinds(kindList,0);
        }

        if(stringAdapter==null){
            stringAdapter=new StringAdapter(kindRightList);
            kindRightList.setAdapter(stringAdapter);
            stringAdapter.addRvItemListener(emptyListener);

            // The middle list always holds exactly one entry. Clicking it goes to EmptyListener
            // and opens the empty-all confirmation.
            ArrayList<String> stringList=new ArrayList<>();
            stringList.add(getString(R.string.empty_datas));
            stringAdapter.setItems(stringList,0);
        }

        if(movieAdapter==null){
            movieAdapter=new MainMovieAdapter(contentList);
            contentList.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            movieAdapter.setFocusBorderVisibility(true);
        }

        return rootView;
    }

    /**
     * The dialog cannot be cancelled, so the user waits until dismissProgress is called, which the
     * handler does on message 3.
     */
    public void showProgress(String msg){
        dismissProgress();
        progressDialog=ProgressDialog.show(getActivity(),"",msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress(){
        if(progressDialog!=null) {progressDialog.dismiss();progressDialog=null;}
    }

    /**
     * Handles the category list. Only a change of position reloads; re-selecting the current
     * category does nothing.
     */
    public static class KindListener implements ItemEventListener {
        public FavHistoryFragment fragment;
        public KindListener(FavHistoryFragment fragment){this.fragment=fragment;}

        @Override
        public void onItemSelected(View hostView, int position) {
            MLog.d(TAG,String.format("PKind onItemSelected %d",position));
            if(fragment==null) return;
            if(position!=fragment.kindAdapter.getSelectedPosition()){
                fragment.kindAdapter.setSelectedPosition(position);

                VODKind movieKind=fragment.kindAdapter.getKind(fragment.kindAdapter.getSelectedPosition());
                // The new category's page index and page total are reset before the load, so
                // paging values it held earlier do not carry over.
                movieKind.setUiPageIndex(-1);
                movieKind.setUiPageTotalNum(0);

                VodDataManager.getInstance().loadKindPage(fragment.getContext(),fragment.messageHandler,movieKind,false,false);
            }
        }

        @Override
        public void onItemClick(View hostView, int position) { }

        @Override
        public void onItemKey(View hostView, int position, KeyEvent event, int key_code) {
            if(fragment==null) return;
            switch (key_code){
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Focus leaves the left pane only when the middle list has entries to receive
                    // it.
                    if(fragment.stringAdapter.getItemCount()<=0) break;
                    fragment.kindAdapter.restoreTextColor();
                    ViewUtils.setFocus(fragment.kindLeftRoot,false,false);
                    ViewUtils.setFocus(fragment.kindLeftList,false,false);
                    // Blocking the left pane's descendants keeps focus from falling back into it
                    // while the middle pane takes over.
                    fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocus(fragment.kindRightRoot,true,false);
                    // Descendants are unblocked after the next layout pass, and focus is requested
                    // only then.
                    fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.stringAdapter.requestSelectedFocus();
                        }
                    });
                    break;
            }
        }

        @Override
        public void release() { fragment=null; }
    }

    /**
     * Handles the middle "empty" list. LEFT returns focus to the categories, RIGHT enters the
     * grid, and a click asks to empty the category.
     */
    public static class EmptyListener implements ItemEventListener {
        public FavHistoryFragment fragment;

        public EmptyListener(FavHistoryFragment fragment){this.fragment=fragment;}

        @Override
        public void onItemSelected(View hostView, int position) { }

        @Override
        public void onItemClick(View hostView, int position) {
            if(fragment==null) return;
            fragment.confirmEmptyMovies();
        }

        @Override
        public void onItemKey(View hostView, int position, KeyEvent event, int key_code) {
            if(fragment==null) return;
            switch (key_code){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    fragment.stringAdapter.loseFocus();
                    ViewUtils.setFocus(fragment.kindRightRoot,false,false);
                    ViewUtils.setFocus(fragment.kindRightList,false,false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    ViewUtils.setFocus(fragment.kindLeftRoot,true,false);
                    fragment.kindLeftList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            // The left list gets back its highlighted selection instead of a focus
                            // request on a specific item.
                            fragment.kindAdapter.highlightSelected();
                        }
                    });
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With an empty grid there is nothing to focus, so focus stays in the middle
                    // pane.
                    if(fragment.movieAdapter.getItemCount()<=0) break;
                    fragment.movieAdapter.setFocusBorderVisibility(false);
                    fragment.stringAdapter.loseFocus();
                    ViewUtils.setFocus(fragment.kindRightRoot,false,false);
                    ViewUtils.setFocus(fragment.kindRightList,false,false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocus(fragment.contentRoot,true,false);
                    fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            // Entering the grid always selects the first movie, whatever was
                            // selected before.
                            fragment.movieAdapter.selectPosition(0);
                        }
                    });
                    break;
            }
        }

        @Override
        public void release() { fragment=null; }
    }

    /**
     * Handles the movie grid. Edge keys either leave the grid or load another page, and MENU asks
     * to delete the selected movie.
     */
    public static class MovieListener implements ItemEventListener {
        public FavHistoryFragment fragment;
        /**
         * -1 means no key-started load is pending. Otherwise it holds the key code that started
         * one, so repeating that key does not start a second load. The handler resets it on
         * message 3.
         */
        public int cacheKeyCode;

        public MovieListener(FavHistoryFragment fragment){this.fragment=fragment;cacheKeyCode=-1;}

        @Override
        public void onItemSelected(View hostView, int position) {
            MLog.d(TAG,String.format("movie onItemSelected %d",position));
            if(fragment==null) return;
            fragment.movieAdapter.setSelectedPosition(position);
        }

        @Override
        public void onItemClick(View hostView, int position) {
            if(fragment==null) return;
            VODMovie movie=fragment.movieAdapter.getMovie(position);
            if(movie!=null) {
                FragmentActivity activity=fragment.getActivity();
                if(activity instanceof MainActivity) {
                    ((MainActivity) activity).changeFragment(
                            VodDetailFragment.newInstance(fragment.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemKey(View hostView, int position, KeyEvent event, int key_code) {
            if(fragment==null) return;
            MLog.d(TAG,String.format("Movie onItemKey cacheKeyCode=%d",cacheKeyCode));

            VodDataManager vodDataManager=VodDataManager.getInstance();
            // A different key from the last one that started a page load cancels that pending
            // load and clears cacheKeyCode.
            if(cacheKeyCode!=key_code) {vodDataManager.cancelKindPage();cacheKeyCode=-1;}
            switch (key_code){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Only the leftmost column leaves the grid. With 5 columns, LEFT on positions
                    // 0, 5 or 10 moves focus to the middle list, while LEFT on 6 stays inside the
                    // grid.
                    if(position%fragment.movieAdapter.getSpanCount()==0) {
                        fragment.movieAdapter.setFocusBorderVisibility(false);
                        fragment.movieAdapter.resetFocus();
                        ViewUtils.setFocus(fragment.contentRoot,false,false);
                        ViewUtils.setFocus(fragment.contentList,false,false);
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocus(fragment.kindRightRoot,true,false);
                        ViewUtils.setFocus(fragment.kindRightList,true,true);
                        fragment.kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.stringAdapter.requestSelectedFocus();
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the top row loads on UP, and only when no UP load is pending. With 5
                    // columns, UP on position 3 calls loadKindPage with true, while UP on 7 loads
                    // nothing here.
                    if(position<fragment.movieAdapter.getSpanCount() && cacheKeyCode!=KeyEvent.KEYCODE_DPAD_UP) {
                        vodDataManager.loadKindPage(fragment.getContext(),fragment.messageHandler,fragment.kindAdapter.getKind(fragment.kindAdapter.getSelectedPosition()),true,false);
                        cacheKeyCode=KeyEvent.KEYCODE_DPAD_UP;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int columnCount=fragment.movieAdapter.getSpanCount();
                    // No load happens when the focus is in the top row and more items follow it,
                    // or when a DOWN load is already pending. With 5 columns and 12 items, DOWN on
                    // 2 loads nothing here, while DOWN on 7 or 11 calls loadKindPage with false.
                    if((position<columnCount && columnCount<fragment.movieAdapter.getItemCount()) || cacheKeyCode==KeyEvent.KEYCODE_DPAD_DOWN) break;
                    vodDataManager.loadKindPage(fragment.getContext(),fragment.messageHandler,fragment.kindAdapter.getKind(fragment.kindAdapter.getSelectedPosition()),false,false);
                    cacheKeyCode=KeyEvent.KEYCODE_DPAD_DOWN;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    fragment.confirmDeleteMovie();
                    break;
            }
        }

        @Override
        public void release() { fragment=null; }
    }

    /**
     * Applies VodDataManager results to the fragment's views. Every message is ignored once the
     * fragment reference has been cleared.
     */
    public static class FavHistoryHandler extends Handler {
        public FavHistoryFragment fragment;
        public FavHistoryHandler(FavHistoryFragment fragment){this.fragment=fragment;}

        @Override
        public void handleMessage(Message msg) {
            if(fragment==null) return;

            switch (msg.what){
                case 6: //提示信息
                    Bundle bundle=msg.getData();
                    if(bundle!=null) {
                        String info = bundle.getString(fragment.getString(R.string.info_key));
                        int[] params=bundle.getIntArray(fragment.getString(R.string.toast_params_key));
                        // The toast is shown only when exactly four int parameters arrive. They
                        // are passed in order to ViewUtils.showToast, and anything else is
                        // dropped.
                        if((params==null?0:params.length)==4)
                            ViewUtils.showToast(fragment.getActivity(),info, params[0], params[1], params[2], params[3]);
                    }
                    break;

                case 3: //分类分页数据
                    // Any page message closes the progress dialog, even when no data bundle comes
                    // with it.
                    fragment.dismissProgress();
                    Bundle bundle1 = msg.getData();
                    if(bundle1!=null && fragment.movieAdapter!=null){

                        ArrayList<VODMovie> movieList = bundle1.getParcelableArrayList(
                                fragment.getString(R.string.load_datas));

                        fragment.movieAdapter.setMovies(movieList, 0);
                        // An empty result moves focus to the middle list only when both the left
                        // and middle panes are blocked. That is the state in which the grid held
                        // focus, so focus is not left on an empty grid.
                        if(fragment.movieAdapter.getItemCount()<=0 &&
                                fragment.kindRightRoot.getDescendantFocusability()!=ViewGroup.FOCUS_AFTER_DESCENDANTS
                                && fragment.kindLeftRoot.getDescendantFocusability()==ViewGroup.FOCUS_BLOCK_DESCENDANTS){
                                fragment.movieAdapter.setFocusBorderVisibility(false);
                                fragment.movieAdapter.resetFocus();
                                ViewUtils.setFocus(fragment.contentRoot,false,false);
                                ViewUtils.setFocus(fragment.contentList,false,false);
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                ViewUtils.setFocus(fragment.kindRightRoot,true,false);
                                ViewUtils.setFocus(fragment.kindRightList,true,true);
                                fragment.kindRightList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.stringAdapter.requestSelectedFocus();
                                    }
                                });
                        }

                        Resources res=fragment.getResources();
                        String movieTitle = bundle1.getString(fragment.getString(R.string.kind_info_key));

                        // The first name length + 1 characters of the title are drawn large and
                        // the rest small. For a two-character category name, characters 0 to 2 are
                        // large. The title must be at least that long, or setSpan rejects the
                        // range.
                        int spanIndex=fragment.kindAdapter.getKind(fragment.kindAdapter.getSelectedPosition()).getName().length()+1;
                        SpannableString spannableString=new SpannableString(movieTitle);
                        spannableString.setSpan(new AbsoluteSizeSpan((int)res.getDimension(R.dimen.vod_main_kind_big_textsize)),
                                0,spanIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan((int)res.getDimension(R.dimen.vod_main_kind_small_textsize)),
                                spanIndex,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        fragment.kindText.setText(spannableString);

                        // The key is looked up through Resources.getString, which returns the same
                        // string as fragment.getString.
                        String pageTotal = bundle1.getString(res.getString(R.string.page_info_key));
                        fragment.pageText.setText(pageTotal);
                    }
                    ((MovieListener)fragment.movieListener).cacheKeyCode=-1;
                    break;
            }
        }
    }
}
