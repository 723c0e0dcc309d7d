package app.link.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.data.UpdateApp;

import java.util.List;

/**
 * Reading of the API answers {"code":..,"msg":"..","data":{..}} shared by the result parsers.
 */
final class Answers {

    private Answers() {
    }

    static JsonObject root(String json) {
        // Throws on malformed text or on a top level that is not an object. Every caller catches
        // this.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The "data" object, or an empty one. */
    static JsonObject data(JsonObject root) {
        JsonElement e = root.get("data");
        // Any non-object "data", such as an array or null, yields an empty object, so reads from
        // it return their defaults.
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A value as text, or "" when absent or null. */
    static String str(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        // Numbers and booleans come back as their text, e.g. 0 gives "0". An object or array
        // throws.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A value as a number, or def when absent or null. */
    static long num(JsonObject obj, String key, long def) {
        JsonElement e = obj.get(key);
        // A numeric string such as "30" also parses. Other text throws.
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    /** Adds the items of "apps": [{"package_name","url","tips"}, ...]. */
    static void apps(JsonObject data, List<UpdateApp> out) {
        JsonElement e = data.get("apps");
        if (e == null || !e.isJsonArray()) {
            return;
        }
        JsonArray array = e.getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
            // A non-object item throws, and the items added before it stay in out.
            JsonObject item = array.get(i).getAsJsonObject();
            UpdateApp app = new UpdateApp();
            app.setPackageName(str(item, "package_name"));
            app.setUrl(str(item, "url"));
            app.setTips(str(item, "tips"));
            out.add(app);
        }
    }

    /** The texts of "data_hosts": ["http://...", ...]. */
    static JsonArray dataHosts(JsonObject data) {
        JsonElement e = data.get("data_hosts");
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
