/*
 * Exercises the lobby and the live event screens under Robolectric, with the operator's moves made
 * through the console class and the live data held in a FirebaseDatabase that tests read and write
 * directly. A test logs in through lobby, opens the arena with event, then drives console or
 * writes tree nodes and checks text, visibility and enabled state on MainActivity. Bets go through
 * dialog_post_bet and its confirm alert. Tree reads idle the main looper so the listener answers
 * before returning, and listeners counts what the app still has attached across all database
 * instances. The app's static dialog fields are read directly to reach the dialog in front.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Pages.Dialog.dialog_post_bet;
import com.evleren.app.Pages.Dialog.dialog_web_client;
import com.evleren.app.Pages.Dialog.dialog_you_win;
import com.evleren.app.Pages.Home.dashboard;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.backend.console;
import standin.backend.server;

/** Issue 8: the lobby, the live event, bets, my bets and all bets, online status, trends and chat. */
public class EventTest extends AppTest {

    /**
     * Logs in and waits up to 5 seconds for the lobby list to show exactly one arena row, which
     * event then opens.
     */
    static MainActivity lobby(String user, String pass) throws Exception {
        MainActivity main = Host.enter(user, pass);
        ListView arenas = main.findViewById(R.id.lv_result);
        assertTrue(Host.until(() -> arenas.getChildCount() == 1, 5000));
        return main;
    }

    /** Taps the arena's banner and waits for the live event's controls. */
    static MainActivity event(MainActivity main) {
        ((ListView) main.findViewById(R.id.lv_result)).getChildAt(0).findViewById(R.id.iv_banner).performClick();
        // Waits for the dashboard fragment and then for its controls to show, so later steps do
        // not race the event's first load.
        assertTrue(Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.mframelayout) instanceof dashboard, 5000));
        assertTrue(Host.until(() -> main.findViewById(R.id.layout_controller).getVisibility() == View.VISIBLE, 5000));
        Host.run(500);
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static boolean shows(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The showing SweetAlert dialog with this title, or null. */
    static SweetAlertDialog sweet(String title) {
        // getShownDialogs also keeps dialogs that were dismissed, so isShowing is checked as well;
        // the first match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing() && title.equals(((SweetAlertDialog) d).getTitleText())) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }

    /** Taps a side's bet button, then a quick amount's button, or types the amount and taps Confirm. */
    static void bet(MainActivity main, int side, int quick, String typed) {
        main.findViewById(side).performClick();
        Host.run(100);
        Dialog d = dialog_post_bet.myDialog;
        // With a typed amount the quick button is ignored and Confirm is tapped instead; callers
        // pass 0 as quick in that case.
        if (typed != null) ((TextView) d.findViewById(R.id.tv_bet_amount)).setText(typed);
        d.findViewById(typed != null ? R.id.btn_confirm : quick).performClick();
        Host.run(100);
    }

    static void confirmBet() {
        // pDialog is the confirm alert the bet dialog opens. After its confirm, the helper waits
        // for the Hurray! alert and dismisses it so that it cannot match a later sweet lookup.
        dialog_post_bet.pDialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(Host.until(() -> sweet("Hurray!") != null, 5000));
        sweet("Hurray!").dismiss();
    }

    static String html(Dialog d) {
        // The HTML a dialog loaded into its help_webview through loadDataWithBaseURL.
        return shadowOf((WebView) d.findViewById(R.id.help_webview)).getLastLoadDataWithBaseURL().data;
    }

    static Object tree(String path) {
        // The one-element array lets the anonymous listener hand back the value; idling the main
        // looper runs the single-value callback before returning. If no callback came, or the read
        // was cancelled, the result is null.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance(Information.globalFirebaseDB).getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    static void write(String path, Object value) {
        // Host.run after the write lets the app's listeners redraw before the test reads the
        // screen.
        FirebaseDatabase.getInstance(Information.globalFirebaseDB).getReference(path).setValue(value);
        Host.run(300);
    }

    // Job 1: the lobby shows the balance and the arenas; the banner opens the arena's event.
    @Test
    public void lobbyOpensTheArenasEvent() throws Exception {
        MainActivity main = lobby("player1", "player123");
        // The lobby shows a 5000 balance with grouping and two decimals.
        assertEquals("5,000.00", text(main, R.id.txtCreditBalance));
        assertFalse(shows(main, R.id.rv_notification));
        ImageView avatar = main.findViewById(R.id.iv_image);
        // The avatar must end as a BitmapDrawable that was not made from a resource id, so it is a
        // bitmap set at run time.
        assertTrue(Host.until(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() == 0, 3000));
        event(main);
        assertEquals("Evening Derby", text(main, R.id.tv_video_title));
        assertEquals("Fight #4", text(main, R.id.tv_fight_number));
        Host.screenshot(main, "event");
    }

    // Rule: a recreated main screen (the screen turned, the process restored) starts again from the lobby.
    @Test
    public void lobbyComesBackWhenTheScreenTurns() throws Exception {
        Host.enter("player1", "player123");
        // A new MainActivity is built and then recreated, as a screen turn does; its arena list
        // must fill again by itself.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        turned.recreate();
        ListView arenas = turned.get().findViewById(R.id.lv_result);
        assertTrue(Host.until(() -> arenas.getChildCount() == 1, 5000));
    }

    // Rule: a failed arena request closes its progress dialog.
    @Test
    public void arenaRefreshWithoutTheServerClosesItsProgress() throws Exception {
        MainActivity main = lobby("player1", "player123");
        // With the server stopped the refresh request fails, and the progress dialog it opened
        // must close within 5 seconds.
        server.stop();
        main.findViewById(R.id.btn_refresh).performClick();
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    // Job 2: the status follows the operator, the buttons only open while betting is open, the video follows
    // video_mode, the trends board follows settings/trends, and refresh re-attaches the listeners.
    @Test
    public void liveEventFollowsTheOperator() throws Exception {
        MainActivity main = event(lobby("player1", "player123"));
        // The web stream shows first and loads the event's live stream URL; the trend counts read
        // 2 and 1, and the trends board has at least three children.
        assertTrue(shows(main, R.id.video_web_layout));
        assertEquals(Information.globalEventLiveStreamUrl, shadowOf((WebView) main.findViewById(R.id.video_web_stream)).getLastLoadedUrl());
        assertEquals("2", text(main, R.id.tv_trend_meron));
        assertEquals("1", text(main, R.id.tv_trend_wala));
        assertTrue(((ViewGroup) main.findViewById(R.id.layout_trends_main)).getChildCount() >= 3);
        // Each move pairs the expected status with whether both side buttons are enabled. Step 0
        // checks the state on arrival, and each later step first makes one console call.
        String[][] moves = {{"OPEN BET", "true"}, {"LAST CALL", "true"}, {"CLOSED", "false"}, {"RESULT", "false"}, {"OPEN BET", "true"}};
        for (int i = 0; i < moves.length; i++) {
            if (i == 1) console.lastCall();
            if (i == 2) console.closeBetting();
            if (i == 3) console.declareResult("W");
            if (i == 4) console.openBetting();
            Host.run(300);
            assertEquals(moves[i][0], text(main, R.id.tv_bet_status));
            assertEquals(Boolean.parseBoolean(moves[i][1]), main.findViewById(R.id.btn_meron).isEnabled());
            assertEquals(Boolean.parseBoolean(moves[i][1]), main.findViewById(R.id.btn_wala).isEnabled());
        }
        // The W result followed by reopening moves to fight 5 and raises the Wala trend count from
        // 1 to 2.
        assertEquals("Fight #5", text(main, R.id.tv_fight_number));
        assertEquals("2", text(main, R.id.tv_trend_wala));
        // Switching video_mode to YOUTUBE swaps the two layouts and blanks the web stream to
        // about:blank.
        write("live/dashboard/EK1/settings/video/video_mode", "YOUTUBE");
        assertTrue(shows(main, R.id.video_youtube_layout));
        assertFalse(shows(main, R.id.video_web_layout));
        assertEquals("about:blank", shadowOf((WebView) main.findViewById(R.id.video_web_stream)).getLastLoadedUrl());
        // A new globalEventCLassSession shows that the refresh has finished; a LAST CALL made
        // after it must still reach the screen.
        String session = MainModule.globalEventCLassSession;
        main.findViewById(R.id.btn_refresh).performClick();
        assertTrue(Host.until(() -> !session.equals(MainModule.globalEventCLassSession), 5000));
        console.lastCall();
        Host.run(300);
        assertEquals("LAST CALL", text(main, R.id.tv_bet_status));
    }

    // Rule: a refreshed or left event lets go of its tree listeners and receivers; coming back adds none.
    @Test
    public void leavingTheEventReleasesItsListeners() throws Exception {
        MainActivity main = event(lobby("player1", "player123"));
        // The counts taken after the first load are the baseline; a refresh, and then a leave and
        // return, must both end on the same counts.
        long listeners = listeners(), receivers = Host.receivers("com.evleren.app.");
        String session = MainModule.globalEventCLassSession;
        main.findViewById(R.id.btn_refresh).performClick();
        assertTrue(Host.until(() -> !session.equals(MainModule.globalEventCLassSession), 5000));
        Host.run(500);
        assertEquals(listeners, listeners());
        // Back leaves the dashboard for the lobby, where event opens it again.
        main.onBackPressed();
        Host.run(500);
        event(main);
        assertEquals(listeners, listeners());
        assertEquals(receivers, Host.receivers("com.evleren.app."));
    }

    /** The listeners that the app keeps on the Firebase stand-in's trees. */
    static long listeners() throws Exception {
        // Reads FirebaseDatabase's static instances map and each instance's listeners list by
        // reflection, then sums the list sizes.
        Field instances = FirebaseDatabase.class.getDeclaredField("instances"), listeners = FirebaseDatabase.class.getDeclaredField("listeners");
        instances.setAccessible(true);
        listeners.setAccessible(true);
        long n = 0;
        for (Object db : ((Map<?, ?>) instances.get(null)).values()) n += ((List<?>) listeners.get(db)).size();
        return n;
    }

    // Job 3: a bet through dialog_post_bet lowers the balance and raises the totals; a won result pays out.
    @Test
    public void betIsPlacedAndAWinIsPaid() throws Exception {
        MainActivity main = event(lobby("player1", "player123"));
        // A quick 100 bet on Draw; the confirm alert must be showing before confirmBet taps it.
        bet(main, R.id.btn_draw, R.id.btn_100, null);
        assertTrue(dialog_post_bet.pDialog.isShowing());
        confirmBet();
        // 5000 less 100 leaves 4,900.00, and the Draw total shows the 100.
        assertTrue(Host.until(() -> text(main, R.id.txtCreditBalance).equals("4,900.00"), 3000));
        assertTrue(Host.until(() -> text(main, R.id.tv_total_draw).equals("100.00"), 3000));
        assertTrue(shows(main, R.id.tv_view_bet));
        console.closeBetting();
        // After betting closes, Draw is declared the winner, and delivering the pushes opens the
        // win dialog.
        console.declareResult("D");
        Host.deliverPushes();
        assertTrue(Host.until(() -> dialog_you_win.dialog != null && dialog_you_win.dialog.isShowing(), 3000));
        // The win shows 800.00, and the balance goes from 4,900.00 to 5,700.00, the same 800
        // added.
        assertEquals("800.00", ((TextView) dialog_you_win.dialog.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("5,700.00", text(main, R.id.txtCreditBalance));
    }

    // Job 4: my bets on this fight come from score_bet, everyone's from get_player_bets.
    @Test
    public void myBetsAndAllBetsOpenInTheWebDialog() throws Exception {
        MainActivity main = event(lobby("player1", "player123"));
        // A typed bet of 250 on Meron; view bet then lists this user's bets on the fight, and
        // total bets lists everyone's.
        bet(main, R.id.btn_meron, 0, "250");
        confirmBet();
        assertTrue(Host.until(() -> shows(main, R.id.tv_view_bet), 3000));
        main.findViewById(R.id.tv_view_bet).performClick();
        Host.run(300);
        assertTrue(html(dialog_web_client.myDialog).contains("MERON"));
        assertTrue(html(dialog_web_client.myDialog).contains("250.00"));
        dialog_web_client.myDialog.dismiss();
        main.findViewById(R.id.tv_total_bets).performClick();
        assertTrue(Host.until(() -> dialog_web_client.myDialog.isShowing(), 3000));
        // The all-bets dialog takes its title from the fight number, Fight #4 here.
        assertEquals("Player Bets Fight #4", ((TextView) dialog_web_client.myDialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(html(dialog_web_client.myDialog).contains("250.00"));
    }

    // Job 5: the user is online in the tree while the app is in front, offline behind; the count follows.
    @Test
    public void onlineStatusFollowsTheApp() throws Exception {
        MainActivity main = event(lobby("player1", "player123"));
        // This user's status node under the operator; it reads online while the event is open.
        String me = "live/users/OP1/100003/status";
        assertEquals("online", tree(me));
        assertTrue(Host.until(() -> text(main, R.id.tv_online_users).equals("1 Online Player"), 3000));
        // The online count opens a list whose HTML includes 100003.
        main.findViewById(R.id.tv_online_users).performClick();
        Host.run(500);
        assertTrue(html(dialog_web_client.myDialog).contains("100003"));
        dialog_web_client.myDialog.dismiss();
        // The process is in front, goes to the back and comes to the front again, as ProcessLifecycleOwner
        // reports it (driven here: the host's ProcessLifecycleOwner outlives a test).
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_RESUME first brings the process lifecycle to resumed, so the ON_STOP after it is a
        // real move to the back.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        Host.run(300);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Host.run(500);
        // In the back, the user turns offline, the web stream is blanked to about:blank and the
        // count drops to 0.
        assertEquals("offline", tree(me));
        assertEquals("about:blank", shadowOf((WebView) main.findViewById(R.id.video_web_stream)).getLastLoadedUrl());
        assertTrue(Host.until(() -> text(main, R.id.tv_online_users).equals("0 Online Player"), 3000));
        // Back in front, both the status and the count return.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        Host.run(500);
        assertEquals("online", tree(me));
        assertTrue(Host.until(() -> text(main, R.id.tv_online_users).equals("1 Online Player"), 3000));
    }

    // Job 6: the chat button on home opens the chat box with chat_logs.
    @Test
    public void chatButtonLoadsTheChat() throws Exception {
        MainActivity main = lobby("player1", "player123");
        main.findViewById(R.id.btn_chat).performClick();
        // The chat dialog is recognised by its chatScrollview; its messages are then looked for in
        // the window's view tree.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chatScrollview) != null, 2000));
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> Host.find(chat.getWindow().getDecorView(), "Good luck everyone") != null, 3000));
        assertNotNull(Host.find(chat.getWindow().getDecorView(), "Welcome to the Evening Derby!"));
        Host.screenshot(main, "chat");
    }

    // Rules: the odds after commission from the tree's totals and the low-odds warning when betting closes.
    @Test
    public void oddsAfterCommissionAndTheLowOddsWarning() throws Exception {
        MainActivity main = event(lobby("player1", "player123"));
        String fight = "live/dashboard/EK1/fight/E1-4/OP1";
        // Meron 100 against Wala 200 gives a pool of 300, and the expected odds match pool divided
        // by side times 0.95: 300/100 × 0.95 = 2.850 and 300/200 × 0.95 = 1.425.
        write(fight, totals("100", "200"));
        assertEquals("2.850%", text(main, R.id.tv_odd_meron));
        assertEquals("1.425%", text(main, R.id.tv_odd_wala));
        console.closeBetting();
        Host.run(300);
        // With these odds, closing betting shows no low-odds warning.
        assertFalse(shows(main, R.id.layout_warning_low_odds));
        console.openBetting();
        // 100 against 300 gives 400/100 × 0.95 = 3.800 and 400/300 × 0.95 ≈ 1.267, and closing
        // betting with these odds shows the warning.
        write(fight, totals("100", "300"));
        assertEquals("3.800%", text(main, R.id.tv_odd_meron));
        assertEquals("1.267%", text(main, R.id.tv_odd_wala));
        console.closeBetting();
        Host.run(300);
        assertTrue(shows(main, R.id.layout_warning_low_odds));
    }

    // Rule: the totals and odds read the same on a device whose language writes a decimal comma.
    @Test
    public void oddsOnADeviceWithADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY the default format writes 1.000,00, yet the expected text keeps
        // comma grouping and a dot decimal. The finally block restores the default so that later
        // tests keep their own.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = event(lobby("player1", "player123"));
            write("live/dashboard/EK1/fight/E1-4/OP1", totals("1000", "2000"));
            assertEquals("1,000.00", text(main, R.id.tv_total_meron));
            // 2.850 is the pool of 3000 over the Meron 1000, times 0.95.
            assertEquals("2.850%", text(main, R.id.tv_odd_meron));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // Rule: the operator's next fight starts its own totals, odds and bettors, and a bet on it from another device
    // shows without Refresh.
    @Test
    public void nextFightStartsItsOwnTotals() throws Exception {
        MainActivity main = event(lobby("referrer1", "referrer123"));
        // Bets from two other accounts, 350 on W and 20 on M, show up without a Refresh on this
        // screen and total 370.
        ReportsTest.bet("cash1", "cash123", "W", "350");
        ReportsTest.bet("player1", "player123", "M", "20");
        assertTrue(Host.until(() -> text(main, R.id.tv_total_bets).equals("370.00 Total Bets"), 3000));
        console.closeBetting();
        // Meron wins and betting reopens on fight 5, whose totals, odds and bettor counts all
        // start at zero.
        console.declareResult("M");
        console.openBetting();
        Host.run(500);
        assertEquals("Fight #5", text(main, R.id.tv_fight_number));
        assertEquals("0.00", text(main, R.id.tv_total_meron));
        assertEquals("0.00", text(main, R.id.tv_total_wala));
        assertEquals("0.000%", text(main, R.id.tv_odd_meron));
        assertEquals("0 Bettors", text(main, R.id.tv_bettors_wala));
        // A new 30 bet on W shows as the Wala total and as one bettor.
        ReportsTest.bet("cash1", "cash123", "W", "30");
        assertTrue(Host.until(() -> text(main, R.id.tv_total_wala).equals("30.00"), 3000));
        assertEquals("1 Bettors", text(main, R.id.tv_bettors_wala));
    }

    /**
     * The fight node's contents, with one bet on each side and no draw; only the two side totals
     * change between calls.
     */
    static Map<String, Object> totals(String meron, String wala) {
        Map<String, Object> m = new HashMap<>();
        m.put("operatorid", "OP1");
        m.put("countbetsmeron", "1");
        m.put("countbetswala", "1");
        m.put("totalbetsmeron", meron);
        m.put("totalbetswala", wala);
        m.put("totalbetsdraw", "0");
        return m;
    }

    // Rule: an old dashboard's listeners, left on the tree, do not redraw once a new dashboard has its session.
    @Test
    public void anOldListenerDoesNotRedraw() throws Exception {
        MainActivity main = event(lobby("player1", "player123"));
        // The first dashboard's status view is kept; after back and a new event, the status view
        // is a different object.
        TextView old = main.findViewById(R.id.tv_bet_status);
        main.onBackPressed();
        Host.run(500);
        event(main);
        TextView now = main.findViewById(R.id.tv_bet_status);
        assertNotEquals(old, now);
        // LAST CALL must reach only the new view; the old view keeps OPEN BET.
        console.lastCall();
        Host.run(300);
        assertEquals("LAST CALL", now.getText().toString());
        assertEquals("OPEN BET", old.getText().toString());
    }

    // Rules: the bet limits. Over the balance is refused, over the maximum cannot be typed, and with no
    // balance left the bet button leads to the cash-in path; a lost balance below the video minimum shows
    // the no-credit view at the next fight.
    @Test
    public void betLimitsAndCashIn() throws Exception {
        MainActivity main = event(lobby("referrer1", "referrer123"));
        // The error shows a 1,000.00 balance, so a typed 1500 is refused and no confirm alert
        // opens.
        bet(main, R.id.btn_meron, 0, "1500");
        TextView amount = dialog_post_bet.myDialog.findViewById(R.id.tv_bet_amount);
        assertEquals("You have only 1,000.00 available score!", amount.getError().toString());
        assertTrue(dialog_post_bet.pDialog == null || !dialog_post_bet.pDialog.isShowing());
        // 20000 is over the maximum, and the field stays empty instead of taking it.
        amount.setText("20000");
        assertEquals("", amount.getText().toString());
        // btn_all bets the whole balance, which leaves 0.00.
        dialog_post_bet.myDialog.findViewById(R.id.btn_all).performClick();
        dialog_post_bet.myDialog.findViewById(R.id.btn_confirm).performClick();
        Host.run(100);
        confirmBet();
        assertTrue(Host.until(() -> text(main, R.id.txtCreditBalance).equals("0.00"), 3000));
        Host.run(1000);
        // With no balance left, the bet button opens the Whoops! alert, whose confirm leads to the
        // cash-in dialog with txtAmount.
        main.findViewById(R.id.btn_meron).performClick();
        SweetAlertDialog cashIn = sweet("Whoops!");
        assertNotNull(cashIn);
        cashIn.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.run(300);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtAmount));
        ShadowDialog.getLatestDialog().dismiss();
        console.closeBetting();
        // The Meron bet loses to W, and when betting reopens the standby view with bg_no_credit
        // replaces the web stream.
        console.declareResult("W");
        console.openBetting();
        assertTrue(Host.until(() -> shows(main, R.id.video_standby_layout) && !shows(main, R.id.video_web_layout), 5000));
        assertEquals(R.drawable.bg_no_credit, shadowOf(((ImageView) main.findViewById(R.id.iv_standby)).getDrawable()).getCreatedFromResId());
    }
}
