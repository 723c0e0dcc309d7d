package app.link.result;

import com.google.gson.JsonObject;
import com.linklib.utils.MLog;

/**
 * Answer of the card payment "1-1-6": {"code":0,"msg":"<text>"}. The payment went through when the
 * text equals R.string.pay_success; result holds the text (null when the answer is unreadable).
 */
public class PayResult {

    public String result;

    public void parse(String json) {
        // Reset first, so an unreadable answer leaves null, not the previous text.
        result = null;
        try {
            JsonObject root = Answers.root(json);
            // A readable answer without "msg" gives "", not null.
            result = Answers.str(root, "msg");
        } catch (Exception e) {
            MLog.e("PayResult", "bad answer: " + e);
        }
    }
}
