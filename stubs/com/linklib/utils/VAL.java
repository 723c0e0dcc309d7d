// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// shared constants.
package com.linklib.utils;

public class VAL {

    /** HTTP header names sent with data-host requests: [0] carries the user id, [1] the session token. */
    public static final String[] HEADER_KEYS = {"usr-id", "usr-token"};
}
