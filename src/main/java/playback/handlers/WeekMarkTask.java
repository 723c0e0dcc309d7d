/*
 * Calls markCurDate(0) on the playback week adapter, and is skipped when no adapter is set.
 */
package playback.handlers;

import com.renbevia.playback.PlaybackAct;

public class WeekMarkTask implements Runnable {
    public final PlaybackAct activity;

    public WeekMarkTask(PlaybackAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.weekAdapter)
            activity.weekAdapter.markCurDate(0);
    }
}
