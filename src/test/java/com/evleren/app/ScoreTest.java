/*
 * Exercises score requests, adding and removing score, and the score ledger through the app's own
 * screens, switching between agent and player logins. Small helpers find views by id on an
 * activity or a dialog, type a value and read back the field's error, wait for SweetAlert titles
 * and press their confirm button, and find list rows by the text of one of their views. Most flows
 * run in the same order: click opens a dialog, type enters an amount, then confirm answers the
 * Confirmation alert and the result alert. relogin logs out from the profile and logs in on the
 * activity that follows, so one test can play both sides of a request.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evleren.app.Pages.Home.dashboard;
import com.evleren.app.Pages.Home.home;
import com.evleren.app.Pages.Profile.profile;
import com.evleren.app.Pages.Profile.profile_customer;
import com.evleren.app.Pages.Profile.profile_score_ledger;
import com.evleren.app.Pages.Profile.profile_score_request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Score requests, adding and removing score, the score ledger (issue 9). Its helpers serve CustomerTest too. */
public class ScoreTest extends AppTest {

    /**
     * The cast means every helper that goes through page needs a MainActivity.
     */
    static Fragment page(Activity m) {
        return ((MainActivity) m).getSupportFragmentManager().findFragmentById(R.id.mframelayout);
    }

    static void go(Activity m, int id, Class<?> type) {
        // Clicks the id, waits up to 3000 ms for a fragment of the given type in the main frame,
        // then runs 300 ms more so the new page can load.
        m.findViewById(id).performClick();
        assertTrue(Host.until(() -> type.isInstance(page(m)), 3000));
        Host.run(300);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static SweetAlertDialog alert() {
        Dialog d = dialog();
        // Null unless the most recent dialog is a SweetAlertDialog that is still showing, so a
        // dismissed alert never counts.
        return d instanceof SweetAlertDialog && d.isShowing() ? (SweetAlertDialog) d : null;
    }

    /** Waits for the alert with the title and presses its confirm button; its text. */
    static String press(String title) {
        // Waits up to 6000 ms for a showing alert with exactly this title; the content is read
        // before the confirm click, which can take the alert away, and 600 ms then pass for what
        // the confirm sets off.
        assertTrue(title, Host.until(() -> alert() != null && title.equals(alert().getTitleText()), 6000));
        String text = alert().getContentText();
        alert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.run(600);
        return text;
    }

    /** Confirms the send; the text of the answer with the title. */
    static String confirm(String title) {
        // The Confirmation alert comes first and must be pressed before the result alert with the
        // given title can show.
        press("Confirmation");
        return press(title);
    }

    static View root(Object o) {
        // Dialogs and activities are searched from their window's decor view; anything else must
        // already be a View, or the cast throws.
        return o instanceof Dialog ? ((Dialog) o).getWindow().getDecorView() : o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
    }

    static String text(Object o, int id) {
        return ((TextView) root(o).findViewById(id)).getText().toString();
    }

    /** Taps the view of a screen or dialog; the dialog that shows then. */
    static Dialog click(Object o, int id) {
        root(o).findViewById(id).performClick();
        Host.run(300);
        return dialog();
    }

    /** Types the value and taps the button; the field's error, or null. */
    static String type(Object o, int field, String value, int button) {
        EditText e = root(o).findViewById(field);
        // The error is cleared first so a message left from an earlier attempt is not read back as
        // this one's; a null answer means the field took the value.
        e.setError(null);
        e.setText(value);
        click(o, button);
        return e.getError() == null ? null : e.getError().toString();
    }

    static void profile(Activity m) {
        go(m, R.id.btn_menu, profile.class);
    }

    /** Logs out from the profile and logs in as another account; null if refused. */
    static MainActivity relogin(Activity m, String user, String pass) throws Exception {
        // The logout button is on the profile, so from any other page the test goes home and opens
        // the profile from there.
        if (!(page(m) instanceof profile)) {
            m.findViewById(R.id.fav_home).performClick();
            assertTrue(Host.until(() -> page(m) instanceof home, 3000));
            profile(m);
        }
        click(m, R.id.btn_logout);
        press("Confirmation");
        // Logging out starts the login activity, which Host.next brings up; after 1500 ms
        // Host.login signs in on it.
        Activity login = Host.next();
        Host.run(1500);
        return (MainActivity) Host.login(login, user, pass);
    }

    static int at(ListView list, int id, String text) {
        // Builds each row with a null convert view and compares the text of its view with the
        // given id; -1 means no row matched.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(text(list.getAdapter().getView(i, null, list), id))) return i;
        return -1;
    }

    static View row(ListView list, int id, String text) {
        int i = at(list, id, text);
        // The assertion names the missing text, so a test fails here rather than on a -1 index.
        assertTrue(text, i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    static Dialog tapRow(ListView list, int id, String text) {
        int i = at(list, id, text);
        // The position also serves as the item id; after 500 ms the dialog the tap opened is
        // returned.
        list.performItemClick(row(list, id, text), i, i);
        Host.run(500);
        return dialog();
    }

    static ListView listOf(Activity m, int rows) {
        ListView list = m.findViewById(R.id.lv_result);
        // Rows arrive from the backend, so the list is given up to 5000 ms to hold at least the
        // given number.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows, 5000));
        return list;
    }

    /** The customer menu of a player in the agent's Player Account list. */
    static Dialog menu(Activity a, String accountid) {
        // Allows 500 ms to find the profile already on screen before going to it, since the player
        // list button lives on the profile.
        if (!Host.until(() -> page(a) instanceof profile, 500)) profile(a);
        go(a, R.id.btn_player_list, profile_customer.class);
        return tapRow(listOf(a, 1), R.id.code, accountid);
    }

    @Test
    public void playerShortOfScoreRequestsItFromTheBetPromptAndTheAgentGetsThePopup() throws Exception {
        // The agent leaves player1 with 5, under the minimum bet of 10.
        MainActivity g = Host.enter("agent1", "agent123");
        // Removing 4,995 from account 100003 takes player1 down from 5,000.
        Dialog remove = click(menu(g, "100003"), R.id.btn_remove_score);
        type(remove, R.id.tv_score_amount, "4995", R.id.cmdSellConfirm);
        confirm("Hurray!");

        MainActivity m = relogin(g, "player1", "player123");
        ListView arenas = m.findViewById(R.id.lv_result);
        // The lobby lists a single arena, and its banner opens the betting dashboard.
        assertTrue(Host.until(() -> arenas.getChildCount() == 1, 3000));
        arenas.getChildAt(0).findViewById(R.id.iv_banner).performClick();
        assertTrue(Host.until(() -> page(m) instanceof dashboard, 5000));
        Host.run(1000);
        // A bet with too little score gives a Whoops alert, followed by the request form addressed
        // to the upline agent.
        m.findViewById(R.id.btn_meron).performClick();
        assertTrue(press("Whoops!").contains("Request score to place bet."));
        Dialog d = dialog();
        assertEquals("Ana Agent", text(d, R.id.tv_upline_name));
        // 9 is under the minimum of 10, so only the field error shows and no alert opens; 250 is
        // accepted.
        assertEquals("Minimum request is 10 credit", type(d, R.id.txtAmount, "9", R.id.cmdConfirm));
        assertEquals(null, alert());
        assertEquals(null, type(d, R.id.txtAmount, "250", R.id.cmdConfirm));
        assertTrue(confirm("Hurray!").contains("Ana Agent"));

        MainActivity a = relogin(m, "agent1", "agent123");
        // The pushes queued for agent1 arrive after login and show the score request popup for
        // 250.00.
        Host.deliverPushes();
        Dialog popup = dialog();
        Host.screenshot(a, "score-request-popup");
        assertEquals("Score request", text(popup, R.id.textTitle));
        assertEquals("250.00", text(popup, R.id.textAmount));
        // Add Score opens the approval of this very request.
        Dialog add = click(popup, R.id.btn_ok);
        assertEquals("100003", text(add, R.id.tv_accountid));
        // A visible cancel button lets the agent decline the request from this same dialog, as the
        // next test does.
        assertEquals(View.VISIBLE, add.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void agentApprovesOneRequestDeclinesAnotherAndTheBadgeFollows() throws Exception {
        // player1 sends two requests, 300 from the floating menu's deposit button and 120 from the
        // profile.
        MainActivity m = Host.enter("player1", "player123");
        // One request from the floating menu's deposit button, one from the profile.
        type(click(m, R.id.fav_deposit), R.id.txtAmount, "300", R.id.cmdConfirm);
        confirm("Hurray!");
        profile(m);
        type(click(m, R.id.btn_request_score), R.id.txtAmount, "120", R.id.cmdConfirm);
        confirm("Hurray!");

        MainActivity a = relogin(m, "agent1", "agent123");
        profile(a);
        // The badge counts the two pending requests.
        assertEquals("2", text(a, R.id.tv_notif_score));
        go(a, R.id.btn_score_request, profile_score_request.class);
        // The dialog for the 300 request keeps its amount locked to the request.
        Dialog add = tapRow(listOf(a, 2), R.id.tv_amount, "300");
        assertFalse(add.findViewById(R.id.tv_score_amount).isEnabled());
        click(add, R.id.btn_confim);
        confirm("Hurray!");
        ListView list = a.findViewById(R.id.lv_result);
        // Approval marks the row COMPLETED; the cancel button on the 120 request's dialog then
        // declines it as CANCELLED.
        assertEquals("COMPLETED", text(row(list, R.id.tv_amount, "300"), R.id.tv_status));
        click(tapRow(list, R.id.tv_amount, "120"), R.id.btn_cancel);
        confirm("Hurray!");
        assertEquals("CANCELLED", text(row(a.findViewById(R.id.lv_result), R.id.tv_amount, "120"), R.id.tv_status));

        a.onBackPressed();
        assertTrue(Host.until(() -> page(a) instanceof profile, 3000));
        // With nothing pending the badge is hidden, and agent1's 50,000 less the 300 paid out is
        // 49,700.00.
        assertEquals(View.GONE, a.findViewById(R.id.rv_notif_score).getVisibility());
        assertEquals("49,700.00", text(a, R.id.txtCreditBalance));

        // The player gets the score push: its popup, and the balance.
        MainActivity p = relogin(a, "player1", "player123");
        Host.deliverPushes();
        // Only the approved 300 reaches player1: the popup shows 300.00 and the balance is 5,000 +
        // 300 = 5,300.00.
        assertEquals("300.00", text(dialog(), R.id.textAmount));
        assertEquals("5,300.00", text(p, R.id.txtCreditBalance));
    }

    @Test
    public void agentAddsAndRemovesScoreWithinBalances() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        Dialog menu = menu(a, "100003");
        Dialog add = click(menu, R.id.btn_add_score);
        // 60000 is over agent1's 50,000 balance, 5 is under the minimum of 10, and 1000 is
        // accepted.
        assertEquals("Amount must be not more than your score balance ", type(add, R.id.tv_score_amount, "60000", R.id.btn_confim));
        assertEquals("Minimum 10.0 score per transaction", type(add, R.id.tv_score_amount, "5", R.id.btn_confim));
        assertEquals(null, type(add, R.id.tv_score_amount, "1000", R.id.btn_confim));
        confirm("Hurray!");
        // The row shows player1's 5,000 + 1,000 = 6,000.00.
        assertEquals("6,000.00", text(row(a.findViewById(R.id.lv_result), R.id.code, "100003"), R.id.txtCreditBal));

        Dialog remove = click(menu, R.id.btn_remove_score);
        // 7000 is over the player's 6,000; removing 2500 leaves 3,500.00.
        assertEquals("Amount must be not more than account balance", type(remove, R.id.tv_score_amount, "7000", R.id.cmdSellConfirm));
        assertEquals(null, type(remove, R.id.tv_score_amount, "2500", R.id.cmdSellConfirm));
        confirm("Hurray!");
        assertEquals("3,500.00", text(row(a.findViewById(R.id.lv_result), R.id.code, "100003"), R.id.txtCreditBal));
        menu.dismiss();
        a.onBackPressed();
        assertTrue(Host.until(() -> page(a) instanceof profile, 3000));
        // The agent ends at 50,000 − 1,000 + 2,500 = 51,500.00.
        assertEquals("51,500.00", text(a, R.id.txtCreditBalance));
    }

    @Test
    public void removeScoreTakesALoneDecimalPointAndAGroupedFigure() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        Dialog remove = click(menu(a, "100003"), R.id.btn_remove_score);
        // A lone decimal point counts as no positive amount; "1,000" is read as 1000, so the
        // preview of the player's 5,000 drops to 4,000.00.
        assertEquals("Please enter positive amount", type(remove, R.id.tv_score_amount, ".", R.id.cmdSellConfirm));
        type(remove, R.id.tv_score_amount, "1,000", R.id.cmdSellConfirm);
        assertEquals("4,000.00", text(remove, R.id.tv_new_balance));
    }

    @Test
    public void ledgerListsEachMoveWithTheRunningBalance() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        // Adding 400 to account 100005 writes the ledger entry the page is checked for.
        type(click(menu(a, "100005"), R.id.btn_add_score), R.id.tv_score_amount, "400", R.id.btn_confim);
        confirm("Hurray!");
        a.onBackPressed();
        assertTrue(Host.until(() -> page(a) instanceof profile, 3000));
        go(a, R.id.btn_credit_ledger, profile_score_ledger.class);
        String html = ledger(a);
        // The entry is a debit of -400.00 that leaves agent1 with 50,000 − 400 = 49,600.00.
        assertTrue(html, html.contains("Score to Rico Referrer") && html.contains("-400.00") && html.contains("49,600.00"));

        // A tap on the lobby's balance opens the same ledger.
        a.findViewById(R.id.fav_home).performClick();
        assertTrue(Host.until(() -> page(a) instanceof home, 3000));
        // Tapping the balance on the home page opens the same ledger fragment.
        go(a, R.id.txtCreditBalance, profile_score_ledger.class);
        assertTrue(ledger(a).contains("Score to Rico Referrer"));
    }

    static String ledger(Activity a) {
        WebView web = a.findViewById(R.id.wv_result);
        // Waits up to 5000 ms for the WebView to load data, then returns its HTML.
        assertTrue(Host.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
