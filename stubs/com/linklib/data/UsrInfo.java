// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the account of this device. It is logged in only after a successful activation answer.
package com.linklib.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class UsrInfo {

    private static final String KEY_ID = "usr_id";
    private static final String KEY_PS = "usr_ps";
    private static final String KEY_SN = "usr_sn";
    private static final String KEY_TOKEN = "usr_token";
    private static final String KEY_EXPIRE = "usr_expire";

    private static UsrInfo ins;

    private volatile boolean loginOk;
    private volatile String usrID = "";
    private volatile String usrPS = "";
    private volatile String usrSN = "";
    private volatile String usrTOKEN = "";
    private volatile String expire = "";
    private volatile boolean needPay;
    private volatile String msgStr = "";
    private volatile String usrMAC;
    private String confName;

    public static synchronized UsrInfo Ins() {
        if (ins == null) {
            ins = new UsrInfo();
        }
        return ins;
    }

    /** Drops the singleton; the next Ins() starts logged out with no account. */
    public static synchronized void destroy() {
        ins = null;
    }

    /** Forgets the account and the login; the MAC and the preferences name stay. */
    public void reset() {
        loginOk = false;
        usrID = "";
        usrPS = "";
        usrSN = "";
        usrTOKEN = "";
        expire = "";
    }

    /** Loads the stored account from the preferences file named by setConfName. */
    public void readUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(confName, Context.MODE_PRIVATE);
        usrID = sp.getString(KEY_ID, "");
        usrPS = sp.getString(KEY_PS, "");
        usrSN = sp.getString(KEY_SN, "");
        usrTOKEN = sp.getString(KEY_TOKEN, "");
        expire = sp.getString(KEY_EXPIRE, "");
    }

    /** Stores the account in the preferences file named by setConfName. */
    public void writeUserInfo(Context context) {
        context.getSharedPreferences(confName, Context.MODE_PRIVATE).edit()
                .putString(KEY_ID, usrID)
                .putString(KEY_PS, usrPS)
                .putString(KEY_SN, usrSN)
                .putString(KEY_TOKEN, usrTOKEN)
                .putString(KEY_EXPIRE, expire)
                .commit();
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public boolean isLoginOk() {
        return loginOk;
    }

    public void setLoginOk(boolean loginOk) {
        this.loginOk = loginOk;
    }

    public String getUsrID() {
        return usrID;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public String getUsrSN() {
        return usrSN;
    }

    public void setUsrSN(String usrSN) {
        this.usrSN = usrSN;
    }

    public String getUsrTOKEN() {
        return usrTOKEN;
    }

    public void setUsrTOKEN(String usrTOKEN) {
        this.usrTOKEN = usrTOKEN;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    /** The hardware address of the wired, else the wireless, else any network interface. */
    public String getUsrMAC() {
        if (usrMAC == null) {
            byte[] addr = null;
            try {
                addr = hardwareAddress(NetworkInterface.getByName("eth0"));
                if (addr == null) {
                    addr = hardwareAddress(NetworkInterface.getByName("wlan0"));
                }
                if (addr == null) {
                    List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (int i = 0; i < all.size() && addr == null; i++) {
                        addr = hardwareAddress(all.get(i));
                    }
                }
            } catch (Exception e) {
                addr = null;
            }
            if (addr == null) {
                addr = new byte[]{2, 0, 0, 0, 0, 0};
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : addr) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            usrMAC = sb.toString();
        }
        return usrMAC;
    }

    private static byte[] hardwareAddress(NetworkInterface ni) throws Exception {
        if (ni == null || ni.isLoopback()) {
            return null;
        }
        byte[] addr = ni.getHardwareAddress();
        return addr != null && addr.length == 6 ? addr : null;
    }
}
