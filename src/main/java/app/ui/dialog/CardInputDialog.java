/*
 * Collects a card number and a password and hands both, trimmed, to the registered listener when
 * the dialog stops, together with a flag telling whether submit closed it. Touch listeners act on
 * the first event of a gesture and set suppressClick, so the click that ends the same gesture does
 * nothing. Key or D-pad clicks arrive without a touch and do the work in the click listeners.
 * Focus changes hide the keyboard for the inputs and recolor the buttons.
 */
package app.ui.dialog;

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

public class CardInputDialog extends Dialog implements View.OnFocusChangeListener {

    public EditText idInput;
    public EditText psInput;
    public Button cancelButton;
    public Button submitButton;

    public InputMethodManager inputMethod;
    public Context context;
    /**
     * Set by a touch handler and read by the matching click handler, so one gesture does not act
     * twice; the input click handlers reset it.
     */
    public boolean suppressClick = false;
    /**
     * Read in onStop: submit sets it to true, while cancel and back set it to false.
     */
    public boolean confirmed = false;
    public CardResultListener resultListener;

    public CardInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Keeps the keyboard closed when the dialog appears; only toggleSoftInput in the input
        // listeners opens it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.register_card_layout);
        this.context = context;

        idInput = findViewById(R.id.card_id_input);
        psInput = findViewById(R.id.card_ps_input);
        submitButton = findViewById(R.id.card_input_submit);
        cancelButton = findViewById(R.id.card_input_cancel);

        SpannableString ss = new SpannableString(this.context.getResources().getString(R.string.input_card_num_tips));
        int inputSize = (int) context.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        // The second argument set to true makes the size dp; this one span object styles both
        // hints.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(inputSize, true);
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString info = new SpannedString(ss);
        idInput.setHint(info);

        ss = new SpannableString(this.context.getResources().getString(R.string.input_card_ps_tips));
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info = new SpannedString(ss);
        psInput.setHint(info);

        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        idInput.setOnFocusChangeListener(this);
        psInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        idInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first event of a gesture acts, by clearing the field and toggling the
                // keyboard; returning false lets the EditText still handle the touch and raise its
                // click.
                if (suppressClick) return false;
                suppressClick = true;
                idInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        psInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (suppressClick) return false;
                suppressClick = true;
                psInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        idInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that no touch came before, such as from a remote or keyboard, clears the
                // field and toggles the keyboard here; in either case the flag is reset for the
                // next gesture.
                if (!suppressClick) {
                    idInput.setText("");
                    inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                suppressClick = false;
            }
        });

        psInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!suppressClick) {
                    psInput.setText("");
                    inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                suppressClick = false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when the touch listener has already submitted for this gesture.
                if (suppressClick) return;
                confirmed = true;
                dismiss();
            }
        });
        submitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the first touch event, before the click; setting the flag makes the
                // later onClick return early, so the dialog is not dismissed twice.
                suppressClick = true;
                confirmed = true;
                dismiss();
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suppressClick) return;
                confirmed = false;
                dismiss();
            }
        });
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                suppressClick = true;
                confirmed = false;
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // This is set before the base handler runs, as the result is reported from onStop inside it
        // with this value.
        confirmed = false;
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.card_id_input:
                // A focus change on either input hides the keyboard; both inputs live in the
                // dialog's one window, so psInput's token serves for both.
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.card_ps_input:
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.card_input_cancel:
                if (hasFocus) {
                    // The focused button takes the highlight color and goes back to white when
                    // focus leaves.
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.card_input_submit:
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
        super.onStop();
        Log.d("CardDialog", "onStop");
        // Both values are trimmed, so input made only of spaces is reported as an empty string.
        String idNum = idInput.getText().toString().trim();
        String pd = psInput.getText().toString().trim();
        if (null != resultListener) {
            // The listener gets both strings whatever the flag says; hasSuc tells it whether
            // submit closed the dialog.
            resultListener.onResult(idNum, pd, confirmed);
        }
        // Clearing after the report means a reopened dialog starts with empty inputs.
        idInput.setText("");
        psInput.setText("");
    }

    public void setOnResultListener(CardResultListener listener) {
        this.resultListener = listener;
    }

    public interface CardResultListener {
        void onResult(String card, String pass, boolean hasSuc);
    }
}
