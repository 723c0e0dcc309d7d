/*
 * Fills one EpgObj per call from a JsonReader that the caller has placed at an item, and stores it
 * under the next key. The caller owns the reader and the walk over the array.
 */
package app.live.parse.epg;

import android.util.SparseArray;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.vallarex.playback.EpgObj;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses the items of an EPG answer's "list" array, one per call:
 * {"title":"Morning News","start":"1714521600","end":"1714525200"}, start and end in epoch
 * seconds. The programmes are keyed 0..epgCount-1; the shown times are "HH:mm".
 */
public class EpgParser {
    public SparseArray<EpgObj> epgs;
    /**
     * Not reset, so keys keep rising across every item this instance parses.
     */
    public int epgCount;
    private final SimpleDateFormat showFormat = new SimpleDateFormat("HH:mm");

    public EpgParser() {
        epgs = new SparseArray<>();
    }

    public void parseItem(JsonReader reader) throws IOException {
        EpgObj epg = new EpgObj();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("title")) {
                epg.setTitle(reader.nextString());
            } else if (name.equals("start")) {
                epg.setPlayTimestamp(reader.nextString());
                // Example: "1714521600" shows as "00:00" on a device set to UTC, and "1714525200"
                // shows as "01:00"; the text follows the device's default time zone.
                epg.setShowPlayTime(showTime(epg.getPlayTimestamp()));
            } else if (name.equals("end")) {
                epg.setEndTimestamp(reader.nextString());
                epg.setShowEndTime(showTime(epg.getEndTimestamp()));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        epgs.put(epgCount++, epg);
    }

    private String showTime(String seconds) {
        // A non-numeric text throws NumberFormatException out of parseItem, and the item is not
        // stored.
        return showFormat.format(new Date(Long.parseLong(seconds) * 1000L));
    }
}
