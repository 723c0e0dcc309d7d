/*
 * Runs the home screen of a TV app: three tiles open the live, playback and on-demand screens, a
 * clock shows the date, the time and whether a cable or Wi-Fi link is up, and scrolling banners
 * show notices. Login, card payment, update and info callbacks from the UpdateChecker instance
 * reach ActListener and are forwarded as numbered messages to MessageHandler, which does all
 * dialog and view work on the main thread. A NetReceiver registered in onStart restarts login on
 * connectivity broadcasts and refreshes the clock on time broadcasts. A background thread fetches
 * a JSON notice list once at creation and posts each notice back through the same handler. The
 * static listener classes keep the activity in a public field, and each checks it for null before
 * acting.
 */
package com.renbevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.service.UpdateChecker;
import app.storage.ScaleAnimHelper;
import app.ui.dialog.CardInputDialog;
import app.ui.dialog.ChangePsDialog;
import app.ui.dialog.DownloadUpdateDialog;

import com.coorchice.library.SuperTextView;
import com.global.video.notime.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.models.vod.views.MarqueeView;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainActivity extends BaseActivity {
    public static final String TAG = "WinTV31/Main";
    private native void releaseApp();
    static {
        System.loadLibrary("cherry");
    }

    @Override
    public void destroyExec()
    {
        // Only an instance that was the task root set up the checker, listeners and receiver, so
        // any other instance has nothing to tear down and must not end the process.
        if (!actIsTaskRoot)
            return;

        // Each listener's activity back-reference is cleared before the field is dropped, so a
        // callback still queued elsewhere hits the null check instead of a dead activity.
        if (exActer != null) {
            exActer.destroy(this);
            exActer = null;
        }
        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }
        if (netReceiver != null) {
            netReceiver.activity = null;
            netReceiver = null;
        }
        // The profiling session closed here is the one begun in onCreate, and System.exit then
        // ends the whole process.
        IjkMediaPlayer.native_profileEnd();
        System.exit(0);
    }

    @Override
    public void onExecDestroy() {
        // Same task-root guard as destroyExec; this undoes the listener registration and receiver
        // registration made in onStart.
        if (!actIsTaskRoot)
            return;

        if (exActer != null)
            exActer.delActListener(mOnActListener);
        if (netReceiver != null)
            unregisterReceiver(netReceiver);
    }


    /**
     * Handles both connectivity and clock broadcasts, because onStart registers a single filter
     * that holds all of them.
     */
    public static class NetReceiver extends BroadcastReceiver {
        public MainActivity activity;
        public NetReceiver(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity == null)
                return;

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = Utils.isNetAvailableWithInfo(context);
                // Both network indicators are cleared first, so exactly one is lit when a network
                // is reported and none when Utils returns null for no network.
                activity.timeDateV.setShowState(false);
                activity.timeDateV.setShowState2(false);
                if (info != null) {
                    //start login
                    UpdateChecker.getInstance().startInit(activity, false);

                    // Any type other than Wi-Fi counts as cable here, so a mobile link would also
                    // light the second indicator.
                    if (info.getType() != ConnectivityManager.TYPE_WIFI) {//cable
                        activity.timeDateV.setShowState2(true);
                    } else {//wifi
                        activity.timeDateV.setShowState(true);
                    }
                }
            } else if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // TIME_TICK arrives once a minute, so the clock never lags the system time by more
                // than a minute.
                refreshTime(activity);
            }
        }
    }

    public SuperTextView timeDateV;
    public SimpleDateFormat dateFormat;
    public FrameLayout mainScrollRootV;
    public MarqueeView scrollV;
    public FrameLayout liveRootV;
    public FrameLayout vodRootV;
    public FrameLayout playbackRootV;
    public TextView mainUsrInfoV;
    public ProgressDialog loginDialog;
    public boolean actIsTaskRoot;
    public MessageHandler mHandler;
    public ScaleAnimHelper scaleAnimUtils;
    public NetReceiver netReceiver;

    public ActListener mOnActListener;
    public FocusListener mOnFocusChangeListener;
    public ClickListener mOnClickListener;
    public Dialog actDialog;
    public UpdateChecker exActer;
    public String keyStr = "forcetv";
    public String confStr = "conf";
    public String comIdStr = "9999";

    public MarqueeView main_notice;
    public AlertDialog payDialog;

    /**
     * Maps each tile's view id to the screen it opens; any other id does nothing.
     */
    public static class ClickListener implements View.OnClickListener {
        public MainActivity activity;
        public ClickListener(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onClick(View v) {
            if (activity == null)
                return;

            Intent intent = null;
            switch (v.getId()) {
                case R.id.main_live_root_v:
                    intent = new Intent(activity, LiveAct.class);
                    break;
                case R.id.main_playback_root_v:
                    intent = new Intent(activity, PlaybackAct.class);
                    break;
                case R.id.main_vod_root_v:
                    intent = new Intent(activity, com.models.vod.newvod.MainActivity.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                // Request code 0 is the value onActivityResult checks, so a child screen can hand
                // back a login error message in its result.
                activity.startActivityForResult(intent, 0);
                activity.onExecStop();
            }

        }
    }

    /**
     * Every view takes the default branch: it scales up on focus and back down on loss of focus.
     */
    public static class FocusListener implements View.OnFocusChangeListener {
        public MainActivity activity;
        public FocusListener(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (activity == null)
                return;

            switch (v.getId()) {
                default:
                    activity.scaleAnimUtils.animateScale(v, hasFocus);
                    // Bringing the focused tile to the front lets its enlarged bounds draw over
                    // the neighbouring tiles instead of under them.
                    if (hasFocus)
                        v.bringToFront();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login error message is shown only for returns from the tiles (request code 0) while
        // login is not OK and the child sent back data; an INFO_KEY extra missing from that data
        // gives a dialog with an empty message.
        if (requestCode == 0 && !UsrInfo.Ins().isLoginOk()) {
            if (data != null) {
                showActDialog(data.getStringExtra("INFO_KEY"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        onExecStop();
        clearState();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actIsTaskRoot = isTaskRoot();
        // A launcher MAIN intent reaching a non-root instance means the app's task already exists,
        // so this extra copy finishes at once and skips all setup below, which is why other
        // methods test actIsTaskRoot.
        if (!actIsTaskRoot) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                final String cate = Intent.CATEGORY_LAUNCHER;
                if (intent.hasCategory(cate) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_main);

        init();

        // The player's native libraries must be loaded before native_profileBegin; the session is
        // closed in destroyExec.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, String.format("dev %dx%d-%f", dm.widthPixels, dm.heightPixels, dm.density));

        // Two-line clock text: the date, then the time, a gap and the full weekday name.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm     EEEE");
        mHandler = new MessageHandler(this);
        // Code 8 with arg1 1 shows the login progress dialog; case 3 of the handler sends arg1 0
        // to close it once a login result arrives.
        Utils.sendMsgArg1(mHandler, 1, 8);
        scaleAnimUtils = new ScaleAnimHelper();

        {
            // The checker is a shared singleton; init gets the app context, backend settings and
            // the three id strings above, and the listener added here receives its login, pay,
            // update and info callbacks.
            exActer = UpdateChecker.getInstance();
            exActer.init(AppMain.ctx(),
                         "http://api.tvbackend.example/api/YOUR_APP_ID",
                         comIdStr,
                         keyStr,
                         confStr,
                         "com.global.video.notime.fileprovider",
                         "live",
                         true,
                         16166161);
            mOnActListener = new ActListener(this);
            exActer.addActListener(mOnActListener);
        }

        //ui
        timeDateV = findViewById(R.id.main_net_time_v);

        mainScrollRootV = findViewById(R.id.main_scroll_root_v);
        scrollV = findViewById(R.id.main_scroll_text_v);

        liveRootV = findViewById(R.id.main_live_root_v);

        main_notice = findViewById(R.id.main_notice);
        mainUsrInfoV = findViewById(R.id.main_usr_info_v);

        vodRootV = findViewById(R.id.main_vod_root_v);
        playbackRootV = findViewById(R.id.main_playback_root_v);

        //no background
        {
            // Starts at the user info view's parent and, on each pass, steps up one level before
            // clearing, so the clearing begins at the grandparent.
            View v = (View) mainUsrInfoV.getParent();
            while ((v = (View) v.getParent()) != null) {
                v.setBackgroundResource(0);
            }
        }

        // Color.WHITE is already opaque, so OR-ing in the full alpha byte still gives opaque
        // white.
        scrollV.setTextColor(0xff000000 | Color.WHITE);
        scrollV.setTextSize(getResources().getDimension(R.dimen.main_scroll_text_size));
        scrollV.setTextSpeed(0.8f);
        mOnFocusChangeListener = new FocusListener(this);
        mOnClickListener = new ClickListener(this);
        liveRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        liveRootV.setOnClickListener(mOnClickListener);

        vodRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        vodRootV.setOnClickListener(mOnClickListener);

        playbackRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        playbackRootV.setOnClickListener(mOnClickListener);

        // The notice fetch uses a blocking OkHttp call, which Android forbids on the main thread,
        // so it runs on its own thread; its results come back through mHandler.
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                requestJson();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Adds the listener again on every start, because onExecDestroy removes it, and asks the
        // checker to look for an update each time the screen becomes visible.
        exActer.addActListener(mOnActListener);
        exActer.checkUpdate(this);
        // Sets the clock now, since the next TIME_TICK may be up to a minute away.
        timeDateV.setText(dateFormat.format(new Date()));
        // one registration at a time: a new start registers again, so the sticky network state comes anew
        if (netReceiver == null)
            netReceiver = new NetReceiver(this);
        else
            unregisterReceiver(netReceiver);
        // One filter covers connectivity and all three time broadcasts; the connectivity broadcast
        // is sticky, so registering delivers the current network state straight away.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//net
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Expects a top-level JSON array of objects, each with a string "notice"; a malformed body or
     * a missing key throws a RuntimeException that requestJson catches. An empty array posts
     * nothing. Each element posts its own code-101 message, so a list of three notices sets the
     * marquee three times in order.
     */
    public void parseJson(String responseData){

        JsonParser parser = new JsonParser();  //创建JSON解析器
        JsonArray array = parser.parse(responseData).getAsJsonArray();
        int len= array.size();
        for (int i = 0; i < len; i++) {
            JsonObject json = array.get(i).getAsJsonObject();
            String notice = json.get("notice").getAsString();
            Log.i("notice","notice="+notice);
            Message msg = new Message();
            msg.what = 101;
            msg.obj = notice;
            mHandler.sendMessage(msg);
        }

    }



    /**
     * Runs on the background thread started in onCreate. Network and parse failures are only
     * logged, and the returned text describes the request whether or not the call succeeded.
     */
    public  String requestJson() {
        OkHttpClient client = new OkHttpClient();
        String jsonurl = "http://www.noticehost.example/static/YOUR_APP_ID/102/notice.json";
        Log.i("jsonurl","jsonurl="+jsonurl);
        Request request = new Request.Builder().url(jsonurl).build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            String responseData = response.body().string();
            parseJson(responseData);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    /**
     * Created on the main thread in onCreate, so every case runs there and may touch views and
     * show dialogs. Codes: 1 card input, 2 pay result, 3 login result, 4 update ready, 5 toast, 6
     * hide banner, 7 show banner, 8 progress dialog, 36 change user, 101 notice.
     */
    public static class MessageHandler extends Handler {
        public MainActivity activity;

        public MessageHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null)
                return;

            Log.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                //will login again
                case 36:
                {
                    // The change-user dialog is pinned to the top centre, offset down by a
                    // dimension resource, and cannot be cancelled, so the user must submit.
                    ChangePsDialog dialog=new ChangePsDialog(activity,R.style.DialogMenu);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    lp.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    // 将属性设置给窗口
                    window.setAttributes(lp);

                    dialog.setCancelable(false);
                    dialog.setOnResultListener(new ChangePsDialog.ChangePsResultListener() {
                        @Override
                        public void onResult(String id, String ps) {
                            MLog.d(TAG, "id = "+id);
                            // The new id and password are stored on the shared user info before
                            // login restarts with true, unlike the false passed by NetReceiver and
                            // the pay paths.
                            UsrInfo info = UsrInfo.Ins();
                            info.setUsrID(id);
                            info.setUsrPS(ps);
                            activity.exActer.startInit(activity, true);
                        }
                    });
                    dialog.show();
                }
                break;
                case 101:
                    // Each code-101 message replaces the notice marquee's content and resets its
                    // speed, colour and size.
                    activity.main_notice.setContent((String)msg.obj);
                    activity.main_notice.setTextSpeed(0.7f);
                    activity.main_notice.setTextColor(Color.WHITE);
                    activity.main_notice.setTextSize(30);
                    break;
                case 1:
                    {
                     // Same top-centre placement and non-cancellable setup as the change-user
                     // dialog.
                     CardInputDialog dialog=new CardInputDialog(activity,R.style.DialogMenu);
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        lp.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                        // 将属性设置给窗口
                        window.setAttributes(lp);

                        dialog.setCancelable(false);
                        dialog.setOnResultListener(new CardInputDialog.CardResultListener() {
                            @Override
                            public void onResult(String card, String pass, boolean hasSuc) {
                                // A toast appears only when the dialog reports success.
                                if (hasSuc) {
                                    AppMain.showToast(AppMain.res().getString(R.string.paying));
                                }
                                // With both card and password filled in, payment always starts.
                                // With either one empty, payment starts only while login is not
                                // OK; for example an empty password from a user already logged in
                                // does nothing.
                                if (TextUtils.isEmpty(card) || TextUtils.isEmpty(pass) ) {
                                    if (!UsrInfo.Ins().isLoginOk()) {
                                        activity.exActer.startPay(activity, card, pass);
                                    }
                                } else {
                                    activity.exActer.startPay(activity, card, pass);
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case 2:
                {
                    Bundle bundle = msg.getData();
                    // A missing pay_val reads as false, so the failure branch runs.
                    boolean isSucc = bundle.getBoolean("pay_val", false);
                    if (isSucc) {
                        // On success any open payment dialog is closed and cleared before the
                        // success toast (code 5); login restarts only if it is not yet OK.
                        if (activity.payDialog != null) {
                            activity.payDialog.dismiss();
                            activity.payDialog = null;
                        }
                        //success
                        Utils.sendMsg(this, AppMain.res().getString(R.string.pay_success), 5);
                        if (!UsrInfo.Ins().isLoginOk()) {
                            activity.exActer.startInit(activity, false);
                        }
                        break;
                    } else {
                    // The failure dialog shows the card error text above the server message.
                    // "Again input" sends code 1 to reopen card entry; "exit" restarts login if it
                    // is not OK.
                    String errInfo = bundle.getString("pay_msg");
                    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                    builder.setMessage(String.format("%s\n%s",
                            AppMain.res().getString(R.string.card_pay_err),
                            errInfo)).
                            setCancelable(false).
                            setNegativeButton(AppMain.res().getString(R.string.again_input),
                                    new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Utils.sendMsg(MessageHandler.this, 1);
                            }
                        }).setPositiveButton(AppMain.res().getString(R.string.exit),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    if (!UsrInfo.Ins().isLoginOk()) {
                                        activity.exActer.startInit(activity, false);
                                    }

                                }
                            }).create().show();
                    }
                }
                    break;
                case 3:
                    {
                        // The id and expiry line is shown only when a user id is set; an empty id
                        // leaves the previous text in place.
                        UsrInfo info = UsrInfo.Ins();
                        String usrID = info.getUsrID();
                        if (!TextUtils.isEmpty(usrID)) {
                            activity.mainUsrInfoV.setText(AppMain.res()
                                    .getString(R.string.usr_info_fmt, usrID, info.getExpire()));
                        }

                        // Code 8 with arg1 0 closes the progress dialog opened in onCreate.
                        Utils.sendMsgArg1(this, 0, 8);
                        if (!UsrInfo.Ins().isLoginOk()) {
                            // msg.obj carries the login message that ActListener.onAct sent with
                            // code 3.
                            showActDialog(activity, (String) msg.obj);
                        }
                    }
                    break;
                case 4:
                {
                    //update
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        File file = (File) bundle.getSerializable("FILE_KEY");
                        String tips = bundle.getString("INFO_KEY");
                        // The update dialog opens only for a file that exists on disk; a null
                        // bundle or a missing file is ignored.
                        if (file != null && file.exists()) {
                            DownloadUpdateDialog dlg = new DownloadUpdateDialog(activity, R.style.Dialog, tips);
                            dlg.apkFile = file;
                            dlg.show();
                        }
                    }
                }
                break;

                case 5:
                    //toast
                    String toast = (String) msg.obj;
                    if (!TextUtils.isEmpty(toast))
                        AppMain.showToast(toast);
                break;

                case 6:
                    {
                        // Stops the roll and hides the whole banner container.
                        activity.scrollV.stopRoll();
                        activity.mainScrollRootV.setVisibility(View.GONE);
                    }
                break;

                case 7:
                {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String info = bundle.getString("INFO_KEY");
                        // NUM_KEY is in seconds; for example 15 becomes 15000 ms, which is passed
                        // with code 6 so that case 6 hides the banner after that time.
                        long times = bundle.getLong("NUM_KEY") * 1000L;
                        activity.mainScrollRootV.setVisibility(View.VISIBLE);
                        activity.scrollV.setContent(info);
                        Utils.sendMsg(activity.mHandler, 6, times);

                    }
                }
                break;

                //progress
                case 8:
                    {
                        // arg1 1 shows and arg1 0 dismisses the progress dialog; any other value
                        // is ignored.
                        if (msg.arg1 == 1)
                            showLoginDialog(activity);
                        else if (msg.arg1 == 0)
                            dismissLoginDialog(activity);
                    }
                break;
            }
        }
    }

    private native void init();

    /**
     * Callbacks may arrive off the main thread, so each one only packs its data into a message for
     * mHandler and does no view work itself.
     */
    public static class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onAct(boolean succ, String msg) {
            MLog.d(TAG, "onAct " + succ + " " + msg);
            if (activity == null)
                return;

            // The login message travels as msg.obj under code 3; succ is only logged, because case
            // 3 reads login state from UsrInfo instead.
            Utils.sendMsg(activity.mHandler, msg, 3);
        }

        @Override
        public void onUpdate(File file, String msg) {
            if (activity == null)
                return;

            // FILE_KEY and INFO_KEY are the keys case 4 reads back.
            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_KEY", file);
            bundle.putString("INFO_KEY", msg);
            Utils.sendMsg(activity.mHandler, bundle, 4);
        }

        @Override
        public void onPay(boolean succ, String msg) {
            if (activity == null)
                return;

            // pay_val and pay_msg are the keys case 2 reads back.
            Bundle bundle = new Bundle();
            bundle.putBoolean("pay_val", succ);
            bundle.putString("pay_msg", msg);
            Utils.sendMsg(activity.mHandler, bundle, 2);
        }

        @Override
        public void onInfo(String msg, long times_s) {
            if (activity == null)
                return;

            // An empty message or a time of zero hides any banner now (code 6) instead of showing
            // one.
            if (TextUtils.isEmpty(msg) || times_s == 0) {
                Utils.sendMsg(activity.mHandler, 6);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("INFO_KEY", msg);
            bundle.putLong("NUM_KEY", times_s);
            Utils.sendMsg(activity.mHandler, bundle, 7);
        }
    }

    /**
     * Only one action dialog exists at a time: an open one is dismissed before a new one is built.
     */
    public final void showActDialog(String msg) {

        if (actDialog != null) {
            actDialog.dismiss();
            actDialog = null;
        }

        actDialog = new AlertDialog.Builder(this, android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(AppMain.res().getString(R.string.tips))
                .setMessage(msg)
                .setPositiveButton(
                        UsrInfo.Ins().isNeedPay() ?
                                AppMain.res().getString(R.string.pay_kind) :
                                AppMain.res().getString(R.string.change_usr),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.sendMsg(mHandler, UsrInfo.Ins().isNeedPay() ? 1 : 36);
                            }
                        }
                )
                .setNegativeButton(AppMain.res().getString(R.string.exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Exit runs the same path as the back key, which stops and clears
                                // state before the activity closes.
                                onBackPressed();
                            }
                        })
                .create();
        // Clearing the field on dismiss lets the next call see that no dialog is open.
        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actDialog = null;
            }
        });
        actDialog.show();
    }

    public final void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    public static void showActDialog(MainActivity activity, String msg) {
        activity.showActDialog(msg);
    }

    /**
     * Formats the current time with the two-line pattern set in onCreate, so dateFormat must
     * already exist.
     */
    public static void refreshTime(MainActivity activity) {
        activity.timeDateV.setText(activity.dateFormat.format(new Date()));
    }

    public static void dismissLoginDialog(MainActivity activity) {
        if (activity.loginDialog != null) {
            activity.loginDialog.dismiss();
            activity.loginDialog = null;
        }
    }

    /**
     * Any earlier progress dialog is closed first, so two never stack; the new one cannot be
     * cancelled by the user and is closed only through code 8 with arg1 0.
     */
    public static void showLoginDialog(MainActivity activity) {
        activity.dismissLoginDialog();
        activity.loginDialog = ProgressDialog.show(activity, "",
                AppMain.res().getString(R.string.logining));
        activity.loginDialog.setCancelable(false);
    }
}
