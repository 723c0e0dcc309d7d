/*
 * Hosts the video screen. onCreate clears the backgrounds behind the content, shows
 * VodMainFragment as the root fragment and registers an ActListener with UpdateChecker; onStart
 * registers that listener again and onExecStop removes it. The listener handles login results on
 * the UI thread: on success it reloads the root fragment's data, and on failure it pops back to
 * the root, sets a result with the message and tears the activity down. Regained connectivity
 * replays the current login state through the same listener. Teardown in onExecDestroy pops the
 * fragments EventBus recorded, clears EventBus state, detaches the listener and handler, clears
 * VodDataManager listeners and finishes unless a restart is flagged.
 */
package com.models.vod.newvod;

import androidx.fragment.app.FragmentManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import app.service.UpdateChecker;
import app.vod.detail.VodMainFragment;
import app.vod.EventBus;
import app.vod.main.VodDataManager;

import com.global.video.notime.R;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MLog;
import com.models.vod.base.BaseActivity;

public class MainActivity extends BaseActivity {

    public static final String TAG = "WinTV31/Vod/Main";

    public UsrInfo usrInfo;

    public MainHandler mHandler;

    public VodMainFragment mainKindFragment;

    public ActListener mOnActListener;
    public View contentV;
    public UpdateChecker exActer;

    /**
     * Static entry used by ActListener to run the once-per-start stop on the activity it holds.
     */
    public static void requestStop(MainActivity activity) {
        activity.stopExec();
    }

    @Override
    public void onExecDestroy() {
        super.onExecDestroy();

        MLog.d(TAG, "execExDestroy");

        final EventBus eventBus = EventBus.getInstance();
        if (eventBus.fragments != null) {
            FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
            // Post-decrement pops one entry per recorded fragment: a count of 3 pops three times
            // and leaves count at -1.
            while (eventBus.count-- > 0) {
                fragmentManager.popBackStack();
            }
            eventBus.fragments.clear();
            eventBus.fragments = null;
        }
        eventBus.instance = null;

        // Clearing the listener's activity makes a runnable already queued by onAct return without
        // acting.
        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }
        VodDataManager.getInstance().clearListeners();
        if (mHandler != null) {
            mHandler.activity = null;
            // Passing null removes every pending callback and message, not just those for one
            // token.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // finish() is the last step, after teardown, so the activity is closed whether the exit
        // began from the back key, a failed login or onDestroy; a recreate for a new language
        // (actRestarted) keeps the relaunched activity open.
        if (!isActRestarted()) finish();
    }

    @Override
    public void onExecStop() {
        super.onExecStop();

        MLog.d(TAG, "execExStop");

        // Removed on every stop; onStart adds the same listener back.
        exActer.delActListener(mOnActListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vod_activity_main);

        MLog.d(TAG, "onCreate " + this);

        contentV = findViewById(android.R.id.content);
        // Walks from the content view up through each parent to the window root, clearing every
        // background on the way.
        for (View rootV = contentV; rootV != null; rootV = (View) rootV.getParent()) {
            rootV.setBackgroundResource(0);
        }

        mainKindFragment = new VodMainFragment();
        // Goes through BaseActivity so the root fragment is recorded in EventBus and becomes the
        // first back-stack entry.
        super.changeFragment(mainKindFragment);

        mHandler = new MainHandler(this);
        exActer = UpdateChecker.getInstance();
        usrInfo = UsrInfo.Ins();

        // onStart adds this same listener again, which the checker ignores while it holds it.
        mOnActListener = new ActListener(this);
        exActer.addActListener(mOnActListener);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // With only the root fragment left, pressing back stops and tears down the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && EventBus.getInstance().count == 1) {
            // Stop runs before destroy, so the receiver is unregistered before finish(); super
            // still handles the key afterwards.
            stopExec();
            destroyExec();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        MLog.d(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();

        MLog.d(TAG, "onStart");

        // Recreated when an earlier teardown cleared it, so the add below never receives null.
        if (mOnActListener == null) mOnActListener = new ActListener(this);
        exActer.addActListener(mOnActListener);
    }

    @Override
    public void onNetworkChange(boolean hasNet) {
        super.onNetworkChange(hasNet);

        if (hasNet) {
            // Replays the current login state with an empty message: a lost login closes the
            // activity and a valid one reloads data.
            mOnActListener.onAct(usrInfo.isLoginOk(), "");
        }
    }

    public static class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAct(final boolean loginOk, final String msg) {
            // Checked here and again inside the runnable, since teardown may clear the field
            // between posting and running.
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    if (!loginOk) {
                        // Pop everything but the root fragment, then hand the message back and close.
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        // The count is read once because popBackStack is asynchronous; with 4
                        // entries the loop pops 3, leaving the root.
                        int i = fragmentManager.getBackStackEntryCount();
                        while (i-- > 1) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                        Intent intentMain = new Intent();
                        intentMain.putExtra("INFO_KEY", msg);
                        // The caller receives the message under INFO_KEY in the result intent.
                        activity.setResult(RESULT_OK, intentMain);
                        MainActivity.requestStop(activity);
                        activity.destroyExec();
                    } else {
                        activity.mainKindFragment.reloadData(false);
                    }

                }
            });
        }
    }

    public static class MainHandler extends Handler {
        public MainActivity activity;

        public MainHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Cleared by onExecDestroy, so a message handled after teardown is dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {

                default:
                    break;
            }
        }
    }
}
