/*
 * Scrolls the playback EPG list back to its first row, provided the list exists.
 */
package playback.handlers;

import android.widget.ListView;

import com.renbevia.playback.PlaybackAct;

public class EpgResetTask implements Runnable{
    public final PlaybackAct.PlaybackAdapterListener playback;

    public EpgResetTask(PlaybackAct.PlaybackAdapterListener playback) {
        this.playback = playback;
    }

    @Override
    public void run() {
        ListView eList = playback.activity.epgList;
        if (null != eList)
            eList.setSelection(0);
    }
}
