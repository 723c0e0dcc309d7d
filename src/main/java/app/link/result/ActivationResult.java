/*
 * Turns one activation answer into shared login state. parse clears the login flag and reads the
 * answer through the Answers helpers. It copies each non-empty account field into the UsrInfo
 * singleton, registers every data host with HostUtil, collects the offered app updates, and sets
 * the login flag last. The code, message and app list stay readable through the getters until
 * clear or the next parse. CheckResult runs this same parse before it reads its own fields.
 */
package app.link.result;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the activation "1-1-2":
 * {"code":0,"msg":"OK","data":{"login":1,"client_id":"..","password":"..","sn":"..","token":"..",
 * "expire":"2099-12-31","need_pay":0,"data_hosts":["http://.."],"apps":[{"package_name","url","tips"}]}}.
 * It updates UsrInfo: logged in only when "login" is 1; the account fields the answer carries; the
 * expiry; whether payment is needed. The data hosts go to HostUtil.
 */
public class ActivationResult {

    public Context context;
    public String code = "";
    public String msg = "";
    public List<UpdateApp> apps;

    public ActivationResult(Context context) {
        this.context = context;
    }

    public void parse(String json) {
        UsrInfo usr = UsrInfo.Ins();
        // Cleared first, so an unreadable answer, or one that fails partway, leaves the user
        // logged out.
        usr.setLoginOk(false);
        apps = new ArrayList<>();
        try {
            JsonObject root = Answers.root(json);
            code = Answers.str(root, "code");
            msg = Answers.str(root, "msg");
            JsonObject data = Answers.data(root);
            String id = Answers.str(data, "client_id");
            String ps = Answers.str(data, "password");
            String sn = Answers.str(data, "sn");
            String token = Answers.str(data, "token");
            // An empty value keeps what UsrInfo already holds, so an answer without "password"
            // keeps the stored one.
            if (!TextUtils.isEmpty(id)) usr.setUsrID(id);
            if (!TextUtils.isEmpty(ps)) usr.setUsrPS(ps);
            if (!TextUtils.isEmpty(sn)) usr.setUsrSN(sn);
            if (!TextUtils.isEmpty(token)) usr.setUsrTOKEN(token);
            if (data.has("expire")) usr.setExpire(Answers.str(data, "expire"));
            usr.setNeedPay(Answers.num(data, "need_pay", 0) == 1);
            JsonArray hosts = Answers.dataHosts(data);
            for (int i = 0; i < hosts.size(); i++) {
                HostUtil.Ins().addDataHost(hosts.get(i).getAsString());
            }
            Answers.apps(data, apps);
            // Read last, so any exception above skips it: "login":1 with a bad "apps" item still
            // ends logged out.
            usr.setLoginOk(Answers.num(data, "login", 0) == 1);
        } catch (Exception e) {
            MLog.e("ActivationResult", "bad answer: " + e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<UpdateApp> getApps() {
        return apps;
    }

    /**
     * After this, getApps returns null until the next parse.
     */
    public void clear() {
        code = "";
        msg = "";
        apps = null;
    }
}
