// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// handler messages (a null handler is ignored), network state, random numbers, files and the
// update apk (check and install).
package com.linklib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.ZipFile;

public class Utils {

    private static final Random RANDOM = new SecureRandom();
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /** Sends an empty message; a pending message of the same number is dropped first. */
    public static void sendMsg(Handler handler, int what) {
        sendMsg(handler, what, 0L);
    }

    /** Sends an empty message after delayMs; a pending message of the same number is dropped first, so the timer restarts. */
    public static void sendMsg(Handler handler, int what, long delayMs) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    /** Sends a message carrying obj. */
    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /** Sends a message carrying data. */
    public static void sendMsg(Handler handler, Bundle data, int what) {
        sendMsg(handler, data, what, 0L);
    }

    /** Sends a message carrying data after delayMs. */
    public static void sendMsg(Handler handler, Bundle data, int what, long delayMs) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessageDelayed(msg, delayMs);
    }

    /** Sends a message with arg1 set. */
    public static void sendMsgArg1(Handler handler, int arg1, int what) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    /** The active network when it is connected, else null. */
    public static NetworkInfo isNetAvailableWithInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetAvailable(Context context) {
        return isNetAvailableWithInfo(context) != null;
    }

    /** A random string of n digits. */
    public static String genDiffNum(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /** A random request nonce. */
    public static String genNonceStr() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /** The directory downloads go to: the app's files directory. */
    public static String getRootPath(Context context) {
        File dir = context.getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** True when the file is a readable apk: a zip archive holding an AndroidManifest.xml entry. */
    public static boolean checkApkFOK(Context context, String path) {
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the package installer for the apk, shared through the FileProvider of the given authority. */
    public static void installAPKF(Context context, String authority, File apk) {
        Uri uri = FileProvider.getUriForFile(context, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Writes a debug copy of data to the app's external files directory (or files directory); never throws. */
    public static void saveDataToSD(Context context, String name, String data) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            MLog.e("Utils", "saveDataToSD " + name + " " + e);
        }
    }

    /** The text of an asset file, or "" when it cannot be read. */
    public static String getFileContentForAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            MLog.e("Utils", "asset " + path + " " + e);
            return "";
        }
    }
}
