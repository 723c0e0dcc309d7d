/*
 * Loads video-on-demand categories, filters, movie pages, details, play progress and favorites or
 * history on a worker thread. It reports each result to a caller's Handler as a Bundle with a
 * numeric message code. Each start method cancels the earlier job of its kind, then submits a new
 * Runnable through UpdateChecker.getInstance().submit, keeping the task and its Future in paired
 * fields of the singleton. Tasks read and write VodDataStore and its greenDAO session, and they
 * send server requests through LinkManager. Movie loading is a chain: initKind fetches a first
 * server page, then scanMovies shows a cached page and falls back to scanServerMovies, which calls
 * scanMovies again.
 */
package app.vod.main;

import app.util.ViewUtils;

import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import app.data.store.VodDataStore;
import app.link.LinkManager;
import app.service.UpdateChecker;
import app.storage.DaoDbHolder;
import app.ui.listener.VodKindListener;
import app.ui.listener.VodMovieListener;
import app.vod.parser.VodAreaLangParser;
import app.vod.parser.VodKindParser;
import app.vod.parser.VodMovieDetailParser;
import app.vod.parser.VodMovieParser;

import com.global.video.notime.R;
import com.linklib.data.Params;
import com.linklib.data.REGCls;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.query.Query;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Each task gets this manager as a constructor argument. InitKindMoviesTask, ScanServerMoviesTask,
 * ScanMoviesTask and FavoriteUpdateTask call back into its start methods, so a chained step
 * replaces any job of the same kind that is already pending. The task and Future fields are plain
 * public fields with no locking, and both callers and those worker threads write them.
 */
public class VodDataManager
{
    /**
     * Being volatile, a value written by getInstance is seen by every thread. It stays null until
     * the first getInstance call.
     */
    public static volatile VodDataManager instance;

    /**
     * Double-checked creation of the shared instance. The field is volatile.
     */
    public static VodDataManager getInstance()
    {
        if (instance == null)
        {
            synchronized (VodDataManager.class)
            {
                if (instance == null)
                    instance = new VodDataManager();
            }
        }
        return instance;
    }

    /**
     * Static, so the nested static task classes can log under the same MLog tag without an
     * instance.
     */
    public static String logTag()
    {
        return "VodDataManager";
    }

    /**
     * Lists of registered listeners, kept free of duplicates by the indexOf checks below. Once
     * clearListeners sets them to null, they are not recreated in this class, and every add or del
     * call that tests its list for null then does nothing.
     */
    public List<VodKindListener> kindListeners = new ArrayList<>();
    public List<VodMovieListener> movieListeners = new ArrayList<>();

    /**
     * Each count rises only when a listener is actually added and falls only when one is found and
     * removed. A repeated add, or a remove of an unknown listener, leaves it unchanged.
     */
    public int movieListenerCount = 0;
    public int kindListenerCount = 0;


    /**
     * Empties both lists before dropping them, so any other holder of the same list objects also
     * sees them empty. The two counters are left as they are.
     */
    public void clearListeners()
    {
        if(movieListeners != null)
        {
            movieListeners.clear();
            movieListeners = null;

        }
        if(kindListeners != null)
        {
            kindListeners.clear();
            kindListeners = null;
        }
    }

    /**
     * indexOf compares with equals, so a listener equal to one already registered is ignored, as
     * is a null listener.
     */
    public void addVodKindListener(VodKindListener l)
    {
        if (l != null && kindListeners != null)
        {
            if (kindListeners.indexOf(l) < 0)
            {
                kindListeners.add(l);
                kindListenerCount++;
            }
        }
    }

    /**
     * Adds a movie listener at most once and counts the addition; a null listener is ignored.
     */
    public void addVodMovieListener(VodMovieListener l)
    {
        if (l != null && kindListeners != null)
        {
            if (movieListeners.indexOf(l) < 0)
            {
                movieListeners.add(l);
                movieListenerCount++;
            }
        }
    }

    /**
     * Removes only a listener that indexOf finds, so the count cannot drop for a listener that was
     * never added.
     */
    public void delVodKindListener(VodKindListener l)
    {
        if (l != null && kindListeners != null)
        {
            if (kindListeners.indexOf(l) >= 0)
            {
                kindListeners.remove(l);
                kindListenerCount--;
            }
        }
    }

    /**
     * Same rule as delVodKindListener, applied to the movie list and movieListenerCount.
     */
    public void delVodMovieListener(VodMovieListener l)
    {
        if (l != null && kindListeners != null)
        {
            if (movieListeners.indexOf(l) >= 0)
            {
                movieListeners.remove(l);
                movieListenerCount--;
            }
        }
    }

    /**
     * Task and Future of the current category scan; both are replaced on each scanMediaKinds call.
     */
    public Future<?> mediaKindsFuture;
    public ScanMediaKindsTask mediaKindsTask;
    public void scanMediaKinds(Context context, Handler handler)
    {
        // Releasing first nulls the old task's manager, so a run that has not begun returns at its
        // manager check without touching the database. cancel(true) then stops a queued run or
        // interrupts a running one.
        if(mediaKindsTask != null)
        {
            mediaKindsTask.release();
            mediaKindsTask = null;
        }
        if(mediaKindsFuture != null)
        {
            mediaKindsFuture.cancel(true);
            mediaKindsFuture = null;
        }
        mediaKindsTask = new ScanMediaKindsTask(this,context, handler);
        // The Future returned by submit is what later cancel(true) calls act on; the task is kept
        // as well so that release can be called on it.
        mediaKindsFuture = UpdateChecker.getInstance().submit(mediaKindsTask);
    }


    /**
     * Current favorites or history page task, replaced by loadKindPage and cleared by
     * cancelKindPage.
     */
    public Future<?> pageFuture;
    public KindPageTask pageTask;

    /**
     * Each step is skipped for a field that is already null, so this can be called when no page
     * job was started.
     */
    public void cancelKindPage()
    {
        if(pageTask != null)
        {
            pageTask.release();
            pageTask = null;
        }

        if(pageFuture != null)
        {
            pageFuture.cancel(true);
            pageFuture = null;
        }
    }

    /**
     * Current filter-list task; loadFilters calls cancelFilterLoad before starting a new one.
     */
    public Future<?> filterFuture;
    public LoadFilterTask filterTask;
    public void cancelFilterLoad()
    {
        if(filterTask != null)
        {
            filterTask.release();
            filterTask = null;
        }

        if(filterFuture != null)
        {
            filterFuture.cancel(true);
            filterFuture = null;
        }
    }
    /**
     * Current movie detail task, replaced by scanMovieDetails.
     */
    public Future<?> detailsFuture;
    public ScanMovieDetailsTask detailsTask;
    public void cancelMovieDetails()
    {
        if(detailsTask != null)
        {
            detailsTask.release();
            detailsTask = null;
        }

        if(detailsFuture != null)
        {
            detailsFuture.cancel(true);
            detailsFuture = null;
        }
    }

    /**
     * Current cached-page task. scanMovies replaces it, and scanMovies is also called from
     * InitKindMoviesTask and ScanServerMoviesTask on worker threads, so a task of the same chain
     * can rewrite this pair.
     */
    public Future<?> scanMoviesFuture;
    public ScanMoviesTask scanMoviesTask;
    /**
     * This one cancels the Future before releasing the task, the reverse of the order above; both
     * steps run either way.
     */
    public void cancelScanMovies()
    {
        if(scanMoviesFuture != null)
        {
            scanMoviesFuture.cancel(true);
            scanMoviesFuture = null;
        }
        if(scanMoviesTask != null)
        {
            scanMoviesTask.release();
            scanMoviesTask = null;
        }
    }

    /**
     * Current server-page task, started by scanServerMovies, which ScanMoviesTask calls when a
     * cached page comes back empty.
     */
    public Future<?> scanServerFuture;
    public ScanServerMoviesTask scanServerTask;
    public void cancelScanServerMovies()
    {
        if(scanServerFuture != null)
        {
            scanServerFuture.cancel(true);
            scanServerFuture = null;
        }
        if(scanServerTask != null)
        {
            scanServerTask.release();
            scanServerTask = null;
        }
    }

    /**
     * NetSpeedTask has no release. stop clears its running flag so the loop ends at its next test,
     * and cancel(true) interrupts the one-second sleep so it ends sooner.
     */
    public Future<?> speedFuture;
    public NetSpeedTask speedTask;
    public void cancelSpeed()
    {
        if(speedTask != null)
        {
            speedTask.stop();
            speedTask = null;
        }
        if(speedFuture != null)
        {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    /**
     * Current play-progress task, replaced by updatePlayProgress.
     */
    public Future<?> progressFuture;
    public PlayProgressTask progressTask;
    public void cancelPlayProgress()
    {
        if(progressFuture != null)
        {
            progressFuture.cancel(true);
            progressFuture = null;
        }
        if(progressTask != null)
        {
            progressTask.release();
            progressTask = null;
        }
    }

    public Future<?> kindFuture;
    public LoadKindTask kindTask;
    /**
     * Replaces any earlier kind load before starting one that lists the child kinds of the given
     * kind.
     */
    public void loadKind(Context context,Handler handler,VODKind kind)
    {
        if(kindTask != null)
        {
            kindTask.release();
            kindTask = null;
        }
        if(kindFuture != null)
        {
            kindFuture.cancel(true);
            kindFuture = null;
        }
        kindTask = new LoadKindTask(this,context,handler,kind);
        kindFuture = UpdateChecker.getInstance().submit(kindTask);
    }

    /**
     * Current first-page task for a kind, replaced by initKind.
     */
    public Future<?> initKindFuture;
    public InitKindMoviesTask initKindTask;
    public void cancelInitKind()
    {
        if(initKindFuture != null)
        {
            initKindFuture.cancel(true);
            initKindFuture = null;
        }
        if(initKindTask != null)
        {
            initKindTask.release();
            initKindTask = null;
        }
    }
    /**
     * Restarts the whole movie chain for a kind: the task fetches server page 1, clears the cached
     * movies, parses the reply and then calls scanMovies. filterMode selects the search field for
     * kind id -1, and categoryId must parse as an int for filter kinds.
     */
    public void initKind(VODKind kind,Context context,Handler handler,int filterMode,String categoryId)
    {
        cancelInitKind();
        initKindTask = new InitKindMoviesTask(this,kind,context,handler,filterMode,categoryId);
        initKindFuture = UpdateChecker.getInstance().submit(initKindTask);
    }

    /**
     * isPrev picks the direction of the page step. fromServer true stops ScanMoviesTask from
     * asking the server again when the cached page is empty, which is how the scanMovies and
     * scanServerMovies chain ends. categoryId lands in the task's keyword field.
     */
    public void scanMovies(VODKind kind, Context context, boolean isPrev,boolean fromServer, Handler handler,int filterMode,String categoryId)
    {
        cancelScanMovies();
        scanMoviesTask = new ScanMoviesTask(this,kind,context,isPrev,fromServer,handler,filterMode,categoryId);
        scanMoviesFuture = UpdateChecker.getInstance().submit(scanMoviesTask);
    }

    /**
     * Fetches further server pages into the cache for the kind, then calls scanMovies with
     * fromServer true.
     */
    public void scanServerMovies(VODKind kind, Context context, boolean isPrev,Handler handler,int filterMode,String categoryId)
    {
        cancelScanServerMovies();
        scanServerTask = new ScanServerMoviesTask(this,kind,context,isPrev,handler,filterMode,categoryId);
        scanServerFuture = UpdateChecker.getInstance().submit(scanServerTask);
    }

    /**
     * Replaces any pending detail request. The task fills in the given movie object itself and
     * then signals the handler with code 7.
     */
    public void scanMovieDetails(Context context, VODMovie movie, Handler handler)
    {
        cancelMovieDetails();
        detailsTask = new ScanMovieDetailsTask(this,context,movie,handler);
        detailsFuture = UpdateChecker.getInstance().submit(detailsTask);
    }

    /**
     * Replaces any pending progress update; the task works on the url chosen by the movie's play
     * position.
     */
    public void updatePlayProgress(Context context, VODMovie movie, VODMovieDetail detail, Handler handler)
    {
        cancelPlayProgress();
        progressTask = new PlayProgressTask(this,context,movie,detail,handler);
        progressFuture = UpdateChecker.getInstance().submit(progressTask);
    }

    /**
     * Stops any earlier sampling loop before starting a new one that reports to this handler every
     * second.
     */
    public void monitorSpeed(Handler handler)
    {
        cancelSpeed();
        speedTask = new NetSpeedTask(this,handler);
        speedFuture = UpdateChecker.getInstance().submit(speedTask);
    }

    /**
     * needLoad true reloads the stored page index, clamped into range. False moves one page in the
     * isPrev direction, or sends a first-page or last-page tip instead.
     */
    public void loadKindPage(Context context,Handler handler,VODKind kind,boolean isPrev, boolean needLoad)
    {
        cancelKindPage();
        pageTask = new KindPageTask(this,context,kind,handler,isPrev,needLoad);
        pageFuture = UpdateChecker.getInstance().submit(pageTask);
    }

    /**
     * The task is not kept in a field, so it cannot be cancelled and several updates can run at
     * once. With a null movie the task clears the whole favorites or history list, and with a
     * handler it reloads the current page afterwards.
     */
    public void updateFavoriteMovie(Context context,VODKind kind, VODMovie movie, boolean add,boolean isFavKind,Handler handler)
    {
        FavoriteUpdateTask task = new FavoriteUpdateTask(this,context,kind,movie,add,isFavKind,handler);
        UpdateChecker.getInstance().submit(task);
    }

    /**
     * Replaces any pending filter load; the task sends language, area and category lists with code
     * 23.
     */
    public void loadFilters(Context context,Handler handler)
    {
        cancelFilterLoad();
        filterTask = new LoadFilterTask(this,context,handler);
        filterFuture = UpdateChecker.getInstance().submit(filterTask);
    }

    /**
     * Rebuilds the category tree from the server. It empties the kind and movie tables and caches,
     * requests the category list and parses it, and reads the top-level kinds. It then requests
     * the tag list for the filter parser and sends the kinds with code 1.
     */
    public static class ScanMediaKindsTask implements Runnable
    {
        public VodDataManager manager;
        public Handler handler;
        public Context context;

        public ScanMediaKindsTask(VodDataManager manager, Context context, Handler handler)
        {
            this.manager = manager;
            this.handler = handler;
            this.context = context;
        }

        public void release()
        {
            handler = null;
            context = null;
            manager = null;
        }

        @Override
        public void run()
        {
            // A task released before it runs has a null manager and does nothing.
            if(manager == null)
            {
                return;
            }
            try
            {
                // Each table is emptied through its DAO together with the matching store cache, so
                // the cache does not keep rows that the table no longer has. Movies are cleared as
                // well as kinds.
                VodDataStore store = VodDataStore.getInstance();
                ((DaoDbHolder) store.dataDb).session.getVODKindDao().deleteAll();
                store.clearKindCache();
                ((DaoDbHolder) store.dataDb).session.getVODMovieDao().deleteAll();
                store.clearMovieCache();

                String rVal = "";
                LinkManager checker = UpdateChecker.getInstance();
                REGCls regCls = checker.buildRequest("1-1-13");
                Params params = regCls.getParams();
                params.setGet("category");
                params.setOrder("sort:asc");
                // Retry loop: an empty reply is resent while count is below 3, so at most four
                // requests go out. After the fourth empty reply the loop breaks and the empty
                // string still reaches the parser. A non-empty reply breaks at once.
                int count =  0;
                while (true)
                {
                    rVal = checker.sendRequest("1-1-13",regCls);
                    if(TextUtils.isEmpty(rVal) && count < 3)
                    {
                        count++;
                        continue;
                    }
                    break;
                }
                MLog.d(logTag(),String.format("ScanMediaKindsForServerTask rVal=%s",rVal));
                VodKindParser parser = new VodKindParser();
                parser.parseKinds(context,rVal);


                // Read after parseKinds has run, since the table was emptied above; pid 0 selects
                // the top-level kinds.
                ArrayList<VODKind> kinds = VodDataStore.getInstance().findKindsByPid(0);

                rVal = "";
                //后去筛选条件
                regCls = checker.buildRequest("1-1-13");
                // A fresh request object for the tag list, with the retry counter reset so this
                // request gets its own three retries.
                params = regCls.getParams();
                params.setGet("tag");
                params.setOrder("sort:asc");
                 count =  0;
                while (true)
                {
                    rVal = checker.sendRequest("1-1-13",regCls);
                    if(TextUtils.isEmpty(rVal) && count < 3)
                    {
                        count++;
                        continue;
                    }
                    break;
                }
                MLog.d(logTag(),"ScanMediaKindsForServerTask filter "+ rVal);
                VodAreaLangParser langParser = new VodAreaLangParser();
                langParser.parseKinds(context,rVal);
                // The bundle carries the kinds read before the tag parse, under the load_datas
                // key, with message code 1.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas),kinds);
                Utils.sendMsg(handler,bundle,1);
                // If cancel(true) has interrupted this thread, sleep throws InterruptedException
                // here, and the catch below absorbs it.
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Drops the handler, context and manager whether the task finished or threw, so
                // the task object kept by the Future no longer holds them.
                release();
            }
        }
    }

    /**
     * Shows one page of ten favorites or history entries. The page count is recomputed from the
     * store each time, and the page index is moved or clamped and saved on the kind before the
     * page is read.
     */
    public static class KindPageTask implements Runnable
    {
        public Context context;
        public VODKind kind;
        public Handler handler;
        public boolean isPrev;
        public boolean needLoad;
        public VodDataManager manager;
        public KindPageTask(VodDataManager manager,Context context,VODKind kind, Handler handler, boolean isPrev,boolean needLoad)
        {
            this.manager = manager;
            this.handler = handler;
            this.kind = kind;
            this.isPrev = isPrev;
            this.needLoad = needLoad;
            this.context = context;
        }

        public void release()
        {
            kind = null;
            manager = null;
            handler = null;
            context = null;
        }

        @Override
        public void run()
        {
            if(manager == null)
            {
                return;
            }
            try
            {
                Resources res = context.getResources();
                VodDataStore vodDataStore = VodDataStore.getInstance();
                String fav = context.getString(R.string.fav_jl);
                // Any kind whose name is not the favorites string is treated as history.
                boolean isFav = kind.getName().equals(fav);
                int totalNum = isFav ? vodDataStore.countFavorites() : vodDataStore.countHistory();
                // Ceiling division by the page size of 10. For example, 25 entries give 2 plus 1
                // for the remainder, so 3 pages; 20 give 2; 0 give 0.
                int uiPageTotalNum = totalNum / 10;
                if(totalNum % 10 != 0)
                {
                    uiPageTotalNum++;
                }
                // The kind's counts are rewritten only when the total changed; otherwise the
                // stored uiPageTotalNum stays.
                if(kind.getTotalMovieNum() != totalNum)
                {
                    kind.setTotalMovieNum(totalNum);
                    kind.setUiPageTotalNum(uiPageTotalNum);
                }
                int uiPageIndex = kind.getUiPageIndex();

                // Only used when totalNum is positive; with no entries the else branch below sets
                // index 0 instead.
                int tmpIndex = -1;
                if(totalNum > 0)
                {
                    // needLoad keeps the current index so it can be shown again, for example after
                    // a favorite change. Otherwise the index steps by one in the isPrev direction.
                    if(needLoad)
                    {
                        tmpIndex = uiPageIndex;
                    }
                    else
                    {
                        tmpIndex = uiPageIndex + (isPrev ? -1 : 1);
                        // Stepping back from page 0 gives -1. A tip is sent with code 6 instead,
                        // and the task returns without changing the page index or sending a page.
                        if(tmpIndex < 0 && isPrev)
                        {
                            MLog.e(logTag(),"first page, needn't load data again");
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                            // Tip layout: gravity, x offset, y offset and text size, each
                            // dimension read as pixels and truncated to int.
                            int []params = new int[]{
                                    Gravity.TOP | Gravity.RIGHT,
                                    (int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset),
                                    (int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset),
                                    (int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                            };
                            bundle.putIntArray(context.getString(R.string.toast_params_key),params);
                            Utils.sendMsg(handler,bundle, 6,200L);
                            return;
                        }
                        // Example: 25 entries make 3 pages. From index 2 the next index is 3,
                        // which is not below 3, so the last-page tip is sent and nothing is
                        // loaded.
                        if(tmpIndex >= uiPageTotalNum && !isPrev)
                        {
                            MLog.e(logTag(),"last page, needn't load data again");
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                            int []params = new int[]{
                                    Gravity.BOTTOM | Gravity.RIGHT,
                                    (int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset),
                                    (int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset),
                                    (int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                            };
                            bundle.putIntArray(context.getString(R.string.toast_params_key),params);
                            Utils.sendMsg(handler,bundle, 6,200L);
                            return;
                        }
                    }
                    // The clamps matter mostly for needLoad, where the stored index can be out of
                    // range. Index 2 with the total dropped to 15 (2 pages) becomes 1, and a
                    // negative index becomes 0.
                    if(tmpIndex < 0)
                    {

                        tmpIndex = 0;
                    }
                    if(tmpIndex >= uiPageTotalNum)
                    {
                        tmpIndex = uiPageTotalNum - 1;
                    }
                    uiPageIndex = tmpIndex;
                }
                else
                {
                    // With no entries the index resets to 0, and the page text below shows 0 as
                    // the current page.
                    uiPageIndex = 0;
                }
                kind.setUiPageIndex(uiPageIndex);

                ArrayList<VODMovie> movies = isFav ? (ArrayList)VodDataStore.getInstance().getFavoritePage(uiPageIndex) :
                        (ArrayList)VodDataStore.getInstance().getHistoryPage(uiPageIndex);
                // A null page becomes an empty list, so the bundle always carries a list under
                // this key.
                if(movies == null)
                {
                    movies = new ArrayList<>();
                }

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas),movies);
                bundle.putString(context.getString(R.string.kind_info_key),context.getString(R.string.fav_history_kind_fmt,kind.getName(),totalNum));
                // The page number is shown 1-based, so index 1 shows as 2, or as 0 when there are
                // no pages.
                bundle.putString(context.getString(R.string.page_info_key), context.getString(R.string.main_page_fmt, uiPageTotalNum == 0 ? 0 : (kind.getUiPageIndex() + 1), uiPageTotalNum));
                // Code 3 is the same code ScanMoviesTask uses for a movie page, with the same
                // bundle keys.
                Utils.sendMsg(handler,bundle, 3);
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }

        }
    }
    /**
     * Adds or removes one movie in favorites or history, or clears the whole list when the movie
     * is null, then asks the manager to reload the current page.
     */
    public static class FavoriteUpdateTask implements Runnable
    {
        public VodDataManager manager;
        public VODKind kind;
        public VODMovie movie;
        public  Handler handler;
        public boolean add;
        public boolean isFav;

        public Context context;

        public FavoriteUpdateTask(VodDataManager manager,Context context,VODKind kind, VODMovie movie, boolean add,boolean isFav,  Handler handler)
        {
            this.manager = manager;

            this.kind = kind;
            this.handler = handler;
            this.add = add;
            this.movie = movie;
            this.isFav = isFav;
            this.context = context;
        }
        public void release()
        {
            handler = null;
            manager = null;
            kind = null;
            movie = null;
            context = null;
        }

        @Override
        public void run()
        {
            try
            {
                VodDataStore vodDataStore = VodDataStore.getInstance();
                // With a kind, its name decides between favorites and history and the isFav flag
                // is ignored; isFav is used only when kind is null.
                boolean isFavKind = false;
                if(kind != null)
                {
                    String fav = context.getString(R.string.fav_jl);
                    isFavKind = kind.getName().equals(fav);
                }
                else
                {
                    isFavKind = isFav;
                }

                // Without a movie, the whole favorites or history list is cleared instead of
                // changing one entry.
                if(movie == null)
                {
                    if(isFavKind)
                    {
                        vodDataStore.clearFavorites();
                    }
                    else
                    {
                        vodDataStore.clearHistory();
                    }
                }
                else
                {
                    if(isFavKind)
                    {
                        if(add)
                        {
                            vodDataStore.addFavorite(movie);
                        }
                        else
                        {
                            vodDataStore.removeFavorite(movie);
                        }
                    }
                    else
                    {
                        if(add)
                        {
                            vodDataStore.saveHistory(movie);
                        }
                        else
                        {
                            vodDataStore.removeHistory(movie);
                        }
                    }

                }
                // The reload goes through manager.loadKindPage with needLoad true. The stored page
                // index is therefore kept and clamped to the new count, and any page task still
                // pending is replaced.
                if(handler != null)
                {
                    manager.loadKindPage(context,handler,kind,false,true);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }
        }
    }
    /**
     * Lists the child kinds of one kind and sends them with code 2.
     */
    public static class LoadKindTask implements Runnable
    {
        public Handler handler;
        public VODKind kind;
        public Context context;
        public LoadKindTask(VodDataManager manager,Context context,Handler handler,VODKind kind)
        {
            this.handler = handler;
            this.kind = kind;
            this.context = context;
        }

        public void release()
        {
            handler = null;
            kind = null;
            context = null;
        }

        @Override
        public void run()
        {
            try
            {
                // The kind's kid is used as the parent id to find its children.
                ArrayList<VODKind> kinds = VodDataStore.getInstance().findKindsByPid(kind.getKid());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas),kinds);

                Utils.sendMsg(handler,bundle, 2);
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }
        }
    }
    /**
     * Builds the three filter lists and renames languages and areas to their English names unless
     * source names are in use. It then puts an "all" entry first in each list and sends them with
     * code 23.
     */
    public static class LoadFilterTask implements Runnable
    {
        public Handler handler;
        public Context context;
        public LoadFilterTask(VodDataManager manager,Context context,Handler handler)
        {
            this.handler = handler;
            this.context = context;
        }
        public void release()
        {
            handler = null;
            context = null;
        }

        @Override
        public void run()
        {
            try
            {
                VodDataStore dataStore = VodDataStore.getInstance();

                // The "all" entries added below carry the same two numbers as the findKinds call
                // that read each list, and pid 0, kid 0 for the category list.
                ArrayList<VODKind> langs = dataStore.findKinds(-4,-3);
                ArrayList<VODKind> areas = dataStore.findKinds(-4,-2);
                ArrayList<VODKind> kinds = dataStore.findKindsByPid(0);

                boolean useSourceNames = ViewUtils.useSourceNames(context);
                if(!useSourceNames)
                {
                    // The query is built once with an empty placeholder and rebound with
                    // setParameter(0, name) for each entry. greenDAO's unique returns null when no
                    // row matches, and then the name is left unchanged.
                    Query<SrcName2Oth> lookup = dataStore.searchBySrcName("");
                    int lcount = langs == null ? 0 : langs.size();
                    int acount = areas == null ? 0 : areas.size();
                    VODKind tmp = null;
                    SrcName2Oth tmpEn = null;
                    // setName changes only these in-memory objects; nothing here writes them back
                    // to the store.
                    for(int l = 0;l < lcount;l++)
                    {
                        tmp = langs.get(l);
                        lookup.setParameter(0, tmp.getName());
                        tmpEn = lookup.unique();
                        if(tmpEn != null)
                        {
                            tmp.setName(tmpEn.getEnName());
                        }
                    }
                    for(int a = 0;a < acount;a++)
                    {
                        tmp = areas.get(a);
                        lookup.setParameter(0, tmp.getName());
                        tmpEn = lookup.unique();
                        if(tmpEn != null)
                        {
                            tmp.setName(tmpEn.getEnName());
                        }
                    }
                }
                // Inserted at index 0 so "all" is the first choice. A null list gets no entry and
                // goes into the bundle as null.
                String all = context.getString(R.string.all);
                if(langs != null)
                {
                    VODKind k = new VODKind();
                    k.setName(all);
                    k.setPid(-4);
                    k.setKid(-3);
                    langs.add(0,k);
                }
                if(areas != null)
                {
                    VODKind k = new VODKind();
                    k.setName(all);
                    k.setPid(-4);
                    k.setKid(-2);
                    areas.add(0,k);
                }
                if(kinds != null)
                {
                    VODKind k = new VODKind();
                    k.setName(all);
                    k.setPid(0);
                    k.setKid(0);
                    kinds.add(0,k);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_area_datas),areas);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_language_datas),langs);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_category_datas),kinds);

                Utils.sendMsg(handler,bundle, 23);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }
        }
    }
    /**
     * Resets a kind's cached movies from server page 1. It makes sure the kind is stored, builds
     * the list request from the kind's search term or filter, and fetches with retries. It then
     * empties the movie table and cache, parses the reply with true and hands on to scanMovies.
     */
    public static class InitKindMoviesTask implements Runnable
    {
        public VODKind kind;
        public Context context;
        public Handler handler;
        public VodDataManager manager;
        public int filterMode;
        public String categoryId;
        public InitKindMoviesTask(VodDataManager manager, VODKind kind, Context context, Handler handler,int filterMode,String categoryId)
        {
            this.manager = manager;

            this.kind = kind;
            this.handler = handler;
            this.filterMode = filterMode;
            this.categoryId = categoryId;
            this.context = context;
        }

        public void release()
        {
            handler = null;
            kind = null;
            manager = null;
            context = null;
        }
        @Override
        public void run()
        {
            if(manager == null)
            {
                return;
            }
            try
            {
                long startTime = System.currentTimeMillis();
                VodDataStore dataStore = VodDataStore.getInstance();
                // kid -1 marks kinds whose name is a search term or the hot-search label; the
                // other branches handle filter kinds (pid -4) and ordinary categories.
                final int kindId = kind.getKid();
                VODKind tmpKind = dataStore.findKind(kindId);
                String hot = context.getString(R.string.hot_search);
                boolean isHot = kind.getName().equals(hot);
                boolean useSourceNames = ViewUtils.useSourceNames(context);
                // A kind missing from the store is inserted, and a stored kind with another name
                // is overwritten by the given one. In both cases tmpKind then refers to the given
                // object, which the parser receives.
                if(tmpKind == null)
                {
                    ((DaoDbHolder) dataStore.dataDb).session.getVODKindDao().insert(kind);
                    tmpKind = kind;
                }
                else
                {
                    if(!tmpKind.getName().equals(kind.getName()))
                    {
                        dataStore.updateKind(kind);
                        tmpKind = kind;
                    }
                }

                String rVal = "";
                //初始化
                LinkManager linkManager = UpdateChecker.getInstance();
                // Each request builds its own REGCls, and the Params object returned by getParams
                // is filled in place.
                REGCls regCls = linkManager.buildRequest("1-1-13");
                Params  params = regCls.getParams();
                params.setGet("list");
                if(kindId == -1)
                {
                    if(!isHot)
                    {
                        // filterMode 0 and 1 send the kind name as the letter parameter, and 2
                        // sends it as the title. Any other mode sends neither, and the hot-search
                        // kind sends neither whatever the mode.
                        switch(filterMode)
                        {
                            case 0:
                            case 1:
                                params.setLetter(kind.getName());
                                break;
                            case 2:
                                params.setTitle(kind.getName());
                                break;
                        }
                    }
                }
                else
                {
                    //filter data
                    //                    参数的含义如下：
                    //                      category 电影分类
                    //                      area  影片地区
                    //                      language 影片语言
                    //                      year  影片年代
                    //                      number 一页返回内容的条数
                    //                      page 要获取的页数
                    if(kind.getPid() == -4)
                    {
                        // Filter kinds carry their choices in the name, separated by "|": part 1
                        // is the area, part 2 the language and part 3 the year; part 0 is not read
                        // here. A name with fewer than four parts throws
                        // ArrayIndexOutOfBoundsException, which is caught below, and the task
                        // stops before scanMovies.
                        int areaIndex = 1;
                        int languageIndex = 2;
                        int yearIndex = 3;

                        String all = context.getString(R.string.all);
                        String area = "";
                        // categoryId must be a decimal int. Null or other text throws
                        // NumberFormatException, which ends the task in the catch.
                        params.setCategory(Integer.valueOf(categoryId));
                        // The split pattern is a character class because a bare | is regex
                        // alternation and would split between every character.
                        String []kindParts = kind.getName().split("[|]");
                        area = kindParts[areaIndex];
                        String language = kindParts[languageIndex];
                        String year = kindParts[yearIndex];
                        boolean isAreaAll = area.equals(all);
                        boolean isLangAll = language.equals(all);
                        boolean isAllYear = year.equals(all);

                        // Without source names, the English area and language shown to the user
                        // are mapped back to source names for the request. A value with no match
                        // is sent as it is.
                        if(!useSourceNames)
                        {
                            Query<SrcName2Oth> lookup = dataStore.searchByEnName("");
                            if(!isAreaAll)
                            {
                                lookup.setParameter(0, area);
                                SrcName2Oth tmpEn = lookup.unique();
                                if(tmpEn != null)
                                {
                                    area = tmpEn.getSrcName();
                                }
                            }
                            if(!isLangAll)
                            {
                                lookup.setParameter(0, language);
                                SrcName2Oth tmpEn = lookup.unique();
                                if(tmpEn != null)
                                {
                                    language = tmpEn.getSrcName();
                                }
                            }
                        }
                        // An "all" choice is sent as an empty string.
                        params.setArea(isAreaAll ? "" : area);
                        params.setLanguage(isLangAll ? "" : language);
                        params.setYear(isAllYear ? "" : year);
                    }
                    else
                    {
                        // For an ordinary category, the kid itself is the category parameter.
                        params.setCategory(kindId);
                    }


                }
                // This task always asks for page 1.
                final int pageIndex = 1;
                params.setPage(pageIndex);
                // Page size: 80 movies per request for kid -1 and 100 otherwise;
                // ScanServerMoviesTask uses the same sizes.
                int pageNum = kindId == -1 ? 80 : 100;
                params.setNumber(pageNum);

                String url = "1-1-13";
                // Same retry rule as in ScanMediaKindsTask: at most four requests, and an empty
                // final reply still reaches the parser.
                int count =  0;
                while (true)
                {
                    rVal = linkManager.sendRequest(url,regCls);
                    if(TextUtils.isEmpty(rVal) && count < 3)
                    {
                        count++;
                        continue;
                    }
                    break;
                }

                ((DaoDbHolder) dataStore.dataDb).session.getVODMovieDao().deleteAll();
                // The movie table and cache are emptied only after the request has finished and
                // just before the parse, so movies of every kind are dropped, not just this
                // kind's.
                dataStore.clearMovieCache();

                VodMovieParser parser = new VodMovieParser();
                // The last argument true differs from ScanServerMoviesTask, which parses with
                // false so that pages are added to the cache.
                parser.parseMovies(context,rVal,tmpKind,true);
                // The parser's context and movie list are dropped once parsing is done.
                parser.context = null;
                parser.movies = null;


                // Continues with prev false and fromServer false, so ScanMoviesTask steps forward
                // from the stored page index and may fall back to a server fetch.
                manager.scanMovies(kind,context,false,false,handler,filterMode,categoryId);
                MLog.d(logTag(),String.format("InitCkindMoviesTask cost %d ms",(System.currentTimeMillis() - startTime)));
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }
        }
    }

    /**
     * Fetches server pages into the movie cache for a kind, starting one past its cachePageIndex,
     * until the parser's reuseCache is false. It then saves the kind and, if the UI page index is
     * unchanged, shows the page via scanMovies with fromServer true.
     */
    public static class ScanServerMoviesTask implements Runnable
    {
        public VODKind kind;
        public Context context;
        public boolean prev;
        public int filterMode;
        public Handler handler;
        public VodDataManager manager;
        public String categoryId;
        public ScanServerMoviesTask(VodDataManager manager, VODKind kind, Context context, boolean prev, Handler handler, int filterMode, String categoryId)
        {
            this.manager = manager;

            this.kind = kind;
            this.prev = prev;
            this.filterMode = filterMode;
            this.handler = handler;
            this.categoryId = categoryId;
            this.context = context;
        }

        public void release()
        {
            handler = null;
            kind = null;
            manager = null;
            context = null;
        }
        @Override
        public void run()
        {
            try
            {
                long startTime = System.currentTimeMillis();
                final VodDataStore dataStore = VodDataStore.getInstance();
                final int kindId = kind.getKid();
                boolean useSourceNames = ViewUtils.useSourceNames(context);
                // one parser for all pages; it tells whether another page is needed
                VodMovieParser parser = new VodMovieParser();
                // count is set once for the whole task, not per page, so all pages share a budget
                // of three retries. For example, if page 2 needed three retries, an empty page 3
                // is sent only once.
                int count =  0;
                VODKind storedKind;
                do
                {
                    // Looked up on every pass; setCachePageIndex at the end of the pass is applied
                    // to this object.
                    storedKind = dataStore.findKind(kindId);
                    int cachePageIndex = storedKind.getCachePageIndex();
                    int cachePageMod = storedKind.getCachePageMod();
                    // A negative index counts as 0 before the step. Forward paging from -1
                    // therefore asks for page 1 and from 1 asks for page 2, while paging back from
                    // 1 gives 0.
                    if(cachePageIndex < 0)
                    {
                        cachePageIndex = 0;
                    }
                    cachePageIndex += prev ? -1 : 1;
                    // When the next cache page would pass the known total, continue jumps to the
                    // while(parser.reuseCache) test, cleared here so that no page past the total
                    // repeats the loop. It is false before any page is parsed.
                    if(cachePageIndex > storedKind.getCachePageTotalNum())
                    {
                        parser.reuseCache = false;
                        continue;
                    }

                    //初始化
                    int pageNum = kindId == -1 ? 80 : 100;

                    String rVal = "";
                    LinkManager linkManager = UpdateChecker.getInstance();
                    REGCls regCls = linkManager.buildRequest("1-1-13");
                    Params params = regCls.getParams();
                    params.setGet("list");
                    if(kindId == -1)
                    {
                        String hot = context.getString(R.string.hot_search);
                        // The hot-search test uses the stored kind's name, while the letter and
                        // title below come from the kind passed in.
                        boolean isHot = storedKind.getName().equals(hot);
                        if(!isHot)
                        {
                            switch(filterMode)
                            {
                                case 0:
                                case 1:
                                    params.setLetter(kind.getName());
                                    break;
                                case 2:
                                    params.setTitle(kind.getName());
                                    break;
                            }
                        }
                    }
                    else
                    {
                        //filter data
                        //                    参数的含义如下：
                        //                      category 电影分类
                        //                      area  影片地区
                        //                      language 影片语言
                        //                      year  影片年代
                        //                      number 一页返回内容的条数
                        //                      page 要获取的页数
                        if(kind.getPid() == -4)
                        {
                            int areaIndex = 1;
                            int languageIndex = 2;
                            int yearIndex = 3;

                            String all = context.getString(R.string.all);
                            String area = "";
                            // Same filter-name layout and parsing rules as in InitKindMoviesTask:
                            // parts 1 to 3 of the "|"-split name, "all" sent as an empty string,
                            // and categoryId parsed as an int.
                            params.setCategory(Integer.valueOf(categoryId));
                            String []kindParts = kind.getName().split("[|]");
                            area = kindParts[areaIndex];
                            String language = kindParts[languageIndex];
                            String year = kindParts[yearIndex];
                            boolean isAreaAll = area.equals(all);
                            boolean isLangAll = language.equals(all);
                            boolean isAllYear = year.equals(all);

                            if(!useSourceNames)
                            {
                                Query<SrcName2Oth> lookup = dataStore.searchByEnName("");
                                if(!isAreaAll)
                                {
                                    lookup.setParameter(0, area);
                                    SrcName2Oth tmpEn = lookup.unique();
                                    if(tmpEn != null)
                                    {
                                        area = tmpEn.getSrcName();
                                    }
                                }
                                if(!isLangAll)
                                {
                                    lookup.setParameter(0, language);
                                    SrcName2Oth tmpEn = lookup.unique();
                                    if(tmpEn != null)
                                    {
                                        language = tmpEn.getSrcName();
                                    }
                                }
                            }
                            params.setArea(isAreaAll ? "" : area);
                            params.setLanguage(isLangAll ? "" : language);
                            params.setYear(isAllYear ? "" : year);
                        }
                        else
                        {
                            params.setCategory(storedKind.getKid());
                        }


                    }
                    // The request asks for the stepped cachePageIndex.
                    params.setPage(cachePageIndex);
                    params.setNumber(pageNum);
                    while (true)
                    {
                        rVal = linkManager.sendRequest("1-1-13",regCls);

                        if(TextUtils.isEmpty(rVal) && count < 3)
                        {
                            count++;
                            continue;
                        }
                        break;
                    }

                    // With false as the last argument, each page adds to the cached movies instead
                    // of replacing them. reuseCache decides whether another server page is fetched.
                    parser.parseMovies(context,rVal,storedKind,false);

                    // Records the page just fetched, so the next pass, or a later task reading
                    // this kind, steps on from it.
                    storedKind.setCachePageIndex(cachePageIndex);

                }
                while(parser.reuseCache);
                parser.context = null;
                parser.movies = null;

                // A fresh lookup taken after the loop; its uiPageIndex is compared with
                // storedKind's before the follow-up page is shown.
                VODKind curKind = dataStore.findKind(kindId);

                MLog.d(VodDataManager.logTag(),String.format("uiPageIndex=%d new uiPageIndex=%d",storedKind.getUiPageIndex(),curKind.getUiPageIndex()));
                // storedKind, with its new cachePageIndex, is written back even when no page was
                // fetched.
                dataStore.updateKind(storedKind);
                // scanMovies is called only when the two indexes agree. fromServer true makes that
                // task show the page even if it is still empty, so the chain does not come back
                // here.
                if(curKind.getUiPageIndex() == storedKind.getUiPageIndex())
                {
                    manager.scanMovies(kind,context,prev,true,handler,filterMode,categoryId);
                }

                MLog.d(logTag(), String.format("ScanMoviesForServerTask cost %d ms",(System.currentTimeMillis() - startTime)));
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {

                release();
            }
        }
    }

    /**
     * Shows the next or previous UI page of cached movies for a kind, or sends a first-page or
     * last-page tip at the ends. An empty page asks scanServerMovies for more data, unless this
     * run was itself started from there.
     */
    public static class ScanMoviesTask implements Runnable
    {
        public VODKind kind;
        public Context context;
        public boolean prev;
        public boolean fromServer;
        public Handler handler;
        public int filterMode;
        public VodDataManager manager;
        /**
         * Holds the categoryId argument of scanMovies. It is passed on unchanged to
         * scanServerMovies and, for kid -1, shown in place of the kind name when non-empty.
         */
        public String keyword;
        public ScanMoviesTask(VodDataManager manager, VODKind kind, Context context, boolean prev, boolean fromServer, Handler handler, int filterMode, String keyword)
        {
            this.manager = manager;

            this.kind = kind;
            this.prev = prev;
            this.fromServer = fromServer;
            this.handler = handler;
            this.filterMode = filterMode;
            this.keyword = keyword;
            this.context = context;
        }

        public void release()
        {
            handler = null;
            typeRef = null;
            kind = null;
            manager = null;
            context = null;
        }
        public Class typeRef;
        @Override
        public void run()
        {
            if(manager == null)
            {
                return;
            }
            try
            {
                Resources res = context.getResources();
                // Drops any code 6 message still queued for the handler, such as a page tip from
                // an earlier run.
                Utils.removeMsg(handler,6);

                VodDataStore dataStore = VodDataStore.getInstance();
                ////////////////////////load movies
                long startTimeMovie = System.currentTimeMillis();
                final int kindId = kind.getKid();
                // A kind not found in the store makes the next line throw NullPointerException,
                // which is caught below.
                VODKind tmpKind = dataStore.findKind(kindId);
                int tmpTotalNum = tmpKind.getTotalMovieNum();
                int tmpUiPageIndex = tmpKind.getUiPageIndex();

                // The end checks run only when the kind has movies, and they test the current
                // index before stepping: index 0 with prev, or index + 1 equal to the page total
                // without prev. Example: with 3 pages, going forward from index 2 gives 3 == 3, so
                // the last-page tip is sent.
                if(tmpTotalNum > 0)
                {
                    if(tmpUiPageIndex == 0 && prev)
                    {
                        MLog.e(VodDataManager.logTag(),"first page, needn't load data again");
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                        int []params = new int[]{
                                Gravity.TOP | Gravity.RIGHT,
                                (int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset),
                                (int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset),
                                (int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                        };
                        bundle.putIntArray(context.getString(R.string.toast_params_key),params);
                        Utils.sendMsg(handler,bundle, 6,200L);
                        return;
                    }
                    if(tmpUiPageIndex + 1 == tmpKind.getUiPageTotalNum() && !prev)
                    {
                        MLog.e(VodDataManager.logTag(),"last page, needn't load data again");
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                        int []params = new int[]{
                                Gravity.BOTTOM | Gravity.RIGHT,
                                (int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset),
                                (int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset),
                                (int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)
                        };
                        bundle.putIntArray(context.getString(R.string.toast_params_key),params);
                        Utils.sendMsg(handler,bundle, 6,200L);
                        return;
                    }
                }

                // The compound assignment also updates tmpUiPageIndex; pageIndex is the stepped
                // index, for example 1 when going forward from 0.
                int pageIndex = tmpUiPageIndex += prev ? -1 : 1;
                MLog.d(VodDataManager.logTag(),String.format("uiPageIndex=%d",pageIndex));

                ArrayList<VODMovie> pageMovies = (ArrayList<VODMovie>) dataStore.getMoviePage(kindId, pageIndex);


                int pageMovieCount = pageMovies == null ? 0 : pageMovies.size();

                // An empty cached page hands over to scanServerMovies. With fromServer true the
                // page is shown even when empty, which ends the chain.
                if(pageMovieCount == 0 && !fromServer)
                {

                    manager.scanServerMovies(kind,context,prev,handler,filterMode,keyword);
                }
                else
                {
                    // The new index is set on both the caller's kind and the stored kind, and the
                    // stored kind is saved.
                    kind.setUiPageIndex(pageIndex);
                    tmpKind.setUiPageIndex(pageIndex);
                    dataStore.updateKind(tmpKind);


                    int totalMovieNum = tmpKind.getTotalMovieNum();
                    // The parent kind is used only by the last branch. If it is missing there, the
                    // NullPointerException is caught and no message is sent.
                    VODKind pkind = dataStore.findKind(tmpKind.getPid());

                    String kindInfo;
                    String pageInfo;

                    // kid -1 shows hot-search or search text, kid -4 shows the chosen filters, and
                    // any other kid shows the parent and kind names. Each page text shows the
                    // 1-based index, or 0 when the kind has no movies.
                    if(kindId == -1)
                    {
                        //hot search
                        String hot = context.getString(R.string.hot_search);
                        boolean isHot = kind.getName().equals(hot);
                        if(isHot)
                        {
                            kindInfo = context.getString(R.string.hot_search_fmt,totalMovieNum);
                        }
                        else
                        {
                            String name = TextUtils.isEmpty(keyword) ? kind.getName() : keyword;
                            kindInfo = context.getString(R.string.search_kind_fmt,name,totalMovieNum);
                        }
                        pageInfo = context.getString(R.string.main_page_fmt,totalMovieNum > 0 ? tmpKind.getUiPageIndex() + 1: 0,tmpKind.getUiPageTotalNum());
                    }
                    else if(kindId == -4)
                    {
                        String name = "";
                        String all = context.getString(R.string.all);
                        StringBuilder builder = new StringBuilder();
                        String []kindParts = kind.getName().split("[|]");
                        // Joins the parts that are not the "all" string with "|", including part
                        // 0. Example: "A|all|B|all" gives "A|B", and when every part is "all" the
                        // text is just "all".
                        for(String part : kindParts)
                        {
                            if(!part.equals(all))
                            {
                                builder.append(part + "|");
                            }
                        }
                        if(builder.length() == 0)
                        {
                            builder.append(context.getString(R.string.all));
                        }
                        else
                        {
                            // The builder ends with the separator after the last kept part, which
                            // is removed here; le > 0 holds unless the only kept part is empty.
                            int le = builder.lastIndexOf("|");
                            if(le > 0)
                            {
                                builder.deleteCharAt(le);
                            }
                        }
                        name = builder.toString();

                        kindInfo = context.getString(R.string.filter_kind_fmt,name,totalMovieNum);
                        pageInfo = context.getString(R.string.main_page_fmt,totalMovieNum > 0 ? tmpKind.getUiPageIndex() + 1: 0,tmpKind.getUiPageTotalNum());
                    }
                    else
                    {
                        kindInfo = context.getString(R.string.main_kind_fmt,pkind.getName(),tmpKind.getName(),totalMovieNum);
                        pageInfo = context.getString(R.string.main_page_fmt,totalMovieNum > 0 ? tmpKind.getUiPageIndex() + 1: 0,tmpKind.getUiPageTotalNum());
                    }


                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(context.getString(R.string.load_datas),pageMovies);
                    bundle.putString(context.getString(R.string.page_info_key),pageInfo);
                    bundle.putString(context.getString(R.string.kind_info_key),kindInfo);

                    // Same code 3 and bundle keys as KindPageTask.
                    Utils.sendMsg(handler,bundle, 3);
                }
                MLog.d(logTag(),String.format("ScanMoviesTask cost %d ms",(System.currentTimeMillis() - startTimeMovie)));
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }
        }
    }
    /**
     * Fetches one movie's details. It clears the stored details and urls, requests the detail by
     * the movie's mid with retries, and parses into the given movie. It then copies favorite,
     * history and play position from the stored movie and sends code 7 with no data.
     */
    public static class ScanMovieDetailsTask implements Runnable
    {
        public VODMovie movie;
        public Handler handler;
        public Context context;

        public ScanMovieDetailsTask(VodDataManager manager, Context context, VODMovie movie, Handler handler)
        {
            this.movie = movie;
            this.handler = handler;
            this.context = context;
        }

        public void release()
        {
            movie = null;
            handler = null;
            context = null;
        }
        @Override
        public void run()
        {
            try
            {
                long startTime = System.currentTimeMillis();

                // detachAll clears greenDAO's identity scope for these DAOs, so entities from the
                // deleted rows that are still held in the session are not returned by later loads.
                VodDataStore dataStore = VodDataStore.getInstance();
                ((DaoDbHolder) dataStore.dataDb).session.getVODMovieDetailDao().deleteAll();
                ((DaoDbHolder) dataStore.dataDb).session.getVODMovieDetailDao().detachAll();
                ((DaoDbHolder) dataStore.dataDb).session.getVODMovieUrlDao().deleteAll();
                ((DaoDbHolder) dataStore.dataDb).session.getVODMovieUrlDao().detachAll();

                LinkManager linkManager = UpdateChecker.getInstance();
                REGCls regCls = linkManager.buildRequest("1-1-13");
                Params params = regCls.getParams();
                params.setGet("detail");

                // The movie's mid, as a decimal string, is the id parameter.
                params.setId(String.valueOf(movie.getMid()));
                String url = "1-1-13";
                String rVal =  "";
                int count =  0;
                while (true)
                {
                    rVal = linkManager.sendRequest(url,regCls);
                    if(TextUtils.isEmpty(rVal) && count < 3)
                    {
                        count++;
                        continue;
                    }
                    break;
                }

                VodMovieDetailParser parser = new VodMovieDetailParser();
                parser.parseMovieDetail(context,movie,rVal);
                parser.context = null;

                // The stored movie's flags and position overwrite whatever the parse set, so
                // favorite, history and resume state survive a detail reload. With no stored
                // movie, the parsed values stay.
                VODMovie tmp = dataStore.findMovie(movie);
                if(tmp != null)
                {
                    movie.setIsFav(tmp.getIsFav());
                    movie.setIsHistory(tmp.getIsHistory());
                    movie.setPlayPos(tmp.getPlayPos());
                }

                // Code 7 carries no bundle; the handler reads the results from the movie object it
                // passed in, which this task changed in place.
                Utils.sendMsg(handler,7);
                MLog.d(VodDataManager.logTag(),String.format("ScanMovieDetailsTask cost %d ms",(System.currentTimeMillis() - startTime)));
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }

        }
    }
    /**
     * Picks the resume point for the current url of a movie. A negative play position becomes 0
     * when the detail has urls, and the stored progress is kept only if it lies strictly between 0
     * and the url's total. The url is then sent with code 8, and the movie and url are saved.
     */
    public static class PlayProgressTask implements Runnable
    {
        public VODMovie movie;
        public Handler handler;
        public VODMovieDetail detail;
        public Context context;
        public PlayProgressTask(VodDataManager manager, Context context, VODMovie movie, VODMovieDetail detail, Handler handler)
        {
            this.movie = movie;
            this.handler = handler;
            this.detail = detail;
            this.context = context;
        }

        public void release()
        {
            detail = null;
            handler = null;
            movie = null;
            context = null;
        }

        @Override
        public void run()
        {
            try
            {
                VodDataStore dataStore = VodDataStore.getInstance();

                // With no urls, a negative position is left as it is.
                int playPos = movie.getPlayPos();
                if(playPos < 0)
                {
                    if(detail.getPlayUrlNum() > 0)
                    {
                        //播放第一个链接
                        playPos = 0;
                        movie.setPlayPos(playPos);
                    }
                }
                VODMovieUrl dbUrl = dataStore.findMovieUrl(movie);
                VODMovieUrl storeUrl = dataStore.findUrl(dbUrl);

                // A url missing from the store counts as progress 0.
                int storeProgress = storeUrl == null ? 0 : storeUrl.getPlayProgress();

                // The short-circuit keeps storeUrl from being used when it is null, since null
                // gives 0. Example: 3000 of 5400 is kept, while 5400 of 5400, or 0, becomes 0, so
                // playback starts from the beginning.
                int playProgress = storeProgress > 0 && storeProgress < storeUrl.getPlayTotalProgress() ? storeProgress : 0;
                dbUrl.setPlayProgress(playProgress);
                // Saved here only when the progress was reset, so the store no longer holds the
                // old value.
                if(playProgress != storeProgress)
                {
                    dataStore.saveMovieUrl(dbUrl);
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable(context.getString(R.string.load_datas),dbUrl);
                // Sent before the saves below, so the handler may get dbUrl before it is written.
                Utils.sendMsg(handler,bundle, 8);

                dataStore.saveHistory(movie);
                dataStore.saveMovieUrl(dbUrl);
                Thread.sleep(1);

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                release();
            }
        }
    }
    /**
     * Samples the device's total received bytes about once a second and sends the rate as text
     * with code 10 until stopped, cancelled or interrupted.
     */
    public static class NetSpeedTask implements Runnable
    {
        public Handler handler;
        public boolean running;
        public NetSpeedTask(VodDataManager manager, Handler handler)
        {
            this.handler = handler;
        }

        public void stop()
        {
            running = false;
            handler = null;
        }

        @Override
        public void run()
        {
            // nowTotal and lastTime start at 0, so the first pass divides the whole counter by the
            // milliseconds since the epoch. For ordinary counters that gives 0, so the first
            // message normally reads 0KB/S.
            long totalRx = 0;
            long nowTotal = 0;
            long lastTime = 0;
            long nowTime = 0;


            long speed = 0;

            StringBuilder builder = new StringBuilder();
            try
            {
                running = true;
                while(running)
                {
                    totalRx = TrafficStats.getTotalRxBytes();

                    nowTime = System.currentTimeMillis();

                    long slen = (totalRx - nowTotal);
                    long dtime = (nowTime - lastTime);
                    // When no bytes arrived since the last sample, the builder is not cleared and
                    // the previous text is sent again; before any rate is computed the text is
                    // empty.
                    if(slen != 0 && dtime != 0)
                    {
                        builder.setLength(0);
                        // Bytes are scaled to a second before dividing by the time, so the
                        // integer division does not truncate to whole bytes per millisecond.
                        // Example: 5000 bytes over 1000 ms gives 4 KB/S; 2048000 bytes over 1000 ms
                        // gives 2000 KB/s.
                        speed = slen * 1000 / dtime / 1024;
                        // Rates of 1000 KB/s and above are shown in MB with up to two decimals:
                        // 2000 KB/s gives 2000 / 1024 = 1.953..., printed as 1.95MB/S.
                        if(speed < 1000)
                        {
                            builder.append(speed).append("KB/S");
                        }
                        else
                        {
                            double sp = speed;
                            DecimalFormat format = new DecimalFormat("#.##");
                            builder.append(format.format(sp / 1024)).append("MB/S");
                        }
                    }
                    MLog.d(logTag(),"SpeedTask " + builder);
                    Utils.sendMsg(handler,builder.toString(), 10);
                    // An interrupt from cancel(true) throws InterruptedException here, which ends
                    // the loop through the catch and finally.
                    Thread.sleep(1000);
                    // The sample is stored only after the sleep, so the next difference covers the
                    // one-second pause plus the time this pass took.
                    nowTotal = totalRx;
                    lastTime = nowTime;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // stop also clears the handler, so this task sends no further messages to it.
                stop();
            }
        }
    }
}
