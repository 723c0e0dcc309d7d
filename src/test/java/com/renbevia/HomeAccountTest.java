/*
 * Robolectric tests run the home screen's account flows against the stub server and check which
 * API methods it sends and in what order. They parse the JSON bodies StubServer records and build
 * expected texts from stubs/data/server.json and stubs/data/update_new.json. Dialogs are found
 * through the activity's fields or as the latest shown dialog, always after waitFor(), because
 * they are posted from background work. Flows that end the process go through exitStatus(), which
 * traps System.exit with a temporary SecurityManager and reports the status it asked for.
 * feedFirstPoll() swaps the OKHttpUtils singleton by reflection to answer the first heartbeat
 * itself.
 */
package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.link.LinkManager;
import app.ui.dialog.CardInputDialog;
import app.ui.dialog.ChangePsDialog;
import app.ui.dialog.DownloadUpdateDialog;

import com.global.video.notime.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.data.Dev;
import com.linklib.data.UsrInfo;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.renbevia.live.LiveAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;
import testsupport.TvTest;

/** The home screen's account jobs: activation refused, card payment, change of user, update, heartbeat, exit. */
public class HomeAccountTest extends TvTest {

    @Test
    public void refusedActivationShowsDialogWithPayButtonAndWritesLog() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkUp();
        AlertDialog dialog = actDialog(home);

        // With no stored user, the first 1-1-2 request carries the MAC as device_id and no
        // client_id at all.
        JsonObject request = apiCalls("1-1-2").get(0);
        String mac = UsrInfo.Ins().getUsrMAC();
        assertEquals(mac, param(request, "device_id"));
        assertFalse(request.getAsJsonObject("params").has("client_id"));
        JsonObject why = account("noAccount");
        // The two empty arguments fill the first slots of no_act_tips. The stub's message is
        // formatted with the MAC before being placed in the text.
        String expected = home.getString(R.string.no_act_tips, "", "", why.get("code").getAsString(),
                String.format(why.get("msg").getAsString(), mac), mac, Dev.Ins().getHardware());
        assertEquals(expected, message(dialog));
        assertEquals(home.getString(R.string.pay_kind), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(home.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // A refusal shows only the activation dialog, never the login dialog.
        assertNull(home.loginDialog);

        File log = new File(home.getFilesDir(), "login_log_name.log");
        // The log is written in the background, so the test waits for the file to exist.
        assertTrue(waitFor(log::isFile));
        String logText = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(logText, logText.contains("method=1-1-2") && logText.contains(why.get("code").getAsString()));

        // The Exit button ends the process with status 0.
        assertEquals(Integer.valueOf(0), exitStatus(() -> {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }));
    }

    @Test
    public void unpaidCardShowsErrorWithAgainInputAndExit() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkUp();
        // The positive button, pay, opens the card input dialog that payWithCard() fills in.
        actDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        payWithCard("8888", "1234");

        AlertDialog error = payError(home);
        JsonObject pay = apiCalls("1-1-6").get(0);
        assertEquals("8888", param(pay, "card_sn"));
        assertEquals("1234", param(pay, "card_pwd"));
        // The stub's unpaid message is formatted with the card number and must appear inside the
        // error text.
        assertTrue(message(error).contains(String.format(account("unpaid").get("msg").getAsString(), "8888")));
        assertEquals(home.getString(R.string.again_input), error.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        payWithCard("9999", "4321");
        // The login count is taken before the second error is handled, so only a later 1-1-2
        // request can satisfy the wait.
        int logins = apiCalls("1-1-2").size();
        AlertDialog again = payError(home);
        assertEquals(home.getString(R.string.exit), again.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // On the second refusal the positive button reads exit, and pressing it is expected to
        // send another 1-1-2 request.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> apiCalls("1-1-2").size() > logins));
    }

    @Test
    public void paidCardToastsSuccessAndLogsInAgain() {
        // Set before the activity is built, so the stub already accepts the card when it is
        // submitted.
        StubServer.setCardPaid(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkUp();
        actDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        payWithCard("8888", "1234");

        String success = home.getString(R.string.pay_success);
        assertTrue(waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast())));
        // The exact list rules out any other API call between the refused login, the payment and
        // the new login.
        assertTrue(waitFor(() -> methods().equals(List.of("1-1-2", "1-1-6", "1-1-2"))));
    }

    @Test
    public void changeOfUserLogsInWithTypedIdAndRandomPassword() {
        MainActivity home = homeWithStoredUser();
        AlertDialog dialog = actDialog(home);

        assertEquals("20002", param(apiCalls("1-1-2").get(0), "client_id"));
        assertEquals(home.getString(R.string.change_usr), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertTrue(message(dialog).contains(String.format(account("wrongAccount").get("msg").getAsString(), "20002")));
        // The user line shows the stored id with an empty second field.
        assertEquals(home.getString(R.string.usr_info_fmt, "20002", ""), home.mainUsrInfoV.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ChangePsDialog change = (ChangePsDialog) latestDialog();
        assertTrue(change.isShowing());
        change.idInput.setText("30003");
        change.submitButton.performClick();
        assertTrue(waitFor(() -> apiCalls("1-1-2").size() == 2));
        JsonObject relogin = apiCalls("1-1-2").get(1);
        assertEquals("30003", param(relogin, "client_id"));
        // The password is the assertion message. A new login must send exactly six digits.
        assertTrue(param(relogin, "password"), param(relogin, "password").matches("\\d{6}"));
        // The stub refuses again, so the activation dialog comes back.
        assertNotNull(actDialog(home));
    }

    @Test
    public void cancelOfChangeOfUserAndBackOfReusedCardDialogSubmitNothing() {
        MainActivity home = homeWithStoredUser();
        actDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ChangePsDialog change = (ChangePsDialog) latestDialog();
        change.idInput.setText("30003");
        change.cancelButton.performClick();
        assertFalse(change.isShowing());
        // Waiting for the worker pool to drain ensures no late request is still on its way when
        // the 1-1-2 list is checked.
        assertTrue(waitFor(() -> workersIdle(home)));
        assertEquals(List.of("20002"), apiCalls("1-1-2").stream().map(c -> param(c, "client_id"))
                .collect(Collectors.toList()));

        // A fresh card dialog is shown twice to check that reuse reports each outcome once: true
        // for submit and false for back.
        CardInputDialog card = new CardInputDialog(home, R.style.DialogMenu);
        List<Boolean> confirmed = new ArrayList<>();
        card.setOnResultListener((id, pass, hasSuc) -> confirmed.add(hasSuc));
        card.show();
        card.submitButton.performClick();
        card.show();
        card.onBackPressed();
        assertEquals(List.of(true, false), confirmed);
    }

    /** The home screen started with account 20002 stored and the network up: its activation is refused. */
    private static MainActivity homeWithStoredUser() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        UsrInfo stored = UsrInfo.Ins();
        // The user is written after setup() but before networkUp(). The first 1-1-2 request still
        // carries 20002, so the login that reaches the server reads the stored user after this
        // point.
        stored.setUsrID("20002");
        stored.setUsrPS("secret");
        stored.writeUserInfo(app());
        networkUp();
        return home;
    }

    @Test
    public void newerVersionIsDownloadedAndOffered() throws Exception {
        // Set before the activity is built, so the stub offers a newer version on the first update
        // check.
        StubServer.setNewUpdate(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> latestDialog() instanceof DownloadUpdateDialog));
        DownloadUpdateDialog dialog = (DownloadUpdateDialog) latestDialog();
        String url = newestUpdate().get("url").getAsString();
        assertTrue(StubServer.requests().stream().anyMatch(r -> url.equals("https://" + r.host() + r.path())));
        List<String> media = StubServer.requests().stream().filter(r -> r.host().equals("www.media-host.example"))
                .map(r -> r.method() + " " + r.path()).collect(Collectors.toList());
        // media-host traffic is recorded as a CONNECT tunnel first, then the fetch of update.json.
        assertTrue(media.toString(), media.get(0).startsWith("CONNECT ") && media.get(1).endsWith("/update.json"));
        // The APK is saved under the last path segment of its URL in the app's files directory.
        File apk = new File(home.getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
        assertEquals(apk, dialog.apkFile);
        assertTrue(Utils.checkApkFOK(home, apk.getPath()));
        assertEquals(home.getString(R.string.download_update_tips),
                ((TextView) dialog.findViewById(R.id.download_update_tips)).getText().toString());

        dialog.installButton.performClick();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a content URI from the app's file provider, not at a file
        // path.
        assertEquals("com.global.video.notime.fileprovider", install.getData().getAuthority());

        assertEquals(Integer.valueOf(0), exitStatus(() -> dialog.cancelButton.performClick()));
    }

    @Test
    public void sameVersionDownloadsNothing() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update check counts as done only once update.json was fetched and every worker task
        // has finished. idle() then runs any UI it posted.
        assertTrue(waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.path().endsWith("/update.json"))
                && workersIdle(home)));
        idle();
        assertFalse(StubServer.requests().stream().anyMatch(r -> r.path().endsWith(".apk")));
        assertFalse(latestDialog() instanceof DownloadUpdateDialog);
    }

    @Test
    public void heartbeatShowsNoticeSpreadsTokenAndReLogsIn() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        loginForTest();
        List<String> tokensA = new ArrayList<>();
        List<String> tokensB = new ArrayList<>();
        // Two listeners check that the new token reaches every registered listener, not just one.
        home.exActer.addTokenListener(headers -> tokensA.add(headers.get("usr-token")));
        home.exActer.addTokenListener(headers -> tokensB.add(headers.get("usr-token")));
        String notice = "Maintenance tonight";
        // The first heartbeat answer is the test's own (logged in, new token, a notice for 5 s); later ones come
        // from the stand-in, which asks for a new activation.
        feedFirstPoll("{\"code\":0,\"msg\":\"OK\",\"data\":{\"login\":1,\"token\":\"tok-2\",\"relogin\":0,"
                + "\"interval\":1,\"notice\":{\"content\":\"" + notice + "\",\"time\":5},\"img\":\"\",\"apps\":[]}}");

        // A heartbeat task is built by hand with 1-1-3 as its first method and put where the
        // activity keeps its own task and future.
        LinkManager.InitTask poll = new LinkManager.InitTask(home.exActer, home, true);
        poll.firstMethod = "1-1-3";
        home.exActer.initTask = poll;
        home.exActer.initFuture = home.exActer.submit(poll);

        assertTrue(waitFor(() -> home.mainScrollRootV.getVisibility() == View.VISIBLE));
        assertEquals(notice, home.scrollV.getText().toString());
        // The notice time of 5 is in seconds: still visible after 4.9 s of looper time, gone once
        // 5.1 s have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, home.mainScrollRootV.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, home.mainScrollRootV.getVisibility());

        assertTrue(waitFor(() -> tokensA.contains("tok-2") && tokensB.contains("tok-2")));
        // The fed first answer never reaches the stub, so the recorded 1-1-3 is the second poll.
        // Its answer asks for activation and brings the 1-1-2 request.
        assertTrue(waitFor(() -> methods().equals(List.of("1-1-3", "1-1-2"))));
        assertNotNull(actDialog(home));
    }

    @Test
    public void refusedSectionReturnShowsActivationDialog() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.liveRootV.performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LiveAct.class.getName(), started.intent.getComponent().getClassName());
        // The live screen is started by hand from the captured intent. Without a login it finishes
        // at once, and its result is handed back to the home screen.
        LiveAct live = Robolectric.buildActivity(LiveAct.class, started.intent).create().get();
        idle();
        assertTrue(live.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        AlertDialog dialog = actDialog(home);
        assertEquals(home.getString(R.string.change_usr), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void networkTypePicksIconAndTimeBroadcastRefreshesTime() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        networkUp();
        assertNotNull(home.timeDateV.getCompoundDrawables()[0]);
        assertNull(home.timeDateV.getCompoundDrawables()[2]);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        networkUp();
        assertNull(home.timeDateV.getCompoundDrawables()[0]);
        // Ethernet moves the icon to the right slot, and the left one is cleared.
        assertNotNull(home.timeDateV.getCompoundDrawables()[2]);

        shadowOf(cm).setActiveNetworkInfo(null);
        networkUp();
        assertNull(home.timeDateV.getCompoundDrawables()[0]);
        // With no active network, both icon slots are empty.
        assertNull(home.timeDateV.getCompoundDrawables()[2]);

        // The text is cleared first, so only the broadcast can refill it.
        home.timeDateV.setText("");
        String before = home.dateFormat.format(new Date());
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        String shown = home.timeDateV.getText().toString();
        // Either minute is accepted, in case the clock turns over between the two format calls.
        assertTrue(shown, shown.equals(before) || shown.equals(home.dateFormat.format(new Date())));
    }

    @Test
    public void returningToHomeKeepsOneNetworkAndTimeReceiver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two full round trips through stop and restart would show any receiver registered again
        // without being removed.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        // The only receiver left for connectivity changes is the current activity's netReceiver.
        assertEquals(List.of(controller.get().netReceiver),
                shadowOf(app()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void backLeavesTheAppThroughDestroyExec() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Integer status = exitStatus(() -> {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        assertEquals(Integer.valueOf(0), status);
        // exActer is null after the exit, so the worker holder was dropped on the way out.
        assertNull(home.exActer);
    }

    // ---- helpers ----

    /** The shown activation dialog of the home screen, once the looper has brought it. */
    private static AlertDialog actDialog(MainActivity home) {
        // The dialog is posted from background work, so the test waits for it. The title check
        // ensures it is the tips dialog.
        assertTrue(waitFor(() -> home.actDialog != null && home.actDialog.isShowing()));
        AlertDialog dialog = (AlertDialog) home.actDialog;
        assertEquals(home.getString(R.string.tips), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** Types into the card dialog the act dialog's pay button opened, and submits. */
    private static void payWithCard(String card, String pass) {
        // The card dialog must already be the latest shown dialog. The test fails here instead of
        // typing into another dialog.
        assertTrue(latestDialog() instanceof CardInputDialog && latestDialog().isShowing());
        CardInputDialog dialog = (CardInputDialog) latestDialog();
        dialog.idInput.setText(card);
        dialog.psInput.setText(pass);
        dialog.submitButton.performClick();
    }

    /** The shown payment error dialog that follows a refused payment. */
    private static AlertDialog payError(Context ctx) {
        String err = ctx.getString(R.string.card_pay_err);
        // String.valueOf turns a dialog without a message view into "null", so the check fails
        // instead of throwing.
        assertTrue(waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && String.valueOf(message((AlertDialog) latestDialog())).startsWith(err)));
        return (AlertDialog) latestDialog();
    }

    private static String message(AlertDialog dialog) {
        TextView v = dialog.findViewById(android.R.id.message);
        // null when the dialog has no message view.
        return v == null ? null : v.getText().toString();
    }

    /** The bodies of the API requests of one method, oldest first. */
    private static List<JsonObject> apiCalls(String method) {
        // Only POSTs to the API host count. Each of those bodies must be a JSON object with a
        // method field, or parsing throws.
        return StubServer.requests().stream()
                .filter(r -> r.host().equals("api.tvbackend.example") && r.method().equals("POST"))
                .map(r -> JsonParser.parseString(r.body()).getAsJsonObject())
                .filter(b -> method.equals(b.get("method").getAsString()))
                .collect(Collectors.toList());
    }

    /** The methods of the API requests, oldest first. */
    private static List<String> methods() {
        return StubServer.requests().stream()
                .filter(r -> r.host().equals("api.tvbackend.example") && r.method().equals("POST"))
                .map(r -> JsonParser.parseString(r.body()).getAsJsonObject().get("method").getAsString())
                .collect(Collectors.toList());
    }

    private static String param(JsonObject request, String name) {
        JsonElement e = request.getAsJsonObject("params").get(name);
        // null when the param is absent, as client_id is when no user is stored.
        return e == null ? null : e.getAsString();
    }

    /** One refusal reason of the stand-in's account data. */
    private static JsonObject account(String reason) {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), "UTF-8");
            // Reads account.<reason> from the stub's data. Any read or parse failure becomes an
            // AssertionError.
            return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("account").getAsJsonObject(reason);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The newest item of the update list the stand-in offers when a newer version is set. */
    private static JsonObject newestUpdate() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/update_new.json")), "UTF-8");
        JsonObject newest = null;
        // Keeps the item with the highest version. On a tie the earlier item stays, and an empty
        // list gives null.
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray())
            if (newest == null || e.getAsJsonObject().get("version").getAsInt() > newest.get("version").getAsInt())
                newest = e.getAsJsonObject();
        return newest;
    }

    /** True when every task handed to the home screen's worker pool has finished. */
    private static boolean workersIdle(MainActivity home) {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) home.exActer.executor;
        // Both counts are approximate while tasks run, so callers poll this through waitFor()
        // until they agree. The cast requires the executor to be a ThreadPoolExecutor.
        return pool.getCompletedTaskCount() == pool.getTaskCount();
    }

    /** Makes the first heartbeat (1-1-3) get the given answer; everything else goes to the stand-in server. */
    private static void feedFirstPoll(String answer) {
        OKHttpUtils feeder = new OKHttpUtils() {
            // Set after the first fed answer, so later 1-1-3 calls fall through to the real
            // request.
            boolean fed;

            @Override
            public String getJsonUrlStr(String url, String json) {
                // Matches the exact text "method":"1-1-3" with no spaces. A body serialised with
                // spaces would not be fed.
                if (!fed && json.contains("\"method\":\"1-1-3\"")) {
                    fed = true;
                    return answer;
                }
                return super.getJsonUrlStr(url, json);
            }
        };
        try {
            // Replaces the static ins field, so every later OKHttpUtils use in this JVM goes
            // through the feeder.
            Field ins = OKHttpUtils.class.getDeclaredField("ins");
            ins.setAccessible(true);
            ins.set(null, feeder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action with System.exit trapped; returns the exit status asked for, or null. */
    private static Integer exitStatus(Runnable action) {
        ExitTrap trap = new ExitTrap();
        // The previous manager is kept and restored in finally, even when the action throws
        // something else.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            // The SecurityException from checkExit stops the action at the exit call. The status
            // is null when the action never called System.exit.
            action.run();
        } catch (SecurityException e) {
            // the trapped exit
        } finally {
            System.setSecurityManager(old);
        }
        return trap.status;
    }

    /** Refuses System.exit and keeps its status; allows everything else. Not instrumented, as it runs inside checks. */
    @DoNotInstrument
    private static final class ExitTrap extends SecurityManager {
        /**
         * The status of the last System.exit call the trap refused, or null.
         */
        Integer status;

        /**
         * Permission checks pass, so code under test keeps working and exitStatus() can put back
         * the previous manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int code) {
            // The status is kept first, then the exception stops System.exit from ending the JVM.
            status = code;
            throw new SecurityException("exit " + code);
        }
    }
}
