// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the log helper, a thin wrapper over android.util.Log.
package com.linklib.utils;

import android.util.Log;

public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
