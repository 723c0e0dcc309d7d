package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * The application: keeps the application context for the code that has none at hand.
 */
public class AppMain extends Application {

    /**
     * Null until onCreate runs. res() and showToast need it set first.
     */
    private static Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set on every creation: a new Application replaces the old one's context.
        ctx = getApplicationContext();
    }

    public static Context ctx() {
        return ctx;
    }

    public static Resources res() {
        return ctx.getResources();
    }

    public static void showToast(String text) {
        // Shown with the application context. Must be called on a thread with a Looper, normally
        // the main one.
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    /** The toast text for a channel and what was done with it, e.g. "News added to favourites". */
    public static String toastText(String name, String action) {
        // A null name or action appears as the text "null".
        return name + " " + action;
    }

    public static boolean useExtensionRenderers() {
        // Always false: the player uses only its built-in renderers.
        return false;
    }

    /** Data sources for the player (http through the default HTTP stack), reporting to the listener. */
    public static DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        // Holds the application context, so the factory keeps no activity alive. Schemes other
        // than http(s) are served by the DefaultDataSource's own sources.
        return new DefaultDataSource.Factory(ctx, new DefaultHttpDataSource.Factory())
                .setTransferListener(listener);
    }
}
