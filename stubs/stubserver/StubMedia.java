// Part of the stand-in server (StubServer): generates the files it serves, a plain PNG, HLS playlists with
// packed-audio segments of silent ADTS AAC frames, and an apk-shaped zip.
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the bytes the server hands out: a solid-colour PNG, a VOD HLS playlist whose segments
 * each hold segmentSeconds of silent ADTS AAC frames, and a zip with one AndroidManifest.xml
 * entry. Unlike a built APK, whose manifest is binary XML, this entry is plain text and the zip
 * holds no code, resources or signature.
 */
final class StubMedia {

    /** One AAC-LC raw data block of silence, mono (a single channel element with no spectral data). */
    private static final byte[] SILENT_MONO = {0x00, (byte) 0xC8, 0x00, (byte) 0x80, 0x23, (byte) 0x80};
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};

    private StubMedia() {
    }

    /** A VOD playlist of the stream's segments, named after the playlist; its query (e.g. start/end) goes on to them. */
    static byte[] playlist(String file, Map<String, String> query, JsonObject stream) {
        String name = file.substring(file.lastIndexOf('/') + 1);
        name = name.substring(0, name.length() - ".m3u8".length());
        StringBuilder q = new StringBuilder();
        query.forEach((k, v) -> q.append(q.length() == 0 ? "?" : "&").append(k).append('=')
                .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        double seconds = frames(stream) * 1024.0 / stream.get("sampleRate").getAsInt();
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n")
                .append("#EXT-X-TARGETDURATION:").append((int) Math.ceil(seconds)).append('\n')
                .append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        String start = query.get("start");
        if (start != null && start.matches("\\d+")) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            sb.append("#EXT-X-PROGRAM-DATE-TIME:").append(iso.format(new Date(Long.parseLong(start) * 1000))).append('\n');
        }
        for (int i = 0; i < stream.get("segments").getAsInt(); i++)
            sb.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s-%d.aac%s\n", seconds, name, i, q));
        return sb.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One segment: segmentSeconds of silent ADTS frames (AAC-LC, mono, no CRC). */
    static byte[] segment(JsonObject stream) {
        int rateIndex = java.util.Arrays.stream(RATES).boxed().toList().indexOf(stream.get("sampleRate").getAsInt());
        int len = 7 + SILENT_MONO.length;
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | rateIndex << 2), (byte) (0x40 | len >> 11),
                (byte) (len >> 3), (byte) ((len & 7) << 5 | 0x1F), (byte) 0xFC};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = frames(stream); i > 0; i--) {
            out.writeBytes(frame);
            out.writeBytes(SILENT_MONO);
        }
        return out.toByteArray();
    }

    private static int frames(JsonObject stream) {
        return (int) Math.round(stream.get("segmentSeconds").getAsDouble() * stream.get("sampleRate").getAsInt() / 1024);
    }

    /** A solid PNG of the image settings' size and colour (RRGGBB). */
    static byte[] png(JsonObject image) throws IOException {
        int w = image.get("width").getAsInt(), h = image.get("height").getAsInt();
        int rgb = Integer.parseInt(image.get("color").getAsString(), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(hdr);
        ih.writeInt(w);
        ih.writeInt(h);
        ih.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", hdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** A zip holding an AndroidManifest.xml entry for the package and version the update list names. */
    static byte[] apk(String packageName, String version) throws IOException {
        String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                + "\" android:versionCode=\"" + version + "\" android:versionName=\"" + version + "\"/>\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("AndroidManifest.xml");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
