// Stand-in for the native media player of the library this package names. It has no decoder:
// preparing fetches the stream over HTTP (java.net, so the JVM proxy settings apply) with the
// headers it is given; for an HLS playlist (.m3u8) it follows the first variant, sums the
// #EXTINF durations and fetches the first segment. While started, the position runs on the
// uptime clock up to the duration, where completion is reported. All listeners are called on
// the main looper.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** There is no native library to load on this host. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** There is no native library to profile on this host. */
    public static void native_profileBegin(String libName) {
    }

    /**
     * Does nothing here, while the library declares it as a native call paired with
     * native_profileBegin.
     */
    public static void native_profileEnd() {
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<String, Long> options = new HashMap<>();
    public String dataSource;
    public Map<String, String> headers = new HashMap<>();
    /** The loading thread whose result is still wanted; null when none. */
    public volatile Thread loader;
    public boolean prepared;
    public boolean started;
    public boolean released;
    /** Position (ms) at startedAt, or the position while not started. */
    public long position;
    public long startedAt;
    /** Duration in ms; 0 when the stream tells none. */
    public long duration;

    public OnPreparedListener onPreparedListener;
    public OnCompletionListener onCompletionListener;
    public OnErrorListener onErrorListener;
    public OnInfoListener onInfoListener;

    public final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            started = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * The category is dropped and only the name keys the map, so a name set under two categories
     * keeps just the last value; the library hands each option with its category to the native
     * player.
     */
    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    public void setDataSource(String path, Map<String, String> headers) {
        dataSource = path;
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    /** Loads the stream on a worker thread; buffering start/end bracket the load. */
    public void prepareAsync() {
        final String url = dataSource;
        final Map<String, String> sent = headers;
        postInfo(MEDIA_INFO_BUFFERING_START);
        Thread t = new Thread("IjkMediaPlayer-load") {
            @Override
            public void run() {
                final Thread self = this;
                try {
                    final long ms = load(url, sent);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loader != self || released) return;
                            loader = null;
                            prepared = true;
                            duration = ms;
                            if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
                            if (onInfoListener != null) onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loader != self || released) return;
                            loader = null;
                            // Every load failure reaches the listener with these same two codes,
                            // whether it was an HTTP status, a timeout or a playlist that would
                            // not parse, where the library passes on the codes its native player
                            // reports.
                            if (onErrorListener != null) onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                        }
                    });
                }
            }
        };
        loader = t;
        t.start();
    }

    /** Fetches url; for a playlist returns the summed #EXTINF time in ms, otherwise 0. */
    private static long load(String url, Map<String, String> headers) throws IOException {
        byte[] body = fetch(url, headers);
        if (!new URL(url).getPath().endsWith(".m3u8")) {
            return 0;
        }
        double seconds = 0;
        String firstUri = null;
        boolean variant = false;
        for (String line : new String(body, "UTF-8").split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (!line.isEmpty() && !line.startsWith("#") && firstUri == null) {
                firstUri = new URL(new URL(url), line).toString();
            }
        }
        if (variant && firstUri != null) {
            return load(firstUri, headers);
        }
        if (firstUri != null) {
            fetch(firstUri, headers);
        }
        return Math.round(seconds * 1000);
    }

    private static byte[] fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private void postInfo(final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onInfoListener != null) onInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
            }
        });
    }

    public void start() {
        if (!prepared || started) return;
        if (duration > 0 && position >= duration) position = 0;
        started = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        position = getCurrentPosition();
        started = false;
        mainHandler.removeCallbacks(completion);
    }

    /**
     * The position moves at once and no seek-complete event follows, unlike the library, where
     * seeking runs in the native player and ends with such an event.
     */
    public void seekTo(long ms) {
        position = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        startedAt = SystemClock.uptimeMillis();
        if (started) scheduleCompletion();
    }

    public boolean isPlaying() {
        return started;
    }

    public long getCurrentPosition() {
        if (!started) return position;
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /**
     * Streams that are not playlists report 0 here because load returns 0 for them, whereas the
     * library gives the duration read from the media.
     */
    public long getDuration() {
        return duration;
    }

    public void stop() {
        position = getCurrentPosition();
        loader = null;
        started = false;
        prepared = false;
        mainHandler.removeCallbacks(completion);
    }

    public void release() {
        stop();
        released = true;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        if (duration > 0) {
            mainHandler.postDelayed(completion, duration - getCurrentPosition());
        }
    }
}
