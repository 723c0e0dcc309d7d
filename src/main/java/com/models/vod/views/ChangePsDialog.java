/*
 * Dialog that collects a user ID and password and reports them when it is closed by submit.
 * Clicking an input clears it and toggles the soft keyboard, focus changes hide the keyboard and
 * recolour the focused button, and submit or cancel dismiss the dialog. Any dismissal runs onStop,
 * which trims the inputs, replaces empty ones, reports only when confirmed is set, then resets the
 * flag and both fields for the next showing.
 */
package com.models.vod.views;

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

public class ChangePsDialog extends Dialog implements View.OnFocusChangeListener {
    public static final String TAG = "CardDialog";

    public OnResultListener onResultListener;
    /**
     * Set only by submit and cleared at the end of onStop, so each showing starts unconfirmed.
     */
    public boolean confirmed;

    public Context ctx;

    public boolean editIDFocus = false;
    public boolean editPSFocus = false;

    public EditText editIDView;
    public EditText editPSView;

    public InputMethodManager imm;

    public Button submitBtn;
    public Button cancelBtn;

    public ChangePsDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Keeps the keyboard hidden when the dialog opens; clicking a field toggles it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.change_ps_layout);

        ctx = context;
        editIDView = (EditText) findViewById(R.id.change_id_input);
        editPSView = (EditText) findViewById(R.id.change_ps_input);

        submitBtn = (Button) findViewById(R.id.change_ps_submit);
        cancelBtn = (Button) findViewById(R.id.change_ps_cancel);

        SpannableString msp = new SpannableString(ctx.getResources().getString(R.string.input_usr_id_tips));
        int textSize = (int) ctx.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        // The hint size comes from the card dialog's dimension resource and is applied in dip.
        msp.setSpan(new AbsoluteSizeSpan(textSize, true), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editIDView.setHint(new SpannedString(msp));

        msp = new SpannableString(ctx.getResources().getString(R.string.input_usr_ps_tips));
        msp.setSpan(new AbsoluteSizeSpan(textSize, true), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editPSView.setHint(new SpannedString(msp));


        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editIDView.setOnFocusChangeListener(this);
        editPSView.setOnFocusChangeListener(this);

        submitBtn.setOnFocusChangeListener(this);
        cancelBtn.setOnFocusChangeListener(this);

        // With no touch listener here, a tap also ends in this click, so every click clears the
        // field and toggles the keyboard.
        editIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editIDView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        editPSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPSView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Submit marks the close as confirmed; the result is built in onStop and reported only for a
        // confirmed close, so cancel and back report nothing.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.change_id_input:
                editIDFocus = hasFocus;
                // Both inputs use the password field's token because they share the dialog window.
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;

            case R.id.change_ps_input:
                editPSFocus = hasFocus;
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;

            case R.id.change_ps_submit:
                if (hasFocus) {
                    // Focused buttons take the highlight colour, and unfocused ones the plain
                    // colour.
                    submitBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;

            case R.id.change_ps_cancel:
                if (hasFocus) {
                    cancelBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Trimmed below, so input of only spaces counts as empty and gets a generated value.
        String numID = editIDView.getText().toString();
        String numPS = editPSView.getText().toString();

        numID = numID.trim();
        numPS = numPS.trim();

        // Empty fields fall back to a generated number of the current value's length.
        if (TextUtils.isEmpty(numID)) {
            String usrID = UsrInfo.Ins().getUsrID();
            MLog.d(TAG, "userId=" + usrID);
            // A stored ID of length 6 yields genDiffNum(6); with no stored ID the length is 5.
            numID = Utils.genDiffNum(TextUtils.isEmpty(usrID) ? 5 : usrID.length());
        }

        if (TextUtils.isEmpty(numPS)) {
            String usrPs = UsrInfo.Ins().getUsrPS();
            // Logs only whether a password is stored, never its value; with none stored, the
            // replacement length is 8.
            MLog.d(TAG, "usrPs set=" + !TextUtils.isEmpty(usrPs));
            numPS = Utils.genDiffNum(TextUtils.isEmpty(usrPs) ? 8 : usrPs.length());
        }

        // On a submit the listener receives two non-empty strings, because empty fields were
        // replaced above.
        if (onResultListener != null && confirmed) {
            onResultListener.onResult(numID, numPS);
        }
        // Reset after every stop, so a later cancel or back cannot report with an old
        // confirmation.
        confirmed = false;
        // The next showing starts with empty fields.
        editIDView.setText("");
        editPSView.setText("");
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public interface OnResultListener {
        /**
         * Called at most once per confirmed close, with values that were trimmed or generated.
         */
        void onResult(String userId, String userPs);
    }
}
