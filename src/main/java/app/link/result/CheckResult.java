package app.link.result;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.MLog;

/**
 * Answer of the device check "1-1-9" (the activation of devices of type 17177173):
 * {"code":0,"msg":"OK","data":{"login":1,"token":"..","expire":"..","need_pay":0,"data_hosts":["http://.."],
 * "img":"..","notice":{"content":"text","time":30},"apps":[..]}}.
 * It updates UsrInfo as the activation answer does; a notice or an image in the answer is an update.
 */
public class CheckResult extends ActivationResult {

    public String img = "";
    public boolean imgUpdate;
    public String noticeTitle = "";
    public long noticeContent;
    public boolean noticeUpdate;

    public CheckResult(Context context) {
        super(context);
    }

    @Override
    public void parse(String json) {
        // The base parse fills code, msg, apps and UsrInfo first. The text is parsed again below
        // for the extra fields.
        super.parse(json);
        try {
            JsonObject data = Answers.data(Answers.root(json));
            img = Answers.str(data, "img");
            // An empty or missing "img" means no image update.
            imgUpdate = !TextUtils.isEmpty(img);
            JsonElement notice = data.get("notice");
            // Without a notice, the notice fields and noticeUpdate keep the values of an earlier
            // parse on this object.
            if (notice != null && notice.isJsonObject()) {
                noticeTitle = Answers.str(notice.getAsJsonObject(), "content");
                // "time" is how many seconds the notice stays shown. A missing value gives 0.
                noticeContent = Answers.num(notice.getAsJsonObject(), "time", 0);
                noticeUpdate = true;
            }
        } catch (Exception e) {
            MLog.e("CheckResult", "bad answer: " + e);
        }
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
}
