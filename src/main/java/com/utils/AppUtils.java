package com.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.Locale;

/**
 * The app's small static helpers: focus, directories, locale and screen metrics.
 */
public class AppUtils {

    /** Makes the dir when it is missing. */
    public static void makeDirs(File dir) {
        // A null dir does nothing. Parents are created too. The result of mkdirs is not returned.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Takes focusability away from the view. */
    public static void disableFocus(View v) {
        v.setFocusable(false);
        // Touch mode is cleared as well; otherwise the view could still take focus in touch mode.
        v.setFocusableInTouchMode(false);
    }

    /** Makes the view focusable and requests focus when asked. */
    public static void enableFocus(View v, boolean requestFocus) {
        setFocus(v, true, requestFocus);
    }

    /** Sets the view's focusability and requests focus when asked. */
    public static void setFocus(View v, boolean focusable, boolean requestFocus) {
        // Focusable is set before requestFocus, since a non-focusable view refuses focus.
        v.setFocusable(focusable);
        v.setFocusableInTouchMode(focusable);
        if (requestFocus) {
            v.requestFocus();
        }
    }

    /** Sets the horizontal density of the resources' display metrics. */
    public static void setXdpi(Resources res, float xdpi) {
        // Writes into the DisplayMetrics object held by these resources, so every user of res sees
        // the new xdpi.
        res.getDisplayMetrics().xdpi = xdpi;
    }

    /** Throws IllegalStateException when the state is false. */
    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    /** A context whose configuration uses the language tag; the base itself when the tag is empty. */
    public static Context withLanguage(Context base, String lang) {
        if (TextUtils.isEmpty(lang)) {
            return base;
        }
        // Copies the configuration, so the base context's own configuration stays unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // Takes a BCP 47 tag, for example "zh-CN" with a hyphen.
        config.setLocale(Locale.forLanguageTag(lang));
        // Returns a new context. Resources looked up through base still use the old locale.
        return base.createConfigurationContext(config);
    }
}
