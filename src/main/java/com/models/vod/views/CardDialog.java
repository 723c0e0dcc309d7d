/*
 * Dialog that collects a card number and password and, when it stops, reports both trimmed
 * together with whether the user chose to pay. Submit and cancel each close the dialog from either
 * a key click or a touch, setting isPay to true or false first. The shared isTouch flag keeps a
 * touch from also acting through the click that follows it. Tapping a field clears it and toggles
 * the soft keyboard, and focus changes hide the keyboard and recolour the focused button. The
 * listener given to setOnResultListener is the only way results leave the dialog.
 */
package com.models.vod.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.global.video.notime.R;

public class CardDialog extends Dialog implements View.OnFocusChangeListener {
    public static final String TAG = "CardDialog";

    public OnResultListener onResultListener;

    public Context ctx;

    /**
     * Updated in onFocusChange as each input gains or loses focus.
     */
    public boolean editIDFocus = false;
    public boolean editPSFocus = false;

    public EditText editIDView;
    public EditText editPSView;

    public InputMethodManager imm;

    public Button submitBtn;
    public Button cancelBtn;

    //如果有触屏操作，则无论如何都不需要触发点击操作
    public boolean isTouch = false;

    /**
     * Becomes the third value passed to the listener in onStop; submit sets it true and cancel
     * sets it false.
     */
    public boolean isPay = false;

    public CardDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Keeps the keyboard hidden when the dialog opens; the field handlers toggle it on demand.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.register_card_layout);

        ctx = context;
        editIDView = (EditText) findViewById(R.id.card_id_input);
        editPSView = (EditText) findViewById(R.id.card_ps_input);

        submitBtn = (Button) findViewById(R.id.card_input_submit);
        cancelBtn = (Button) findViewById(R.id.card_input_cancel);

        SpannableString msp = new SpannableString(ctx.getResources().getString(R.string.input_card_num_tips));
        int textSize = (int) ctx.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        // The hint is sized from a dimension resource and applied in dip, because the span's
        // second argument is true.
        msp.setSpan(new AbsoluteSizeSpan(textSize, true), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editIDView.setHint(new SpannedString(msp));

        msp = new SpannableString(ctx.getResources().getString(R.string.input_card_ps_tips));
        msp.setSpan(new AbsoluteSizeSpan(textSize, true), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editPSView.setHint(new SpannedString(msp));


        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editIDView.setOnFocusChangeListener(this);
        editPSView.setOnFocusChangeListener(this);

        submitBtn.setOnFocusChangeListener(this);
        cancelBtn.setOnFocusChangeListener(this);

        // On a tap, the first touch event sets isTouch, clears the field and toggles the keyboard,
        // and later events of the same gesture return early. Returning false leaves the view's own
        // handling in place, so the click after the tap still runs and resets isTouch.
        editIDView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTouch) {
                    return false;
                }
                isTouch = true;
                editIDView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                return false;
            }
        });

        editPSView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTouch) {
                    return false;
                }
                isTouch = true;
                editPSView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        editIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A key press arrives here with isTouch false and does the clearing itself; after
                // a tap, the touch listener has already done it.
                if (!isTouch) {
                    editIDView.setText("");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Resetting here lets the next touch gesture act again.
                isTouch = false;
            }
        });

        editPSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTouch) {
                    editPSView.setText("");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                isTouch = false;
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped after a touch, which has already set isPay and dismissed.
                if (!isTouch) {
                    isPay = true;
                    dismiss();
                }
            }
        });

        submitBtn.setOnTouchListener(new View.OnTouchListener() {
            // Acts on the first touch event, before the click that would follow it.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouch = true;
                isPay = true;
                dismiss();
                return false;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTouch) {
                    isPay = false;
                    dismiss();
                }
            }
        });

        cancelBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouch = true;
                isPay = false;
                dismiss();
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isPay = false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.card_id_input:
                editIDFocus = hasFocus;
                // The password field's token serves both inputs because they share the dialog's
                // window.
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;

            case R.id.card_ps_input:
                editPSFocus = hasFocus;
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;

            case R.id.card_input_submit:
                if (hasFocus) {
                    // Focused buttons take the highlight colour, and unfocused ones the plain
                    // colour.
                    submitBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;

            case R.id.card_input_cancel:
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
        // Runs each time the dialog is dismissed, so submit, cancel and back all report through
        // here.
        String numID = editIDView.getText().toString();
        String numPS = editPSView.getText().toString();

        numID = numID.trim();
        numPS = numPS.trim();

        if (onResultListener != null) {
            // A field holding only spaces arrives as an empty string after the trim above.
            onResultListener.onResult(numID, numPS, isPay);
        }
        // Clearing after reporting means the next showing starts with empty fields.
        editIDView.setText("");
        editPSView.setText("");
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public interface OnResultListener {
        /**
         * cardNum and cardPs are trimmed and may be empty; isPay tells a submit from a cancel.
         */
        void onResult(String cardNum, String cardPs, boolean isPay);
    }
}
