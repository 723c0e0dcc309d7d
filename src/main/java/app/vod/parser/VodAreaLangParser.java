/*
 * Turns a response's "data.area" and "data.language" string arrays into VODKind rows and inserts
 * them. Area names get pid -4 and kid -2, and language names get pid -4 and kid -3. Both loops
 * share one SrcName2Oth lookup query, and each name with no stored record is queued into one
 * newline-joined text. On a non-Chinese locale, that text is sent to the Translator after both
 * lists are inserted.
 */
package app.vod.parser;

import app.util.ViewUtils;

import android.content.Context;
import android.text.TextUtils;

import app.data.store.VodDataStore;
import app.storage.DaoDbHolder;
import app.vod.Translator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class VodAreaLangParser
{

    public void   parseKinds(Context context, String json)
    {
        // Null or empty input returns before anything is built or inserted.
        if (TextUtils.isEmpty(json)) return;

        JsonParser parser = new JsonParser();

        JsonElement je = parser.parse(json);
        JsonObject root = null;
        // A top-level value that is not an object, such as an array, leaves root null and ends the
        // parse.
        if (je != null && je.isJsonObject()) {
            root = je.getAsJsonObject();
        }

        if (root == null) return;

        JsonObject data = ViewUtils.getJsonObject(root, "data");
        if (data == null) return;

        List<VODKind> guoJis = new ArrayList<>();
        List<VODKind> yuYans = new ArrayList<>();

        String guoJiArrayKey = "area";
        String yuYanArrayKey = "language";

        boolean isCN = ViewUtils.isChinese(context);
        JsonArray guoJiArray = ViewUtils.getJsonArray(data, guoJiArrayKey);
        int guoJiLen = guoJiArray == null ? 0 : guoJiArray.size();

        // The translator is fetched only for non-Chinese locales, and a null translator disables
        // the translate step at the end.
        Translator translator = isCN ? null : Translator.getInstance();

        VodDataStore dataStore = VodDataStore.getInstance();
        // The query is built once with a placeholder, and parameter 0 is replaced for every name,
        // so both loops reuse the same query object.
        Query<SrcName2Oth> lookup = dataStore.searchBySrcName("");

        // 收集本地没有译名的名称，稍后统一翻译
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < guoJiLen; i++) {
            String name = guoJiArray.get(i).getAsString();
            // Empty names are neither stored nor queued for translation.
            if (TextUtils.isEmpty(name)) continue;

            VODKind guoJiKind = new VODKind();
            guoJiKind.setPid(-4);
            guoJiKind.setKid(-2);
            guoJiKind.setName(name);

            lookup.setParameter(0, name);
            SrcName2Oth s2o = lookup.unique();
            if (s2o == null) {
                // Names are joined as "A\nB\n" so that the "\n" separator passed to translate
                // splits them again.
                stringBuilder.append(name).append("\n");
            }

            // A kind is stored in its source form whether or not a translation record exists.
            guoJis.add(guoJiKind);
        }

        JsonArray yuYanArray = ViewUtils.getJsonArray(data, yuYanArrayKey);
        int yuYanLen= yuYanArray == null ? 0 : yuYanArray.size();
        for (int i = 0; i < yuYanLen; i++) {
            String name = yuYanArray.get(i).getAsString();
            if (TextUtils.isEmpty(name)) continue;

            VODKind yuYanKind = new VODKind();
            yuYanKind.setPid(-4);
            yuYanKind.setKid(-3);
            yuYanKind.setName(name);

            lookup.setParameter(0, name);
            SrcName2Oth s2o = lookup.unique();
            if (s2o == null) {
                stringBuilder.append(name).append("\n");
            }
            yuYans.add(yuYanKind);
        }

        ((DaoDbHolder) dataStore.dataDb).session.getVODKindDao().insertInTx(guoJis);
        ((DaoDbHolder) dataStore.dataDb).session.getVODKindDao().insertInTx(yuYans);

        // This runs only when at least one name lacked a record, and never on a Chinese locale.
        if (translator != null && stringBuilder.length() > 0) {
            String src = stringBuilder.toString();
            // The returned map is not used here, and each call gets a fresh callback.
            translator.translate(src, "\n", new TranslateCallback());
        }
    }

}
