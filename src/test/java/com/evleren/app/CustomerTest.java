/*
 * End-to-end tests of account management. Each test logs in or signs up through Host against the
 * freshly seeded backend set up in AppTest, opens the profile pages and dialogs and taps their
 * lists and buttons. It then checks the views, the backend's answers and later logins. Some setup
 * goes straight to the backend through Host.post, using a second session from device so the app
 * under test keeps its own. The shared UI helpers come statically from ScoreTest; the local ones
 * open a customer list, go back to profile, read a dialog's web view and search for an account.
 */
package com.evleren.app;

import static com.evleren.app.ScoreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleren.app.Activity.activity_login;
import com.evleren.app.Pages.Profile.profile;
import com.evleren.app.Pages.Profile.profile_customer;
import com.evleren.app.Pages.Profile.profile_new_account;
import com.evleren.app.Pages.Profile.profile_search_account;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import standin.backend.state;

/** New accounts, customer lists and the customer menu, search (issue 12). */
public class CustomerTest extends AppTest {

    /** Logs in on another device: its session's fields, then kv. */
    static String[] device(String user, String pass, String... kv) throws Exception {
        // Logs in with deviceid "other" and autologin off, so this session is separate from the
        // app's; the first profile entry gives accountid and sessionid.
        JSONObject p = Host.post("xLogin", "login_access", "autologin", "false", "username", user, "password", pass,
                "deviceid", "other", "appversion", "1.20240908").getJSONArray("profile").getJSONObject(0);
        // The two session pairs come first and kv is copied after them, so device(u, p, "mode",
        // "add") gives {"userid", id, "sessionid", sid, "mode", "add"}.
        String[] r = java.util.Arrays.copyOf(new String[]{"userid", p.getString("accountid"), "sessionid", p.getString("sessionid")}, 4 + kv.length);
        System.arraycopy(kv, 0, r, 4, kv.length);
        return r;
    }

    /**
     * Every sign-up uses the same mobile, password, location and referral code; only name and
     * username vary.
     */
    static void signup(String name, String user) throws Exception {
        Host.post("xPublic", "signup_account", "fullname", name, "mobile", "0123000001", "username", user, "password", "secret1",
                "location", "Kuala Lumpur", "referral", "AGNT01");
    }

    static ListView list(Activity a, int button, int rows) {
        // Waits up to 500 ms for the profile page and opens it only if it is not already shown,
        // then opens the list behind the button and hands the expected row count to listOf.
        if (!Host.until(() -> page(a) instanceof profile, 500)) profile(a);
        go(a, button, profile_customer.class);
        return listOf(a, rows);
    }

    static void back(Activity a) {
        a.onBackPressed();
        // Back from any sub-page must reach profile within 3 seconds.
        assertTrue(Host.until(() -> page(a) instanceof profile, 3000));
    }

    static String web(Dialog d, int id) {
        WebView w = d.findViewById(id);
        // The web view is filled through loadDataWithBaseURL after the dialog opens, so this waits
        // up to 5 seconds for the shadow to record a load and returns its HTML.
        assertTrue(Host.until(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null, 5000));
        return shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void agentCancelsOneNewAccountFromItsPopupAndApprovesAnother() throws Exception {
        // Two sign-ups are pending when the agent enters; after the push, the popup shows the
        // second one.
        signup("Nina New", "nina1");
        signup("Omar Other", "omar1");
        MainActivity a = Host.enter("agent1", "agent123");
        Host.deliverPushes();
        Dialog popup = dialog();
        Host.screenshot(a, "new-account-popup");
        assertEquals("Omar Other", text(popup, R.id.textTitle));
        Dialog confirm = click(popup, R.id.btn_ok);
        assertEquals("omar1", text(confirm, R.id.tv_username));
        // Cancelling marks that account DELETED, as the list shows below, and leaves one pending
        // account behind the badge count of 1.
        click(confirm, R.id.btn_cancel);
        confirm("Hurray!");
        assertTrue(!popup.isShowing());

        profile(a);
        assertEquals("1", text(a, R.id.tv_notif_account));
        go(a, R.id.btn_new_account, profile_new_account.class);
        ListView list = listOf(a, 2);
        assertEquals("DELETED", text(row(list, R.id.username, "omar1"), R.id.tv_status));
        // Approving the other from its row dialog sets it APPROVED; after that the badge is hidden
        // and the new account can log in.
        click(tapRow(list, R.id.username, "nina1"), R.id.btn_approved);
        confirm("Hurray!");
        assertEquals("APPROVED", text(row(a.findViewById(R.id.lv_result), R.id.username, "nina1"), R.id.tv_status));
        back(a);
        assertEquals(View.GONE, a.findViewById(R.id.rv_notif_account).getVisibility());
        assertTrue(relogin(a, "nina1", "secret1") != null);
    }

    @Test
    public void masterListsAgentsAndPlayersPageByPage() throws Exception {
        // Adds 21 players through master1's second session so the player list needs more than one
        // page.
        for (int i = 0; i < 21; i++)
            Host.post("xCustomer", "set_customer_info", device("master1", "master123", "mode", "add", "fullname", "Bulk " + i, "mobilenumber", "",
                    "username", "bulk" + i, "password", "secret1", "isagent", "false", "iscash", "false", "commission", "0", "amount", "0"));
        MainActivity a = Host.enter("master1", "master123");
        row(list(a, R.id.btn_agent_list, 1), R.id.code, "100002");
        back(a);
        ListView players = list(a, R.id.btn_player_list, 21);
        // The adapter item at index 20 must be the load-more row; after it is tapped the adapter
        // must again hold 21 items.
        View more = players.getAdapter().getView(20, null, players);
        assertEquals("Load More Record", ((TextView) more).getText().toString());
        more.performClick();
        assertTrue(Host.until(() -> players.getAdapter().getCount() == 21, 5000));
        // The rows' photos go through the image table, the photo cache.
        assertTrue(DatabaseUtils.queryNumEntries(MainActivity.db, "image", "mode='subscriber'") > 0);
        assertTrue(tapRow(players, R.id.code, "100007").findViewById(R.id.btn_add_score) != null);
    }

    @Test
    public void referrerAddsAPlayerButGetsNoCustomerMenu() throws Exception {
        // A referrer's player list is titled Referred Players and its add form hides the initial
        // score section.
        MainActivity r = Host.enter("referrer1", "referrer123");
        profile(r);
        assertEquals("Referred Players", text(r, R.id.tv_player_list));
        go(r, R.id.btn_player_list, profile_customer.class);
        Dialog form = click(r, R.id.btn_add);
        assertEquals(View.GONE, form.findViewById(R.id.layout_add_score).getVisibility());
        ((EditText) form.findViewById(R.id.tv_fullname)).setText("Rita Ref");
        type(form, R.id.tv_password, "rita123", R.id.btn_confirm);
        confirm("Hurray!");
        ListView list = listOf(r, 1);
        // Tapping the new row opens no menu, so the last dialog shown is still the one taken
        // before the tap.
        Dialog last = dialog();
        assertEquals(last, tapRow(list, R.id.txtFullname, "Rita Ref"));
    }

    @Test
    public void agentRegistersAndEditsAPlayer() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        list(a, R.id.btn_player_list, 1);
        Dialog form = click(a, R.id.btn_add);
        ((EditText) form.findViewById(R.id.tv_fullname)).setText("Lara Lee");
        // Typing the full name fills the username with the name joined and lower-cased; an empty
        // username is then refused.
        assertEquals("laralee", text(form, R.id.tv_username));
        assertEquals("username is required", type(form, R.id.tv_username, "", R.id.btn_confirm));
        ((EditText) form.findViewById(R.id.tv_password)).setText("lara123");
        ((EditText) form.findViewById(R.id.tv_amount)).setText("500");
        // A taken username is refused by the backend with a Whoops dialog, and the form stays
        // open, so the username is retyped in the same form.
        type(form, R.id.tv_username, "player1", R.id.btn_confirm);
        assertEquals("The username is already taken.", confirm("Whoops!"));
        type(form, R.id.tv_username, "laralee", R.id.btn_confirm);
        assertEquals("The account was created.", confirm("Hurray!"));
        // After a create, the app copies username, password and amount to the clipboard, checked
        // here by prefix.
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Username: laralee\nPassword: lara123\nAmount: 500"));
        ListView list = listOf(a, 5);
        // The initial amount of 500 becomes the player's balance and comes out of the agent's own,
        // which shows 49,500.00 on the profile after going back.
        assertEquals("500.00", text(row(list, R.id.txtFullname, "Lara Lee"), R.id.txtCreditBal));

        Dialog menu = tapRow(list, R.id.txtFullname, "Lara Lee");
        Dialog edit = click(menu, R.id.btn_edit);
        assertEquals("laralee", text(edit, R.id.tv_username));
        ((EditText) edit.findViewById(R.id.tv_fullname)).setText("Lara Lim");
        click(edit, R.id.btn_confirm);
        assertEquals("The account was updated.", confirm("Hurray!"));
        // After the edit, the open menu shows the new name in upper case and the list row shows it
        // too.
        assertEquals("LARA LIM", text(menu, R.id.tv_profile_name));
        assertTrue(at(a.findViewById(R.id.lv_result), R.id.txtFullname, "Lara Lim") >= 0);
        back(a);
        assertEquals("49,500.00", text(a, R.id.txtCreditBalance));
    }

    @Test
    public void registrationChecksEveryFieldWithAMobileNumberAndAnInitialScore() throws Exception {
        MainActivity a = Host.enter("master1", "master123");
        list(a, R.id.btn_agent_list, 1);
        Dialog form = click(a, R.id.btn_add);
        ((EditText) form.findViewById(R.id.tv_fullname)).setText("Abe Agent");
        ((EditText) form.findViewById(R.id.tv_mobile)).setText("0123456789");
        ((EditText) form.findViewById(R.id.tv_amount)).setText("500");
        // Each confirm stops at the first failing field: a three-letter username, then the empty
        // password, then a shared commission of 15 above the master's own; with 3 no error is left
        // and the account is created.
        assertEquals("Please enter username at-least 4 character", type(form, R.id.tv_username, "abe", R.id.btn_confirm));
        type(form, R.id.tv_username, "abeagent", R.id.btn_confirm);
        assertEquals("Please enter password account password", ((EditText) form.findViewById(R.id.tv_password)).getError().toString());
        ((EditText) form.findViewById(R.id.tv_password)).setText("abe123");
        assertEquals("Shared commission must not more than your commission value", type(form, R.id.tv_shared_commission, "15", R.id.btn_confirm));
        assertEquals(null, type(form, R.id.tv_shared_commission, "3", R.id.btn_confirm));
        assertEquals("The account was created.", confirm("Hurray!"));
    }

    @Test
    public void agentViewsAPlayersProfileAndContactsThem() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        // The view button of account 100003's menu loads a profile page whose HTML must name the
        // player, its role and its agent.
        click(menu(a, "100003"), R.id.btn_view_account);
        assertTrue(Host.until(() -> dialog().findViewById(R.id.help_webview) != null, 5000));
        Dialog p = dialog();
        String html = web(p, R.id.help_webview);
        assertTrue(html, html.contains("Paolo Player") && html.contains("PLAYER") && html.contains("Ana Agent"));
        // With a mobile number on file, the contact button reads WHATSAPP and opens a wa.me link
        // starting +6012.
        assertEquals("WHATSAPP", text(p, R.id.btn_call));
        click(p, R.id.btn_call);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(i.getDataString(), Intent.ACTION_VIEW.equals(i.getAction()) && i.getDataString().startsWith("https://wa.me/+6012"));
    }

    @Test
    public void blockedPlayerCannotLogInUntilUnblocked() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        Dialog menu = menu(a, "100003");
        // Blocking needs a reason; after it the menu offers Unblock, the row shows the blocked
        // marker and the player's login is refused with a message.
        Dialog form = click(menu, R.id.btn_block);
        assertEquals("Please enter block reason", type(form, R.id.tv_reason, "", R.id.btn_confirm));
        type(form, R.id.tv_reason, "Suspicious bets", R.id.btn_confirm);
        confirm("Hurray!");
        assertEquals("Unblock", text(menu, R.id.tv_block));
        assertEquals(View.VISIBLE, row(a.findViewById(R.id.lv_result), R.id.code, "100003").findViewById(R.id.tv_blocked).getVisibility());
        assertEquals(null, relogin(a, "player1", "player123"));
        assertEquals("Your account is blocked. Please contact your agent.", press("Whoops!"));

        // In a second entry as the agent, pressing the same button again unblocks without a reason
        // form, and the player can log in again.
        MainActivity b = Host.enter("agent1", "agent123");
        menu = menu(b, "100003");
        click(menu, R.id.btn_block);
        confirm("Hurray!");
        assertEquals("Block", text(menu, R.id.tv_block));
        assertTrue(relogin(b, "player1", "player123") != null);
    }

    @Test
    public void blockPushSendsALoggedInPlayerOut() throws Exception {
        MainActivity p = Host.enter("player1", "player123");
        // The block is made from another session, so the logged-in player learns of it only by
        // push; its dialog carries the reason, then the app opens login and finishes.
        Host.post("xCustomer", "customer_block", device("agent1", "agent123", "accountid", "100003", "reason", "Suspicious bets"));
        Host.deliverPushes();
        assertTrue(press("Account blocked").contains("Suspicious bets"));
        Intent i;
        // Skips started intents that have no component, to reach the login activity.
        do i = shadowOf(p).getNextStartedActivity(); while (i != null && i.getComponent() == null);
        assertEquals(activity_login.class.getName(), i.getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void agentUpgradesAPlayerWithNoCommission() throws Exception {
        MainActivity a = Host.enter("agent1", "agent123");
        // Account 100005's menu offers Commission Report where a plain player, 100003, offers
        // Upgrade to Agent.
        Dialog menu = menu(a, "100005");
        assertEquals("Commission Report", text(menu, R.id.tv_change_account));
        menu.dismiss();
        menu = tapRow(a.findViewById(R.id.lv_result), R.id.code, "100003");
        assertEquals("Upgrade to Agent", text(menu, R.id.tv_change_account));
        Dialog up = click(menu, R.id.btn_change_account);
        // A shared commission of 9, above the agent's own, is refused and 2 is accepted; the menu
        // then offers Downline and the account appears in the agent list.
        assertEquals("Shared commission must not more than your commission value", type(up, R.id.tv_shared_commission, "9", R.id.btn_confirm));
        assertEquals(null, type(up, R.id.tv_shared_commission, "2", R.id.btn_confirm));
        assertEquals("The account is now an agent.", confirm("Hurray!"));
        assertEquals("Downline", text(menu, R.id.tv_change_account));
        back(a);
        row(list(a, R.id.btn_agent_list, 1), R.id.code, "100003");
    }

    /**
     * Searches from the profile page and opens the menu of the account with the given id in the
     * single result row.
     */
    static Dialog search(Activity m, String keyword, String accountid) {
        profile(m);
        go(m, R.id.btn_search_account, profile_search_account.class);
        type(m, R.id.txtSearchKeywords, keyword, R.id.btnSearch);
        return tapRow(listOf(m, 1), R.id.code, accountid);
    }

    @Test
    public void masterSearchesAnAgentAndUsesItsMenu() throws Exception {
        MainActivity m = Host.enter("master1", "master123");
        // Tries each item of an agent's search menu: the profile names the upline, the downline
        // lists its player, add score opens on that account, and a password under 6 characters is
        // refused before a new one works for login.
        Dialog menu = search(m, "Ana", "100002");
        assertTrue(web(click(menu, R.id.btn_view_account), R.id.help_webview).contains("Mario Master"));
        assertTrue(web(click(menu, R.id.btn_downline), R.id.wv_result).contains("Paolo Player"));
        assertEquals("100002", text(click(menu, R.id.btn_add_score), R.id.tv_accountid));
        Dialog pw = click(menu, R.id.btn_password);
        assertEquals("Please enter password at-least 6 character", type(pw, R.id.tv_password, "abc", R.id.btn_confirm));
        type(pw, R.id.tv_password, "newpass1", R.id.btn_confirm);
        assertEquals("The password was changed.", confirm("Hurray!"));
        assertTrue(relogin(m, "agent1", "newpass1") != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlyAnOperatorAccountChangesScoreFromTheSearch() throws Exception {
        // The backend has master1 as a master agent that is not an operator account.
        Field f = state.class.getDeclaredField("accounts");
        f.setAccessible(true);
        for (JSONObject o : (List<JSONObject>) f.get(null)) if (o.getString("username").equals("master1")) o.put("operatoraccount", false);
        Dialog menu = search(Host.enter("master1", "master123"), "Ana", "100002");
        // Both add and remove score end in the same Whoops dialog for this account.
        click(menu, R.id.btn_add_score);
        assertEquals("Access not allowed!", press("Whoops!"));
        click(menu, R.id.btn_remove_score);
        assertEquals("Access not allowed!", press("Whoops!"));
    }
}
