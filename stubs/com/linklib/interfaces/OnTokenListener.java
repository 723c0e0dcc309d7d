// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// receives the request headers (user id and token, named by VAL.HEADER_KEYS) after each login or heartbeat.
package com.linklib.interfaces;

import androidx.collection.ArrayMap;

public interface OnTokenListener {

    void onToken(ArrayMap<String, String> headers);
}
