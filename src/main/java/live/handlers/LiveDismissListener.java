/*
 * When the popup closes, logs the event and passes LiveAct's mHandler, message code 15 and 0L to
 * Utils.sendMsg, which leaves the follow-up to that handler.
 */
package live.handlers;

import android.widget.PopupWindow;

import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.renbevia.live.LiveAct;

public class LiveDismissListener implements PopupWindow.OnDismissListener {
    public final LiveAct live;

    public LiveDismissListener(LiveAct live) {
        this.live = live;
    }

    @Override
    public void onDismiss() {
        MLog.d("LiveAct/Main", "onDismiss");
        Utils.sendMsg(live.mHandler, 15, 0L);
    }
}
