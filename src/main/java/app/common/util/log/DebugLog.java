package app.common.util.log;

import android.util.Log;

/**
 * Debug log of a labelled value.
 */
public class DebugLog {
    /**
     * Writes the message followed by the value at debug level, e.g. ("rate=", 2.5, tag) logs
     * "rate=2.5".
     */
    public static void log(String msg, double value, String tag) {
        Log.d(tag, msg + value);
    }
}
