/*
 * Robolectric tests of the app's Firebase messaging service: server actions through Host.post
 * queue pushes, and Host.deliverPushes or deliver() hand them to firebase_service. Each test logs
 * in through the real login form with login(), which keeps the MainActivity controller in the main
 * field so that background() can pause, stop, restart or destroy it. Assertions read the static
 * dialogs of the dialog classes, the balance text, MainModule's session flag and the system
 * notifications. Order matters: started(null) drains earlier activity starts so that only the
 * intents from the current step are searched.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.evleren.app.Activity.activity_login;
import com.evleren.app.Firebase.firebase_service;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Pages.Dialog.dialog_banking_info;
import com.evleren.app.Pages.Dialog.dialog_notification;
import com.evleren.app.Pages.Dialog.dialog_notification_result;
import com.evleren.app.Pages.Dialog.dialog_you_win;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.backend.console;

/** Push messages through firebase_service: what each one does to the screens, in front and in the background. */
public class PushTest extends AppTest {

    /**
     * The controller of the MainActivity that login() built most recently; background() and the
     * process restart act on it.
     */
    ActivityController<MainActivity> main;

    @Test
    public void scoreShowsItsPopupAndCreditTheBalance() throws Exception {
        MainActivity a = enter("player1", "player123");
        String[] agent = session("agent1", "agent123", "AGENT-PHONE");
        // An agent on another device sets a score of 250 for account 100003, the account that
        // player1 logged in to here.
        Host.post("xScore", "set_score", "userid", agent[0], "sessionid", agent[1], "accountid", "100003", "amount", "250", "mode", "direct");
        Host.deliverPushes();
        Dialog popup = dialog_notification.dialog;
        assertTrue(popup.isShowing());
        assertEquals("250.00", text(popup.getWindow().getDecorView(), R.id.textAmount));
        // The player starts at 5,000.00, so the score push adds 250 at once without a reload.
        assertEquals("5,250.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));
        Host.screenshot(a, "push-score");
        popup.findViewById(R.id.btn_ok).performClick();
        Host.run(300);
        assertFalse(popup.isShowing());

        // A credit push sets the balance to the value it carries rather than adding to it: 4200
        // replaces 5,250 and shows as "4,200.00".
        deliver("function", "credit", "accountid", "100003", "creditbal", "4200");
        assertEquals("4,200.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));
    }

    @Test
    public void resultShowsTheWinThenTheLoss() throws Exception {
        MainActivity a = enter("player1", "player123");
        String[] cash = session("cash1", "cash123", "CASH-PHONE");
        // player1 bets 100 on M and the cash account bets 100 on W, so the result decides a winner
        // and a loser.
        bet(new String[]{"100003", Information.globalSessionid}, "M", cash, "W");
        console.declareResult("M");
        Host.deliverPushes();
        assertTrue(dialog_you_win.dialog.isShowing());
        // The win dialog shows 190.00, while the result dialog behind it shows the net win of
        // 90.00, and the balance moves from 5,000 to 5,090.
        assertEquals("190.00", text(dialog_you_win.dialog.getWindow().getDecorView(), R.id.tv_amount));
        Host.screenshot(a, "push-win");
        // The result dialog opens only after the win popup is tapped.
        dialog_you_win.dialog.findViewById(R.id.PopupForm).performClick();
        Host.run(300);
        View result = dialog_notification_result.dialog.getWindow().getDecorView();
        assertTrue(dialog_notification_result.dialog.isShowing());
        assertEquals("90.00", text(result, R.id.tv_win_amount));
        assertEquals("MERON WINS", text(result, R.id.tv_details_desc));
        assertEquals("5,090.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));
        result.findViewById(R.id.btn_ok).performClick();

        console.openBetting();
        bet(new String[]{"100003", Information.globalSessionid}, "M", cash, "W");
        console.declareResult("W");
        Host.deliverPushes();
        result = dialog_notification_result.dialog.getWindow().getDecorView();
        assertTrue(dialog_notification_result.dialog.isShowing());
        // On a loss there is no win popup; the result dialog shows its other section with the
        // stake lost, −100.00.
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_others).getVisibility());
        assertEquals("-100.00", text(result, R.id.tv_other_amount));
        Host.screenshot(a, "push-loss");
    }

    @Test
    public void anotherUsersMessagesAreDropped() throws Exception {
        MainActivity a = enter("player1", "player123");
        String[] agent = session("agent1", "agent123", "AGENT-PHONE");
        // Every server action here targets account 100004 or the cash account, never player1's
        // 100003, so none of the pushes they queue may touch player1's screens.
        Host.post("xScore", "set_score", "userid", agent[0], "sessionid", agent[1], "accountid", "100004", "amount", "250", "mode", "direct");
        session("cash1", "cash123", "CASH-PHONE");
        session("cash1", "cash123", "CASH-TABLET");
        Host.post("xCustomer", "customer_block", "userid", agent[0], "sessionid", agent[1], "accountid", "100004", "reason", "test");
        Dialog before = dialog_notification.dialog;
        Host.deliverPushes();
        deliver("function", "credit", "accountid", "100004", "creditbal", "1");
        // The balance stays at the 5,000.00 the test started with, the popup instance is
        // unchanged, and the session stays alive. No system notification is posted either.
        assertEquals("5,000.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));
        assertTrue(dialog_notification.dialog == before);
        assertFalse(MainModule.globalSessionExpired);
        assertFalse(a.isFinishing());
        assertEquals(0, shadowOf(notifications(a)).size());
    }

    @Test
    public void aSessionOnAnotherDeviceEndsThisOne() throws Exception {
        MainActivity a = enter("player1", "player123");
        // The same device, another install of the app: the session goes on.
        session("player1", "player123", MainModule.globalAndroidId);
        // A login from the same Android id does not expire the session and shows no SweetAlert.
        Host.deliverPushes();
        assertFalse(MainModule.globalSessionExpired);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());

        session("player1", "player123", "OTHER-PHONE");
        Host.deliverPushes();
        // A login from a different device id ends the session with the "Session" dialog.
        loggedOut(a, "Session");
    }

    @Test
    public void blockedByTheAgentLogsOut() throws Exception {
        MainActivity a = enter("player1", "player123");
        String[] agent = session("agent1", "agent123", "AGENT-PHONE");
        Host.post("xCustomer", "customer_block", "userid", agent[0], "sessionid", agent[1], "accountid", "100003", "reason", "test");
        Host.deliverPushes();
        loggedOut(a, "Account blocked");
    }

    @Test
    public void operatorRefreshesTheEventOrBlocks() throws Exception {
        MainActivity a = enter("player1", "player123");
        console.declareResult("M");
        console.openBetting();
        // Event mode refreshes the event; after the result and reopening, the refreshed state is
        // read back as fight number 5.
        deliver("function", "operator", "title", "Event", "message", "", "param", "{\"mode\":\"event\"}");
        Host.run(1000);
        assertEquals("5", Information.globalFightNumber);

        deliver("function", "operator", "title", "Blocked", "message", "The operator blocked the app.", "param", "{\"mode\":\"blocked\"}");
        loggedOut(a, "Blocked");
    }

    @Test
    public void theAgentSeesRequestsAsPopupsAndBadges() throws Exception {
        MainActivity a = enter("agent1", "agent123");
        String[] player = session("player1", "player123", "PLAYER-PHONE");
        Host.post("xScore", "request_score", "userid", player[0], "sessionid", player[1], "agentid", "100002", "amount", "300");
        Host.deliverPushes();
        View popup = dialog_notification.dialog.getWindow().getDecorView();
        assertTrue(dialog_notification.dialog.isShowing());
        // For an agent, a score request shows the amount and an "Add Score" button, and the
        // notification badge counts it.
        assertEquals("Add Score", text(popup, R.id.btn_ok));
        assertEquals("300.00", text(popup, R.id.textAmount));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_notification));
        Host.screenshot(a, "push-request-score");
        popup.findViewById(R.id.btn_dismiss).performClick();

        // A signup through the agent's referral code queues a second push for this agent: a
        // new-account popup with "View Info", and the badge goes to 2.
        Host.post("xPublic", "signup_account", "username", "newbie1", "password", "newbie123", "fullname", "Nina Newbie",
                "mobile", "60120000009", "location", "Kuala Lumpur", "referral", "AGNT01");
        Host.deliverPushes();
        popup = dialog_notification.dialog.getWindow().getDecorView();
        assertTrue(dialog_notification.dialog.isShowing());
        assertEquals("Nina Newbie", text(popup, R.id.textTitle));
        assertEquals("View Info", text(popup, R.id.btn_ok));
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_notification));
        Host.screenshot(a, "push-new-account");
    }

    @Test
    public void depositAndWithdrawalOpenTheirBankingDialog() throws Exception {
        MainActivity a = enter("player1", "player123");
        String[] me = {"100003", Information.globalSessionid}, agent = session("agent1", "agent123", "AGENT-PHONE");
        String refno = Host.post("xDeposit", "create_deposit", "userid", me[0], "sessionid", me[1], "amount", "500", "bankid", "3",
                "deposit_type", "bank", "sender_name", "Paolo", "referenceno", "R1", "note", "")
                .getJSONArray("deposit").getJSONObject(0).getString("refno");
        Host.post("xDeposit", "confirm_deposit", "userid", agent[0], "sessionid", agent[1], "refno", refno);
        Dialog before = dialog_banking_info.myDialog;
        Host.deliverPushes();
        // Each banking push opens a new dialog instance, so the check compares against the
        // instance saved before delivery.
        assertTrue(Host.until(() -> dialog_banking_info.myDialog != before && dialog_banking_info.myDialog.isShowing(), 3000));
        assertEquals("5,500.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));
        Host.screenshot(a, "push-deposit");

        refno = Host.post("xWithdrawal", "create_withdrawal", "userid", me[0], "sessionid", me[1], "amount", "200", "remittanceid", "MBB",
                "isbank", "true", "accountno", "1234", "accountname", "Paolo", "note", "")
                .getJSONArray("withdrawal").getJSONObject(0).getString("refno");
        Host.post("xWithdrawal", "confirm_withdrawal", "userid", agent[0], "sessionid", agent[1], "refno", refno);
        Dialog deposit = dialog_banking_info.myDialog;
        Host.deliverPushes();
        assertTrue(Host.until(() -> dialog_banking_info.myDialog != deposit && dialog_banking_info.myDialog.isShowing(), 3000));
        // The withdrawal dialog replaces the deposit one, which must no longer show; the balance
        // goes 5,500 − 200 = 5,300.
        assertFalse(deposit.isShowing());
        assertEquals("5,300.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));
        Host.screenshot(a, "push-withdrawal");
    }

    @Test
    public void inTheBackgroundAMessageBecomesASystemNotification() throws Exception {
        MainActivity a = enter("player1", "player123");
        background(true);
        Dialog before = dialog_notification.dialog;
        String[] agent = session("agent1", "agent123", "AGENT-PHONE");
        Host.post("xScore", "set_score", "userid", agent[0], "sessionid", agent[1], "accountid", "100003", "amount", "250", "mode", "direct");
        Host.deliverPushes();
        // The score push and this announcement with popup FALSE give the two notifications counted
        // below.
        deliver("function", "push", "mode", "announcement", "title", "Tonight", "message", "Derby at 8", "image", "", "date", "",
                "time", "", "icon", "announcement", "param", "{}", "popup", "FALSE");
        assertTrue(dialog_notification.dialog == before);
        List<Notification> shown = shadowOf(notifications(a)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            assertEquals("evleren", n.getChannelId());
            // Each notification uses the evleren channel and opens the login activity, not
            // MainActivity.
            assertEquals(activity_login.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(shown.stream().anyMatch(n -> "Tonight".equals(n.extras.getString(Notification.EXTRA_TITLE))));

        // Back in front: the newest unread popup shows, once.
        background(false);
        assertTrue(dialog_notification.dialog.isShowing());
        // Pressing OK marks the popup read, so the next return to the front must not show it
        // again.
        dialog_notification.dialog.findViewById(R.id.btn_ok).performClick();
        Dialog read = dialog_notification.dialog;
        background(true);
        background(false);
        assertTrue(read == dialog_notification.dialog && !read.isShowing());

        // Android reclaims the app in the background; tapping the next notification starts it anew, its popup shows on start.
        background(true);
        Host.post("xScore", "set_score", "userid", agent[0], "sessionid", agent[1], "accountid", "100003", "amount", "50", "mode", "direct");
        Host.deliverPushes();
        shown = shadowOf(notifications(a)).getAllNotifications();
        // Destroying the activity and starting a fresh process means the popup can only come from
        // the notification's intent, not from state left in memory.
        main.destroy();
        AppTest.freshProcess();
        // Null credentials make login() wait for the login form to go on to MainActivity by
        // itself.
        a = login(Robolectric.buildActivity(activity_login.class, shadowOf(shown.get(0).contentIntent).getSavedIntent()), null, null);
        assertTrue(dialog_notification.dialog.isShowing());
        // The dialog must belong to the newly started activity; a dialog tied to the destroyed
        // activity could not show.
        assertTrue(((ContextWrapper) dialog_notification.dialog.getContext()).getBaseContext() == a);
        assertEquals("50.00", text(dialog_notification.dialog.getWindow().getDecorView(), R.id.textAmount));
    }

    /** The user leaves the app (home button) or comes back to it. */
    void background(boolean away) {
        // Pause then stop puts the activity in the background; restart then resume brings it back
        // in the same lifecycle order a device uses.
        if (away) main.pause().stop();
        else main.restart().resume();
        Host.run(1000);
    }

    MainActivity enter(String username, String password) throws Exception {
        return login(Robolectric.buildActivity(activity_login.class), username, password);
    }

    /** Starts the login form; logs in with the credentials, or by itself when they are null; leaves the form as Android does once it finished. */
    MainActivity login(ActivityController<activity_login> login, String username, String password) throws Exception {
        // Drains every activity start that is still queued, so the search below finds only the
        // MainActivity this login starts.
        started(null);
        login.setup();
        Host.run(1500);
        if (username != null) {
            ((TextView) login.get().findViewById(R.id.tv_username)).setText(username);
            ((TextView) login.get().findViewById(R.id.tv_password)).setText(password);
            login.get().findViewById(R.id.btn_login).performClick();
        }
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign to a local variable.
        Intent[] next = new Intent[1];
        assertTrue(Host.until(() -> (next[0] = started(MainActivity.class)) != null, 8000));
        // MainActivity is built from the intent the login form started, so it sees the same extras
        // it would get on a device.
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        login.pause().stop().destroy();
        Host.run(1500);
        return main.get();
    }

    /** Takes the activities the app started so far; the one of this class, or null. */
    static Intent started(Class<?> type) {
        Intent i, found = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** The other side's bets on the current fight: the two bettors' (account id, session id) and their sides. */
    static void bet(String[] one, String side1, String[] two, String side2) throws Exception {
        // Both bets are placed with the same 100 stake on event E1, one per bettor.
        for (String[] b : new String[][]{{one[0], one[1], side1}, {two[0], two[1], side2}}) {
            Host.post("xPostBet", "post_bet", "userid", b[0], "sessionid", b[1], "eventid", "E1", "bet_amount", "100", "bet_choice", b[2],
                    "display_name", b[0], "platform", "android", "appreference", "");
        }
    }

    /** The block dialog shows with this title; its button ends the session at the login form. */
    static void loggedOut(MainActivity a, String title) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SweetAlertDialog && d.isShowing());
        assertEquals(title, text(d.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text));
        Host.screenshot(a, "push-logout");
        // Confirming the block dialog must finish MainActivity and start the login form.
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.run(1000);
        assertTrue(a.isFinishing());
        assertTrue(started(activity_login.class) != null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static NotificationManager notifications(Context c) {
        return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands a message built here to the app's messaging service, as Android does. */
    static void deliver(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Arguments come as key, value pairs; an odd count would make kv[i + 1] throw.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // A new service instance is created for each message, so each delivery starts with no
        // state left in the service.
        Robolectric.buildService(firebase_service.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("OP1@fcm.googleapis.com").setData(data).build());
        Host.run(500);
    }

    /** Logs in from another device; its account id and session id. */
    static String[] session(String username, String password, String deviceid) throws Exception {
        // Logging in again on the server starts a new session for that device id and returns the
        // account's profile, whose first entry gives the account id and the new session id.
        JSONObject p = Host.post("xLogin", "login_access", "username", username, "password", password, "deviceid", deviceid,
                "appreference", deviceid + "-app", "autologin", "false", "appversion", String.valueOf(MainModule.globalAppVersion))
                .getJSONArray("profile").getJSONObject(0);
        return new String[]{p.getString("accountid"), p.getString("sessionid")};
    }
}
