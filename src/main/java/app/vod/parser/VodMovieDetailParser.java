/*
 * Builds one VODMovieDetail and its VODMovieUrl rows from a detail response, then inserts both.
 * Each URL row is tagged with the mid, pid and kid of the movie passed in. The "url" field may be
 * a single string or an array of URLs. Episode range titles are made in groups of 40. On a
 * non-Chinese locale, title, language, area, director and actor are translated in one request,
 * with fields separated by blank lines. When the whole request would exceed 5000 characters, the
 * content is instead translated alone in 5000-character slices.
 */
package app.vod.parser;

import app.util.ViewUtils;
import androidx.collection.ArrayMap;

import android.content.Context;
import android.text.TextUtils;

import app.data.store.VodDataStore;
import app.storage.DaoDbHolder;
import app.vod.Translator;

import com.global.video.notime.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import java.util.ArrayList;
import java.util.List;

public class VodMovieDetailParser
{

    public JsonParser parser;
    public Context context;

    public VodMovieDetailParser()
    {
        parser = new JsonParser();
    }

    public void parseMovieDetail(Context context, VODMovie movie, String json)
    {
        if (TextUtils.isEmpty(json)) return;
        JsonElement je = null;

        je = parser.parse(json);
        JsonObject root = je.getAsJsonObject();
        if (root == null) return;

        // The detail is created before the checks below, and any early return discards it without
        // inserting anything.
        VODMovieDetail movieDetail = new VODMovieDetail();

        JsonObject data = ViewUtils.getJsonObject(root, "data");
        if (data == null) return;

        JsonObject detail = ViewUtils.getJsonObject(data, "detail");
        // A missing "data" or "detail" object leaves both tables untouched.
        if (detail == null) return;

        VodDataStore dataStore = VodDataStore.getInstance();

        String srcTitle = ViewUtils.getString(detail, "title");
        String srcLanguage = ViewUtils.getString(detail, "language");
        String srcArea = ViewUtils.getString(detail, "area");
        String srcDirector = ViewUtils.getString(detail, "director");
        String srcContent = ViewUtils.getString(detail, "content");
        String srcActor = ViewUtils.getString(detail, "actor");

        movieDetail.setTitle(srcTitle);
        movieDetail.setArea(srcArea);
        movieDetail.setLanguage(srcLanguage);
        movieDetail.setYear(ViewUtils.getString(detail, "year"));
        movieDetail.setDirector(srcDirector);
        movieDetail.setActor(srcActor);
        movieDetail.setContent(srcContent);
        movieDetail.setImgUrl(ViewUtils.getString(detail, "img"));

        // The "long" value is read as an int with a default of 0 and formatted through the
        // detail_duration_fmt string resource.
        int duration = ViewUtils.getInt(detail, "long", 0);
        String durationFmt = context.getString(R.string.detail_duration_fmt, duration);

        movieDetail.setDuration(durationFmt);

        int mid = movie.getMid();
        int pid = movie.getPid();
        int kid = movie.getKid();

        List<VODMovieUrl> vodMovieUrls = new ArrayList<>();

        String playUrlStr = ViewUtils.getString(detail, "url");
        // When "url" yields no string, it is read as an array instead; a missing array gives zero
        // URLs and a playUrlNum of 0.
        if (TextUtils.isEmpty(playUrlStr)) {
            JsonArray playUrls = ViewUtils.getJsonArray(detail, "url");
            int urlCount = playUrls == null ? 0 : playUrls.size();
            movieDetail.setPlayUrlNum(urlCount);

            for (int i = 0; i < urlCount; i++) {
                String playUrl = playUrls.get(i).getAsString();

                VODMovieUrl vodMovieUrl = new VODMovieUrl();
                vodMovieUrl.setUrl(playUrl);
                // urlIndex is the 0-based position in the array.
                vodMovieUrl.setUrlIndex(i);
                vodMovieUrl.setKid(kid);
                vodMovieUrl.setPid(pid);
                vodMovieUrl.setMid(mid);

                vodMovieUrls.add(vodMovieUrl);

                MLog.d("VodMovieDetailParser", vodMovieUrl.toString());
            }

        }
        else {
            // A single URL string becomes one row at index 0.
            movieDetail.setPlayUrlNum(1);

            VODMovieUrl vodMovieUrl = new VODMovieUrl();
            vodMovieUrl.setUrl(playUrlStr);
            vodMovieUrl.setUrlIndex(0);
            vodMovieUrl.setKid(kid);
            vodMovieUrl.setPid(pid);
            vodMovieUrl.setMid(mid);

            vodMovieUrls.add(vodMovieUrl);

            MLog.d("VodMovieDetailParser", vodMovieUrl.toString());
        }


        List<String> dramaTitles = new ArrayList<>();//电视剧分页显示 标题
        // For example, 95 URLs give fullPageCount 2, lastPageRest 15 and totalPage 3, so the
        // titles are "1-40", "41-80" and "81-95". 80 URLs give only the first two titles, and 0
        // URLs give none.
        int fullPageCount = movieDetail.getPlayUrlNum()/40;
        int lastPageRest = movieDetail.getPlayUrlNum()%40;

        int totalPage = lastPageRest == 0 ? fullPageCount : fullPageCount + 1;
        for (int i = 0; i < fullPageCount; i++) {
            int start = i * 40;
            int endInc = start + 40;

            if (endInc > movieDetail.getPlayUrlNum()) {
                endInc = movieDetail.getPlayUrlNum();
            }

            String titleFmt = String.format("%d-%d", start + 1  , endInc);
            dramaTitles.add(titleFmt);
        }

        // This loop runs once when there is a remainder and not at all otherwise, so it adds only
        // the final partial range.
        for (int i = 0; i < totalPage - fullPageCount; i++) {
            int start = fullPageCount * 40;
            int endInc = start + 40;

            if (endInc > movieDetail.getPlayUrlNum()) {
                endInc = movieDetail.getPlayUrlNum();
            }

            String titleFmt = String.format("%d-%d", start + 1  , endInc);
            dramaTitles.add(titleFmt);
        }


        boolean isCN = ViewUtils.isChinese(context);
        // Chinese locales keep every source field unchanged.
        if (!isCN) {
            Translator translator = Translator.getInstance();

            // One callback is shared by every translate call in this method.
            TranslateCallback translateCallback = new TranslateCallback();

            StringBuilder sb = new StringBuilder();
            // Each field is followed by "\n\n" to match the separator passed to translate, and the
            // returned map is keyed by each field's source text.
            sb.append(srcTitle).append("\n\n")
                    .append(srcLanguage).append("\n\n")
                    .append(srcArea).append("\n\n")
                    .append(srcDirector).append("\n\n")
                    .append(srcActor).append("\n\n");

            // For example, a 200-character header plus 4900 characters of content gives -100, so
            // the sliced path is taken even though the content alone fits in 5000; the content is
            // then sent as a single slice of 4900 characters.
            int leftLen = 5000 - (sb.length() + (TextUtils.isEmpty(srcContent) ? 0 : srcContent.length()));
            // 如果超出长度进行分组
            if (leftLen  < 0) {
                int leftTotalNum = TextUtils.isEmpty(srcContent) ? 0 : srcContent.length();
                int leftPageSize = leftTotalNum / 5000;

                //是否还有余数，没有余数刚好，有余数患需要一页
                int leftPageMod = leftTotalNum % 5000 == 0 ? 0 : 1;

                // For 12000 characters this gives 2 + 1 = 3 slices.
                int leftPageInc = leftPageSize + leftPageMod;

                StringBuilder result = new StringBuilder();
                String tmpContent = srcContent;
                // For example, 12000 characters are sent as slices 0-5000, 5000-10000 and
                // 10000-12000, and the translated slices are joined in order; a slice with no
                // translation of its own keeps its source text.
                for (int i = 0; i < leftPageInc; i++) {
                    int startIdx =  5000 * i;
                    int endIdx = startIdx + 5000;

                    // The end of the last slice is clamped to the content length so that substring
                    // stays in range.
                    endIdx = leftTotalNum < endIdx ? leftTotalNum : endIdx;

                    tmpContent = srcContent.substring(startIdx, endIdx);

                    ArrayMap<String, String> translations =
                            translator.translate(tmpContent, "\n\n", translateCallback);

                    if (translations != null) {
                        String translatedSlice = translations.get(tmpContent);
                        result.append(translatedSlice == null ? tmpContent : translatedSlice);
                    }
                }

                String translatedContent = result.toString();
                // The content is replaced only when the slices produced some text.
                if (!TextUtils.isEmpty(translatedContent)) {
                    movieDetail.setContent(translatedContent);
                }

            }
            else {
                // On the short path, the content goes last with no trailing separator and is
                // translated in the same request as the header fields.
                sb.append(srcContent);
            }

            // On the sliced path this text holds only the header fields, so they are still
            // translated together in one request.
            String totalContent = sb.toString();
            ArrayMap<String, String> translations =
                    translator.translate(totalContent, "\n\n", translateCallback);
            if (translations != null) {
                String translatedTitle = translations.get(srcTitle);
                String translatedLanguage = translations.get(srcLanguage);
                String translatedArea = translations.get(srcArea);
                String translatedDirector = translations.get(srcDirector);
                String translatedActor = translations.get(srcActor);

                /**
                 * 如果是在totalcontent 之中，则使用其翻译结果，否则保留已有的值
                 */
                if (totalContent.contains(srcContent)) {
                    String translatedContent =  translations.get(srcContent);

                    if (!TextUtils.isEmpty(translatedContent)) {
                        movieDetail.setContent(translatedContent);
                    }
                }

                // Each field is replaced only by a non-empty translation; otherwise the source
                // text stays.
                if (!TextUtils.isEmpty(translatedTitle)) {
                    movieDetail.setTitle(translatedTitle);
                }

                if (!TextUtils.isEmpty(translatedLanguage)) {
                    movieDetail.setLanguage(translatedLanguage);
                }

                if (!TextUtils.isEmpty(translatedArea)) {
                    movieDetail.setArea(translatedArea);
                }

                if (!TextUtils.isEmpty(translatedDirector)) {
                    movieDetail.setDirector(translatedDirector);
                }

                if (!TextUtils.isEmpty(translatedActor)) {
                    movieDetail.setActor(translatedActor);
                }
            }

        }


        // Page titles are set on every locale, before the detail and its URLs are inserted.
        movieDetail.setPageTitles(dramaTitles);

        // 插入数据库
        ((DaoDbHolder) dataStore.dataDb).session.getVODMovieDetailDao().insert(movieDetail);
        ((DaoDbHolder) dataStore.dataDb).session.getVODMovieUrlDao().insertInTx(vodMovieUrls);
    }

}
