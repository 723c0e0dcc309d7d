/*
 * Streams the answer with a JsonReader instead of building a tree. parseList walks the top-level
 * object, enters only the "data" array and hands each element to parseChal, which fills one Chal
 * from the fields it knows. Results pile up in chals and chalCount across calls.
 */
package app.live.parse.epg;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.vallarex.playback.Chal;

import java.io.StringReader;

/**
 * Parses the catch-up channel list of API method 1-1-8:
 * {"code":200,"msg":"ok","data":[{"id":1,"channel_id":"cctv1","name":"CCTV-1","url":"/dvr/cctv1/index.m3u8"}]}.
 * The channels are keyed 0..chalCount-1 in the order of the data array.
 */
public class ChalListParser {
    public SparseArray<Chal> chals = new SparseArray<>();
    /**
     * Never reset, so a second parseList appends after the first list's keys; it counts only the
     * channels actually stored.
     */
    public int chalCount;

    public void parseList(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A "data" that is not an array, and every other top-level field, is skipped
                // whole.
                if (name.equals("data") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Chal chal = parseChal(reader);
                        if (chal != null) {
                            chals.put(chalCount++, chal);
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    private Chal parseChal(JsonReader reader) throws Exception {
        // A non-object element is skipped and yields null, so it takes no key and the keys stay
        // contiguous.
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return null;
        }
        Chal chal = new Chal();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is consumed and leaves that Chal field unset.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("id")) {
                chal.setId(reader.nextInt());
            } else if (name.equals("channel_id")) {
                chal.setChannelId(reader.nextString());
            } else if (name.equals("name")) {
                chal.setName(reader.nextString());
            } else if (name.equals("url")) {
                chal.setUrl(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return chal;
    }
}
