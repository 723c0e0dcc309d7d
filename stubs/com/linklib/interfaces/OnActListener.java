// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the listener of account, update, pay, notice and data events.
package com.linklib.interfaces;

import java.io.File;

public interface OnActListener {

    /** Result of an activation: logged in or not, and the text to show. */
    void onAct(boolean loginOk, String msg);

    /** A downloaded and checked update apk, with its tips text (may be null). */
    void onUpdate(File apk, String tips);

    /** Result of a card payment; info is the success text or the error details. */
    void onPay(boolean ok, String info);

    /** A notice from the heartbeat and how many seconds it stays shown. */
    void onInfo(String notice, long seconds);

    /** A new image address from the heartbeat. */
    void onImg(String img);

    /** A data load (channel list, catch-up list) is over. */
    void onGetDataOver();
}
