package com.evleren.app;

import static org.junit.Assert.assertEquals;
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

/** Score requests, adding and removing score, the score ledger (issue 9). */
public class ScoreTest extends AppTest {

    static Fragment page(Activity m) {
        return ((MainActivity) m).getSupportFragmentManager().findFragmentById(R.id.mframelayout);
    }

    /** Taps a view of the page and waits until the page of the given type shows. */
    static void go(Activity m, int id, Class<?> type) {
        m.findViewById(id).performClick();
        assertTrue(Host.until(() -> type.isInstance(page(m)), 3000));
        Host.run(300);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static SweetAlertDialog alert() {
        Dialog d = dialog();
        return d instanceof SweetAlertDialog && d.isShowing() ? (SweetAlertDialog) d : null;
    }

    /** Waits for the SweetAlert with this title and returns its content text. */
    static String alert(String title) {
        assertTrue("no alert " + title, Host.until(() -> alert() != null && title.equals(alert().getTitleText()), 6000));
        return alert().getContentText();
    }

    /** Presses the confirm button of the SweetAlert with this title. */
    static String press(String title) {
        String text = alert(title);
        alert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.run(600);
        return text;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the amount into the dialog's field and taps its button; the field's error, if any. */
    static String type(Dialog d, int field, String amount, int button) {
        EditText e = d.findViewById(field);
        e.setError(null);
        e.setText(amount);
        d.findViewById(button).performClick();
        Host.run(200);
        return e.getError() == null ? null : e.getError().toString();
    }

    /** The profile page, from the lobby's menu button. */
    static void profile(Activity m) {
        go(m, R.id.btn_menu, profile.class);
    }

    /** Logs out from the profile page and logs in as another seeded account. */
    static MainActivity relogin(Activity m, String user, String pass) throws Exception {
        if (!(page(m) instanceof profile)) {
            m.findViewById(R.id.fav_home).performClick();
            assertTrue(Host.until(() -> page(m) instanceof home, 3000));
            profile(m);
        }
        m.findViewById(R.id.btn_logout).performClick();
        press("Confirmation");
        Activity login = Host.next();
        Host.run(1500);
        return (MainActivity) Host.login(login, user, pass);
    }

    /** Requests score from the request dialog that shows. */
    static void request(String amount) {
        assertEquals(null, type(dialog(), R.id.txtAmount, amount, R.id.cmdConfirm));
        press("Confirmation");
        press("Hurray!");
    }

    /** The position of the list's row (rendered by its adapter) whose view id shows the text; -1 if none. */
    static int at(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(id) != null && text.equals(text(v, id))) return i;
        }
        return -1;
    }

    static View row(ListView list, int id, String text) {
        int i = at(list, id, text);
        assertTrue(text, i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(ListView list, int id, String text) {
        int i = at(list, id, text);
        assertTrue(text, i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Host.run(500);
    }

    static ListView listOf(Activity m, int rows) {
        ListView list = m.findViewById(R.id.lv_result);
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows, 5000));
        return list;
    }

    @Test
    public void playerShortOfScoreRequestsItFromTheBetPromptAndTheAgentGetsThePopup() throws Exception {
        // The agent leaves player1 with 5, under the minimum bet of 10.
        MainActivity g = Host.enter("agent1", "agent123");
        profile(g);
        go(g, R.id.btn_player_list, profile_customer.class);
        tapRow(listOf(g, 1), R.id.code, "100003");
        dialog().findViewById(R.id.btn_remove_score).performClick();
        Host.run(300);
        type(dialog(), R.id.tv_score_amount, "4995", R.id.cmdSellConfirm);
        press("Confirmation");
        press("Hurray!");

        MainActivity m = relogin(g, "player1", "player123");
        ListView arenas = m.findViewById(R.id.lv_result);
        assertTrue(Host.until(() -> arenas.getChildCount() == 1, 3000));
        arenas.getChildAt(0).findViewById(R.id.iv_banner).performClick();
        assertTrue(Host.until(() -> page(m) instanceof dashboard, 5000));
        Host.run(1000);
        m.findViewById(R.id.btn_meron).performClick();
        assertTrue(press("Whoops!").contains("Request score to place bet."));
        Dialog d = dialog();
        assertEquals("Ana Agent", text(d.getWindow().getDecorView(), R.id.tv_upline_name));
        assertEquals("Minimum request is 10 credit", type(d, R.id.txtAmount, "9", R.id.cmdConfirm));
        assertEquals(null, alert());
        assertEquals(null, type(d, R.id.txtAmount, "250", R.id.cmdConfirm));
        press("Confirmation");
        assertTrue(press("Hurray!").contains("Ana Agent"));

        MainActivity a = relogin(m, "agent1", "agent123");
        Host.deliverPushes();
        Dialog popup = dialog();
        assertTrue(popup.isShowing());
        Host.screenshot(a, "score-request-popup");
        assertEquals("Score request", text(popup.getWindow().getDecorView(), R.id.textTitle));
        assertTrue(text(popup.getWindow().getDecorView(), R.id.textAmount).startsWith("250"));
        // Add Score opens the approval of this very request.
        popup.findViewById(R.id.btn_ok).performClick();
        Host.run(300);
        Dialog add = dialog();
        assertEquals("100003", text(add.getWindow().getDecorView(), R.id.tv_accountid));
        assertTrue(add.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
    }

    @Test
    public void agentApprovesOneRequestDeclinesAnotherAndTheBadgeFollows() throws Exception {
        MainActivity m = Host.enter("player1", "player123");
        // One request from the floating menu's deposit button, one from the profile.
        m.findViewById(R.id.fav_deposit).performClick();
        Host.run(300);
        request("300");
        profile(m);
        m.findViewById(R.id.btn_request_score).performClick();
        request("120");

        MainActivity a = relogin(m, "agent1", "agent123");
        profile(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_notif_score).getVisibility());
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_notif_score));
        go(a, R.id.btn_score_request, profile_score_request.class);
        ListView list = listOf(a, 2);
        Host.screenshot(a, "score-requests");

        tapRow(list, R.id.tv_amount, "300");
        Dialog add = dialog();
        assertTrue(!add.findViewById(R.id.tv_score_amount).isEnabled());
        add.findViewById(R.id.btn_confim).performClick();
        press("Confirmation");
        press("Hurray!");
        Host.run(500);
        ListView done = a.findViewById(R.id.lv_result);
        assertEquals("COMPLETED", text(row(done, R.id.tv_amount, "300"), R.id.tv_status));

        tapRow(done, R.id.tv_amount, "120");
        dialog().findViewById(R.id.btn_cancel).performClick();
        press("Confirmation");
        press("Hurray!");
        Host.run(500);
        assertEquals("CANCELLED", text(row(a.findViewById(R.id.lv_result), R.id.tv_amount, "120"), R.id.tv_status));

        a.onBackPressed();
        assertTrue(Host.until(() -> page(a) instanceof profile, 3000));
        assertEquals(View.GONE, a.findViewById(R.id.rv_notif_score).getVisibility());
        assertEquals("49,700.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));

        // The player gets the score push: its popup, and the balance.
        MainActivity p = relogin(a, "player1", "player123");
        Host.deliverPushes();
        Dialog popup = dialog();
        assertTrue(popup.isShowing());
        Host.screenshot(p, "score-received-popup");
        assertTrue(text(popup.getWindow().getDecorView(), R.id.textAmount).startsWith("300"));
        assertEquals("5,300.00", text(p.getWindow().getDecorView(), R.id.txtCreditBalance));
    }

    @Test
    public void agentAddsAndRemovesScoreWithinBalances() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        profile(a);
        go(a, R.id.btn_player_list, profile_customer.class);
        ListView list = listOf(a, 1);
        tapRow(list, R.id.code, "100003");
        Dialog menu = dialog();
        Host.screenshot(a, "customer-menu");

        menu.findViewById(R.id.btn_add_score).performClick();
        Host.run(300);
        Dialog add = dialog();
        assertEquals("Amount must be not more than your score balance ", type(add, R.id.tv_score_amount, "60000", R.id.btn_confim));
        assertEquals("Minimum 10.0 score per transaction", type(add, R.id.tv_score_amount, "5", R.id.btn_confim));
        assertEquals(null, type(add, R.id.tv_score_amount, "1000", R.id.btn_confim));
        press("Confirmation");
        press("Hurray!");
        Host.run(500);
        assertEquals("6,000.00", text(row(a.findViewById(R.id.lv_result), R.id.code, "100003"), R.id.txtCreditBal));

        menu.findViewById(R.id.btn_remove_score).performClick();
        Host.run(300);
        Dialog remove = dialog();
        assertEquals("Amount must be not more than account balance", type(remove, R.id.tv_score_amount, "7000", R.id.cmdSellConfirm));
        assertEquals(null, type(remove, R.id.tv_score_amount, "2500", R.id.cmdSellConfirm));
        press("Confirmation");
        press("Hurray!");
        Host.run(500);
        assertEquals("3,500.00", text(row(a.findViewById(R.id.lv_result), R.id.code, "100003"), R.id.txtCreditBal));
        menu.findViewById(R.id.btn_close).performClick();
        a.onBackPressed();
        assertTrue(Host.until(() -> page(a) instanceof profile, 3000));
        assertEquals("51,500.00", text(a.getWindow().getDecorView(), R.id.txtCreditBalance));
    }

    @Test
    public void ledgerListsEachMoveWithTheRunningBalance() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        profile(a);
        go(a, R.id.btn_player_list, profile_customer.class);
        tapRow(listOf(a, 1), R.id.code, "100005");
        dialog().findViewById(R.id.btn_add_score).performClick();
        Host.run(300);
        type(dialog(), R.id.tv_score_amount, "400", R.id.btn_confim);
        press("Confirmation");
        press("Hurray!");

        a.onBackPressed();
        assertTrue(Host.until(() -> page(a) instanceof profile, 3000));
        go(a, R.id.btn_credit_ledger, profile_score_ledger.class);
        WebView web = a.findViewById(R.id.wv_result);
        assertTrue(Host.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        Host.screenshot(a, "score-ledger");
        assertTrue(html, html.contains("Score to Rico Referrer"));
        assertTrue(html, html.contains("-400.00") && html.contains("49,600.00"));

        // A tap on the lobby's balance opens the same ledger.
        a.findViewById(R.id.fav_home).performClick();
        assertTrue(Host.until(() -> page(a) instanceof home, 3000));
        go(a, R.id.txtCreditBalance, profile_score_ledger.class);
        WebView again = a.findViewById(R.id.wv_result);
        assertTrue(Host.until(() -> shadowOf(again).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(again).getLastLoadDataWithBaseURL().data.contains("Score to Rico Referrer"));
    }
}
