/*
 * Asks for a new account id and password and, when submit closed the dialog, reports both to the
 * listener from onStop. A blank field is replaced there by Utils.genDiffNum output, whose
 * requested length comes from the stored credential. Focus changes hide the keyboard for the
 * inputs and recolor the buttons, as in the card dialog, but without any touch handling.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.global.video.notime.R;
import com.linklib.data.UsrInfo;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;

/**
 * Account id and password change dialog; a submit reports a pair of values to the listener, cancel and back
 * report nothing.
 */
public class ChangePsDialog extends Dialog implements View.OnFocusChangeListener {

    public EditText idInput;
    public EditText psInput;
    public Button cancelButton;
    public Button submitButton;

    public InputMethodManager inputMethod;
    public Context context;
    public ChangePsResultListener resultListener;
    /**
     * Starts false and is reset in onStop, so only a submit made during the current showing
     * counts.
     */
    public boolean confirmed;

    public ChangePsDialog(Context context, int themeResId) {
        super(context, themeResId);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.change_ps_layout);
        this.context = context;

        idInput = findViewById(R.id.change_id_input);
        psInput = findViewById(R.id.change_ps_input);
        submitButton = findViewById(R.id.change_ps_submit);
        cancelButton = findViewById(R.id.change_ps_cancel);

        SpannableString ss = new SpannableString(this.context.getResources().getString(R.string.input_usr_id_tips));
        int inputSize = (int) context.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(inputSize, true);
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString info = new SpannedString(ss);
        idInput.setHint(info);

        ss = new SpannableString(this.context.getResources().getString(R.string.input_usr_ps_tips));
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info = new SpannedString(ss);
        psInput.setHint(info);

        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        idInput.setOnFocusChangeListener(this);
        psInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        // Clicking an input clears it and toggles the keyboard, which
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps closed until then.
        idInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        psInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                psInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Submit marks the close as confirmed; onStop reports only a confirmed close.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog without setting confirmed, which stays false here, so onStop
        // stays silent.
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.change_id_input:
                // Either input's focus change hides the keyboard, using psInput's token for the
                // window the two inputs share.
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.change_ps_input:
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.change_ps_cancel:
                if (hasFocus) {
                    // The focused button takes the highlight color and goes back to white when
                    // focus leaves.
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.change_ps_submit:
                if (hasFocus) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
        }
    }

    @Override
    public void onStop() {
        // Every close path reaches here, so the confirmed check below decides whether anything is
        // reported.
        super.onStop();
        Log.d("CardDialog", "onStop");
        String idNum = idInput.getText().toString().trim();
        String pd = psInput.getText().toString().trim();
        if (TextUtils.isEmpty(idNum)) {
            // A blank id is replaced by Utils.genDiffNum with the stored user id's length, so a
            // stored id of 8 characters asks for 8; when no id is stored, the length is 5.
            idNum = UsrInfo.Ins().getUsrID();
            MLog.d("CardDialog", "userId=" + idNum);
            idNum = Utils.genDiffNum(TextUtils.isEmpty(idNum) ? 5 : idNum.length());
        }
        if (TextUtils.isEmpty(pd)) {
            // The password follows the same rule, with a fallback length of 8; only whether the
            // stored password is empty gets logged, not its value.
            pd = UsrInfo.Ins().getUsrPS();
            MLog.d("CardDialog", "usrPs empty=" + TextUtils.isEmpty(pd));
            pd = Utils.genDiffNum(TextUtils.isEmpty(pd) ? 8 : pd.length());
        }
        // Blanks are filled before this check, so that step also runs for cancel and back, and its
        // result is then dropped.
        if (null != resultListener && confirmed) {
            resultListener.onResult(idNum, pd);
        }
        // Reset so the next showing starts unconfirmed.
        confirmed = false;
        idInput.setText("");
        psInput.setText("");
    }

    public void setOnResultListener(ChangePsResultListener listener) {
        this.resultListener = listener;
    }

    public interface ChangePsResultListener {
        void onResult(String id, String ps);
    }
}
