// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// receives the network download speed text.
package com.linklib.interfaces;

public interface OnSpeedListener {

    void onSpeed(String speed);
}
