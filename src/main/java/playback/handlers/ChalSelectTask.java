/*
 * Scrolls the playback channel list to the row that the channel adapter reports as selected, and
 * does nothing while the list is not set.
 */
package playback.handlers;

import android.widget.ListView;

import com.renbevia.playback.PlaybackAct;

public class ChalSelectTask implements Runnable {
    public final PlaybackAct.PlaybackAdapterListener playback;

    public ChalSelectTask(PlaybackAct.PlaybackAdapterListener playback) {
        this.playback = playback;
    }

    @Override
    public void run() {
        ListView channelList = playback.activity.chalList;
        if (null != channelList) {
            channelList.setSelection(playback.activity.chalAdapter.getSelChalIndex());
        }
    }
}
