package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.linklib.utils.MLog;

/*
* Fragment that logs its lifecycle and runs the stop and destroy hooks once each.
* */
public class LogFragment extends Fragment {
    public final static String TAG = LogFragment.class.getSimpleName();

    /**
     * These flags make execStop and execDestroy run their hooks at most once until reset.
     */
    public boolean stopped = false;
    public boolean destroyed = false;
    /**
     * Calling this repeatedly only logs; onExecStop runs only on the first call after a start.
     */
    public void execStop() {
        MLog.d(TAG, String.format("execStop %b",stopped));
        if (stopped) {
            return;
        }
        stopped = true;
        onExecStop();
    }

    /**
     * Subclasses override this for stop work; it runs at most once per start-stop cycle.
     */
    public void onExecStop() {
        MLog.d(TAG, "execExStop");
    }

    /**
     * There is no reset for destroyed, so onExecDestroy runs at most once in the fragment's life.
     */
    public void execDestroy() {
        MLog.d(TAG, String.format("execDestroy %b", destroyed));
        if (destroyed) {
            return;
        }
        destroyed = true;
        onExecDestroy();
    }

    public void onExecDestroy() {
        MLog.d(TAG, "execExStop");
    }

    public LogFragment() {
        super();
    }

    @Override
    public void a(Context context) {
        super.a(context);
        MLog.d(TAG, "onAttach");
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        MLog.d(TAG, "onCreate");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void i0() {
        super.i0();
        MLog.d(TAG, "onStart");

        // Clearing the flag here lets the stop hook run again after each restart.
        stopped = false;
    }

    @Override
    public void g0() {
        super.g0();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void b0() {
        super.b0();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void j0() {
        super.j0();
        MLog.d(TAG, "onStop");
        // Stop work is routed through execStop so a stop also triggered elsewhere does not repeat
        // it.
        execStop();
    }

    @Override
    public void U() {
        super.U();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void S() {
        super.S();
        MLog.d(TAG, "onDestroy");
        execDestroy();
    }

    @Override
    public void V() {
        super.V();
        MLog.d(TAG, "onDetach");
    }

    @Override
    public void a(Fragment parent) {
        super.a(parent);
        MLog.d(TAG, "onAttachFragment");
    }
}
