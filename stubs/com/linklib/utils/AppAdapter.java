// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the library's key/value store, kept in the preferences file "linklib_app"; objects are kept
// Java-serialised in the files directory, one file "linklib_obj_<key>" each.
package com.linklib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppAdapter {

    public static final String PREFS_NAME = "linklib_app";
    /** Saved API hosts, joined by ";". */
    private static final String KEY_HOSTS = "KEY_API_HOSTS";

    private static AppAdapter ins;

    private final Context context;
    private final SharedPreferences prefs;

    private AppAdapter(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppAdapter getInstance(Context context) {
        if (ins == null) {
            Context app = context.getApplicationContext();
            ins = new AppAdapter(app != null ? app : context);
        }
        return ins;
    }

    /** Drops the singleton; the next getInstance reopens the store. */
    public void destroy() {
        synchronized (AppAdapter.class) {
            if (ins == this) {
                ins = null;
            }
        }
    }

    /** The saved API hosts; an empty list when none are saved. */
    public List<String> getHost() {
        String hosts = prefs.getString(KEY_HOSTS, "");
        return TextUtils.isEmpty(hosts) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(hosts.split(";")));
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
        objFile(key).delete();
    }

    /** The stored text, or null. */
    public String getStr(String key) {
        return prefs.getString(key, null);
    }

    public void saveStr(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** The stored number, or -1. */
    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /** The stored number, or 0. */
    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void saveB(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /** The stored object, or null when absent or unreadable. */
    public Object getObj(String key) {
        File file = objFile(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            MLog.e("AppAdapter", "getObj " + key + " " + e);
            return null;
        }
    }

    /** Stores a Serializable object (e.g. an ArrayList of names). */
    public void saveObj(String key, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objFile(key)))) {
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            MLog.e("AppAdapter", "saveObj " + key + " " + e);
        }
    }

    private File objFile(String key) {
        return new File(context.getFilesDir(), "linklib_obj_" + key);
    }
}
