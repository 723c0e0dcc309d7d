// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the "system" part of an API request (app id, protocol version, time, sign, nonce), serialised by Gson.
package com.linklib.data;

public class System {

    private String from;
    private String version;
    private String time;
    private String sign;
    private String nonce;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        return "System{from=" + from + ", version=" + version + ", time=" + time + ", sign=" + sign + ", nonce=" + nonce + "}";
    }
}
