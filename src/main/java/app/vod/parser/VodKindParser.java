/*
 * Reads "data.category" objects into VODKind rows, inserts them in one transaction and clears the
 * kind cache. A "name" of the form "Chinese/English" is reduced to one side, chosen by whether the
 * device locale is Chinese. Each row's paging fields are reset to their starting values.
 */
package app.vod.parser;

import app.util.ViewUtils;

import android.content.Context;
import android.text.TextUtils;

import app.data.store.VodDataStore;
import app.storage.DaoDbHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.MLog;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

public class VodKindParser
{

    /**
     * This parser is created once in the constructor and reused by every call.
     */
    public JsonParser parser;

    public VodKindParser()
    {
        parser = new JsonParser();
    }

    public void parseKinds(Context context, String json)
    {
        if (TextUtils.isEmpty(json)) return;

        JsonElement je = null;

        je = parser.parse(json);
        JsonObject root = je.getAsJsonObject();
        if (root == null) return;

        boolean isCN = ViewUtils.isChinese(context);
        MLog.d("VodKindParser", String.format("VODKindParser isCN=%b",isCN));


        JsonObject data = ViewUtils.getJsonObject(root, "data");
        JsonArray kindArray = data == null ? null
                : ViewUtils.getJsonArray(data, "category");

        int kindCount = kindArray == null ? 0 : kindArray.size();

        List<VODKind> vodKinds = new ArrayList<>();

        for (int i= 0; i < kindCount; i++) {
            try {
                // An element that is not an object, or any other failure while reading an entry,
                // drops only that entry because the catch is empty.
                JsonObject kindObj = (JsonObject) kindArray.get(i);
                VODKind vodKind = new VODKind();

                String nameRaw = ViewUtils.getString(kindObj, "name", "");
                String[] namePart = nameRaw.split("/");
                int namePartLen = namePart.length;

                vodKind.setPid(ViewUtils.getInt(kindObj, "pid", 0));
                vodKind.setKid(ViewUtils.getInt(kindObj, "id", 0));
                vodKind.setSort(ViewUtils.getInt(kindObj, "sort", 0));
                // 名称形如 "中文/英文"
                String name = namePartLen > 1 ? namePart[isCN ? 0 : 1] : namePart[0];
                vodKind.setName(name);

                // Resetting totalMovieNum to 0 makes VodMovieParser recompute paging on its first
                // non-empty list for this kind, because the stored total then differs from the
                // server total.
                vodKind.setUiPageIndex(-1);
                vodKind.setCachePageMod(0);
                vodKind.setCachePageIndex(-1);
                vodKind.setCachePageTotalNum(0);
                vodKind.setUiPageTotalNum(0);
                vodKind.setTotalMovieNum(0);

                vodKinds.add(vodKind);

                MLog.d("VodKindParser", vodKind.toString());
            }catch (Exception e) {
            }
        }

        // The test uses the array size, not the number of rows built, so an array whose entries
        // all fail still inserts an empty list and clears the cache.
        if (kindCount > 0) {
            VodDataStore store = VodDataStore.getInstance();
            ((DaoDbHolder) store.dataDb).session.getVODKindDao().insertInTx(vodKinds);
            // The cache is cleared after the insert so that later reads see the new rows.
            store.clearKindCache();
        }
    }

}
