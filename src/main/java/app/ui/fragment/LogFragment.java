/*
 * Fragment base class that writes a debug line for each lifecycle callback and turns onStop and
 * onDestroy into guarded hooks for subclasses. stopped is cleared in onStart and set by execStop,
 * so onExecStop runs once per start-stop cycle even if execStop is also called directly. destroyed
 * is never cleared, so onExecDestroy runs at most once per instance.
 */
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
     * True from the first execStop until the next onStart.
     */
    public boolean stopped = false;
    /**
     * Once set by execDestroy it stays true for the life of the instance.
     */
    public boolean destroyed = false;
    public void execStop() {
        MLog.d(TAG, String.format("execStop %b",stopped));
        if (stopped) {
            return;
        }
        stopped = true;
        onExecStop();
    }

    /**
     * Subclass hook called from execStop only when stopped was false; the base version just logs.
     */
    public void onExecStop() {
        MLog.d(TAG, "execExStop");
    }

    public void execDestroy() {
        MLog.d(TAG, String.format("execDestroy %b", destroyed));
        if (destroyed) {
            return;
        }
        destroyed = true;
        onExecDestroy();
    }

    /**
     * Subclass hook called from execDestroy on its first call only; the base version logs the same
     * text as onExecStop.
     */
    public void onExecDestroy() {
        MLog.d(TAG, "execExStop");
    }

    public LogFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");

        // Re-arms the stop hook so the next onStop triggers onExecStop again.
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        MLog.d(TAG, "onStop");
        execStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "onDestroy");
        // Runs after the base class's onDestroy; later calls to execDestroy return without calling
        // the hook.
        execDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(TAG, "onDetach");
    }

    @Override
    public void onAttachFragment(Fragment parent) {
        super.onAttachFragment(parent);
        MLog.d(TAG, "onAttachFragment");
    }
}
