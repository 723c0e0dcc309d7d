/*
 * Process-wide LinkManager singleton that runs background tasks and checks for app updates.
 * getInstance creates the instance lazily with double-checked locking. destroy shuts down the
 * executor, cancels init, the speed monitor and any pending update, and clears listeners and user
 * data. It then nulls instance so the next getInstance builds a fresh one. checkUpdate submits an
 * UpdateTask that fetches the update JSON, parses it, and starts a download when a new version URL
 * is present.
 */
package app.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.link.LinkManager;
import app.live.parse.UpdateParser;

import com.linklib.data.UpdateApp;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.utils.AppMain;

import java.util.concurrent.Future;

public class UpdateChecker extends LinkManager {

    /**
     * Set by getInstance and reset to null by destroy.
     */
    public static UpdateChecker instance;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    public void checkUpdate(Context ctx) {
        // Runs on the manager's executor through submit, so the network call stays off the calling
        // thread.
        submit(new UpdateTask(this, ctx));
    }

    public void destroy(Context context) {
        if (executor != null) {
            // The executor is shut down first so no queued task starts while the rest of the state
            // is torn down.
            executor.shutdownNow();
            executor = null;
        }
        cancelInitTask();
        cancelSpeedMonitor();
        userInfo = null;

        dev = null;
        if (actListeners != null) {
            actListeners.clear();
            actListeners = null;
        }
        AppAdapter.getInstance(context).destroy();

        if (updateFuture != null) {
            updateFuture.cancel(true);
            updateFuture = null;
        }

        instance = null;
    }

    public static String getTag() {
        return "UpdateChecker";
    }

    public Future<?> updateFuture;

    public static class UpdateTask implements Runnable {
        public UpdateChecker owner;
        public Context context;

        public UpdateTask(UpdateChecker owner, Context ctx) {
            this.owner = owner;
            this.context = ctx;
        }

        public void clearRefs() {
            context = null;
            owner = null;
        }



        @Override
        public void run() {

            try {
                String version_url = "https://www.media-host.example/static/ug2ydw78/102/update.json";
                int retries = 0;
                String jsonStr;
                // retry up to 3 more times while the response is empty
                while (TextUtils.isEmpty(jsonStr = OKHttpUtils.getIns().getUrlStr(version_url)) && retries++ < 3) {
                }
                MLog.d(getTag(), "jsonStr=" + jsonStr);

                UpdateParser update = new UpdateParser();
                // The parser receives the last response, which may still be empty after all
                // attempts.
                update.parseUpdateJson(jsonStr);
                String newVersionUrl = update.newVersionUrl;
                Log.i(getTag(), "更新链接" + newVersionUrl);

                // A download starts only when the parsed URL is non-empty; the package name comes
                // from the application context.
                if (!TextUtils.isEmpty(newVersionUrl)) {
                UpdateApp updateInfo = new UpdateApp();
                updateInfo.setPackageName(AppMain.ctx().getPackageName());
                updateInfo.setUrl(newVersionUrl);
                owner.startDownload(context, updateInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dropping the Context and owner lets a finished task avoid keeping either alive.
                clearRefs();
            }
        }

    }

}
