package app.link.result;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the device check "1-1-9" (the activation of devices of type 17177173):
 * {"code":0,"msg":"OK","data":{"login":1,"token":"..","expire":"..","need_pay":0,"data_hosts":["http://.."],
 * "img":"..","notice":{"content":"text","time":30},"apps":[..]}}.
 * It updates UsrInfo as the activation answer does; a notice or an image in the answer is an update.
 */
public class CheckResult {

    public Context context;
    public String code = "";
    public String msg = "";
    public String img = "";
    public boolean imgUpdate;
    public String noticeTitle = "";
    public long noticeContent;
    public boolean noticeUpdate;
    public List<UpdateApp> apps = new ArrayList<>();

    public CheckResult(Context context) {
        this.context = context;
    }

    public void parse(String json) {
        UsrInfo usr = UsrInfo.Ins();
        usr.setLoginOk(false);
        apps.clear();
        try {
            JsonObject root = Answers.root(json);
            code = Answers.str(root, "code");
            msg = Answers.str(root, "msg");
            JsonObject data = Answers.data(root);
            String token = Answers.str(data, "token");
            if (!TextUtils.isEmpty(token)) usr.setUsrTOKEN(token);
            if (data.has("expire")) usr.setExpire(Answers.str(data, "expire"));
            usr.setNeedPay(Answers.num(data, "need_pay", 0) == 1);
            JsonArray hosts = Answers.dataHosts(data);
            for (int i = 0; i < hosts.size(); i++) {
                HostUtil.Ins().addDataHost(hosts.get(i).getAsString());
            }
            img = Answers.str(data, "img");
            imgUpdate = !TextUtils.isEmpty(img);
            JsonElement notice = data.get("notice");
            if (notice != null && notice.isJsonObject()) {
                noticeTitle = Answers.str(notice.getAsJsonObject(), "content");
                noticeContent = Answers.num(notice.getAsJsonObject(), "time", 0);
                noticeUpdate = true;
            }
            Answers.apps(data, apps);
            usr.setLoginOk(Answers.num(data, "login", 0) == 1);
        } catch (Exception e) {
            MLog.e("CheckResult", "bad answer: " + e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean hasImgUpdate() {
        return imgUpdate;
    }

    public void setImgUpdate(boolean imgUpdate) {
        this.imgUpdate = imgUpdate;
    }

    public String getImg() {
        return img;
    }

    public boolean hasNoticeUpdate() {
        return noticeUpdate;
    }

    public void setNoticeUpdate(boolean noticeUpdate) {
        this.noticeUpdate = noticeUpdate;
    }

    /** The notice text. */
    public String getNoticeTitle() {
        return noticeTitle;
    }

    /** How many seconds the notice stays shown. */
    public long getNoticeContent() {
        return noticeContent;
    }

    public List<UpdateApp> getApps() {
        return apps;
    }
}
