/*
 * Shows a non-cancelable update prompt whose install and cancel buttons share one listener, and
 * that listener holds the dialog only weakly. Install passes apkFile to Utils.installAPKF with the
 * app's file provider authority. Cancel forwards a back press to MainActivity when that is the
 * context, then dismisses. Whenever the dialog stops, it saves KEY_USR_REFUSE_UPDATE as true and
 * drops its listeners and view references.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.global.video.notime.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.renbevia.MainActivity;
import com.utils.AppMain;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadUpdateDialog extends Dialog {
    public UpdateClickListener listener;
    public Button cancelButton;
    public Button installButton;
    public TextView tipsView;

    public Context context;
    public File apkFile;

    public DownloadUpdateDialog(Context context, int theme, String tips) {
        super(context, theme);
        setContentView(R.layout.download_update_view);
        this.context = context;
        // Back presses and outside touches do not close it; closing goes through the cancel
        // button.
        setCancelable(false);
        listener = new UpdateClickListener(this);
        // With empty tips, the layout's own text stays and tipsView remains null.
        if (!TextUtils.isEmpty(tips)) {
            tipsView = findViewById(R.id.download_update_tips);
            tipsView.setText(tips);
        }

        installButton = findViewById(R.id.download_update_install);
        cancelButton = findViewById(R.id.download_update_cancel);
        installButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved on every stop, whichever button led here.
        AppAdapter.getInstance(AppMain.ctx()).saveB("KEY_USR_REFUSE_UPDATE", true);
        listener = null;
        installButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        installButton = null;
        tipsView = null;
        context = null;
    }

    public static class UpdateClickListener implements View.OnClickListener {
        /**
         * Held weakly, so a pending click cannot keep a closed dialog alive; onClick returns if
         * the dialog was collected.
         */
        public final WeakReference<DownloadUpdateDialog> dialogRef;

        public UpdateClickListener(DownloadUpdateDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onClick(View view) {
            DownloadUpdateDialog dialog = dialogRef.get();
            if (null == dialog) return;
            switch (view.getId()) {
                case R.id.download_update_install:
                    // apkFile is read at click time, so the caller has to assign it before install
                    // is pressed.
                    Utils.installAPKF(AppMain.ctx(), "com.global.video.notime.fileprovider", dialog.apkFile);
                    break;
                case R.id.download_update_cancel:
                    // context is null once onStop has run, hence the check.
                    if (null != dialog.context && dialog.context instanceof MainActivity) {
                        ((MainActivity) dialog.context).onBackPressed();
                    }
                    dialog.dismiss();
                    break;
            }
        }
    }
}
