/*
 * Drives the report screens end to end: each test has other accounts bet and the fight settled
 * through direct backend posts and console calls, then logs in through the app and reads the HTML
 * that the report page loads into its WebView. session and bet log in and post as another player,
 * and fight settles one fight with a win and a loss. open, report and tap move through the profile
 * and read or follow report links. Links are followed by calling the page's JavaScript bridge with
 * the arguments parsed from the HTML, so drill-down runs through the app's own bridge code.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evleren.app.Libraries.Others.ClickJavascriptInterface;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Pages.Profile.profile;
import com.evleren.app.Pages.Profile.profile_game_report;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.console;

/** Bet, win/loss and commission reports (issue 13), with bets that other players placed and the operator settled. */
public class ReportsTest extends AppTest {

    /**
     * Logs in and returns the account and session as alternating names and values, ready to splice
     * into Host.post's argument list after the action name; only the first profile in the answer
     * is used.
     */
    static String[] session(String user, String pass) throws Exception {
        JSONObject p = Host.post("xLogin", "login_access", "appversion", "1.20240908", "username", user, "password", pass)
                .getJSONArray("profile").getJSONObject(0);
        return new String[]{"userid", p.getString("accountid"), "sessionid", p.getString("sessionid")};
    }

    /** The player bets on the open fight from another device. */
    static void bet(String user, String pass, String choice, String amount) throws Exception {
        // Each bet logs in afresh, so the caller needs only the user name and password.
        String[] s = session(user, pass);
        // The bet goes to event E1; any status but OK fails the test at once, before the fight is
        // settled.
        assertEquals("OK", Host.post("xPostBet", "post_bet", s[0], s[1], s[2], s[3], "eventid", "E1", "bet_amount", amount,
                "bet_choice", choice, "display_name", user, "platform", "android", "appreference", "").getString("status"));
    }

    /** player1 wins 100 on Meron, cash1 loses 300 on Wala. */
    static void fight() throws Exception {
        // Both bets must be posted before betting closes, and the result is declared only after
        // closing, so "M" settles the Meron bet as a win and the Wala bet as a loss.
        bet("player1", "player123", "M", "100");
        bet("cash1", "cash123", "W", "300");
        console.closeBetting();
        console.declareResult("M");
    }

    static Fragment page(MainActivity main) {
        // The page on screen is whichever fragment sits in the main frame container; tests compare
        // its type.
        return main.getSupportFragmentManager().findFragmentById(R.id.mframelayout);
    }

    /** Opens the profile from the lobby's menu and taps one of its buttons. */
    static void open(MainActivity main, int button) {
        main.findViewById(R.id.btn_menu).performClick();
        // The button to tap lives on the profile, so the profile must be on screen (given 3000 ms)
        // before the second click.
        assertTrue(Host.until(() -> page(main) instanceof profile, 3000));
        main.findViewById(button).performClick();
        // The 300 ms let the tapped page start loading before the caller asserts.
        Host.run(300);
    }

    static String html(WebView web) {
        // Gives an empty string until the WebView has loaded data, so contains checks inside
        // polling lambdas can run before the page is ready.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static String report(WebView web, String text) {
        // Polls for up to 5000 ms, and the failure message carries the HTML last seen; the HTML is
        // read again after the wait so the caller gets the version that holds the text.
        assertTrue(text + " in " + html(web), Host.until(() -> html(web).contains(text), 5000));
        return html(web);
    }

    /** What a tap on the page's link does: the page's PassAccountID hands its arguments to score_report. */
    static void tap(WebView web, String link) {
        // Captures the four single-quoted arguments of a PassAccountID call (a space is allowed
        // before the fourth), then needs the link text within eight characters after the tag
        // closes; e.g. onclick="PassAccountID('1','2','3', '4')">X gives groups 1, 2, 3 and 4 for
        // link X. The first match wins.
        Matcher m = Pattern.compile("PassAccountID\\('([^']*)','([^']*)','([^']*)', ?'([^']*)'\\)\"[^>]*>.{0,8}?" + link).matcher(html(web));
        assertTrue(link, m.find());
        // The bridge object registered under score_report is fetched from the WebView's shadow and
        // called on the test thread instead of through the page's script.
        ClickJavascriptInterface bridge = (ClickJavascriptInterface) shadowOf(web).getJavascriptInterface("score_report");
        bridge.PassAccountID(m.group(1), m.group(2), m.group(3), m.group(4));
    }

    @Test
    public void myBetReportShowsTheBetsOfTheDay() throws Exception {
        fight();
        MainActivity main = Host.enter("player1", "player123");
        open(main, R.id.btn_score_report);
        // The score report button must replace the profile with the game report fragment.
        assertTrue(page(main) instanceof profile_game_report);
        WebView web = main.findViewById(R.id.wv_result);
        String bets = report(web, "Stand-in Arena");
        // The day's bet list has to include the settled arena fight, with a total win of +280.00
        // for the winning 100 bet.
        assertTrue(bets, bets.contains("TOTAL WIN") && bets.contains("+280.00"));
        Host.screenshot(main, "bet-report");
        // Switching to casino and pressing Go reloads the report for the other game type; report
        // waits for its GAME NAME header, and the arena game must be absent.
        main.findViewById(R.id.rb_casino).performClick();
        main.findViewById(R.id.txtLedgerGo).performClick();
        assertFalse(report(web, "GAME NAME").contains("Stand-in Arena"));
    }

    @Test
    public void winLossDrillsDownToTheAgentAndBack() throws Exception {
        fight();
        // master1 views the win/loss report that its downline's settled bets feed.
        MainActivity main = Host.enter("master1", "master123");
        open(main, R.id.btn_win_loss_report);
        assertEquals("WIN/LOSS", ((TextView) main.findViewById(R.id.txtPageTitle)).getText().toString());
        WebView web = main.findViewById(R.id.wv_result);
        // The closing anchor tag in the awaited text makes sure the top level's agent link has
        // been rendered, not just its name.
        report(web, "Ana A.</a>");
        tap(web, "Ana A.");
        // Drilling into the agent loads its downline, which must carry a BACK TO link and a
        // gross-loss column.
        String agent = report(web, "Paolo");
        assertTrue(agent, agent.contains("BACK TO") && agent.contains("Carla") && agent.contains("GROSS LOSS"));
        Host.screenshot(main, "winloss-agent");
        // BACK TO returns to the top level, so the wait ends when that link is gone and the agent
        // link must show again.
        tap(web, "BACK TO");
        assertTrue(Host.until(() -> !html(web).contains("BACK TO"), 3000));
        assertTrue(html(web).contains("Ana A.</a>"));
        // The drill leaves its path in game_report_view: two rows, the last naming agent 100002
        // reached from 100001; try-with-resources closes the cursor.
        try (Cursor c = new SQLDatabase.FeedReaderDbHelper(main).getReadableDatabase()
                .rawQuery("select agentid, prev_agentid from game_report_view order by _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("100002", c.getString(0));
            assertEquals("100001", c.getString(1));
        }
    }

    @Test
    public void referrerGetsTheCommissionReportWithoutLinks() throws Exception {
        // referrer1 creates referred1 with 500 as a customer that is neither agent nor cash and
        // takes no commission of its own.
        String[] s = session("referrer1", "referrer123");
        assertEquals("OK", Host.post("xCustomer", "set_customer_info", s[0], s[1], s[2], s[3], "mode", "add", "fullname", "Rina Referred",
                "mobilenumber", "60120000009", "username", "referred1", "password", "referred123", "isagent", "false",
                "iscash", "false", "commission", "0", "amount", "500").getString("status"));
        // referred1's 200 on W loses once M is declared; player1's bet gives the fight its other
        // side.
        bet("referred1", "referred123", "W", "200");
        bet("player1", "player123", "M", "100");
        console.closeBetting();
        console.declareResult("M");
        MainActivity main = Host.enter("referrer1", "referrer123");
        open(main, R.id.btn_win_loss_report);
        // For a referrer the same win/loss button opens a page titled COMMISSION.
        assertEquals("COMMISSION", ((TextView) main.findViewById(R.id.txtPageTitle)).getText().toString());
        String html = report(main.<WebView>findViewById(R.id.wv_result), "Rina Referred");
        // 2% of the 200 the referred player lost gives the 4.00 commission.
        assertTrue(html, html.contains("REFERRAL COMMISSION (2%)") && html.contains("4.00") && html.contains("GROSS W/L"));
        // The commission page must carry no drill-down links and no G-WL column.
        assertFalse(html.contains("PassAccountID('") || html.contains("G-WL"));
        Host.screenshot(main, "commission-report");
    }

    @Test
    public void agentOpensACustomersReportsFromTheCustomerMenu() throws Exception {
        fight();
        MainActivity main = Host.enter("agent1", "agent123");
        open(main, R.id.btn_player_list);
        // For account 100003 the account-change button reads Upgrade to Agent.
        Dialog menu = customer(main, "100003");
        assertEquals("Upgrade to Agent", ((TextView) menu.findViewById(R.id.tv_change_account)).getText().toString());
        menu.findViewById(R.id.btn_report).performClick();
        // Each report opens as a new dialog, so the latest dialog is taken right after the click
        // and exited before the next button is tapped.
        Dialog bets = ShadowDialog.getLatestDialog();
        assertTrue(report(bets.findViewById(R.id.wv_result), "Stand-in Arena").contains("TOTAL WIN"));
        bets.findViewById(R.id.btn_exit).performClick();
        menu.findViewById(R.id.btn_ledger).performClick();
        Dialog ledger = ShadowDialog.getLatestDialog();
        // The ledger must show the winnings entry that the settled fight left.
        assertTrue(report(ledger.findViewById(R.id.wv_result), "BALANCE").contains("winnings"));
        ledger.findViewById(R.id.btn_exit).performClick();
        menu.findViewById(R.id.btn_close).performClick();
        // For 100005 the same button reads Commission Report and opens that report instead.
        menu = customer(main, "100005");
        assertEquals("Commission Report", ((TextView) menu.findViewById(R.id.tv_change_account)).getText().toString());
        menu.findViewById(R.id.btn_change_account).performClick();
        report(ShadowDialog.getLatestDialog().findViewById(R.id.wv_result), "GROSS W/L");
    }

    /** Taps the customer's row in the list and returns the menu that opens. */
    static Dialog customer(MainActivity main, String accountid) {
        ListView list = main.findViewById(R.id.lv_result);
        // Rows come from the backend, so the list is given 5000 ms to fill.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter to read its account code; the loop does not
            // stop at a match, and the row's position doubles as the item id.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.code)).getText().toString().equals(accountid))
                list.performItemClick(row, i, i);
        }
        // The menu is the latest dialog once the click has had 300 ms to show it.
        Host.run(300);
        return ShadowDialog.getLatestDialog();
    }
}
