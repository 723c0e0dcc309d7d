/*
 * Parses one page of a kind's movie list. When the server total differs from the stored total, or
 * a replace is forced, it first recomputes and saves the kind's cache and UI paging. It then
 * builds VODMovie rows and, on non-Chinese locales, uses stored English names where they exist.
 * The remaining titles are batched into chunks of about 5000 characters for translation and
 * written back by position. Rows are inserted in one transaction, falling back to row-by-row
 * inserts, and the result is left in movies and reuseCache for the caller.
 */
package app.vod.parser;

import app.util.ViewUtils;
import androidx.collection.ArrayMap;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.data.store.VodDataStore;
import app.storage.DaoDbHolder;
import app.vod.Translator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VodMovieParser
{

    public JsonParser parser;

    /**
     * This is null after empty input; otherwise it holds the same VODMovie instances that were
     * inserted.
     */
    public ArrayList<VODMovie> movies;
    /**
     * This is set true only when the total shrank and the kind's cache page index now lies at or
     * past the new last cache page.
     */
    public boolean reuseCache;
    public Context context;


    public VodMovieParser()
    {
        parser =  new JsonParser();
    }

    public void parseMovies(Context context, String json, VODKind srcKind, boolean replace)
    {
        // Both results are reset first so that values from an earlier call cannot leak into this
        // one.
        movies = null;
        reuseCache = false;
        if (TextUtils.isEmpty(json)) return;

        JsonElement je = null;

        je = parser.parse(json);
        JsonObject root = je.getAsJsonObject();
        if (root == null) return;

        VodDataStore dataStore = VodDataStore.getInstance();

        JsonObject data = ViewUtils.getJsonObject(root, "data");
        JsonArray movieArray = data == null ? null
                : ViewUtils.getJsonArray(data,"list");

        int movieCount = movieArray == null ? 0 : movieArray.size();

        MLog.d("VodMovieParser", String.format("VODMovieParser parse %d movies",movieCount));

        int totalCount = ViewUtils.getInt(data, "totalCount", 0);

        int totalMovieNum = srcKind.getTotalMovieNum();

        // 总数未变且不强制替换时，无需重新计算分页
        if (totalMovieNum != totalCount || replace) {

            int kidInt = srcKind.getKid();
            //缓存每页最多100个
            int cachePageSize = 100;

            //UI每页最多显示10个
            int uiPageSize = 10;

            // Kid -1 uses 80 rows per cache page and 8 per UI page instead of 100 and 10.
            if (kidInt == -1) {
                cachePageSize = 80;
                uiPageSize = 8;
            }

            // For example, a totalCount of 235 with page size 100 gives 2 full pages plus a
            // remainder of 35, so cachePageTotalNum is 3 and cachePageMod is 35; with page size 10
            // the UI gets 24 pages.
            int cachePageTotalNum = totalCount / cachePageSize;
            int cachePageMod = totalCount % cachePageSize;
            if (cachePageMod != 0) {
                cachePageTotalNum = cachePageTotalNum + 1;
            }

            int uiPageTotalNum = totalCount / uiPageSize;
            if (totalCount % uiPageSize != 0) {
                uiPageTotalNum = uiPageTotalNum + 1;
            }

            // A zero total or a forced replace resets the UI index to -1 and the cache index to 1.
            if (totalCount == 0 || replace) {
                srcKind.setUiPageIndex(-1);
                srcKind.setCachePageIndex(1);
            }
            else if (totalCount < totalMovieNum) {
                // For example, when the total falls from 235 to 150 and the cache index was 3, the
                // cache index becomes 2 and the UI index becomes 14 (15 pages minus 1). A growing
                // total leaves both indexes unchanged.
                int curCachePageIndex = srcKind.getCachePageIndex();
                if (curCachePageIndex >= cachePageTotalNum) {
                    if (uiPageTotalNum > 1) {
                        srcKind.setUiPageIndex(uiPageTotalNum - 1);
                    }
                    else {
                        srcKind.setUiPageIndex(-1);
                    }

                    srcKind.setCachePageIndex(cachePageTotalNum);

                    reuseCache = true;
                }
            }

            srcKind.setCachePageMod(cachePageMod);
            srcKind.setCachePageTotalNum(cachePageTotalNum);
            srcKind.setUiPageTotalNum(uiPageTotalNum);
            srcKind.setTotalMovieNum(totalCount);

            // The kind is saved before its cache is cleared.
            dataStore.updateKind(srcKind);

            //更新了总数，清除分类缓存
            dataStore.clearKindCache();
        }


        int kid = srcKind.getKid();
        int pid = srcKind.getPid();
        movies = new ArrayList<>(movieCount);
        List<StringBuilder> srcNames = new ArrayList<>(0);;
        StringBuilder sb = new StringBuilder();

        boolean isCN = ViewUtils.isChinese(context);
        SparseIntArray sparseIntArray = new SparseIntArray();
        int indexPutter = 0;
        // One lookup query is reused for every title, with parameter 0 replaced each time.
        Query<SrcName2Oth> lookup = dataStore.searchBySrcName("");

        for (int i = 0; i < movieCount; i++) {
            try {
                // The check runs before a title is appended, so a chunk is closed only after it
                // reaches 5000 characters and can exceed that by the length of its last title.
                if (sb.length() >= 5000) {
                    srcNames.add(sb);
                    sb = new StringBuilder();
                }

                JsonObject movieObj = (JsonObject) movieArray.get(i);

                VODMovie vodMovie = new VODMovie();
                String title = ViewUtils.getString(movieObj, "title", "");
                vodMovie.setTitle(title);
                int  mid = ViewUtils.getInt(movieObj, "id", 0);
                vodMovie.setMid(mid);

                String img = ViewUtils.getString(movieObj, "img", "");
                // A relative image path is prefixed with the current data host, while paths
                // starting with "http" are kept as they are.
                if (!TextUtils.isEmpty(img) && !img.startsWith("http")) {
                    img = String.format("%s%s", HostUtil.Ins().getCurDataHost(), img);
                }
                vodMovie.setImg(img);
                vodMovie.setKid(kid);
                vodMovie.setPid(pid);
                vodMovie.setPlayPos(-1);

                if (!isCN) {
                    String translatedTitle = "";

                    lookup.setParameter(0, title);
                    SrcName2Oth nam2oth = lookup.unique();
                    // A missing record or an empty English name sends the title to the translation
                    // queue.
                    translatedTitle = nam2oth == null ? ""
                            : nam2oth.getEnName();

                    if (TextUtils.isEmpty(translatedTitle)) {
                        sb.append(title).append("\n");

                        // Maps the order of each queued title to the movie's position in the
                        // list, so the translation can be written back to the right movie later.
                        sparseIntArray.put(indexPutter++, movies.size());
                    }
                    else {

                        vodMovie.setTitle(translatedTitle);
                    }

                }

                movies.add(vodMovie);

                MLog.d("VodMovieParser", vodMovie.toString());
            } catch (Exception e) {
                // A failing entry is skipped, and the remaining entries are still parsed.
                e.printStackTrace();
            }
        }

        // The last partial chunk is kept so that its titles are translated too.
        if (sb.length() > 0 ){
            srcNames.add(sb);
        }

        if (movieCount > 0) {
            // Titles are queued only on non-Chinese locales, so this block never runs on a Chinese
            // locale.
            if (indexPutter > 0) {
                Translator translator = Translator.getInstance();
                TranslateCallback translateCallback = new TranslateCallback();

                int srcNamePage = srcNames.size();
                ArrayMap<String, String> translations = new ArrayMap<>();
                for (int i = 0; i < srcNamePage; i++) {
                    String str = srcNames.get(i).toString();
                    ArrayMap<String ,String > tmps =
                            translator.translate(str, "\n", translateCallback);

                    if (tmps != null) {
                        // Results from all chunks are merged into one map keyed by source title.
                        translations.putAll((Map<String, String>) tmps);
                    }
                }

                for (int i = 0; i < indexPutter; i++) {
                    // The queued movie still holds its source title, which is the key used to find
                    // its translation.
                    VODMovie vodMovie = movies.get(sparseIntArray.get(i));

                    String translatedTitle =  translations.get(vodMovie.getTitle());
                    if (!TextUtils.isEmpty(translatedTitle)) {
                        vodMovie.setTitle(translatedTitle);
                    }
                }

            }

            List<VODMovie> finalMovies = this.movies;

            try {
                ((DaoDbHolder) dataStore.dataDb).session.getVODMovieDao()
                        .insertInTx(finalMovies);
            }catch (Exception e) {
                e.printStackTrace();

                // 批量插入失败时逐条插入
                int finalMovieCount = finalMovies.size();

                // On failure, each row is inserted on its own and its error is ignored, so one bad
                // row does not block the rest.
                for (int i = 0; i < finalMovieCount; i++) {
                    VODMovie movie = finalMovies.get(i);

                    MLog.d("VodMovieParser", "insertVodMovies " + movie);

                    try {
                        ((DaoDbHolder) dataStore.dataDb).session.getVODMovieDao().insert(movie);
                    }catch (Exception ee) {
                    }
                }
            }

            // The movie cache is cleared after the rows are stored, but only when the page
            // contained movies.
            dataStore.clearMovieCache();
            dataStore.clearMovieCache();
        }

    }

}
