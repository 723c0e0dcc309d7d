package app.link.result;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the heartbeat "1-1-3":
 * {"code":0,"msg":"OK","data":{"login":1,"token":"..","relogin":0,"interval":600000,
 * "notice":{"content":"text","time":30},"img":"","apps":[..]}}.
 * "login":0 ends the login (it never starts one) and, like "relogin":1, asks for a new activation.
 * A new token goes to UsrInfo. A notice or image that differs from the last one is an update; the
 * notice is also kept in AppAdapter ("KEY_NOTICE", "KEY_NOTICE_TIME") for the VOD screens.
 * "interval" is the wait before the next heartbeat, in ms.
 */
public class PollResult {

    /**
     * One minute. It is used whenever the answer gives no positive interval.
     */
    public static final long DEFAULT_INTERVAL = 60000L;

    public Context context;
    /**
     * Not reset by parse: img and the notice fields hold the last values, and the next answer is
     * compared against them.
     */
    public String img;
    public boolean imgUpdate;
    public String noticeTitle;
    public long noticeContent;
    public boolean noticeUpdate;
    public boolean reLogin;
    public long interval = DEFAULT_INTERVAL;
    public List<UpdateApp> apps = new ArrayList<>();

    public PollResult(Context context) {
        this.context = context;
    }

    public void parse(String json) {
        // Per-answer state is reset here. The update flags stay set until their callers clear
        // them.
        apps.clear();
        reLogin = false;
        interval = DEFAULT_INTERVAL;
        try {
            JsonObject data = Answers.data(Answers.root(json));
            // Defaults to 1, so an answer without "login" leaves the login as it is.
            if (Answers.num(data, "login", 1) == 0) {
                UsrInfo.Ins().setLoginOk(false);
                reLogin = true;
            }
            String token = Answers.str(data, "token");
            if (!TextUtils.isEmpty(token)) {
                UsrInfo.Ins().setUsrTOKEN(token);
            }
            if (Answers.num(data, "relogin", 0) == 1) {
                reLogin = true;
            }
            long wait = Answers.num(data, "interval", 0);
            // Zero, negative or missing values keep the one-minute default.
            if (wait > 0) {
                interval = wait;
            }
            JsonElement notice = data.get("notice");
            if (notice != null && notice.isJsonObject()) {
                String content = Answers.str(notice.getAsJsonObject(), "content");
                long time = Answers.num(notice.getAsJsonObject(), "time", 0);
                // The first notice always counts as new, since noticeTitle starts null. A change
                // of time alone is also an update, e.g. 30 to 60 seconds with the same text.
                if (!content.equals(noticeTitle) || time != noticeContent) {
                    noticeTitle = content;
                    noticeContent = time;
                    noticeUpdate = true;
                    // Saved only on change, so AppAdapter holds the last notice that differed.
                    AppAdapter adapter = AppAdapter.getInstance(context);
                    adapter.saveStr("KEY_NOTICE", content);
                    adapter.saveLong("KEY_NOTICE_TIME", time);
                }
            }
            // Without "img" the stored image stays. A null "img" becomes "", which is an update
            // when an image was stored.
            if (data.has("img")) {
                String image = Answers.str(data, "img");
                // img starts null, so the first "img" seen, even "", counts as an update.
                if (!image.equals(img)) {
                    img = image;
                    imgUpdate = true;
                }
            }
            // A failure before this point leaves apps empty for this answer.
            Answers.apps(data, apps);
        } catch (Exception e) {
            MLog.e("PollResult", "bad answer: " + e);
        }
    }

    public boolean hasImgUpdate() {
        return imgUpdate;
    }

    public void clearImgUpdate() {
        imgUpdate = false;
    }

    public String getImg() {
        return img;
    }

    public boolean hasNoticeUpdate() {
        return noticeUpdate;
    }

    public void clearNoticeUpdate() {
        noticeUpdate = false;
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

    public boolean needReLogin() {
        return reLogin;
    }

    /** The wait before the next heartbeat, in ms. */
    public long getInterval() {
        return interval;
    }
}
