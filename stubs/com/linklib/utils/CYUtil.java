// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// request signing. The sign is an MD5 over method, time and the app key given to LinkManager.init.
package com.linklib.utils;

import com.linklib.data.Dev;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CYUtil {

    /** Returns {sign, time}; time is in epoch seconds. */
    public static String[] genS(String method) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign;
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((method + time + Dev.Ins().getAppKey()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            sign = sb.toString();
        } catch (Exception e) {
            sign = "";
        }
        return new String[]{sign, time};
    }
}
