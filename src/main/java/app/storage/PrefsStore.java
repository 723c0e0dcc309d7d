/*
 * Reads and writes the player's settings in the private "live_pref" preferences file. Each
 * accessor looks up its key from a string resource through AppMain.res() on every call and returns
 * a fixed default when that key is unset. The setters write through apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.video.notime.R;
import com.utils.AppMain;

public class PrefsStore {
    /**
     * Shared by every getter and setter; within one process, the same file name always yields the
     * same SharedPreferences instance.
     */
    public SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("live_pref", Context.MODE_PRIVATE);
    }

    public boolean isBackgroundPlayEnabled() {
        String key = AppMain.res().getString(R.string.pref_key_enable_background_play);
        return prefs.getBoolean(key, false);
    }

    public boolean isUsingMediaCodec() {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec);
        // Media codec is on by default: an unset key reads as true until setUsingMediaCodec(false)
        // stores false.
        return prefs.getBoolean(key, true);
    }

    public void setUsingMediaCodec(boolean enabled) {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec);
        prefs.edit().putBoolean(key, enabled).apply();
    }

    public boolean isMediaCodecAutoRotate() {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec_auto_rotate);
        return prefs.getBoolean(key, true);
    }

    public void setMediaCodecAutoRotate(boolean enabled) {
        String key = AppMain.res().getString(R.string.pref_key_using_media_codec_auto_rotate);
        prefs.edit().putBoolean(key, enabled).apply();
    }

    /**
     * The surface flags (detached texture, no view, surface view, texture view) each default to
     * false and are read independently of each other, so this class does not make them exclusive.
     */
    public boolean isDetachedSurfaceTextureEnabled() {
        String key = AppMain.res().getString(R.string.pref_key_enable_detached_surface_texture);
        return prefs.getBoolean(key, false);
    }

    public boolean isNoViewEnabled() {
        String key = AppMain.res().getString(R.string.pref_key_enable_no_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isSurfaceViewEnabled() {
        String key = AppMain.res().getString(R.string.pref_key_enable_surface_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = AppMain.res().getString(R.string.pref_key_enable_texture_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isHandleResolutionChange() {
        String key = AppMain.res().getString(R.string.pref_key_media_codec_handle_resolution_change);
        return prefs.getBoolean(key, true);
    }

    public void setHandleResolutionChange(boolean enabled) {
        String key = AppMain.res().getString(R.string.pref_key_media_codec_handle_resolution_change);
        prefs.edit().putBoolean(key, enabled).apply();
    }

    public String getPixelFormat() {
        String defFmt = "";
        String key = AppMain.res().getString(R.string.pref_key_pixel_format);
        // An unset key returns defFmt instead of null.
        return prefs.getString(key, defFmt);
    }

    public int getPlayer() {
        String key = AppMain.res().getString(R.string.pref_key_player);
        // Read as an int, not a string; an unset key yields 2.
        return prefs.getInt(key, 2);
    }

    /**
     * Defaults to true, as do the other three settings here that have a setter.
     */
    public boolean isUsingMediaDataSource() {
        String key = AppMain.res().getString(R.string.pref_key_using_mediadatasource);
        return prefs.getBoolean(key, true);
    }

    public void setUsingMediaDataSource(boolean enabled) {
        String key = AppMain.res().getString(R.string.pref_key_using_mediadatasource);
        prefs.edit().putBoolean(key, enabled).apply();
    }

    public boolean isUsingOpenSlEs() {
        AppMain.res().getString(R.string.pref_key_using_opensl_es);
        return false;
    }

}
