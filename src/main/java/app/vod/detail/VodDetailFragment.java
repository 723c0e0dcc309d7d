/*
 * Shows a VOD title's detail page with an embedded IjkVideoView player, driven by D-pad keys,
 * clicks and focus changes. onCreate builds the handler, the listeners and both list adapters,
 * each pointing back at this fragment through an owner field, and onCreateView inflates and wires
 * the views once and starts a detail scan plus the scrolling notice. DetailHandler is the hub:
 * numbered messages fill the detail text (7), start a play URL (8), toggle loading (9), show speed
 * (10), tick the seek bar (11), commit a seek (12), hide the control bar (13), and show or hide
 * the notice (19, 20). Episodes are paged in groups of 40, with listUp listing the groups and
 * listDown a ten-column grid of the selected group's range. onExecDestroy saves state and then
 * clears the owner links of the handler and several listeners, so their callbacks return early
 * after teardown.
 */
package app.vod.detail;

import app.image.loader.ImageLoader;
import app.service.UpdateChecker;
import app.storage.DaoDbHolder;
import app.vod.EventBus;
import app.data.store.VodDataStore;
import app.ui.listener.ItemEventListener;
import app.ui.fragment.LogFragment;
import app.ui.keys.CateAdapter;
import app.ui.keys.JujiAdapter;
import app.vod.main.VodDataManager;
import androidx.collection.ArrayMap;
import app.util.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;
import com.linklib.interfaces.OnTokenListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.views.JuJiCategoryDecoration;
import com.models.vod.views.JuJiItemDecoration;
import com.models.vod.views.MarqueeView;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.views.medias.IjkVideoView;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VodDetailFragment extends LogFragment {

    /**
     * 选集gridview的列数，在onCreateView中设置
     */
    public int columnCount;
    /**
     * 保存上一个get焦点的控件
     */
    public View lastFocusView;
    /** 要显示的影片信息 */
    public VODMovie movie;
    /** 要显示的影片详情 */
    public VODMovieDetail movieDetail;
    /**
     * The URL entry now loaded in videoView. Message 8 replaces it after saving the outgoing one's
     * position; onExecStop writes the current position into it, and onExecDestroy stores it only
     * while its progress is below its total.
     */
    public VODMovieUrl movieUrl;
    /** 上一次的进度 */
    public int currentPosition;
    /**
     * Filled by onPrepared from videoView.getDuration(). The right-key seek clamps to it, message
     * 12 compares against it, and completion draws the bar at this position.
     */
    public int durationMs;
    /**
     * The same duration in whole seconds. refreshSeekBar and updateSeekBar divide by it and skip
     * all drawing while it is 0, which is its value until onPrepared has run.
     */
    public int durationSeconds;
    /** 默认30秒  */
    public int seekStep = 30000;
    public Activity activity;
    public ViewGroup rootView;
    /**
     * Container whose height setFullScreen switches between MATCH_PARENT and the
     * vod_detail_page_play_root_v_height dimension.
     */
    public FrameLayout playRoot;
    /**
     * Seek control bar. Whether it is shown decides if left and right keys step the position or
     * first reveal the bar, and whether message 9 starts or stops speed monitoring.
     */
    public FrameLayout videoCtrlRoot;
    /**
     * Holds marqueeView; message 19 shows it when a notice is stored and message 20 hides it.
     */
    public FrameLayout scrollRoot;
    public ImageView opStatusImage;
    public IjkVideoView videoView;
    /**
     * Detail content under the player. setFullScreen hides it, and the key listener tests its
     * visibility to tell full screen from the windowed layout.
     */
    public FrameLayout contentRoot;
    public TextView titleView, totalTimeView, speedView, loadSpeedView, playTipsView;
    public UiSeeKBar seekBar;
    public ImageView smallImage;
    public TextView mainTitleView, directorView, actorView, overviewView;
    public Button playButton, favButton, jujiButton, fullScreenButton;
    public LinearLayout overviewLayout, jujiLayout, opLayout, loadLayout;
    /** 剧集分组视图 */
    public RecyclerView listUp;
    /** 剧集视图 */
    public RecyclerView listDown;
    /**
     * 默认false，播放器准备完成后置true
     */
    public boolean isPrepared;

    public static final String TAG = VodDetailFragment.class.getSimpleName();
    /**
     * Created in onCreate and nulled in onExecDestroy after its pending messages are removed, so
     * every Utils.sendMsg call here depends on onCreate having run first.
     */
    public DetailHandler handler;
    public PlayerKeyListener keyListener;
    public DetailClickListener clickListener;
    public DetailFocusListener focusListener;
    public CateAdapter groupAdapter;
    public JujiAdapter episodeAdapter;
    public FrameLayout listRootUp, listRootDown;
    public MarqueeView marqueeView;
    /**
     * Handed to the two adapters in onCreate and released in onExecDestroy; release clears their
     * owner so late item events return at once.
     */
    public ItemEventListener jujiItemListener, movieItemListener;
    /**
     * Working favorite flag: seeded from movie.getIsFav() in message 7, flipped by the fav button,
     * and compared with the movie's stored flag on destroy to decide whether to write a change.
     */
    public boolean isFav;
    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public ErrorListener errorListener;
    public CompletionListener completionListener;
    public TokenListener tokenListener;

    /**
     * The movie travels in the arguments bundle under the string resource load_datas as key;
     * onCreate reads it back with the same resource, so both sides must keep using it.
     */
    public static VodDetailFragment newInstance(Context context, VODMovie movie) {
        VodDetailFragment fragment = new VodDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(context.getString(R.string.load_datas), movie);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        // Every helper is built here, before onCreateView, because that method attaches them to
        // views; each receives this fragment as its owner.
        handler = new DetailHandler(this);
        tokenListener = new TokenListener(this);
        clickListener = new DetailClickListener(this);
        focusListener = new DetailFocusListener(this);
        keyListener = new PlayerKeyListener(this);
        movieItemListener = new MovieItemListener(this);
        jujiItemListener = new JuJiItemListener(this);

        // With no arguments movie stays null, and onCreateView then skips the detail scan.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.movie = arguments.getParcelable(getString(R.string.load_datas));
        }

        groupAdapter = new CateAdapter(getContext());
        episodeAdapter = new JujiAdapter(getContext());
        // The adapters report item events to these listeners; onExecDestroy detaches them with
        // delVodKindListener before releasing the adapters.
        groupAdapter.addRvItemListener(movieItemListener);
        episodeAdapter.addRvItemListener(jujiItemListener);

        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view re-creation, so inflation, view lookups and listener wiring
        // happen only on the first call, and later calls return the same tree with its state
        // intact.
        MLog.d(TAG, "onCreateView " + rootView);

        if (rootView == null) {
            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.vod_detail_page, container, false);

            titleView = (TextView) rootView.findViewById(R.id.movie_title_v);
            seekBar = (UiSeeKBar) rootView.findViewById(R.id.ui_seekbar);
            totalTimeView = (TextView) rootView.findViewById(R.id.total_time_v);
            speedView = (TextView) rootView.findViewById(R.id.speed_v);

            smallImage = (ImageView) rootView.findViewById(R.id.details_small_img);
            ImageView operStatusView = (ImageView) rootView.findViewById(R.id.oper_status);
            mainTitleView = (TextView) rootView.findViewById(R.id.details_main_title);
            directorView = (TextView) rootView.findViewById(R.id.details_dy);
            actorView = (TextView) rootView.findViewById(R.id.details_yy);
            overviewView = (TextView) rootView.findViewById(R.id.details_overview_text);
            listUp = (RecyclerView) rootView.findViewById(R.id.details_list_up);
            listDown = (RecyclerView) rootView.findViewById(R.id.details_list_down);
            playButton = (Button) rootView.findViewById(R.id.details_op_play);
            favButton = (Button) rootView.findViewById(R.id.details_op_fav);
            fullScreenButton = (Button) rootView.findViewById(R.id.details_op_fulls);
            jujiButton = (Button) rootView.findViewById(R.id.details_op_juji);
            opLayout = (LinearLayout) rootView.findViewById(R.id.details_op_root);

            playRoot = (FrameLayout) rootView.findViewById(R.id.detail_page_play_root_v);
            loadLayout = (LinearLayout) rootView.findViewById(R.id.detail_load_root_v);
            contentRoot = (FrameLayout) rootView.findViewById(R.id.detail_page_content_root_v);
            videoCtrlRoot = (FrameLayout) rootView.findViewById(R.id.detail_video_ctrl_root_v);
            loadSpeedView = (TextView) rootView.findViewById(R.id.detail_load_speed_v);
            playTipsView = (TextView) rootView.findViewById(R.id.detail_play_tips_v);
            opStatusImage = (ImageView) rootView.findViewById(R.id.detail_op_v);
            scrollRoot = (FrameLayout) rootView.findViewById(R.id.scroll_root);
            marqueeView = (MarqueeView) rootView.findViewById(R.id.scroll_tv);

            // The four op buttons share one click, one key and one focus listener, each of which
            // branches on the view id.
            playButton.setOnClickListener(clickListener);
            jujiButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullScreenButton.setOnClickListener(clickListener);

            playButton.setOnKeyListener(keyListener);
            jujiButton.setOnKeyListener(keyListener);
            favButton.setOnKeyListener(keyListener);
            fullScreenButton.setOnKeyListener(keyListener);

            playButton.setOnFocusChangeListener(focusListener);
            jujiButton.setOnFocusChangeListener(focusListener);
            favButton.setOnFocusChangeListener(focusListener);
            fullScreenButton.setOnFocusChangeListener(focusListener);

            listRootUp = (FrameLayout) rootView.findViewById(R.id.details_list_root_up_v);
            listRootDown = (FrameLayout) rootView.findViewById(R.id.details_list_root_down_v);
            overviewLayout = (LinearLayout) rootView.findViewById(R.id.details_overview);
            jujiLayout = (LinearLayout) rootView.findViewById(R.id.details_rv_root);

            // All player events go to this fragment's listener objects. The key listener is set on
            // videoView too, so while the player has focus the D-pad seeks, pauses and leaves full
            // screen.
            videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnKeyListener(keyListener);

            // Groups scroll horizontally in listUp, while listDown is a grid whose span is stored
            // in columnCount; changing the 10 also changes the first-row test in
            // JuJiItemListener.onItemKey.
            listUp.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            listUp.setAdapter(groupAdapter);
            listUp.addItemDecoration(new JuJiCategoryDecoration(getContext()));

            listDown.setLayoutManager(new GridLayoutManager(activity, columnCount = 10));
            listDown.setAdapter(episodeAdapter);
            listDown.addItemDecoration(new JuJiItemDecoration(getContext(), columnCount));

            // Runs only when the arguments carried a movie, and passes the handler along to
            // VodDataManager.
            if (movie != null) {
                VodDataManager.getInstance().scanMovieDetails(getContext(), movie, handler);
            }

            // Code 19 makes DetailHandler read the stored notice and show or schedule hiding the
            // scrolling bar.
            Utils.sendMsg(handler, 19);
        }

        return rootView;
    }

    /**
     * Unregisters the token listener added in onStart, copies the live position into movieUrl,
     * then stops playback; onResume later restarts from that saved progress if isPrepared is still
     * true.
     */
    @Override
    public void onExecStop() {
        super.onExecStop();
        MLog.d(TAG, "execExStop");
        UpdateChecker.getInstance().delTokenListener(tokenListener);

        if (videoView != null) {
            if (movieUrl != null) {
                /** 保存当前进度 */
                int pos = videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = " + pos);
                movieUrl.setPlayProgress(pos);
            }

            // Both stop calls run even when no URL has been loaded yet.
            videoView.stopBackgroundPlay();
            videoView.stopPlayback();
        }

        // The marquee is paused only when the notice bar is up; onResume resumes it under the same
        // test.
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marqueeView != null) {
                marqueeView.stopRoll();
            }
        }
    }

    /**
     * Order matters here: the favorite and progress are written while movie and movieUrl are still
     * set, then both are cleared, the player released, and finally the handler and listeners are
     * detached.
     */
    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
        MLog.d(TAG, "execExDestroy");

        // Cancels the speed monitor that message 9 may have started while loading.
        VodDataManager.getInstance().cancelSpeed();
        EventBus.getInstance().removeFragment(this);

        // Writes the favorite only when the toggled flag differs from the stored one, so pressing
        // fav twice leaves storage untouched.
        if (isFav != movie.getIsFav()) {
            VodDataManager.getInstance().updateFavoriteMovie(getContext(), null, movie, isFav, true, null);
        }

        // Saves only while progress is below the total that onPrepared stored; a URL whose
        // progress equals its total is not written by this call.
        if (movieUrl != null && movieUrl.getPlayProgress() < movieUrl.getPlayTotalProgress()) {
            /** 在退出播放页面时，保存当前未退出应用之前的播放进度 */
            VodDataStore.getInstance().saveMovieUrl(movieUrl);
        }
        movieUrl = null;
        movie = null;

        /** 关闭播放器 */
        videoView.release();

        // removeCallbacksAndMessages(null) drops every pending message, such as the one-second
        // code 11 ticks and the code 13 and 20 hide timers, before the owner link is cut.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.owner = null;
            handler = null;
        }
        if (tokenListener != null) {
            tokenListener.owner = null;
            tokenListener = null;
        }

        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }

        // Each adapter drops its item listener before release, and the listeners' own release
        // below clears their owner.
        if (groupAdapter != null) {
            groupAdapter.delVodKindListener(movieItemListener);
            groupAdapter.release();
            groupAdapter = null;
        }
        if (episodeAdapter != null) {
            episodeAdapter.delVodKindListener(jujiItemListener);
            episodeAdapter.release();
            episodeAdapter = null;
        }

        if (movieItemListener != null) {
            movieItemListener.release();
            movieItemListener = null;
        }
        if (jujiItemListener != null) {
            jujiItemListener.release();
            jujiItemListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        // Paired with delTokenListener in onExecStop; while registered, onToken pushes new headers
        // into videoView.
        UpdateChecker.getInstance().addTokenListener(tokenListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");

        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marqueeView != null) {
                marqueeView.continueRoll();
            }
        }

        // isPrepared is not cleared by onExecStop, so after a stop the same URL is rebuilt from
        // the current data host and sought to the progress saved there.
        if (isPrepared) {
            String url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), movieUrl.getUrl());

            videoView.setVideoPath(url);
            videoView.seekTo(movieUrl.getPlayProgress());
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    /**
     * Maps buffering start and end to the loading overlay through message 9; returning false
     * leaves the info event unconsumed.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public VodDetailFragment owner;

        public InfoListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (owner == null) {
                return false;
            }

            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    setLoadingVisible(owner, true);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    setLoadingVisible(owner, false);

                    // Buffering end also hides the end-of-list tip that completion shows on the
                    // last URL.
                    if (owner.playTipsView.isShown()) {
                        owner.playTipsView.setVisibility(View.GONE);
                    }
                    break;
            }

            return false;
        }
    }

    /**
     * Clears isPrepared, so play then requests the URL again instead of going full screen, and
     * full screen, pause and resume stop responding; the assigned false is what onError returns.
     */
    public static class ErrorListener implements IMediaPlayer.OnErrorListener {
        public VodDetailFragment owner;

        public ErrorListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (owner == null) {
                return false;
            }

            return owner.isPrepared = false;
        }
    }

    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public VodDetailFragment owner;

        public CompletionListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (owner == null) {
                return;
            }

            owner.isPrepared = false;

            // Stops the progress tick and any pending seek so they cannot move the bar or restart
            // the finished stream.
            Utils.removeMsg(owner.handler, 11);
            Utils.removeMsg(owner.handler, 12);
            // Resets the saved position, so a later replay of this URL starts from 0.
            owner.movieUrl.setPlayProgress(0);

            // Draws the bar at durationMs, which gives about 100; for 600,000 ms that is 600 s *
            // 100 / 600.
            updateSeekBar(owner, owner.durationMs);

            /** 顺序依次播放 */
            int playUrlNum = owner.movieDetail.getPlayUrlNum();
            final int pos = owner.movie.getPlayPos();

            // With 12 URLs, ending at pos 11 shows the tip, while ending at pos 4 moves to pos 5
            // and requests progress for it. A single URL at pos 0 also takes the first branch,
            // since 1 equals 0 + 1.
            if (playUrlNum == pos + 1) {
                owner.playTipsView.setVisibility(View.VISIBLE);
            } else if (playUrlNum > 1) {
                owner.movie.setPlayPos(pos + 1);
                VodDataManager.getInstance().updatePlayProgress(owner.getContext(), owner.movie, owner.movieDetail, owner.handler);
            }
        }
    }

    public static class TokenListener implements OnTokenListener {
        public VodDetailFragment owner;

        public TokenListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onToken(ArrayMap<String, String> header) {
            if (owner == null) {
                return;
            }

            // Assumes videoView exists, which holds once onCreateView has run before onStart
            // registers this listener.
            owner.videoView.updateHeader(header);
        }
    }

    public static class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public VodDetailFragment owner;

        public PreparedListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        /**
         * 影片第一次初始化和切换url都会回调此函数
         */
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (owner == null) {
                return;
            }

            // isPrepared gates the full-screen, pause and resume paths and the onResume restart.
            owner.isPrepared = true;

            // Hides the loading overlay started by message 8, in case no buffering end arrives.
            setLoadingVisible(owner, false);
            owner.durationMs = owner.videoView.getDuration();
            owner.durationSeconds = owner.videoView.getDuration() / 1000;
            owner.totalTimeView.setText(ViewUtils.formatTime(owner.durationSeconds));
            // This total is what onExecDestroy compares the progress against before saving the
            // URL.
            owner.movieUrl.setPlayTotalProgress(owner.durationMs);
        }
    }

    public static class JuJiItemListener implements ItemEventListener {
        public VodDetailFragment owner;

        public JuJiItemListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (owner == null) {
                return;
            }

            // Adapter positions are relative to the loaded page; adding getStartIndex gives the
            // absolute episode, e.g. start 40 plus position 5 is episode 45.
            int episodeIndex = owner.episodeAdapter.getStartIndex() + position;

            if (episodeIndex == owner.movie.getPlayPos() && owner.isPrepared) {
                /** 当前正在播放选集，再次点击直接进入全屏播放 */
                setFullScreen(owner, true);
                return;
            }

            // Groups hold 40 episodes each, so episode 45 falls in group 1 and episode 85 in group
            // 2.
            int index = episodeIndex / 40;

            owner.movie.setPlayPos(episodeIndex);
            // The group marked as source is changed only when it differs, resetting the old
            // group's color first.
            if (owner.groupAdapter.getSrcSelIndex() != index) {
                owner.groupAdapter.resetFocusedColor();
                owner.groupAdapter.setSrcSelIndex(index);
            }
            owner.episodeAdapter.resetFocusedColor();
            owner.episodeAdapter.highlightPosition(episodeIndex);
            // The new playPos goes to updatePlayProgress along with the handler; message 8 is the
            // branch that loads a VODMovieUrl into the player.
            VodDataManager.getInstance().updatePlayProgress(owner.getContext(), owner.movie, owner.movieDetail, owner.handler);
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {

            if (owner == null) {
                return;
            }

            /** 第一行按上键，焦点移到剧集分组列表 */
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position < owner.columnCount) {
                // Focus moves in steps: the grid is cleared and blocked, the group list made
                // focusable, then a posted task unblocks listRootUp and reselects the current
                // group once this key event has been handled.
                ViewUtils.setFocus(owner.listRootDown, false, false);
                ViewUtils.setFocus(owner.listDown, false, false);
                owner.listRootDown.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ViewUtils.setFocus(owner.listRootUp, true, false);
                ViewUtils.setFocus(owner.listUp, true, true);
                owner.opLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                        owner.groupAdapter.setSelection(owner.groupAdapter.getSelIndex());
                    }
                });
            }
        }

        @Override
        public void onItemSelected(View view, int position) {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));

            if (owner == null) {
                return;
            }

            // Remembers the focused grid position; MovieItemListener restores it with setSelection
            // when focus comes back down.
            owner.episodeAdapter.setSelectedPos(position);
        }

        @Override
        public void release() {
            owner = null;
        }
    }

    public static class MovieItemListener implements ItemEventListener {
        public VodDetailFragment owner;

        public MovieItemListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemSelected(View view, final int position) {
            if (owner == null) {
                return;
            }

            // Selecting the index that is already selected returns early, so the grid is not
            // reloaded.
            if (position == owner.groupAdapter.getSelIndex()) {
                return;
            }

            owner.groupAdapter.setSelIndex(position);

            int cur = owner.movie.getPlayPos();
            // Range example: group 2 with 95 URLs gives start 80 and end 120, which is clamped to
            // 95.
            int start = position * 40;
            int endIndex = start + 40;

            int playUrlNum = owner.movieDetail.getPlayUrlNum();
            if (endIndex > playUrlNum) {
                endIndex = playUrlNum;
            }

            /** -1 代表无当前高亮位置 */
            int highlight = (start > cur || cur >= endIndex) ? -1 : cur;
            owner.episodeAdapter.loadDatas(start, endIndex, highlight, false);
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if (owner == null) {
                return;
            }

            // Up sends focus from the groups back to the op bar and restores lastFocusView,
            // defaulting to jujiButton when nothing there has had focus yet.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                ViewUtils.setFocus(owner.listRootUp, false, false);
                ViewUtils.setFocus(owner.listUp, false, false);
                owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ViewUtils.setFocus(owner.opLayout, true, false);
                owner.opLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (owner.lastFocusView == null) {
                            owner.lastFocusView = owner.jujiButton;
                        }

                        owner.opLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        ViewUtils.setFocus(owner.lastFocusView, true, true);
                    }
                });
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down sends focus into the episode grid and reselects the position saved by
                // JuJiItemListener.onItemSelected.
                ViewUtils.setFocus(owner.listRootUp, false, false);
                ViewUtils.setFocus(owner.listUp, false, false);
                owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ViewUtils.setFocus(owner.listRootDown, true, false);
                ViewUtils.setFocus(owner.listDown, true, true);
                owner.listDown.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.listRootDown.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                        owner.episodeAdapter.setSelection(owner.episodeAdapter.getSelectedPos());
                    }
                });
            }

        }

        /**
         * Group clicks do nothing; selecting a group is what loads its episodes.
         */
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void release() {
            owner = null;
        }
    }

    /**
     * @param fullScreen true表示切换全屏播放
     *                   false表示切换非全屏模式
     */
    public static void setFullScreen(VodDetailFragment owner, boolean fullScreen) {
        ViewGroup.LayoutParams layoutParams = owner.playRoot.getLayoutParams();

        if (fullScreen) {
            owner.contentRoot.setVisibility(View.GONE);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            owner.playRoot.setLayoutParams(layoutParams);
        } else {
            owner.contentRoot.setVisibility(View.VISIBLE);
            layoutParams.height = (int) owner.getResources().getDimension(R.dimen.vod_detail_page_play_root_v_height);
            owner.playRoot.setLayoutParams(layoutParams);
        }

        owner.playRoot.invalidate();
        owner.playRoot.post(new PlayPosRunnable(owner, fullScreen));
    }

    /**
     * recId is applied even when hiding; callers pass 0 then, which clears the background.
     */
    public static void setPlayIcon(VodDetailFragment owner, boolean visible, int recId) {
        if (owner.opStatusImage != null) {
            owner.opStatusImage.setVisibility(visible ? View.VISIBLE : View.GONE);
            owner.opStatusImage.setBackgroundResource(recId);
        }
    }

    /**
     * Goes through message 9 rather than touching views directly; handleMessage casts msg.obj back
     * to boolean.
     */
    public static void setLoadingVisible(VodDetailFragment owner, boolean visible) {
        Utils.sendMsg(owner.handler, visible, 9);
    }

    /**
     * Reads the live position into currentPosition, so later left and right steps start from where
     * playback really is. Example: 50,000 ms in a 200-second video gives 50 * 100 / 200 = 25
     * percent and the time text for 50 seconds.
     */
    public static void refreshSeekBar(VodDetailFragment owner) {
        owner.currentPosition = owner.videoView.getCurrentPosition();

        float seconds = owner.currentPosition / 1000.0F;

        // Skipped while durationSeconds is 0, which is the case before onPrepared, so the division
        // never uses zero.
        if (owner.durationSeconds != 0) {
            int progress = (int) (seconds * 100 / owner.durationSeconds);

            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + progress);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(ViewUtils.formatTime((int) seconds));
        }

    }

    /**
     * @param seekPosition ms
     */
    public static void updateSeekBar(VodDetailFragment owner, int seekPosition) {
        // Same arithmetic as refreshSeekBar but for a target position not yet sought, leaving
        // currentPosition and the player unchanged.
        float seconds = seekPosition / 1000.0F;

        if (owner.durationSeconds != 0) {
            int progress = (int) (seconds * 100 / owner.durationSeconds);

            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(ViewUtils.formatTime((int) seconds));
        }
    }

    public static class PlayerKeyListener implements View.OnKeyListener {
        public VodDetailFragment owner;

        public PlayerKeyListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on key-down only; every ACTION_UP returns false at once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }

            if (owner == null) {
                return false;
            }

            int id = v.getId();

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the full-screen, juji or fav button moves focus to the group list
                    // only when there are groups; the play button is not in this list. A group
                    // index of -1 is replaced by the current episode's page, e.g. playPos 45 gives
                    // page 1.
                    if (id == R.id.details_op_fulls ||
                            id == R.id.details_op_juji ||
                            id == R.id.details_op_fav) {
                        if (owner.groupAdapter.getItemCount() > 0) {
                            ViewUtils.setFocus(owner.opLayout, false, false);
                            owner.opLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                            ViewUtils.setFocus(owner.listRootUp, true, false);
                            ViewUtils.setFocus(owner.listUp, true, true);

                            int selIndex = owner.groupAdapter.getSelIndex();
                            int curPage = owner.movie.getPlayPos() / 40;

                            owner.groupAdapter.setSelIndex(selIndex = (selIndex == -1) ? curPage : selIndex);
                            owner.listUp.post(new Runnable() {
                                @Override
                                public void run() {
                                    owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                                    owner.groupAdapter.setSelection(owner.groupAdapter.getSelIndex());
                                }
                            });
                        }
                    }
                    if (owner.contentRoot.isShown()) {
                        return false;
                    }

                    break;
                /**
                 * 左键，向左快退一段视频的进度条
                 */
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The first press shows the control bar, syncs currentPosition and starts the
                    // one-second tick. Later presses while it shows step by seekStep and redraw
                    // the bar without seeking, replacing any pending code 12 with one half a
                    // second away, so a run of presses ends in a single seek.
                    if (id == R.id.video_view) {
                        Utils.removeMsg(owner.handler, 13);

                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(owner.handler, 12);
                            Utils.removeMsg(owner.handler, 11);

                            owner.currentPosition -= owner.seekStep;
                            // Example: at 10,000 ms a left step of 30,000 would give -20,000,
                            // which is clamped to 0.
                            if (owner.currentPosition < 0) {
                                owner.currentPosition = 0;
                            }
                            updateSeekBar(owner, owner.currentPosition);
                            Utils.sendMsg(owner.handler, 12, 500L);
                            /**
                             * 更新UI 改为图标显示快进，快退状态
                             */
                            setPlayIcon(owner, true, R.drawable.ic_liv_left);
                        } else {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            refreshSeekBar(owner);

                            owner.currentPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, 11, 1000L);
                        }

                        // Each press restarts the five-second code 13 timer that hides the bar.
                        Utils.sendMsg(owner.handler, 13, 5000L);
                    }
                    break;
                /**
                 * 右键，向右快进一段视频的进度条
                 */
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (id == R.id.video_view) {
                        Utils.removeMsg(owner.handler, 13);

                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(owner.handler, 12);
                            Utils.removeMsg(owner.handler, 11);

                            owner.currentPosition += owner.seekStep;
                            // Clamped at durationMs; message 12 then moves 30 seconds back from
                            // that end before seeking.
                            if (owner.currentPosition > owner.durationMs) {
                                owner.currentPosition = owner.durationMs;
                            }
                            updateSeekBar(owner, owner.currentPosition);
                            Utils.sendMsg(owner.handler, 12, 500L);

                            /**
                             * 更新UI 改为图标显示快进，快退状态
                             */
                            setPlayIcon(owner, true, R.drawable.ic_liv_right);
                        } else {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            refreshSeekBar(owner);

                            owner.currentPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, 11, 1000L);
                        }

                        Utils.sendMsg(owner.handler, 13, 5000L);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Pause and resume work only once prepared; the status icon shows the stop
                    // image while paused and is hidden on resume.
                    if (id == R.id.video_view) {
                        if (owner.isPrepared) {
                            if (owner.videoView.isPlaying()) {
                                owner.videoView.pause();
                                setPlayIcon(owner, true, R.drawable.ic_liv_stop);
                            } else {
                                owner.videoView.start();
                                setPlayIcon(owner, false, 0);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back first closes the control bar, then leaves full screen, consuming the
                    // key with true in both cases; otherwise false passes it on.
                    if (id == R.id.video_view) {
                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.sendMsg(owner.handler, 13);
                            return true;
                        } else if (!owner.contentRoot.isShown()) {
                            setFullScreen(owner, false);
                            return true;
                        }
                    }
                    return false;
            }

            return false;
        }
    }

    public static class DetailFocusListener implements View.OnFocusChangeListener {
        public VodDetailFragment owner;

        public DetailFocusListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        /**
         * @param v        获取焦点的视图
         * @param hasFocus 表示是否获得焦点
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) {
                return;
            }

            int id = v.getId();
            int group;
            if (hasFocus) {
                // Every focus gain is recorded here; MovieItemListener's up key returns focus to
                // this view.
                owner.lastFocusView = v;

                switch (id) {
                    case R.id.details_op_play:
                        // Focusing play swaps the episode panel for the overview and, when the
                        // overview was hidden, posts a refocus of playButton.
                        if (owner.jujiLayout.isShown()) {
                            owner.jujiLayout.setVisibility(View.GONE);
                        }
                        if (!owner.overviewLayout.isShown()) {
                            owner.overviewLayout.setVisibility(View.VISIBLE);
                            owner.playButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.setFocus(owner.playButton, true, true);
                                }
                            });
                        }
                        break;
                    case R.id.details_op_juji:
                        if (owner.overviewLayout.isShown()) {
                            owner.overviewLayout.setVisibility(View.GONE);
                        }
                        if (!owner.jujiLayout.isShown()) {
                            // group starts as the page of playPos, so 45 becomes 1, while -1 stays
                            // -1 and is passed to onItemSelected as 0.
                            group = owner.movie.getPlayPos();
                            if (group != -1) {
                                group = group / 40;
                            }

                            owner.groupAdapter.setSrcSelIndex(group);
                            // selIndex is set to -1 so the onItemSelected call below, always given
                            // 0 or more, never matches it and always loads the grid.
                            owner.groupAdapter.setSelIndex(-1);
                            owner.jujiLayout.setVisibility(View.VISIBLE);

                            owner.groupAdapter.setKindNames(owner.movieDetail.getPageTitles());
                            if (owner.movieItemListener != null) {
                                owner.movieItemListener.onItemSelected(null, group > 0 ? group : 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static class DetailClickListener implements View.OnClickListener {
        public VodDetailFragment owner;

        public DetailClickListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.details_op_play:
                    // Before the player is prepared, play requests progress for the current
                    // playPos; once prepared it only switches to full screen.
                    if (owner.isPrepared) {
                        setFullScreen(owner, true);
                    } else {
                        VodDataManager.getInstance().updatePlayProgress(owner.getContext(), owner.movie, owner.movieDetail, owner.handler);
                    }
                    break;
                case R.id.details_op_fav:
                    if (owner.movieDetail != null) {
                        // Only the local flag and the button label change here; storage is updated
                        // in onExecDestroy.
                        owner.isFav = !owner.isFav;
                        owner.favButton.setText(owner.getString(owner.isFav ? R.string.vod_unfav : R.string.vod_fav));
                    }
                    break;
                case R.id.details_op_fulls:
                    if (owner.isPrepared) {
                        setFullScreen(owner, true);
                    }
                    break;
            }
        }
    }

    public static class DetailHandler extends Handler {
        public VodDetailFragment owner;

        public DetailHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null) {
                return;
            }

            switch (msg.what) {
                /** load details datas. */
                case 7: {
                    // isFav is seeded before the detail is read, so the fav toggle starts from the
                    // movie's stored flag.
                    if (owner.movie != null) {
                        owner.isFav = owner.movie.getIsFav();
                    }
                    // Takes the first row of an unfiltered query on the VODMovieDetail DAO; an
                    // empty result leaves every view unchanged and movieDetail unset.
                    List<VODMovieDetail> details = ((DaoDbHolder) VodDataStore.getInstance().dataDb).session.getVODMovieDetailDao().queryBuilder().list();
                    VODMovieDetail detail = null;

                    if (details != null && details.size() > 0) {
                        detail = details.get(0);
                    }

                    if (detail != null) {
                        String title = detail.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            Resources res = owner.getResources();
                            // len is the title's length; the first len characters of the formatted
                            // line get the big text size and the rest the small one.
                            int len = title.length();
                            String titleLine = owner.getString(R.string.detail_title_fmt, title, detail.getArea(), detail.getLanguage(), detail.getYear(), detail.getDuration());
                            SpannableString spannableString = new SpannableString(titleLine);
                            spannableString.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.vod_details_main_title_big_textsize)), 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.vod_details_main_title_small_textsize)), len, titleLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            owner.mainTitleView.setText(spannableString);
                        }
                        owner.directorView.setText(owner.getString(R.string.detail_dy_fmt, detail.getDirector()));
                        owner.actorView.setText(owner.getString(R.string.detail_yy_fmt, detail.getActor()));
                        owner.overviewView.setText(owner.getString(R.string.detail_overview_fmt, detail.getContent()));
                        owner.favButton.setText(owner.getString(owner.movie.getIsFav() ? R.string.vod_unfav : R.string.vod_fav));
                        // The image path is relative and is prefixed with the current data host,
                        // as the play URLs are.
                        ImageLoader.getRetriever(owner.activity).get(owner.activity).load(String.format("%s%s", HostUtil.Ins().getCurDataHost(), detail.getImgUrl())).into(owner.smallImage);
                        // Posting the focus request lets the texts above be applied before
                        // playButton takes focus.
                        owner.playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.setFocus(owner.playButton, true, true);
                            }
                        });

                        // The juji button shows only when there is more than one play URL; with
                        // exactly one it is hidden.
                        if (detail.getPlayUrlNum() > 1) {
                            owner.jujiButton.setVisibility(View.VISIBLE);
                        } else {
                            owner.jujiButton.setVisibility(View.GONE);
                        }
                        // movieDetail is set last; message 8, completion and the juji focus path
                        // read it.
                        owner.movieDetail = detail;
                    }
                }
                break;
                /**
                 * 初始化videoview播放控件，加载详情参数
                 */
                case 8: {
                    // Before switching, the outgoing URL's position is saved, so going back to it
                    // later resumes there. The new URL comes from the message bundle under
                    // load_datas.
                    owner.playTipsView.setVisibility(View.GONE);

                    if (owner.movieUrl != null) {
                        owner.movieUrl.setPlayProgress(owner.videoView.getCurrentPosition());
                        VodDataStore.getInstance().saveMovieUrl(owner.movieUrl);
                    }

                    owner.movieUrl = msg.getData().getParcelable(owner.getString(R.string.load_datas));
                    if (owner.movieUrl != null) {
                        int size = owner.movieDetail.getPlayUrlNum();
                        String name = owner.movieDetail.getTitle();
                        // For multi-URL titles the title gains the 1-based index, so urlIndex 0
                        // shows as 1.
                        if (size > 1) {
                            name = owner.getString(R.string.detail_seekbar_title_fmt, name, owner.movieUrl.getUrlIndex() + 1);
                        }
                        owner.titleView.setText(name);
                        // The path is joined to the current data host, and playback seeks to the
                        // URL's stored progress, so a URL with progress 0 starts at the beginning.
                        String url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), owner.movieUrl.getUrl());
                        owner.videoView.setVideoPath(url);
                        owner.videoView.seekTo(owner.movieUrl.getPlayProgress());
                        owner.videoView.start();

                        // The overlay stays until buffering end or onPrepared hides it.
                        setLoadingVisible(owner, true);
                    }
                }
                break;
                /** 控制控制显示和隐藏，视频进度和播放状态 */
                case 12: {

                    /** 隐藏右侧快进，快退箭头状态 */
                    setPlayIcon(owner, false, 0);

                    // A target equal to the end is moved back 30,000 ms before seeking, e.g.
                    // 600,000 becomes 570,000; the tick then restarts after one second.
                    if (owner.currentPosition == owner.durationMs) {
                        owner.currentPosition -= 30000;
                    }
                    owner.videoView.seekTo(owner.currentPosition);
                    owner.videoView.start();

                    Utils.sendMsg(this, 11, 1000L);
                }
                break;
                /** 刷新播放进度  */
                case 11: {

                    // Re-posts itself every second; message 13, completion, the seek keys and
                    // onExecDestroy are what remove it.
                    refreshSeekBar(owner);

                    Utils.sendMsg(this, 11, 1000L);
                }
                break;
                /** 退出拖拽播放的控制框 */
                case 13: {
                    // Cancels a pending seek too, so a bar closed by Back or by the five-second
                    // timer drops any step not yet committed.
                    Utils.removeMsg(this, 12);
                    Utils.removeMsg(this, 11);

                    owner.videoCtrlRoot.setVisibility(View.GONE);
                }
                break;
                /** control loading view Visible. */
                case 9: {
                    // Speed monitoring is started or cancelled only while the control bar is
                    // hidden; while it is shown this branch leaves the monitor as it is.
                    boolean visible = (boolean) msg.obj;

                    if (owner.loadLayout != null) {
                        owner.loadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                    if (visible) {
                        if (!owner.videoCtrlRoot.isShown()) {
                            VodDataManager.getInstance().monitorSpeed(this);
                        }
                    } else {
                        if (!owner.videoCtrlRoot.isShown()) {
                            VodDataManager.getInstance().cancelSpeed();
                        }
                    }
                }
                break;
                case 10: {
                    // The speed text from msg.obj goes to whichever of the loading overlay and the
                    // control bar is showing, or to both.
                    String speed = (String) msg.obj;

                    if (owner.loadLayout.isShown()) {
                        owner.loadSpeedView.setText(speed);
                    }

                    if (owner.videoCtrlRoot.isShown()) {
                        owner.speedView.setText(speed);
                    }
                }
                break;
                /** 显示滚动公告 */
                case 19: {
                    // A stored notice replaces the marquee content after stopping any roll. A time
                    // of -1 keeps it up; an empty notice sends code 20 with no delay, and
                    // otherwise the hide is delayed time seconds, e.g. 15 gives 15,000 ms.
                    AppAdapter appAdapter = AppAdapter.getInstance(owner.getContext());
                    String notice = appAdapter.getStr("KEY_NOTICE");
                    long time = appAdapter.getLong("KEY_NOTICE_TIME");
                    boolean empty = TextUtils.isEmpty(notice);

                    if (!empty) {
                        owner.marqueeView.setTextSize(owner.getResources().getDimension(R.dimen.vod_detail_scroll_text_size));
                        owner.scrollRoot.setVisibility(View.VISIBLE);
                        owner.marqueeView.stopRoll();
                        owner.marqueeView.setContent(notice);
                    }
                    if (time != -1 || empty) {
                        Utils.sendMsg(this, 20, empty ? 0 : time * 1000);
                    }
                }
                break;
                /** 隐藏滚动公告 */
                case 20: {
                    // Stops the roll before hiding so the marquee does not keep scrolling out of
                    // view.
                    owner.marqueeView.stopRoll();
                    owner.scrollRoot.setVisibility(View.GONE);
                }
                break;
            }
        }

    }
}
