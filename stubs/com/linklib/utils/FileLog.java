// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// writes a log text to a file of the app's files directory (mode as for Context.openFileOutput:
// 0 replaces the file, Context.MODE_APPEND adds to it). It never throws.
package com.linklib.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class FileLog {

    private FileOutputStream out;

    public FileLog(Context context, String fileName, int mode) {
        try {
            out = context.openFileOutput(fileName, mode);
        } catch (Exception e) {
            out = null;
        }
    }

    public void writeLog(String text) {
        if (out == null) {
            return;
        }
        try {
            out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            out.write('\n');
            out.flush();
        } catch (Exception e) {
            MLog.e("FileLog", "write failed " + e);
        }
    }

    public void release() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
        out = null;
    }
}
