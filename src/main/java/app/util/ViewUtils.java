package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The app's view, locale and JSON helpers: focus switching, the positioned toast, the language
 * of a context, time text, and JSON getters that give a default instead of throwing.
 */
public class ViewUtils {

    /** Makes the view focusable or not, and moves focus to it when requestFocus is set. */
    public static void setFocus(View v, boolean focusable, boolean requestFocus) {
        if (v == null) return;
        v.setFocusable(focusable);
        // Both are set so the view can take focus from a D-pad and from touch; clearing both
        // leaves it unreachable either way.
        v.setFocusableInTouchMode(focusable);
        if (requestFocus) {
            v.requestFocus();
        }
    }

    /** Shows text in a toast at gravity and offsets, with the text size in pixels. */
    public static void showToast(Activity activity, String text, int gravity, int xOffset, int yOffset, int textSize) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        // The toast shows this view, so its text and pixel size are what appear on screen.
        toast.setView(textView);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // The first entry of the locale list is the one resources resolve with; this is null only
        // when the list is empty.
        return config.getLocales().isEmpty() ? null : config.getLocales().get(0);
    }

    /**
     * Applies a language tag (BCP 47, e.g. "zh-TW") to the context's resources and the
     * application's; an empty tag means the system language.
     */
    public static void setLocale(Context context, String tag) {
        // An empty or null tag falls back to the device's first system language, not to the app's
        // current one.
        Locale locale = TextUtils.isEmpty(tag)
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(tag);
        updateLocale(context.getResources(), locale);
        // The application context is updated too, so strings loaded through it follow the same
        // language.
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources res, Locale locale) {
        // The current configuration is copied so only the locale changes and all other values are
        // kept.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** True when the context's language is Chinese. */
    public static boolean isChinese(Context context) {
        Locale locale = getLocale(context);
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /** True when the server's own (Chinese) names are shown as they are, i.e. no translation. */
    public static boolean useSourceNames(Context context) {
        return isChinese(context);
    }

    /** Seconds as "HH:mm:ss", or "mm:ss" under an hour. */
    public static String formatTime(int seconds) {
        // Example: 3725 gives h=1, m=2, s=5, so "01:02:05"; 125 gives "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    private static JsonElement get(JsonObject obj, String key) {
        if (obj == null || key == null) return null;
        JsonElement e = obj.get(key);
        // An explicit JSON null counts as absent, so every getter returns its default for it.
        return e == null || e.isJsonNull() ? null : e;
    }

    public static JsonObject getJsonObject(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** The string at key, or "" when it is absent or not a plain value. */
    public static String getString(JsonObject obj, String key) {
        return getString(obj, key, "");
    }

    public static String getString(JsonObject obj, String key, String def) {
        JsonElement e = get(obj, key);
        // A number or boolean comes back as its text, e.g. 5 gives "5"; objects and arrays give
        // def.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    public static int getInt(JsonObject obj, String key, int def) {
        JsonElement e = get(obj, key);
        if (e == null || !e.isJsonPrimitive()) return def;
        try {
            // A numeric string such as "12" parses to 12; "12.5" or "abc" throw and give def.
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return def;
        }
    }
}
