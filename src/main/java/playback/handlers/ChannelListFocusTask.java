/*
 * Gives the playback channel list focus and selects its first row; chalList must be non-null when
 * this runs.
 */
package playback.handlers;

import android.widget.ListView;

import com.renbevia.playback.PlaybackAct;

public class ChannelListFocusTask implements Runnable {
    public final PlaybackAct activity;

    public ChannelListFocusTask(PlaybackAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ListView chList = activity.chalList;
        // Focusability is set first because requestFocus fails on a view that cannot take focus.
        chList.setFocusableInTouchMode(true);
        chList.setFocusable(true);
        chList.requestFocus();
        chList.setSelection(0);
    }
}
