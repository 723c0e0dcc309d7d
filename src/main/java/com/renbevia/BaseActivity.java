package com.renbevia;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the home, live and catch-up screens: one stop that runs once per start and one teardown
 * that runs once per lifetime, whichever path (onStop/onDestroy, back key, a section change) comes
 * first. Subclasses fill the empty hooks.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * execStopped is reset in every onStart; execDestroyed is never reset, so teardown runs once
     * per instance.
     */
    public boolean execStopped;
    public boolean execDestroyed;

    /** Stops once per start: runs the stop hooks execExStop() and stopRes(). */
    public void onExecStop() {
        if (execStopped) {
            return;
        }
        // The flag is set before the hooks, so a hook that calls stopAll or prepareBack returns at
        // once instead of recursing.
        execStopped = true;
        execExStop();
        stopRes();
    }

    /** Same as onExecStop(). */
    public void stopAll() {
        onExecStop();
    }

    /** Same as onExecStop(). */
    public void prepareBack() {
        onExecStop();
    }

    /** Tears down once: runs the hooks onExecDestroy(), releaseResources(), destroyRes(), then destroyExec(). */
    public void clearState() {
        if (execDestroyed) {
            return;
        }
        // Same guard as the stop. A second clearState from onDestroy after finishBack does
        // nothing.
        execDestroyed = true;
        onExecDestroy();
        releaseResources();
        destroyRes();
        destroyExec();
    }

    /** Same as clearState(). */
    public void releaseAll() {
        clearState();
    }

    /** Same as clearState(). */
    public void finishBack() {
        clearState();
    }

    /** Stop hook. */
    public void execExStop() {
    }

    /** Stop hook. */
    public void stopRes() {
    }

    /** Teardown hook. */
    public void onExecDestroy() {
    }

    /** Teardown hook. */
    public void releaseResources() {
    }

    /** Teardown hook. */
    public void destroyRes() {
    }

    /** Last teardown hook. */
    public void destroyExec() {
    }

    /** Playback hook. */
    public void preparePlayback() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-arms the stop, so the next onStop runs the stop hooks again even if prepareBack ran
        // before.
        execStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after super.onStop. If a back key or section change already stopped, the hooks are
        // not run twice.
        onExecStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy does not run the stop hooks itself; they run through onStop or the other stop
        // paths.
        clearState();
    }
}
