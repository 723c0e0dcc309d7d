/*
 * Delivers loaded EPG data to the playback screen by hiding the loading view and handing the
 * SparseArray to epgAdapter; both steps are skipped when the holder has no activity.
 */
package playback.handlers;

import android.util.SparseArray;
import android.view.View;

import com.renbevia.playback.PlaybackAct;

public class EpgDataTask implements Runnable{
    public final PlaybackAct.EpgHolder playback;
    public final SparseArray epgData;

    public EpgDataTask(PlaybackAct.EpgHolder playback, SparseArray epgData) {
        this.playback = playback;
        this.epgData = epgData;
    }

    @Override
    public void run() {
        if (null != playback.activity) {
            playback.activity.loading.setVisibility(View.GONE);
            playback.activity.epgAdapter.setDatas(epgData);
        }
    }
}
