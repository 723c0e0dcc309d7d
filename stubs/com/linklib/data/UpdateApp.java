// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// one app to download and offer for installing.
package com.linklib.data;

public class UpdateApp {

    private String packageName;
    private String url;
    private String tips;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        return "UpdateApp{packageName=" + packageName + ", url=" + url + ", tips=" + tips + "}";
    }
}
