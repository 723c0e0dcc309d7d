// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// HTTP through one OkHttp client. OkHttp takes its proxy from ProxySelector.getDefault(), so the
// JVM settings http.proxyHost/http.proxyPort (and https.*) apply.
package com.linklib.utils;

import androidx.collection.ArrayMap;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpUtils {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static OKHttpUtils ins;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OKHttpUtils getIns() {
        if (ins == null) {
            ins = new OKHttpUtils();
        }
        return ins;
    }

    /** POSTs the JSON text and returns the answer's body, or "" when the request fails. */
    public String getJsonUrlStr(String url, String json) {
        try {
            return getJsonUrlStr(url, null, json);
        } catch (Exception e) {
            MLog.e("OKHttpUtils", "request " + url + " failed: " + e);
            return "";
        }
    }

    /** With json null a GET, else a POST of the JSON text, with the given headers; returns the body. */
    public String getJsonUrlStr(String url, ArrayMap<String, String> headers, String json) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                builder.header(headers.keyAt(i), headers.valueAt(i));
            }
        }
        if (json != null) {
            builder.post(RequestBody.create(JSON, json));
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return response.body().string();
        }
    }

    /** GETs the address and returns the answer's body, or "" when the request fails. */
    public String getUrlStr(String url) {
        try {
            return getJsonUrlStr(url, null, null);
        } catch (Exception e) {
            MLog.e("OKHttpUtils", "request " + url + " failed: " + e);
            return "";
        }
    }

    /** GETs the address and returns the open response (the caller reads and closes its body), or null on failure. */
    public Response pUrl(String url) {
        try {
            return client.newCall(new Request.Builder().url(url).build()).execute();
        } catch (Exception e) {
            MLog.e("OKHttpUtils", "request " + url + " failed: " + e);
            return null;
        }
    }
}
