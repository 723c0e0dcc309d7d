// Part of the stand-in server (StubServer): builds each host's answer from the catalogue in stubs/data/ and from the
// request's own fields (method, ids, filters, page, channel, date, text).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Routes each request by host: the notice host serves notice.json, the API host answers POSTed
 * JSON calls chosen by their "method" field, and the media host and any other host serve EPG days,
 * playlists, audio segments, images and apk files built by StubMedia. Every answer is read afresh
 * from the JSON files under stubs/data in the working directory, so edits to them show on the next
 * request.
 */
final class StubAnswers {

    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern VOD = Pattern.compile("^/vod/(\\d+)/\\d+\\.m3u8$");
    private static final Pattern EPG = Pattern.compile("^/dvr/mt9txb8x/epg/([^/]+)/(\\d{4}\\.\\d{2}\\.\\d{2})\\.json$");

    private StubAnswers() {
    }

    static StubServer.Res answer(StubServer.Req r) throws IOException {
        String path = r.path();
        int q = path.indexOf('?');
        String file = q < 0 ? path : path.substring(0, q);
        Map<String, String> query = query(q < 0 ? "" : path.substring(q + 1));
        switch (r.host()) {
            case "www.noticehost.example":
                return file.endsWith("/notice.json") ? json(load("notice.json")) : notFound();
            case "www.media-host.example":
                if (file.endsWith("/update.json")) return json(load(StubServer.updateFile()));
                return data(file, query);
            case "api.tvbackend.example":
                return r.method().equals("POST") && file.startsWith("/api/") ? json(api(r.body())) : notFound();
            case "translate.google.cn":
                return file.equals("/translate_a/single") ? json(translate(query.getOrDefault("q", ""))) : notFound();
            default:
                return data(file, query);
        }
    }

    // ---- data host: EPG, images, streams, apk ----

    private static StubServer.Res data(String file, Map<String, String> query) throws IOException {
        Matcher m = EPG.matcher(file);
        if (m.matches()) return json(epg(m.group(1), m.group(2)));
        JsonObject server = load("server.json").getAsJsonObject();
        String lower = file.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".m3u8"))
            return new StubServer.Res(200, "application/vnd.apple.mpegurl",
                    StubMedia.playlist(file, query, stream(file, server.getAsJsonObject("stream"))));
        if (lower.endsWith(".aac"))
            return new StubServer.Res(200, "audio/aac", StubMedia.segment(server.getAsJsonObject("stream")));
        if (lower.matches(".*\\.(png|jpg|jpeg|gif|webp|bmp)$"))
            return new StubServer.Res(200, "image/png", StubMedia.png(server.getAsJsonObject("image")));
        if (lower.endsWith(".apk")) {
            for (String name : new String[]{"update.json", "update_new.json"}) {
                for (JsonElement e : load(name).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    if (file.equals(URI.create(str(o, "url")).getPath()))
                        return new StubServer.Res(200, "application/vnd.android.package-archive",
                                StubMedia.apk(str(o, "package_name"), str(o, "version")));
                }
            }
        }
        return notFound();
    }

    /** A VOD episode (/vod/<movie id>/<n>.m3u8) lasts its movie's "long" minutes; other streams keep the settings. */
    private static JsonObject stream(String file, JsonObject stream) {
        Matcher m = VOD.matcher(file);
        for (JsonElement e : load("vod.json").getAsJsonObject().getAsJsonArray("movies")) {
            if (!m.matches() || !str(e.getAsJsonObject(), "id").equals(m.group(1))) continue;
            JsonObject s = stream.deepCopy();
            s.addProperty("segments", (int) Math.ceil(e.getAsJsonObject().get("long").getAsInt() * 60
                    / stream.get("segmentSeconds").getAsDouble()));
            return s;
        }
        return stream;
    }

    /** One day of programmes for the asked channel: slots of slotMinutes from local midnight, titles rotated by date. */
    private static JsonObject epg(String channelId, String date) {
        JsonObject pb = load("playback.json").getAsJsonObject();
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        out.addProperty("channel_id", channelId);
        out.addProperty("date", date);
        out.add("list", list);
        JsonObject chal = null;
        for (JsonElement e : pb.getAsJsonArray("channels"))
            if (channelId.equals(str(e.getAsJsonObject(), "channel_id"))) chal = e.getAsJsonObject();
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy.MM.dd").parse(date));
        } catch (ParseException e) {
            return out;
        }
        if (chal == null) return out;
        JsonArray titles = chal.getAsJsonArray("programmes");
        int slot = pb.get("slotMinutes").getAsInt();
        int shift = day.get(Calendar.DAY_OF_YEAR);
        for (int i = 0; i * slot < 24 * 60; i++) {
            long start = day.getTimeInMillis() / 1000;
            day.add(Calendar.MINUTE, slot);
            JsonObject item = new JsonObject();
            item.addProperty("title", titles.get((i + shift) % titles.size()).getAsString());
            item.addProperty("start", String.valueOf(start));
            item.addProperty("end", String.valueOf(day.getTimeInMillis() / 1000));
            list.add(item);
        }
        return out;
    }

    // ---- API host ----

    private static JsonObject api(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        String method = str(root, "method");
        JsonObject p = root.has("params") && root.get("params").isJsonObject() ? root.getAsJsonObject("params") : new JsonObject();
        JsonObject account = load("server.json").getAsJsonObject().getAsJsonObject("account");
        switch (method) {
            case "1-1-2":
            case "1-1-9":
                return refuseActivation(account, p, method.equals("1-1-9"));
            case "1-1-3":
                return refuseHeartbeat(account, p);
            case "1-1-6":
                return pay(account, p);
            case "1-1-4":
                return answer(load("live.json").getAsJsonObject().get("channels"));
            case "1-1-8": {
                JsonArray chals = new JsonArray();
                for (JsonElement e : load("playback.json").getAsJsonObject().getAsJsonArray("channels")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.remove("programmes");
                    chals.add(c);
                }
                return answer(chals);
            }
            case "1-1-13":
                return vod(p);
            default:
                return result(404, "unknown method " + method);
        }
    }

    /** Activation never succeeds: payment is needed for a device with no account, else the account is wrong. */
    private static JsonObject refuseActivation(JsonObject account, JsonObject p, boolean check) {
        String id = str(p, "client_id");
        JsonObject why = account.getAsJsonObject(id.isEmpty() ? "noAccount" : "wrongAccount");
        JsonObject out = result(why.get("code").getAsInt(),
                String.format(str(why, "msg"), id.isEmpty() ? str(p, "device_id") : id));
        JsonObject data = new JsonObject();
        data.addProperty("login", 0);
        data.addProperty("client_id", id);
        data.addProperty("sn", str(p, "sn"));
        data.addProperty("token", "");
        data.addProperty("expire", "");
        data.addProperty("need_pay", why.get("need_pay").getAsInt());
        if (check) {
            data.addProperty("img", "");
            data.add("notice", notice());
        }
        data.add("apps", new JsonArray());
        out.add("data", data);
        return out;
    }

    private static JsonObject refuseHeartbeat(JsonObject account, JsonObject p) {
        JsonObject why = account.getAsJsonObject("heartbeat");
        JsonObject out = result(why.get("code").getAsInt(), String.format(str(why, "msg"), str(p, "client_id")));
        JsonObject data = new JsonObject();
        data.addProperty("login", 0);
        data.addProperty("token", "");
        data.addProperty("relogin", 1);
        data.addProperty("interval", why.get("interval").getAsLong());
        data.add("notice", notice());
        data.addProperty("img", "");
        data.add("apps", new JsonArray());
        out.add("data", data);
        return out;
    }

    private static JsonObject notice() {
        JsonObject n = new JsonObject();
        n.addProperty("content", "");
        n.addProperty("time", 0);
        return n;
    }

    private static JsonObject pay(JsonObject account, JsonObject p) {
        if (StubServer.isCardPaid()) return result(0, paySuccess(account));
        JsonObject why = account.getAsJsonObject("unpaid");
        return result(why.get("code").getAsInt(), String.format(str(why, "msg"), str(p, "card_sn")));
    }

    /** The app's R.string.pay_success as written in src/main/res/values (strings_home.xml first). */
    private static String paySuccess(JsonObject account) {
        File dir = new File(System.getProperty("user.dir"), "src/main/res/values");
        List<File> files = new ArrayList<>();
        files.add(new File(dir, "strings_home.xml"));
        File[] all = dir.listFiles((d, n) -> n.endsWith(".xml"));
        if (all != null) {
            Arrays.sort(all);
            files.addAll(Arrays.asList(all));
        }
        for (File f : files) {
            if (!f.isFile()) continue;
            try {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
                        .getElementsByTagName("string");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element el = (Element) nodes.item(i);
                    if (el.getAttribute("name").equals("pay_success")) return androidText(el.getTextContent());
                }
            } catch (Exception ignored) {
            }
        }
        return str(account.getAsJsonObject("paid"), "msg");
    }

    /** The text aapt keeps of a string value: quotes keep spaces, otherwise spaces collapse; backslash escapes. */
    private static String androidText(String raw) {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                char n = raw.charAt(++i);
                if (n == 'u' && i + 4 < raw.length()) {
                    sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                    i += 4;
                } else sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
            } else sb.append(c);
        }
        return sb.toString().trim();
    }

    // ---- 1-1-13 video on demand ----

    private static JsonObject vod(JsonObject p) {
        JsonObject cat = load("vod.json").getAsJsonObject();
        String get = str(p, "get");
        JsonObject data = new JsonObject();
        switch (get) {
            case "category": {
                List<JsonElement> kinds = new ArrayList<>();
                cat.getAsJsonArray("categories").forEach(kinds::add);
                String[] order = str(p, "order").split(":");
                if (!order[0].isEmpty()) {
                    Comparator<JsonElement> by = Comparator.comparing(e -> e.getAsJsonObject().has(order[0])
                            ? e.getAsJsonObject().get(order[0]).getAsInt() : 0);
                    kinds.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? by.reversed() : by);
                }
                JsonArray arr = new JsonArray();
                kinds.forEach(arr::add);
                data.add("category", arr);
                break;
            }
            case "tag":
                for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("tags").entrySet())
                    data.add(e.getKey(), e.getValue());
                break;
            case "list":
                return vodList(cat, p);
            case "detail": {
                JsonObject movie = null;
                for (JsonElement e : cat.getAsJsonArray("movies"))
                    if (str(e.getAsJsonObject(), "id").equals(str(p, "id"))) movie = e.getAsJsonObject();
                if (movie == null) return result(404, "no movie " + str(p, "id"));
                data.add("detail", detail(cat, movie));
                break;
            }
            default:
                return result(400, "unknown get " + get);
        }
        JsonObject out = result(0, "OK");
        out.add("data", data);
        return out;
    }

    /** Filters: category (its children too; 0 = all), area, language, year ("" = all), letter, title; paging by page/number. */
    private static JsonObject vodList(JsonObject cat, JsonObject p) {
        Map<Integer, Integer> parent = new LinkedHashMap<>();
        for (JsonElement e : cat.getAsJsonArray("categories"))
            parent.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("pid").getAsInt());
        int category = str(p, "category").isEmpty() ? 0 : Integer.parseInt(str(p, "category"));
        String letter = str(p, "letter").toUpperCase(Locale.ROOT);
        String title = str(p, "title");
        boolean hot = !p.has("category") && letter.isEmpty() && title.isEmpty();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            int kind = m.get("kind").getAsInt();
            if (category != 0 && kind != category && parent.getOrDefault(kind, 0) != category) continue;
            if (!matches(p, m, "area") || !matches(p, m, "language") || !matches(p, m, "year")) continue;
            if (!letter.isEmpty() && !str(m, "letter").toUpperCase(Locale.ROOT).contains(letter)) continue;
            if (!title.isEmpty() && !str(m, "title").contains(title)) continue;
            found.add(m);
        }
        if (hot) found.sort(Comparator.comparingInt((JsonObject m) -> m.has("hot") ? m.get("hot").getAsInt() : 0).reversed());
        int page = Math.max(1, str(p, "page").isEmpty() ? 1 : Integer.parseInt(str(p, "page")));
        int number = str(p, "number").isEmpty() ? cat.get("defaultNumber").getAsInt() : Integer.parseInt(str(p, "number"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * number; i < Math.min(found.size(), page * number); i++) {
            JsonObject m = found.get(i);
            JsonObject item = new JsonObject();
            item.add("id", m.get("id"));
            item.add("title", m.get("title"));
            item.add("img", m.get("img"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", found.size());
        data.addProperty("page", page);
        data.add("list", list);
        JsonObject out = result(0, "OK");
        out.add("data", data);
        return out;
    }

    private static boolean matches(JsonObject p, JsonObject m, String key) {
        String want = str(p, key);
        return want.isEmpty() || want.equals(str(m, key));
    }

    /** The detail of one movie; url is one string for a single file, else one path per episode. */
    private static JsonObject detail(JsonObject cat, JsonObject m) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"title", "language", "area", "year", "director", "actor", "content", "img", "long"})
            d.add(k, m.get(k));
        int episodes = m.has("episodes") ? m.get("episodes").getAsInt() : 1;
        String fmt = str(cat, "episodeUrl");
        if (episodes == 1) {
            d.addProperty("url", String.format(fmt, m.get("id").getAsInt(), 1));
        } else {
            JsonArray urls = new JsonArray();
            for (int i = 1; i <= episodes; i++) urls.add(String.format(fmt, m.get("id").getAsInt(), i));
            d.add("url", urls);
        }
        return d;
    }

    // ---- translation host ----

    /** Each non-blank line comes back marked with the prefix; separators are kept, one segment a line. */
    private static JsonArray translate(String text) {
        // Unlike Google Translate, which returns the text translated, this route gives each line
        // back untranslated with the configured prefix put in front, in the same nested array
        // shape, and always names zh-CN as the language.
        String prefix = str(load("server.json").getAsJsonObject(), "translatePrefix");
        JsonArray segments = new JsonArray();
        int from = 0;
        while (from < text.length()) {
            int nl = text.indexOf('\n', from);
            int to = nl < 0 ? text.length() : nl + 1;
            String src = text.substring(from, to);
            JsonArray seg = new JsonArray();
            seg.add(src.trim().isEmpty() ? src : prefix + src);
            seg.add(src);
            seg.add(JsonNull.INSTANCE);
            seg.add(JsonNull.INSTANCE);
            seg.add(1);
            segments.add(seg);
            from = to;
        }
        JsonArray out = new JsonArray();
        out.add(segments);
        out.add(JsonNull.INSTANCE);
        out.add("zh-CN");
        return out;
    }

    // ---- helpers ----

    private static JsonObject answer(JsonElement data) {
        JsonObject out = result(0, "OK");
        out.add("data", data);
        return out;
    }

    private static JsonObject result(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        return out;
    }

    /** A member as text: "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonElement load(String name) {
        try {
            File f = new File(System.getProperty("user.dir"), "stubs/data/" + name);
            return JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data " + name, e);
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            if (eq < 0) m.put(kv, "");
            else m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static StubServer.Res json(JsonElement e) {
        return StubServer.Res.text(200, JSON, e.toString());
    }

    private static StubServer.Res notFound() {
        return StubServer.Res.text(404, "text/plain", "not found");
    }
}
