// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// what the library knows of the device and the app (type, app id and key, hardware, version code).
package com.linklib.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class Dev {

    private static Dev ins;

    private int devType;
    private String appID;
    private String appKey;
    private String provider;
    private String contentTag;
    private boolean showTips;
    private String hardware;
    private String verCode;

    public static synchronized Dev Ins() {
        if (ins == null) {
            ins = new Dev();
        }
        return ins;
    }

    /** Reads the hardware name and the app's version code. */
    public void checkHardware(Context context) {
        hardware = Build.MODEL;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            verCode = "0";
        }
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public String getHardware() {
        return hardware;
    }

    public String getVerCode() {
        return verCode;
    }
}
