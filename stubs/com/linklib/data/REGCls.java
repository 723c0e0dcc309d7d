// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the envelope of an API request, {method, system, params}, serialised by Gson.
package com.linklib.data;

public class REGCls {

    private String method;
    private System system;
    private Params params;

    public void setMethod(String method) {
        this.method = method;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "REGCls{method=" + method + ", system=" + system + ", params=" + params + "}";
    }
}
