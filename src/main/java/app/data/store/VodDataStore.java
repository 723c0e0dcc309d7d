/*
 * Wraps two greenDAO databases behind one shared store. data.db holds the catalogue of kinds,
 * movies and their play URLs, read by page or by kid. oth.db holds the user's own rows: movies
 * flagged as history or favourite, their saved URLs with play progress, and source-name mappings.
 * In oth.db each kid, pid and mid has one movie row carrying both flags, so the history and
 * favourite methods share that row and delete it, together with its URLs, only once neither flag
 * remains. After writes the relevant DAO's cache is detached so later queries reload rows from the
 * database instead of returning cached entities.
 */
package app.data.store;

import app.storage.DaoDbHolder;
import app.storage.DbHandle;

import com.h3vod.data.db.SrcName2OthDao;
import com.h3vod.data.db.VODKindDao;
import com.h3vod.data.db.VODMovieDao;
import com.h3vod.data.db.VODMovieUrlDao;
import com.linklib.utils.MLog;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class VodDataStore {

    /**
     * Catalogue database, read for kinds, catalogue movie pages and the play URL chosen in
     * findMovieUrl.
     */
    public DbHandle dataDb;
    /**
     * User database for history, favourites, saved URL progress and source-name mappings; every
     * method casts both fields to DaoDbHolder, so they must keep the type set in the constructor.
     */
    public DbHandle othDb;

    public VodDataStore() {
        // Each new store opens its own holders for the two database files; getInstance hands out
        // one shared store.
        dataDb = new DaoDbHolder("data.db");
        othDb = new DaoDbHolder("oth.db");
    }
    public static volatile VodDataStore instance;
    /**
     * Double-checked lazy creation; the field is volatile, so no thread sees a partly built store.
     */
    public static VodDataStore getInstance() {
        if (instance == null) {
            synchronized (VodDataStore.class) {
                if (instance == null) {
                    instance = new VodDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * Detaching drops the kind DAO's cached entities, so the next query builds fresh objects from
     * the rows instead of returning instances still held in memory.
     */
    public void clearKindCache() {
        ((DaoDbHolder)dataDb).session.getVODKindDao().detachAll();
    }
    /**
     * Copies the paging counters and the name from kind onto the stored row with the same kid and
     * writes it back; other stored fields keep their values. If no row matches, findKind returns
     * null and the resulting exception is caught, so nothing is written; the same happens when
     * more than one row matches and unique throws.
     */
    public void updateKind(VODKind kind) {
        try {
            VODKind storedKind = findKind(kind.getKid());
            storedKind.setUiPageIndex(kind.getUiPageIndex());
            storedKind.setCachePageIndex(kind.getCachePageIndex());
            storedKind.setTotalMovieNum(kind.getTotalMovieNum());
            storedKind.setUiPageTotalNum(kind.getUiPageTotalNum());
            storedKind.setCachePageTotalNum(kind.getCachePageTotalNum());
            storedKind.setName(kind.getName());
            DaoDbHolder dbHandle = (DaoDbHolder)dataDb;
            dbHandle.session.getVODKindDao().update(storedKind);
            // Cleared after the update so later reads of this kind come back from the database.
            clearKindCache();
        } catch (Exception e) {
        }
    }
    /**
     * unique returns null when no row has this kid and throws when several do, so kid is treated
     * as a unique key here; the Sort ordering has no effect on a single-row result.
     */
    public VODKind findKind(int kid) {
        DaoDbHolder dh = (DaoDbHolder)dataDb;
        QueryBuilder<VODKind> qb = dh.session.getVODKindDao().queryBuilder();
        qb.where(VODKindDao.Properties.Kid.eq(kid));
        qb.orderAsc(VODKindDao.Properties.Sort);
        return qb.unique();
    }
    public ArrayList<VODKind> findKinds(int pid, int kid) {
        DaoDbHolder dh = (DaoDbHolder)dataDb;
        QueryBuilder<VODKind> qb = dh.session.getVODKindDao().queryBuilder();
        // Rows whose Pid equals pid and whose Kid equals kid, ordered by Sort.
        qb.where(VODKindDao.Properties.Pid.eq(pid),
                VODKindDao.Properties.Kid.eq(kid));
        qb.orderAsc(VODKindDao.Properties.Sort);
        return (ArrayList<VODKind>)qb.list();
    }
    /**
     * Child kinds of one parent in ascending Sort order; an empty list when none match.
     */
    public ArrayList<VODKind> findKindsByPid(int pid) {
        DaoDbHolder dh = (DaoDbHolder)dataDb;
        QueryBuilder<VODKind> qb = dh.session.getVODKindDao().queryBuilder();
        qb.where(VODKindDao.Properties.Pid.eq(pid));
        qb.orderAsc(VODKindDao.Properties.Sort);
        return (ArrayList<VODKind>)qb.list();
    }

    /**
     * Clears cached catalogue movies in dataDb; detachMovieCache below does the same for oth.db.
     */
    public void clearMovieCache() {
        ((DaoDbHolder)dataDb).session.getVODMovieDao().detachAll();
    }
    /**
     * Picks the URL row at index playPos among those matching the movie's kid, pid and mid, using
     * offset with limit 1. For playPos 2 it skips two matches and returns the third; when playPos
     * is at or past the number of matches the list is empty and null is returned. No ordering is
     * set, so the index follows the order the database returns.
     */
    public VODMovieUrl findMovieUrl(VODMovie movie) {
        MLog.d("VodDataStore", String.format("queryVodMovieUrl playPos=%d", movie.getPlayPos()));

        DaoDbHolder dh = (DaoDbHolder)dataDb;
        QueryBuilder<VODMovieUrl> qb = dh.session.getVODMovieUrlDao().queryBuilder();
        qb.where(
                VODMovieUrlDao.Properties.Kid.eq(movie.getKid()),
                VODMovieUrlDao.Properties.Pid.eq(movie.getPid()),
                VODMovieUrlDao.Properties.Mid.eq(movie.getMid())
        );

        qb.offset(movie.getPlayPos());
        qb.limit(1);

        List<VODMovieUrl> list = qb.list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
    /**
     * Reads one page of catalogue movies for a kind by skipping pageIndex full pages. For kid 3
     * and pageIndex 2 the page size is 10, so rows 20 to 29 come back; for kid -1 and pageIndex 2
     * it is 8, giving rows 16 to 23. A page past the end yields an empty list.
     */
    public List<VODMovie> getMoviePage(int kid, int pageIndex) {

        // kid -1 uses a smaller page
        int pageSize = kid == -1 ? 8 : 10;

        DaoDbHolder dh = (DaoDbHolder)dataDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.Kid.eq(kid)
        );

        qb.offset(pageIndex * pageSize);
        qb.limit(pageSize);
        return qb.list();
    }

    public void detachMovieCache() {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        dh.session.getVODMovieDao().detachAll();
    }
    public void detachUrlCache() {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        dh.session.getVODMovieUrlDao().detachAll();
    }

    /**
     * Looks up the user's copy of a movie by kid, pid and mid, returning null if absent. A second
     * row with the same three keys would make unique throw, which is why the save methods update
     * an existing row instead of inserting another.
     */
    public VODMovie findMovie(VODMovie movie) {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.Kid.eq(movie.getKid()),
                VODMovieDao.Properties.Pid.eq(movie.getPid()),
                VODMovieDao.Properties.Mid.eq(movie.getMid())
        );

        return qb.unique();
    }
    /**
     * Counts rows with the history flag set; greenDAO's long count is narrowed to int.
     */
    public int countHistory() {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.IsHistory.eq(true)
        );
        return (int)qb.count();
    }
    public int countFavorites() {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.IsFav.eq(true)
        );
        return (int)qb.count();
    }
    /**
     * A new movie is inserted as the passed object with the favourite flag set, keeping whatever
     * history flag and play position it carries. An existing row only gains the flag, so its
     * stored history state and play position are kept.
     */
    public void addFavorite(VODMovie movie) {
        VODMovie mv = findMovie(movie);
        if (mv == null) {
            movie.setIsFav(true);
            DaoDbHolder dh = (DaoDbHolder)othDb;
            dh.session.getVODMovieDao().insert(movie);
        } else {
            mv.setIsFav(true);
            DaoDbHolder dh = (DaoDbHolder)othDb;
            dh.session.getVODMovieDao().update(mv);
        }
        detachMovieCache();
    }
    /**
     * Loads every favourite and removes each through removeFavorite, so rows also in history
     * survive with only the flag cleared, while the rest are deleted with their URL rows.
     */
    public void clearFavorites() {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.IsFav.eq(true)
        );
        List<VODMovie> list = qb.list();
        int count = null == list ? 0 : list.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                VODMovie movie = list.get(i);
                removeFavorite(movie);
                if (!movie.getIsHistory()) {
                    List<VODMovieUrl> urlList = findMovieUrls(movie);
                    deleteMovieUrls(urlList);
                }
            }

            detachUrlCache();
        }
    }
    /**
     * A row that is also in history is kept and only loses the favourite flag; any other row is
     * deleted along with all URL rows for the same kid, pid and mid. A movie with no stored row is
     * ignored.
     */
    public void removeFavorite(VODMovie movie) {
        VODMovie mv = findMovie(movie);
        if (mv == null) {
            return;
        } else {
            if (mv.getIsHistory()) {
                mv.setIsFav(false);
                DaoDbHolder dh = (DaoDbHolder)othDb;
                dh.session.getVODMovieDao().update(mv);
            } else {
                DaoDbHolder dh = (DaoDbHolder)othDb;
                dh.session.getVODMovieDao().delete(mv);

                List<VODMovieUrl> urlList = findMovieUrls(mv);
                deleteMovieUrls(urlList);
            }
            detachMovieCache();
            detachUrlCache();
        }
    }
    /**
     * An existing row takes the caller's play position and the history flag, leaving its favourite
     * flag as stored. A new movie is inserted as given with the history flag set.
     */
    public void saveHistory(VODMovie movie) {
        VODMovie mv = findMovie(movie);
        if (mv == null) {
            movie.setIsHistory(true);
            DaoDbHolder dh = (DaoDbHolder)othDb;
            dh.session.getVODMovieDao().insert(movie);
        } else {
            mv.setPlayPos(movie.getPlayPos());
            mv.setIsHistory(true);
            DaoDbHolder dh = (DaoDbHolder)othDb;
            dh.session.getVODMovieDao().update(mv);
        }
        detachMovieCache();
    }
    /**
     * Mirror of removeFavorite: a row that is still a favourite only loses its history flag, and
     * any other row is deleted together with its URL rows.
     */
    public void removeHistory(VODMovie movie) {
        VODMovie mv = findMovie(movie);
        if (mv == null) {
            return;
        } else {
            if (mv.getIsFav()) {
                mv.setIsHistory(false);
                DaoDbHolder dh = (DaoDbHolder)othDb;
                dh.session.getVODMovieDao().update(mv);
            } else {
                DaoDbHolder dh = (DaoDbHolder)othDb;
                dh.session.getVODMovieDao().delete(mv);

                List<VODMovieUrl> urlList = findMovieUrls(mv);
                deleteMovieUrls(urlList);
            }
            detachMovieCache();
            detachUrlCache();
        }
    }
    /**
     * Removes each history row through removeHistory, so rows that are also favourites survive
     * with the history flag cleared.
     */
    public void clearHistory() {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.IsHistory.eq(true)
        );
        List<VODMovie> list = qb.list();
        int count = null == list ? 0 : list.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                VODMovie movie = list.get(i);
                removeHistory(movie);
                if (!movie.getIsFav()) {
                    List<VODMovieUrl> urlList = findMovieUrls(movie);
                    deleteMovieUrls(urlList);
                }
            }

            detachUrlCache();
        }
    }
    /**
     * Fixed pages of 10 history rows: pageIndex 1 returns matches 10 to 19, in the database's
     * order since no ordering is set.
     */
    public List<VODMovie> getHistoryPage(int pageIndex) {
        int pageSize = 10;

        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.IsHistory.eq(true)
        );
        qb.offset(pageIndex * pageSize);
        qb.limit(pageSize);
        return qb.list();
    }
    /**
     * Same paging as getHistoryPage, over rows with the favourite flag.
     */
    public List<VODMovie> getFavoritePage(int pageIndex) {
        int pageSize = 10;

        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovie> qb = dh.session.getVODMovieDao().queryBuilder();
        qb.where(
                VODMovieDao.Properties.IsFav.eq(true)
        );
        qb.offset(pageIndex * pageSize);
        qb.limit(pageSize);
        return qb.list();
    }
    /**
     * Matches on all five of kid, pid, mid, URL and URL index, so the same URL stored at a
     * different index counts as a separate row.
     */
    public VODMovieUrl findUrl(VODMovieUrl movieUrl) {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovieUrl> qb = dh.session.getVODMovieUrlDao().queryBuilder();
        qb.where(
                VODMovieUrlDao.Properties.Kid.eq(movieUrl.getKid()),
                VODMovieUrlDao.Properties.Pid.eq(movieUrl.getPid()),
                VODMovieUrlDao.Properties.Mid.eq(movieUrl.getMid()),
                VODMovieUrlDao.Properties.Url.eq(movieUrl.getUrl()),
                VODMovieUrlDao.Properties.UrlIndex.eq(movieUrl.getUrlIndex())
        );

        return qb.unique();
    }
    /**
     * Saves a URL's progress: an unseen combination is inserted as given, while a stored one only
     * takes the two progress values and keeps its other fields.
     */
    public void saveMovieUrl(VODMovieUrl vmu) {
        VODMovieUrl storedUrl = findUrl(vmu);
        if (storedUrl == null) {
            DaoDbHolder dh = (DaoDbHolder)othDb;
            dh.session.getVODMovieUrlDao().insert(vmu);
        } else {
            storedUrl.setPlayProgress(vmu.getPlayProgress());
            storedUrl.setPlayTotalProgress(vmu.getPlayTotalProgress());
            DaoDbHolder dh = (DaoDbHolder)othDb;
            dh.session.getVODMovieUrlDao().update(storedUrl);
        }

        detachUrlCache();
    }
    /**
     * All saved URL rows of one movie in oth.db; the remove and clear methods delete these
     * together with the movie row.
     */
    public List<VODMovieUrl> findMovieUrls(VODMovie movie) {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<VODMovieUrl> qb = dh.session.getVODMovieUrlDao().queryBuilder();
        qb.where(
                VODMovieUrlDao.Properties.Kid.eq(movie.getKid()),
                VODMovieUrlDao.Properties.Pid.eq(movie.getPid()),
                VODMovieUrlDao.Properties.Mid.eq(movie.getMid())
        );

        return qb.list();
    }
    /**
     * deleteInTx removes the whole list in one transaction; an empty list deletes nothing.
     */
    public void deleteMovieUrls(List<VODMovieUrl> list) {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        dh.session.getVODMovieUrlDao().deleteInTx(list);

        detachUrlCache();
    }

    /**
     * insertInTx writes the batch in one transaction, so if any insert throws, none of the batch
     * is kept, and the loop below then handles the entries one at a time.
     */
    public void saveSrcNames(List<SrcName2Oth> list) {

        try {
            DaoDbHolder dh = (DaoDbHolder)othDb;
            dh.session.getSrcName2OthDao().insertInTx(list);
        } catch (Exception e) {

            // bulk insert failed: fall back to inserting or updating one by one
            for (int i = 0, count = list.size(); i < count; i ++) {
                SrcName2Oth sname = list.get(i);
                // Each entry has its own try, so a failing entry is skipped without stopping the
                // rest; a stored row with the same source name is updated rather than duplicated,
                // and several such rows make unique throw, skipping that entry.
                try {
                    String srcName = sname.getSrcName();
                    DaoDbHolder dh = (DaoDbHolder) othDb;
                    QueryBuilder<SrcName2Oth> qb = dh.session.getSrcName2OthDao().queryBuilder();
                    qb.where(
                            SrcName2OthDao.Properties.SrcName.eq(srcName)
                    );
                    SrcName2Oth found = qb.unique();
                    if (null == found) {
                        dh.session.getSrcName2OthDao().insert(sname);
                    } else {
                        // The found row gets the new EnName and is written back.
                        found.setEnName(sname.getEnName());
                        dh.session.getSrcName2OthDao().update(found);
                    }
                } catch (Exception e2) {

                }

                // Detaching after every entry keeps the next lookup from being served a cached
                // mapping object.
                DaoDbHolder dh = (DaoDbHolder)othDb;
                dh.session.getSrcName2OthDao().detachAll();
            }
        }

        // Reached on both the bulk and the fallback path, so cached mappings are always dropped
        // once the list is written.
        DaoDbHolder dh = (DaoDbHolder)othDb;
        dh.session.getSrcName2OthDao().detachAll();
    }

    /**
     * Returns the built query rather than its results; the caller runs it with list or unique.
     */
    public Query<SrcName2Oth> searchBySrcName(String srcName) {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<SrcName2Oth> qb = dh.session.getSrcName2OthDao().queryBuilder();
        qb.where(
                SrcName2OthDao.Properties.SrcName.eq(srcName)
        );
        return qb.build();
    }
    public Query<SrcName2Oth> searchByEnName(String enName) {
        DaoDbHolder dh = (DaoDbHolder)othDb;
        QueryBuilder<SrcName2Oth> qb = dh.session.getSrcName2OthDao().queryBuilder();
        qb.where(
                SrcName2OthDao.Properties.EnName.eq(enName)
        );
        return qb.build();
    }

}
