/*
 * Runs a device activation and polling client against a list of API hosts, plus card payment,
 * update downloads and a download-speed readout, all on one pool of ten threads. Public methods
 * create Runnable tasks that keep a reference back to this manager and read its shared user info,
 * host list and device settings. Each task reports through the registered listener lists. init
 * must be called once before startInit, which otherwise throws. Requests are built as REGCls
 * objects, signed through CYUtil.genS, turned into JSON by toJsonRequest with a Gson version
 * chosen by device type and method, and posted to the current API host.
 */
package app.link;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;

import app.link.result.ActivationResult;
import app.link.result.CheckResult;
import app.link.result.PayResult;
import app.link.result.PollResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linklib.R;
import com.linklib.data.Dev;
import com.linklib.data.Params;
import com.linklib.data.REGCls;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.interfaces.OnActListener;
import com.linklib.interfaces.OnSpeedListener;
import com.linklib.interfaces.OnTokenListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.CYUtil;
import com.linklib.utils.FileLog;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.linklib.utils.VAL;

import androidx.collection.ArrayMap;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LinkManager {

    /**
     * 日志标识
     */
    private static final String TAG = "LinkManager";

    /**
     * 初始化任务
     */
    public static class InitTask implements Runnable {
        /**
         * Context used for resources, stored user info and logs; release sets it to null.
         */
        public Context context;
        public LinkManager linkManager;
        /**
         * Checked at the end of every loop pass; release clears it, so the loop exits after the
         * pass in progress.
         */
        public boolean running;
        /**
         * When true, the stored user info is not reread before the first request, and it is
         * reloaded only if an activation reply leaves login not ok.
         */
        public boolean useCacheInfo;
        /** The method the loop sends first; null starts with the activation (1-1-2, or 1-1-9). */
        public String firstMethod;

        /**
         * running starts true; firstMethod stays null unless the caller sets it before the task is
         * submitted.
         */
        public InitTask(LinkManager linkManager, Context context, boolean useCacheInfo) {
            this.linkManager = linkManager;
            this.running = true;
            this.useCacheInfo = useCacheInfo;
            this.context = context;
        }

        /**
         * Called from the finally block of run and from cancelInitTask, so it can run twice; the
         * second call only repeats the same assignments.
         */
        public void release() {
            this.context = null;
            this.linkManager = null;
            this.running = false;
        }

        @Override
        public void run() {
            // Works as a small state machine over method. Activation (1-1-2) that logs in moves to
            // polling (1-1-3). Polling repeats after the reply's interval until the reply asks for
            // a new login. The check (1-1-9) runs once and then cancels the task.
            try {
                Dev.Ins().checkHardware(context);
                int retryCountHeadet = 0;
                String method;
                // 请求错误重试次数
                int wrongCount = 0;
                HostUtil hostUtil = HostUtil.Ins();
                // 请求方法
                String apiMethod = linkManager.dev.getDevType() == 17177173 ? "1-1-9" : "1-1-2";
                method = firstMethod != null ? firstMethod : apiMethod;
                // Hosts from AppAdapter are placed at their own index first; hosts passed to init
                // are appended after them, so "a;b" adds two more entries.
                List<String> hosts = AppAdapter.getInstance(context).getHost();
                for (int i = 0, size = hosts.size(); i < size; i++) {
                    hostUtil.addApiHost(i, hosts.get(i));
                }
                if (!TextUtils.isEmpty(linkManager.apiHosts)) {
                    for (String host : linkManager.apiHosts.split(";")) {
                        hostUtil.addApiHost(host);
                    }
                }
                // 读取本地数据
                if (!useCacheInfo) {
                    // Reset comes before the read so in-memory values left from an earlier run do
                    // not mix with the stored ones.
                    linkManager.userInfo.reset();
                    linkManager.userInfo.readUserInfo(context);
                }
                // For device type 17177171 no request is sent. Login is marked ok with id, SN,
                // token and password all set to the package name, each non-null act listener is
                // told once, and the task cancels itself.
                if (linkManager.dev.getDevType() == 17177171) {
                    linkManager.userInfo.setLoginOk(true);
                    linkManager.userInfo.setUsrSN(context.getPackageName());
                    linkManager.userInfo.setUsrTOKEN(context.getPackageName());
                    linkManager.userInfo.setUsrPS(context.getPackageName());
                    linkManager.userInfo.setUsrID(context.getPackageName());
                    for (int i = 0; i < linkManager.getActListenerCount(); i++) {
                        OnActListener callback = linkManager.getActListeners().get(i);
                        if (callback != null) {
                            callback.onAct(linkManager.userInfo.isLoginOk(), null);
                        }
                    }
                    linkManager.cancelInitTask();
                    return;
                }
                // The request objects are built once and reused on every pass; only credentials,
                // token, time, sign, nonce and method are refreshed inside the loop.
                Params params = new Params();
                params.setDevice_id(linkManager.userInfo.getUsrMAC());
                params.setSn(linkManager.userInfo.getUsrSN());
                params.setClient_id(linkManager.userInfo.getUsrID());
                params.setPassword(linkManager.userInfo.getUsrPS());
                params.setVersion(Dev.Ins().getVerCode());
                params.setHardware(Dev.Ins().getHardware());
                com.linklib.data.System system = new com.linklib.data.System();
                system.setFrom(linkManager.dev.getAppID());
                system.setVersion("V1");
                REGCls regCls = new REGCls();
                regCls.setSystem(system);
                regCls.setParams(params);
                // Reused map of user id and token, handed to token listeners after each poll made
                // while logged in.
                ArrayMap<String, String> headers = new ArrayMap<>();
                // One PollResult lives across all passes, so its image and notice flags must be
                // cleared after listeners have seen them.
                PollResult pollResult = new PollResult(context);
                String msg = "";
                while (true) {
                    // 判断是否切到后台
                    if (linkManager.inBackground) {
                        MLog.e(TAG, "app switch background, stop thread");
                        linkManager.cancelInitTask();
                        break;
                    }
                    // 请求
                    MLog.d(TAG, String.format("retryCountHeadet=%d", ++retryCountHeadet));
                    // times[0] becomes the sign and times[1] the time; both are regenerated each
                    // pass together with a new nonce.
                    String[] times = CYUtil.genS(method);
                    // Id, password and token are reread from the shared user info on every pass,
                    // so later changes reach the next request.
                    params.setClient_id(linkManager.userInfo.getUsrID());
                    params.setPassword(linkManager.userInfo.getUsrPS());
                    system.setTime(times[1]);
                    system.setSign(times[0]);
                    system.setNonce(Utils.genNonceStr());
                    params.setToken(linkManager.userInfo.getUsrTOKEN());
                    regCls.setMethod(method);
                    String regJson = linkManager.toJsonRequest(method, regCls);
                    String valStr = OKHttpUtils.getIns().getJsonUrlStr(hostUtil.getCurApiHost(), regJson);
                    msg = String.format("host=%s\nmethod=%s\njsonStr=%s\nvalStr=%s", hostUtil.getCurApiHost(), method, regJson, valStr);
                    MLog.d(TAG, msg);
                    // An empty reply counts as a failure and waits 3 s. After 5 in a row (about 15
                    // s of sleeps), activation or check moves to the next host, while polling
                    // marks login failed and falls back to apiMethod; the counter then starts
                    // again from zero.
                    if (TextUtils.isEmpty(valStr)) {
                        wrongCount++;
                        if (wrongCount == 5) {
                            if (method.equals("1-1-2") || method.equals("1-1-9")) {
                                // linkManager.hostUtil is set from HostUtil.Ins() in the
                                // constructor, the same accessor that gives the local hostUtil.
                                linkManager.hostUtil.switchNextApiHost();
                            } else if (method.equals("1-1-3")) {
                                linkManager.userInfo.setLoginOk(false);
                                method = apiMethod;
                            }
                            wrongCount = 0;
                        }
                        MLog.e(TAG, "server data empty, sleep");
                        Thread.sleep(3000L);
                    } else {
                        // result is only used by the activation case, where true means "retry on
                        // the next host".
                        boolean result = true;
                        String resultMsg = "";
                        switch (method) {
                            // Example with 3 hosts: at index 0, with an empty message and no 503
                            // text, 0+1<3 sets result true and the host switches. At index 2, 3<3
                            // fails, so listeners get the empty message. The switch is decided
                            // inside the listener loop, so with no act listeners it never happens.
                            case "1-1-2": {
                                ActivationResult activationResult = new ActivationResult(context);
                                activationResult.parse(valStr);
                                result = false;
                                for (int i = 0; i < linkManager.getActListenerCount(); i++) {
                                    OnActListener callback = linkManager.getActListeners().get(i);
                                    resultMsg = activationResult.getMsg();
                                    if (TextUtils.isEmpty(resultMsg)) {
                                        // A reply containing the text of the err_503 string
                                        // resource is reported to listeners as "503".
                                        if (valStr.contains(context.getResources().getString(R.string.err_503))) {
                                            resultMsg = "503";
                                        } else {
                                            if (hostUtil.getCurApiHostIndex() + 1 < hostUtil.getApiHostNum()) {
                                                result = true;
                                                break;
                                            }
                                        }
                                    }
                                    // 显示
                                    if (useCacheInfo && !linkManager.userInfo.isLoginOk()) {
                                        linkManager.userInfo.reset();
                                        linkManager.userInfo.readUserInfo(context);
                                    }
                                    linkManager.userInfo.setMsgStr(resultMsg);
                                    Log.d(TAG, "InitTask msg " + resultMsg);
                                    // The no_act_tips text is filled with id, SN, reply code,
                                    // message, MAC and hardware, in that order.
                                    callback.onAct(linkManager.userInfo.isLoginOk(), context.getString(R.string.no_act_tips,
                                            linkManager.userInfo.getUsrID(),
                                            linkManager.userInfo.getUsrSN(),
                                            activationResult.getCode(),
                                            resultMsg,
                                            linkManager.userInfo.getUsrMAC(),
                                            Dev.Ins().getHardware()));
                                    // 下载更新
                                    List<UpdateApp> listUpdateApp = activationResult.getApps();
                                    // A null app list counts as empty. The loop runs once per
                                    // listener, but startDownload skips a package whose download
                                    // is still active.
                                    int size = listUpdateApp == null ? 0 : listUpdateApp.size();
                                    for (int i1 = 0; i1 < size; i1++) {
                                        UpdateApp updateApp = listUpdateApp.get(i1);
                                        linkManager.startDownload(context, updateApp);
                                    }
                                }
                                activationResult.clear();
                                if (result) {
                                    MLog.d(TAG, "switch host ,login again");
                                    hostUtil.switchNextApiHost();
                                    break;
                                }
                                // 写错误日志
                                if (!linkManager.userInfo.isLoginOk()) {
                                    FileLog errLog = new FileLog(context, "login_log_name.log", 0);
                                    errLog.writeLog(msg);
                                    errLog.release();
                                }
                                // Only a successful activation continues: the user info is saved
                                // and the next pass polls. Any other outcome cancels the task and
                                // returns, without a retry.
                                if (apiMethod.equals("1-1-2") && linkManager.userInfo.isLoginOk()) {
                                    linkManager.userInfo.writeUserInfo(context);
                                    method = "1-1-3";
                                    break;
                                }
                                linkManager.cancelInitTask();
                                return;
                            }
                            case "1-1-3": {
                                pollResult.parse(valStr);
                                if (linkManager.userInfo.isLoginOk()) {
                                    // Headers carry the user id and token under the first two
                                    // VAL.HEADER_KEYS entries.
                                    headers.put(VAL.HEADER_KEYS[0], linkManager.userInfo.getUsrID());
                                    headers.put(VAL.HEADER_KEYS[1], linkManager.userInfo.getUsrTOKEN());
                                    for (int i = 0; i < linkManager.getActListenerCount(); i++) {
                                        OnActListener callback = linkManager.getActListeners().get(i);
                                        if (callback != null) {
                                            // update img
                                            if (pollResult.hasImgUpdate()) {
                                                MLog.d(TAG, "img have update");
                                                callback.onImg(pollResult.getImg());
                                            }
                                            // update notice
                                            if (pollResult.hasNoticeUpdate()) {
                                                MLog.d(TAG, "notice have update");
                                                callback.onInfo(pollResult.getNoticeTitle(), pollResult.getNoticeContent());
                                            }
                                            // update app
                                            List<UpdateApp> listUpdateApp = pollResult.getApps();
                                            int size = listUpdateApp.size();
                                            for (int i1 = 0; i1 < size; i1++) {
                                                linkManager.startDownload(context, listUpdateApp.get(i1));
                                            }
                                        }
                                    }
                                    // Clearing after all listeners have been served stops the same
                                    // image and notice from being sent again on the next poll.
                                    pollResult.clearImgUpdate();
                                    pollResult.clearNoticeUpdate();
                                    for (int i = 0; i < linkManager.tokenListenerCount; i++) {
                                        OnTokenListener tokenListener = linkManager.tokenListeners.get(i);
                                        if (tokenListener != null) {
                                            tokenListener.onToken(headers);
                                        }
                                    }
                                }
                                // 需要重新激活
                                if (pollResult.needReLogin()) {
                                    method = "1-1-2";
                                    wrongCount = 0;
                                    break;
                                }
                                // getInterval is used as milliseconds. An interrupt during this
                                // sleep, from cancelling the future, ends the task through the
                                // catch block.
                                Thread.sleep(pollResult.getInterval());
                                break;
                            }
                            // A single check pass: each listener gets the result text, the error
                            // log is written when login is not ok, and image, notice and app
                            // updates go out. The flags are then cleared and the task is
                            // cancelled.
                            case "1-1-9":
                                CheckResult checkDevResult = new CheckResult(context);
                                checkDevResult.parse(valStr);
                                for (int i = 0; i < linkManager.getActListenerCount(); i++) {
                                    OnActListener callback = linkManager.getActListeners().get(i);
                                    resultMsg = checkDevResult.getMsg();
                                    if (TextUtils.isEmpty(resultMsg) && valStr.contains(context.getResources().getString(R.string.err_503))) {
                                        resultMsg = "503";
                                    }
                                    // 显示
                                    callback.onAct(linkManager.userInfo.isLoginOk(), context.getString(R.string.no_act_tips,
                                            "",
                                            linkManager.userInfo.getUsrMAC(),
                                            checkDevResult.getCode(),
                                            resultMsg,
                                            linkManager.userInfo.getUsrMAC(),
                                            Dev.Ins().getHardware()));
                                    // 写错误日志
                                    if (!linkManager.userInfo.isLoginOk()) {
                                        FileLog errLog = new FileLog(context, "login_log_name.log", 0);
                                        errLog.writeLog(msg);
                                        errLog.release();
                                    }
                                    // update img
                                    if (checkDevResult.hasImgUpdate()) {
                                        MLog.d(TAG, "img have update");
                                        callback.onImg(checkDevResult.getImg());
                                    }
                                    // update notice
                                    if (checkDevResult.hasNoticeUpdate()) {
                                        MLog.d(TAG, "notice have update");
                                        callback.onInfo(checkDevResult.getNoticeTitle(), checkDevResult.getNoticeContent());
                                    }
                                    // update app
                                    List<UpdateApp> listUpdateApp = checkDevResult.getApps();
                                    int size = listUpdateApp.size();
                                    for (int i1 = 0; i1 < size; i1++) {
                                        UpdateApp updateApp = listUpdateApp.get(i1);
                                        linkManager.startDownload(context, updateApp);
                                    }
                                }
                                checkDevResult.setImgUpdate(false);
                                checkDevResult.setNoticeUpdate(false);
                                linkManager.cancelInitTask();
                                break;
                        }
                        // Any non-empty reply resets the count of consecutive empty replies.
                        wrongCount = 0;
                    }
                    // 线程结束条件
                    if (!running) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during a sleep, ends the loop; the finally
                // block then releases the task's references.
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * 下载应用程序线程
     */
    public static class DownloadTask implements Runnable {
        public Context context;
        public UpdateApp app;
        public LinkManager linkManager;
        /**
         * True until release; startDownload uses it to decide whether a new download may start for
         * the same package.
         */
        public boolean active;

        public DownloadTask(UpdateApp app, Context context, LinkManager linkManager) {
            this.app = app;
            this.context = context;
            this.linkManager = linkManager;
            this.active = true;
        }

        public void release() {
            this.context = null;
            this.active = false;
            this.app = null;
            this.linkManager = null;
        }

        @Override
        public void run() {
            InputStream in = null;
            FileOutputStream fos = null;
            ResponseBody response = null;
            try {
                MLog.d(TAG, String.format("DownloadUpdateTask %s", app));
                String url = app.getUrl();
                // Any URL starting with "http", including https, is used as is. Otherwise it is
                // joined to the data host with exactly one slash: "apk/a.apk" and "/apk/a.apk"
                // both become host plus "/apk/a.apk".
                if (!url.startsWith("http")) {
                    String fmt;
                    if (url.startsWith("/")) {
                        fmt = "%s%s";
                    } else {
                        fmt = "%s/%s";
                    }
                    // 此处需加两个参数
                    url = String.format(fmt, HostUtil.Ins().getCurDataHost(), url);
                }
                MLog.d(TAG, String.format("DownloadUpdateTask url %s", url));
                // 去掉文件名中的空白字符
                String apkName = url.substring(url.lastIndexOf("/")).replaceAll("\\s", "");
                String path = Utils.getRootPath(context) + File.separator + apkName;
                File apkFile = new File(path);
                long total = 0;
                try {
                    // An old file with the same name is removed so that its contents cannot be
                    // taken for this download.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    // 100 * 5120 = 512,000-byte read buffer.
                    byte[] buffer = new byte[100 * 5120];
                    int len;
                    // 请求响应体，没有则下载失败
                    response = OKHttpUtils.getIns().pUrl(url).body();
                    in = response.byteStream();
                    fos = new FileOutputStream(apkFile);
                    // The length the response reports is compared with the file size on disk
                    // before listeners are told.
                    total = response.contentLength();
                    while ((len = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MLog.d(TAG, String.format("DownloadUpdateTask over"));
                // Listeners are told only when checkApkFOK passes and the file size equals total;
                // only the first non-null listener gets onUpdate, then the method returns.
                if (Utils.checkApkFOK(context, path)) {
                    File file = new File(path);
                    if (file.exists() && file.length() == total) {
                        for (int i = 0; i < linkManager.getActListenerCount(); i++) {
                            OnActListener callback = linkManager.getActListeners().get(i);
                            if (callback != null) {
                                callback.onUpdate(file, app.getTips());
                                return;
                            }
                        }
                    }
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a stream that was never opened (null) or a close
                // error does not skip the others.
                release();
                try {
                    fos.close();
                } catch (Exception e) {
                }
                try {
                    in.close();
                } catch (Exception e) {
                }
                try {
                    response.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 卡密支付线程
     */
    public static class PayTask implements Runnable {
        public Context context;
        public String cardPwd;
        public String cardSn;
        public LinkManager linkManager;

        public PayTask(LinkManager linkManager, Context context, String cardSn, String cardPwd) {
            this.context = context;
            this.cardSn = cardSn;
            this.cardPwd = cardPwd;
            this.linkManager = linkManager;
        }

        public void release() {
            this.context = null;
            this.linkManager = null;
            this.cardPwd = null;
            this.cardSn = null;
        }

        @Override
        public void run() {
            try {
                REGCls regCls = new REGCls();
                Params params = new Params();
                params.setClient_id(linkManager.userInfo.getUsrID());
                params.setPassword(linkManager.userInfo.getUsrPS());
                params.setSn(linkManager.userInfo.getUsrSN());
                params.setToken(linkManager.userInfo.getUsrTOKEN());
                params.setCard_sn(cardSn);
                params.setCard_pwd(cardPwd);
                params.setDevice_id(linkManager.userInfo.getUsrMAC());
                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());
                com.linklib.data.System system = new com.linklib.data.System();
                system.setFrom(linkManager.dev.getAppID());
                system.setVersion("V1");
                regCls.setMethod("1-1-6");
                regCls.setSystem(system);
                regCls.setParams(params);
                String[] times = CYUtil.genS("1-1-6");
                regCls.getSystem().setTime(times[1]);
                regCls.getSystem().setSign(times[0]);
                String regJson = linkManager.toJsonRequest("1-1-6", regCls);
                MLog.d("b.h.a.a", String.format("PayTask regJson -> %s", regJson));
                // The host is read once, so the failure text names the host that was actually
                // used.
                String host = linkManager.hostUtil.getCurApiHost();
                String valStr = OKHttpUtils.getIns().getJsonUrlStr(host, regJson);
                MLog.d("b.h.a.a", String.format("PayTask valStr -> %s", valStr));
                PayResult payResult = new PayResult();
                payResult.parse(valStr);
                // Success requires the parsed result to equal the localized pay_success text
                // exactly. Otherwise info becomes the host, request JSON and reply joined by
                // newlines.
                boolean isOk = true;
                String info = context.getString(R.string.pay_success);
                if (TextUtils.isEmpty(payResult.result) || !payResult.result.equals(info)) {
                    isOk = false;
                    info = String.format("%s\n%s\n%s", host, regJson, valStr);
                }
                for (int i = 0; i < linkManager.actListenerCount; i++) {
                    OnActListener callback = linkManager.actListeners.get(i);
                    if (callback != null) {
                        callback.onPay(isOk, info);
                    }
                }
                payResult.result = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * 监听Flow
     */
    public static class SpeedMonitor implements Runnable {
        public LinkManager linkManager;
        /**
         * Set true when run starts and cleared by release, which stops the loop after its current
         * sleep.
         */
        public boolean running;

        public SpeedMonitor(LinkManager linkManager) {
            this.linkManager = linkManager;
        }

        public void release() {
            this.linkManager = null;
            this.running = false;
        }

        @Override
        public void run() {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                running = true;
                // Baseline bytes and time for the first measurement.
                long lastReportBytes = TrafficStats.getTotalRxBytes();
                long lastReportTimeMills = System.currentTimeMillis();
                while (running) {
                    long curTotalRxBytes = TrafficStats.getTotalRxBytes();
                    long nowTimeMills = System.currentTimeMillis();
                    // Two readings in the same millisecond would divide by zero, so the text is
                    // left unchanged.
                    if (nowTimeMills != lastReportTimeMills) {
                        stringBuilder.setLength(0);
                        // Bytes per millisecond are truncated before scaling. Example: 3,072,000
                        // bytes over 1500 ms gives 2048 × 1000 / 1024 = 2000 KB/s, which is shown
                        // as "1.95MB/S". 1000 bytes over 1500 ms gives 0.
                        long speed = (curTotalRxBytes - lastReportBytes) / (nowTimeMills - lastReportTimeMills) * 1000 / 1024; // KB为单位
                        if (speed < 1000) {
                            stringBuilder.append(speed).append("KB/S");
                        } else {
                            stringBuilder.append(new DecimalFormat("#.##").format(speed / 1024.0)).append("MB/S");
                        }
                    }
                    // When the division was skipped, listeners receive the previous text, which is
                    // empty before the first measurement.
                    for (int i = 0; i < linkManager.speedListenerCount; i++) {
                        OnSpeedListener callback = linkManager.speedListeners.get(i);
                        if (callback != null) {
                            callback.onSpeed(stringBuilder.toString());
                        }
                    }
                    // The new baseline is stored after the sleep, so the next difference covers
                    // the sleep plus the callback time.
                    Thread.sleep(1500);
                    lastReportBytes = curTotalRxBytes;
                    lastReportTimeMills = nowTimeMills;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Paired with initTask; cancelInitTask clears both.
     */
    public Future<?> initFuture;
    public InitTask initTask;
    public UsrInfo userInfo;
    public HostUtil hostUtil;
    public Dev dev;
    /**
     * Set by the first init call; startInit throws until it is true.
     */
    public boolean initialized;
    /**
     * Ten threads shared by init, pay, downloads and speed; the init loop and the speed loop each
     * hold one thread while they run.
     */
    public ExecutorService executor;
    public List<OnActListener> actListeners;
    public List<OnTokenListener> tokenListeners;
    public List<OnSpeedListener> speedListeners;
    /**
     * The counts follow the lists only through the add and del methods, and the tasks loop up to
     * these counts.
     */
    public int actListenerCount;
    public int tokenListenerCount;
    public int speedListenerCount;
    public PayTask payTask;
    public Future<?> payFuture;
    /**
     * Both maps are keyed by the package name of the app being downloaded.
     */
    public ArrayMap<String, DownloadTask> downloadTasks;
    public ArrayMap<String, Future<?>> downloadFutures;
    public Future<?> speedFuture;
    public SpeedMonitor speedMonitor;
    /**
     * Read at the start of each init loop pass; true makes that task cancel itself.
     */
    public boolean inBackground;
    /**
     * Semicolon-separated extra API hosts given to init.
     */
    public String apiHosts;

    /**
     * inBackground starts false and the listener lists start empty; userInfo, hostUtil and dev
     * come from the Ins() accessors, which InitTask also calls directly.
     */
    public LinkManager() {
        inBackground = false;
        downloadTasks = new ArrayMap<>();
        downloadFutures = new ArrayMap<>();
        userInfo = UsrInfo.Ins();
        hostUtil = HostUtil.Ins();
        dev = Dev.Ins();
        actListeners = new ArrayList<>();
        tokenListeners = new ArrayList<>();
        speedListeners = new ArrayList<>();
        executor = Executors.newFixedThreadPool(10);
    }

    /**
     * 发起支付
     *
     * @param context 上下文
     * @param cardSn  卡密
     * @param cardPwd 密码
     */
    public void startPay(Context context, String cardSn, String cardPwd) {
        // Any earlier pay task is cancelled and released first, so only the newest request keeps a
        // task here.
        cancelPay();
        payTask = new PayTask(this, context, cardSn, cardPwd);
        payFuture = executor.submit(payTask);
    }

    public void cancelPay() {
        if (payFuture != null) {
            payFuture.cancel(true);
            payFuture = null;
        }
        if (payTask != null) {
            payTask.release();
            payTask = null;
        }
    }

    /**
     * Example: a second update for a package whose task is still active does nothing. After that
     * task has released, active is false, so its old future is cancelled and removed and a new
     * download is submitted.
     */
    public void startDownload(Context context, UpdateApp updateApp) {
        String key = updateApp.getPackageName();
        DownloadTask downloadTask = downloadTasks.get(key);
        if (downloadTask == null || !downloadTask.active) {
            Future<?> future = downloadFutures.get(key);
            if (future != null) {
                future.cancel(true);
                downloadFutures.remove(key);
            }
            downloadTask = new DownloadTask(updateApp, context, this);
            downloadFutures.put(key, executor.submit(downloadTask));
            downloadTasks.put(key, downloadTask);
        }
    }

    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    public int getActListenerCount() {
        return actListenerCount;
    }

    /**
     * Only the first call has any effect; later calls are ignored even with other arguments.
     * Stored update-tip and notice keys are removed so each start begins without them.
     */
    public void init(Context context, String apiHosts, String appID, String appKey, String confName, String provider, String contentTag, boolean showTips, int devType) {
        if (!initialized) {
            this.apiHosts = apiHosts;
            // Dev
            dev.setDevType(devType);
            dev.setAppID(appID);
            dev.setAppKey(appKey);
            dev.setProvider(provider);
            dev.setContentTag(contentTag);
            dev.setShowTips(showTips);
            // userInfo
            userInfo.setConfName(confName);
            AppAdapter instance = AppAdapter.getInstance(context);
            instance.remove("KEY_USR_REFUSE_UPDATE");
            instance.remove("KEY_EX_NEED_CHECK_UPDATE_TIPS");
            instance.remove("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
            instance.remove("KEY_NOTICE_TIME");
            instance.remove("KEY_NOTICE");
            initialized = true;
        }
    }

    public void addSpeedListener(OnSpeedListener listener) {
        // indexOf rejects duplicates, and the count grows only when the listener is actually
        // added.
        if (listener != null && speedListeners != null && speedListeners.indexOf(listener) < 0) {
            speedListeners.add(listener);
            speedListenerCount++;
        }
    }

    public void delSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null && speedListeners.indexOf(listener) >= 0) {
            speedListeners.remove(listener);
            speedListenerCount--;
        }
    }

    /**
     * Restarts from a new byte and time baseline by cancelling any running monitor first.
     */
    public void startSpeedMonitor() {
        cancelSpeedMonitor();
        speedMonitor = new SpeedMonitor(this);
        speedFuture = executor.submit(speedMonitor);
    }

    public void cancelSpeedMonitor() {
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
        if (speedMonitor != null) {
            speedMonitor.release();
            speedMonitor = null;
        }
    }

    /**
     * 发送自定义请求
     */
    public String requestMethod(String method) {
        String jsonString = toJsonRequest(method, buildRequest(method));
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonString));
        jsonString = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonString);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, jsonString));
        return jsonString;
    }

    /**
     * 请求自定义请求
     */
    public String sendRequest(String method, REGCls regCls) {
        // A null request returns "" and sends nothing.
        if (regCls == null) {
            return "";
        }
        String jsonStr = toJsonRequest(method, regCls);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonStr));
        jsonStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, jsonStr));
        return jsonStr;
    }

    /**
     * Fills the same credential and device fields as the init loop, plus a new nonce and a sign
     * and time made for this method.
     */
    public REGCls buildRequest(String method) {
        REGCls commonREGCls = new REGCls();
        Params params = new Params();
        params.setClient_id(userInfo.getUsrID());
        params.setPassword(userInfo.getUsrPS());
        params.setSn(userInfo.getUsrSN());
        params.setToken(userInfo.getUsrTOKEN());
        params.setHardware(dev.getHardware());
        params.setVersion(dev.getVerCode());
        params.setDevice_id(userInfo.getUsrMAC());
        com.linklib.data.System system = new com.linklib.data.System();
        system.setFrom(dev.getAppID());
        system.setVersion("V1");
        system.setNonce(Utils.genNonceStr());
        commonREGCls.setMethod(method);
        commonREGCls.setSystem(system);
        commonREGCls.setParams(params);
        String[] times = CYUtil.genS(method);
        commonREGCls.getSystem().setTime(times[1]);
        commonREGCls.getSystem().setSign(times[0]);
        MLog.d(TAG, String.format("genCommonREGClsForMethod method=%s regCls -> %s", method, commonREGCls));
        return commonREGCls;
    }

    public boolean startInit(Context context, boolean useCacheInfo) {
        if (!initialized) {
            throw new IllegalArgumentException("must first call init method");
        }
        // Example: once logged in with a task still recorded, a second call returns true and
        // starts nothing. Otherwise any old task is cancelled and a new one is submitted,
        // returning false.
        if (userInfo.isLoginOk() && (initFuture != null || initTask != null)) {
            return true;
        }
        cancelInitTask();
        initTask = new InitTask(this, context, useCacheInfo);
        initFuture = executor.submit(initTask);
        return false;
    }

    public void addActListener(OnActListener listener) {
        if (listener != null && actListeners != null && actListeners.indexOf(listener) < 0) {
            actListeners.add(listener);
            actListenerCount++;
        }
    }

    public void addTokenListener(OnTokenListener listener) {
        if (listener != null && tokenListeners != null && tokenListeners.indexOf(listener) < 0) {
            // If id and token are already known, the new listener gets the headers at once, before
            // it joins the list.
            MLog.d(TAG, "");
            String usrID = userInfo.getUsrID();
            String usrTOKEN = userInfo.getUsrTOKEN();
            if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrTOKEN)) {
                ArrayMap<String, String> headers = new ArrayMap<>();
                headers.put(VAL.HEADER_KEYS[0], userInfo.getUsrID());
                headers.put(VAL.HEADER_KEYS[1], userInfo.getUsrTOKEN());
                listener.onToken(headers);
            }
            tokenListeners.add(listener);
            tokenListenerCount++;
        }
    }

    public void delActListener(OnActListener listener) {
        if (listener != null && actListeners != null && actListeners.indexOf(listener) >= 0) {
            actListeners.remove(listener);
            actListenerCount--;
        }
    }

    public void delTokenListener(OnTokenListener listener) {
        if (listener != null && tokenListeners != null && tokenListeners.indexOf(listener) >= 0) {
            tokenListeners.remove(listener);
            tokenListenerCount--;
        }
    }

    /**
     * Gson's setVersion decides which version-annotated fields of REGCls are written. Device types
     * 17177172 and 17177173 always use 2.0. Otherwise 1-1-2 uses 1.1 if id or password is empty
     * and 1.2 if both are set; unlisted methods use 1.3.
     */
    public final String toJsonRequest(String methodName, REGCls regCls) {
        GsonBuilder gsonBuilder;
        if (Dev.Ins().getDevType() == 17177172 || Dev.Ins().getDevType() == 17177173) {
            gsonBuilder = new GsonBuilder().setVersion(2.0);
        } else {
            switch (methodName) {
                case "1-1-2":
                    if (TextUtils.isEmpty(userInfo.getUsrID()) ||
                            TextUtils.isEmpty(userInfo.getUsrPS())) {
                        gsonBuilder = new GsonBuilder().setVersion(1.1);
                    } else {
                        gsonBuilder = new GsonBuilder().setVersion(1.2);
                    }
                    break;
                case "1-1-3":
                    gsonBuilder = new GsonBuilder().setVersion(1.3);
                    break;
                case "1-1-6":
                    gsonBuilder = new GsonBuilder().setVersion(1.4);
                    break;
                case "1-1-13":
                    gsonBuilder = new GsonBuilder().setVersion(1.5);
                    break;
                default:
                    gsonBuilder = new GsonBuilder().setVersion(1.3);
                    break;
            }
        }
        Gson gson = gsonBuilder.create();
        return gson.toJson(regCls);
    }

    public Future<?> submit(Runnable task) {
        // A null task returns null instead of being submitted.
        return task == null ? null : executor.submit(task);
    }

    /**
     * Called from outside and from InitTask's own thread. release clears running first, so the
     * loop also stops at its end-of-pass check.
     */
    public final void cancelInitTask() {
        if (initTask != null) {
            initTask.release();
            initTask = null;
        }
        if (initFuture != null) {
            initFuture.cancel(true);
            initFuture = null;
        }
    }

    /**
     * Only the init loop reads this, at the start of each pass. Once it has cancelled itself, it
     * runs again only after a new startInit.
     */
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

}
