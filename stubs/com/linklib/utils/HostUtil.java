// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the API host list (full POST addresses) and the data host list (base addresses for EPG, images,
// streams and relative downloads, fed from the activation answer), each with a current entry.
package com.linklib.utils;

import java.util.ArrayList;
import java.util.List;

public class HostUtil {

    private static HostUtil ins;

    private final List<String> apiHosts = new ArrayList<>();
    private final List<String> dataHosts = new ArrayList<>();
    private int curApiHostIndex;
    private int curDataHostIndex;

    public static synchronized HostUtil Ins() {
        if (ins == null) {
            ins = new HostUtil();
        }
        return ins;
    }

    /** Drops the singleton; the next Ins() has no hosts. */
    public static synchronized void destroy() {
        ins = null;
    }

    /** Inserts an API host at index (kept in range); a host already listed is not added again. */
    public synchronized void addApiHost(int index, String host) {
        if (host == null || host.isEmpty() || apiHosts.contains(host)) {
            return;
        }
        apiHosts.add(Math.max(0, Math.min(index, apiHosts.size())), host);
    }

    /** Appends an API host; a host already listed is not added again. */
    public synchronized void addApiHost(String host) {
        addApiHost(apiHosts.size(), host);
    }

    /** The current API address, or null while there is none. */
    public synchronized String getCurApiHost() {
        return apiHosts.isEmpty() ? null : apiHosts.get(curApiHostIndex % apiHosts.size());
    }

    public synchronized int getCurApiHostIndex() {
        return curApiHostIndex;
    }

    public synchronized int getApiHostNum() {
        return apiHosts.size();
    }

    public synchronized void switchNextApiHost() {
        curApiHostIndex = apiHosts.isEmpty() ? 0 : (curApiHostIndex + 1) % apiHosts.size();
    }

    /** Appends a data host (a trailing "/" is dropped); a host already listed is not added again. */
    public synchronized void addDataHost(String host) {
        if (host == null) {
            return;
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        if (!host.isEmpty() && !dataHosts.contains(host)) {
            dataHosts.add(host);
        }
    }

    /** The current data host without a trailing "/", or "" while there is none. */
    public synchronized String getCurDataHost() {
        return dataHosts.isEmpty() ? "" : dataHosts.get(curDataHostIndex % dataHosts.size());
    }

    public synchronized void switchNextDataHost() {
        curDataHostIndex = dataHosts.isEmpty() ? 0 : (curDataHostIndex + 1) % dataHosts.size();
    }
}
