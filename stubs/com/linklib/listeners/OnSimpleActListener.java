// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// an OnActListener whose methods do nothing, for listeners that override only some of them.
package com.linklib.listeners;

import com.linklib.interfaces.OnActListener;

import java.io.File;

public class OnSimpleActListener implements OnActListener {

    @Override
    public void onAct(boolean loginOk, String msg) {
    }

    @Override
    public void onUpdate(File apk, String tips) {
    }

    @Override
    public void onPay(boolean ok, String info) {
    }

    @Override
    public void onInfo(String notice, long seconds) {
    }

    @Override
    public void onImg(String img) {
    }

    @Override
    public void onGetDataOver() {
    }
}
