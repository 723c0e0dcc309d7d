/*
 * Base activity that wraps its context in a stored language, rescales the display xdpi from screen
 * height on every resource lookup, and listens for connectivity and locale broadcasts while
 * started. onStart registers the shared receiver, and stopExec unregisters it at most once per
 * start. destroyExec detaches the receiver and runs at most once per instance. Subclasses extend
 * the onExecStop, onExecDestroy and onNetworkChange hooks rather than the lifecycle methods.
 * changeFragment records each fragment in EventBus before swapping it into the container.
 */
package com.models.vod.base;

import com.utils.AppUtils;
import androidx.fragment.app.FragmentTransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.vod.EventBus;

import com.global.video.notime.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.utils.AppMain;

public class BaseActivity extends FragmentActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Reset to false by each onStart and set by stopExec, so the receiver is unregistered once for
     * each started period.
     */
    public boolean execStoped;
    /**
     * Never reset, so the teardown and its hook run once for the life of this instance.
     */
    public boolean execDestroyed;

    public ConnectivityReceiver mReceiver;
    /**
     * Only set from outside; MainActivity reads it to decide whether teardown calls finish().
     */
    public boolean actRestarted;

    @Override
    public void attachBaseContext(Context base) {
        MLog.d(TAG, "attachBaseContext");
        // The preference key is itself a string resource, and its stored value picks the language
        // the wrapped context resolves resources in.
        String lang = AppAdapter.getInstance(base).getStr(AppMain.res().getString(R.string.app_language));
        super.attachBaseContext(AppUtils.withLanguage(base, lang));
    }

    // Runs the teardown only once, whichever path triggers it first.
    public void destroyExec() {
        if (execDestroyed) {
            return;
        }
        execDestroyed = true;
        if (mReceiver != null) {
            // Clearing the back reference makes any broadcast that still arrives return early in
            // onReceive.
            mReceiver.activity = null;
            mReceiver = null;
        }
        onExecDestroy();
    }

    // Hook for subclasses, called once from destroyExec().
    public void onExecDestroy() {

    }

    public void changeFragment(Fragment fragment) {
        EventBus.getInstance().addFragment(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added to the back stack with no name, so back pops to the previous fragment.
        transaction.addToBackStack(null);
        transaction.replace(R.id.main_fragment_container, fragment);
        transaction.commit();
    }

    // Unregisters the receiver only once per start.
    public void stopExec() {
        if (execStoped) {
            return;
        }
        execStoped = true;

        unregisterReceiver(mReceiver);

        onExecStop();
    }

    // Hook for subclasses, called once from stopExec().
    public void onExecStop() {

    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Recomputed on each call: a display 1080 px tall gives 1080 * 72 / 720 = 108.
        float ratio = 72;
        int vertical = resources.getDisplayMetrics().heightPixels;
        float xdpi = vertical * ratio / 720;
        AppUtils.setXdpi(resources, xdpi);
        return resources;
    }

    public boolean isActRestarted() {
        return actRestarted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new ConnectivityReceiver(BaseActivity.this);
        actRestarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyExec();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-arms stopExec for this start, so the next stop unregisters the receiver registered
        // below.
        execStoped = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopExec();
    }

    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }

    /**
     * Static, with the activity held in a public field so that destroyExec can cut the link.
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {
        public BaseActivity activity;

        public ConnectivityReceiver(BaseActivity _activity) {
            activity = _activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity == null) {
                return;
            }
            final String action = intent.getAction();
            MLog.d(TAG, "action = " + action);
            // Locale changes reach this point, but only the connectivity action is forwarded.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                activity.onNetworkChange(Utils.isNetAvailable(context));
            }
        }
    }


    /**
     * Default does nothing; it is called on each connectivity broadcast with whether a network is
     * available.
     */
    public void onNetworkChange(boolean hasNet) {

    }

}
