/*
 * Drives the app's deposit flows end to end under Robolectric: a user logs in through Host, works
 * the profile menu, the deposit form, the lists and the dialogs, and each test then checks both
 * the screen and the backend's state. That state is read by reflection from the standin.backend
 * classes. Static helpers find views under either a Dialog or a View, wait on the main looper
 * through Host.until and Host.run, and answer the image-crop round trip. ask and deposit seed data
 * by calling the backend's request handler directly with a fresh login's session, so a test can
 * start from existing deposits without tapping through the form.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evleren.app.Module.Information;
import com.evleren.app.Pages.Dialog.dialog_banking_info;
import com.evleren.app.Pages.Dialog.dialog_score_add;
import com.evleren.app.Pages.Home.home;
import com.evleren.app.Pages.Profile.profile_deposit_create;
import com.evleren.app.Pages.Profile.profile_deposits_upline;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.state;

public class DepositTest extends AppTest {

    /**
     * The fragment now shown in the main frame; tests compare its type to know which page is up.
     */
    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mframelayout);
    }

    /** Logs in and taps the profile menu's entry. */
    static MainActivity open(String user, int entry) throws Exception {
        // The password is the user name without its digits plus "123", so "cash1" logs in with
        // "cash123", the same rule ask uses. Waiting for home first keeps the menu tap from
        // landing before the home page is shown.
        MainActivity main = Host.enter(user, user.replaceAll("\\d", "") + "123");
        Host.until(() -> page(main) instanceof home, 3000);
        // Each tap is followed by Host.run so the menu, and then the chosen page, have time to
        // show before the next step.
        main.findViewById(R.id.btn_menu).performClick();
        Host.run(500);
        main.findViewById(entry).performClick();
        Host.run(1500);
        return main;
    }

    /** Taps the confirm button of the SweetAlert in front. */
    static void sweet() {
        // Only the latest dialog is tapped, so tests call this once per alert in the order the
        // alerts appear, as with the paired calls after each confirm.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.run(1500);
    }

    static String text(Dialog dialog, int id) {
        return view(dialog, id).getText().toString();
    }

    static String error(Object root, int id) {
        // String.valueOf turns a missing error into "null", so a compare against an expected
        // message fails as an assert instead of throwing.
        return String.valueOf(view(root, id).getError());
    }

    static TextView view(Object root, int id) {
        return (TextView) find(root, id);
    }

    static View find(Object root, int id) {
        // Any root that is not a Dialog is cast to View, so passing anything else throws
        // ClassCastException.
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static void tap(Object root, int id) {
        find(root, id).performClick();
    }

    static void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter instead of taken from the list's children,
        // so this works for rows not laid out on screen; the item id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Host.run(500);
    }

    static ListView list(MainActivity main, int rows) {
        ListView list = main.findViewById(R.id.lv_result);
        // Waits up to 3 seconds for the adapter to hold exactly this many rows and fails the test
        // otherwise; callers also use it just to wait for a count after a change.
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 3000));
        return list;
    }

    static TextView row(ListView list, int position, String text) {
        // Builds the row's view from the adapter and looks for the text in it; tests assert the
        // result is not null to check that the row shows that text.
        return Host.find(list.getAdapter().getView(position, null, list), text);
    }

    /** Answers the crop step as the user would: picks an image written in the cache, and the crop comes back. */
    static void crop(Activity main) throws Exception {
        // The image must be on disk before the crop screen's pick is answered, because its file
        // Uri is what the pick returns.
        File file = new File(main.getCacheDir(), "receipt.png");
        Bitmap bm = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The app has started the crop screen for a result; replaying that request intent into a
        // real CropImageActivity lets the crop run as it would on a device.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // The crop screen in turn asks for content to pick; answering with the file's Uri lets the
        // crop finish and set its own result.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The crop's result code and intent are handed back to the app under the request it
        // started, which closes the round trip.
        shadowOf(main).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Host.run(300);
    }

    static String details() {
        Host.run(500);
        // Returns the HTML that the latest dialog loaded into its WebView through
        // loadDataWithBaseURL; the run before it gives the details time to load.
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** The backend stand-in's state: a field when no arguments are given, else what the method answers. */
    static Object backend(String name, Object... args) throws Exception {
        // The name "answer" selects the request handler class; any other name selects the state
        // class.
        Class<?> type = Class.forName(name.equals("answer") ? "standin.backend.requests" : "standin.backend.state");
        if (args.length == 0) {
            // With no arguments the name is taken as a static field and read by reflection.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        }
        // Otherwise a declared method with that name is invoked statically. The argument count is
        // not matched, so overloads that share one name are not told apart. NoSuchMethodException
        // is thrown when no method has the name.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Sends the request to the backend stand-in as the account's own app would (a test's seed). */
    static JSONObject ask(String user, String endpoint, String type, String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("username", user);
        p.put("password", user.replaceAll("\\d", "") + "123");
        p.put("appversion", "1.20240908");
        // A fresh login supplies the accountid and sessionid, which the later request carries as
        // userid and sessionid.
        JSONObject profile = ((JSONObject) backend("answer", "xLogin", "login_access", p)).getJSONArray("profile").getJSONObject(0);
        p.put("userid", profile.getString("accountid"));
        p.put("sessionid", profile.getString("sessionid"));
        // kv holds a key and then its value, so it needs an even length; a pair naming a key
        // already set above replaces that key's value.
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return (JSONObject) backend("answer", endpoint, type, p);
    }

    /** A deposit of the account to the bank account of that id; its refno. */
    static String deposit(String user, String amount, String bankid) throws Exception {
        // Creates a deposit of type OBT with fixed sender, reference and note fields, and returns
        // the refno of the first deposit in the answer.
        return ask(user, "xDeposit", "create_deposit", "amount", amount, "bankid", bankid, "deposit_type", "OBT",
                "sender_name", "Sender", "referenceno", "R-1", "note", "", "receipt", "", "operatoraccount", "false")
                .getJSONArray("deposit").getJSONObject(0).getString("refno");
    }

    static double balance(String accountid) throws Exception {
        // The account's creditbal, as answered by the backend's acct method.
        return ((JSONObject) backend("acct", accountid)).getDouble("creditbal");
    }

    static boolean pushed(String to, String mode, String refno) {
        // True when some recorded push went to that account with that mode and a param containing
        // the text; tests pass a refno or, for score pushes, the new balance.
        return state.pushes.stream().anyMatch(p -> p.to.equals(to) && p.data.get("mode").equals(mode) && p.data.get("param").contains(refno));
    }

    static View newDeposit(MainActivity main, int button) {
        main.findViewById(button).performClick();
        assertTrue(Host.until(() -> page(main) instanceof profile_deposit_create, 3000));
        // The bank account is picked by its account number text; the clickable row sits two
        // parents above that text view.
        View root = page(main).getView();
        ((View) Host.find(root, "800233334444").getParent().getParent()).performClick();
        return root;
    }

    @Test
    public void cashPlayerCreatesADeposit() throws Exception {
        MainActivity main = open("cash1", R.id.btn_my_deposit);
        View root = newDeposit(main, R.id.btn_new_deposit);
        view(root, R.id.tv_sender_account_name).setText("Carla Cash");
        view(root, R.id.tv_amount).setText("500");
        view(root, R.id.tv_referenceno).setText("IB-778");
        tap(root, R.id.btn_upload);
        crop(main);
        tap(root, R.id.btn_next);
        tap(root, R.id.btn_confirm);
        // Two alerts follow the confirm and are answered in order, after which the app must land
        // on the upline deposits list with one PENDING row.
        sweet();
        sweet();
        assertTrue(Host.until(() -> page(main) instanceof profile_deposits_upline, 3000));
        assertNotNull(row(list(main, 1), 0, "PENDING"));
        // The backend's deposits list is read directly to check what the form sent: the type, an
        // uploaded attachment path, and a push to account 100002.
        JSONObject deposit = ((List<JSONObject>) backend("deposits")).get(0);
        assertEquals("OBT", deposit.getString("deposit_type"));
        assertTrue(deposit.getString("attachment").contains("img/upload_"));
        assertTrue(pushed("100002", "deposit", deposit.getString("refno")));
        // While the deposit is pending, account 100004's balance stays at 3000.
        assertEquals(3000, balance("100004"), 0);
    }

    @Test
    public void depositFormKeepsToTheLimits() throws Exception {
        // Logs in without the menu, because the floating deposit button opens the same form.
        MainActivity main = Host.enter("cash1", "cash123");
        View root = newDeposit(main, R.id.fav_deposit);
        // Next with nothing filled stops at the sender field first.
        tap(root, R.id.btn_next);
        assertEquals("Please enter sender Account Number", error(root, R.id.tv_sender_account_name));
        tap(root, R.id.rad_cash_deposit);
        // Each case pairs an amount with the error it must raise: empty, 49 below the 50 minimum,
        // and 50001 above the 50000 maximum.
        for (String[] c : new String[][]{{"", "Please enter deposit amount"}, {"49", "Minimum 50.0 only per deposit transaction"},
                {"50001", "Maximum 50000.0 only per deposit transaction"}}) {
            view(root, R.id.tv_amount).setText(c[0]);
            tap(root, R.id.btn_next);
            assertEquals(c[1], error(root, R.id.tv_amount));
        }
        // 50, the minimum, passes, so Next moves on to the confirm step.
        view(root, R.id.tv_amount).setText("50");
        tap(root, R.id.btn_next);
        // Confirm without a receipt shows a toast and sends nothing.
        tap(root, R.id.btn_confirm);
        assertEquals("Upload deposit slip or screenshot your proof of payment", ShadowToast.getTextOfLatestToast());
        tap(root, R.id.btn_upload);
        crop(main);
        tap(root, R.id.btn_confirm);
        sweet();
        // With cash deposit chosen the stored type is CDM, where the first test's form sent OBT.
        assertEquals("CDM", ((List<JSONObject>) backend("deposits")).get(0).getString("deposit_type"));
    }

    @Test
    public void eWalletDepositAsksForTheSenderMobileAfterCashWasPicked() throws Exception {
        // Seeds a depository bank account for agent1 so that the form offers it alongside the
        // existing one.
        ask("agent1", "xProfile", "update_bank_account", "id", "", "remittanceid", "TNG", "accountno", "0198765432",
                "accountname", "Ana Agent", "preferred", "false", "depository", "true");
        MainActivity main = Host.enter("cash1", "cash123");
        View root = newDeposit(main, R.id.fav_deposit);
        // Cash is chosen first; then the stepper goes back to the account step and the seeded
        // account is picked.
        tap(root, R.id.rad_cash_deposit);
        tap(root, R.id.stepper_0);
        ((View) Host.find(root, "0198765432").getParent().getParent()).performClick();
        view(root, R.id.tv_amount).setText("50");
        tap(root, R.id.btn_next);
        // The sender field must now be visible again and ask for a mobile number instead of an
        // account number.
        assertEquals(View.VISIBLE, find(root, R.id.tv_sender_account_name).getVisibility());
        assertEquals("Please enter sender Mobile Number", error(root, R.id.tv_sender_account_name));
        view(root, R.id.tv_sender_account_name).setText("0123456789");
        tap(root, R.id.btn_next);
        tap(root, R.id.btn_upload);
        crop(main);
        tap(root, R.id.btn_confirm);
        sweet();
        JSONObject deposit = ((List<JSONObject>) backend("deposits")).get(0);
        assertEquals("OBT", deposit.getString("deposit_type"));
        // The mobile number typed in the sender field is stored as the deposit's sender_name.
        assertEquals("0123456789", deposit.getString("sender_name"));
    }

    @Test
    public void cashPlayerPagesThroughHisDepositsAndViewsOne() throws Exception {
        // Twenty-one deposits of 101 to 121 are seeded; the refno of the first, of 101, is kept to
        // find it later.
        String first = deposit("cash1", "101", "3");
        for (int i = 2; i <= 21; i++) {
            deposit("cash1", String.valueOf(100 + i), "3");
        }
        MainActivity main = open("cash1", R.id.btn_my_deposit);
        // Twenty rows plus one more at position 20; clicking that row's view, then waiting for the
        // adapter to have an item at 20, gets the 21st deposit behind it.
        ListView list = list(main, 20 + 1);
        list.getAdapter().getView(20, null, list).performClick();
        assertTrue(Host.until(() -> list.getAdapter().getItem(20) != null, 3000));
        tapRow(list, 20);
        // The row opened is the 21st, and its details hold the first deposit's refno and 101.00,
        // so the oldest deposit comes last.
        Dialog info = dialog_banking_info.myDialog;
        assertEquals("My Deposit", text(info, R.id.tv_title));
        assertEquals("Pending for Approval", text(info, R.id.tv_status));
        // A deposit seen by its own owner offers no approve button.
        assertNull(info.findViewById(R.id.btn_approved));
        tap(info, R.id.btn_show_info);
        String html = details();
        assertTrue(html, html.contains(first) && html.contains("101.00"));
    }

    @Test
    public void agentApprovesACashDepositThroughTheScoreDialog() throws Exception {
        deposit("cash1", "500", "3");
        MainActivity main = open("agent1", R.id.btn_downline_deposit);
        tapRow(list(main, 1), 0);
        assertEquals("Deposit Request", text(dialog_banking_info.myDialog, R.id.tv_title));
        tap(dialog_banking_info.myDialog, R.id.btn_approved);
        // The score dialog opens prefilled with the deposit's 500.
        assertEquals(500, Double.parseDouble(text(dialog_score_add.myDialog, R.id.tv_score_amount)), 0);
        tap(dialog_score_add.myDialog, R.id.btn_confim);
        sweet();
        sweet();
        // The 500 shows on both sides: 100004 goes from 3000 to 3500, 100002 is left with 49500,
        // and 49500 is also the logged-in agent's global balance. The score push carries the new
        // 3500.
        assertEquals(3500, balance("100004"), 0);
        assertEquals(49500, balance("100002"), 0);
        assertEquals(49500, Double.parseDouble(Information.globalCreditBalance), 0);
        assertTrue(pushed("100004", "score", "3500"));
        assertFalse(dialog_banking_info.myDialog.isShowing());
        assertNotNull(row(list(main, 1), 0, "COMPLETED"));
    }

    @Test
    public void masterConfirmsAnAgentsCreditDeposit() throws Exception {
        // This deposit is made to bankid 2, and the master's approve goes straight to two alerts
        // with no score dialog.
        String refno = deposit("agent1", "2000", "2");
        MainActivity main = open("master1", R.id.btn_downline_deposit);
        tapRow(list(main, 1), 0);
        tap(dialog_banking_info.myDialog, R.id.btn_approved);
        sweet();
        sweet();
        // 2000 moves: 100002 reaches 52000, 100001 drops to 998000, and the ledger gets a 2000
        // credit for 100002 whose description names the refno.
        assertEquals(52000, balance("100002"), 0);
        assertEquals(998000, balance("100001"), 0);
        assertTrue(((List<JSONObject>) backend("ledger")).stream().anyMatch(l -> l.optString("accountid").equals("100002")
                && l.optDouble("credit") == 2000 && l.optString("description").contains(refno)));
        assertTrue(pushed("100002", "deposit", refno));
        assertFalse(dialog_banking_info.myDialog.isShowing());
    }

    @Test
    public void agentCancelsADepositWithAReason() throws Exception {
        String refno = deposit("cash1", "500", "3");
        MainActivity main = open("agent1", R.id.btn_downline_deposit);
        tapRow(list(main, 1), 0);
        tap(dialog_banking_info.myDialog, R.id.btn_cancelled);
        Dialog cancel = ShadowDialog.getLatestDialog();
        // Confirm with an empty reason is refused with an error on the reason field.
        tap(cancel, R.id.btn_confirm);
        assertEquals("Please enter cancel reason", error(cancel, R.id.tv_reason));
        view(cancel, R.id.tv_reason).setText("No such transfer");
        tap(cancel, R.id.btn_confirm);
        sweet();
        sweet();
        assertFalse(cancel.isShowing() || dialog_banking_info.myDialog.isShowing());
        assertNotNull(row(list(main, 1), 0, "CANCELLED"));
        // A cancelled deposit moves no credit, so the balance stays at 3000, yet the owner still
        // gets a deposit push.
        assertEquals(3000, balance("100004"), 0);
        assertTrue(pushed("100004", "deposit", refno));
    }

    @Test
    public void depositPushOpensTheBankingDialog() throws Exception {
        String refno = deposit("cash1", "500", "3");
        // myDialog is static and may still hold a dialog from an earlier test; clearing it makes
        // the wait below see only the dialog the push opens.
        dialog_banking_info.myDialog = null;
        Host.enter("agent1", "agent123");
        // Delivering the queued pushes makes the app open the deposit's dialog by itself.
        Host.deliverPushes();
        assertTrue(Host.until(() -> dialog_banking_info.myDialog != null && dialog_banking_info.myDialog.isShowing(), 3000));
        assertEquals("Deposit Request", text(dialog_banking_info.myDialog, R.id.tv_title));
        assertTrue(text(dialog_banking_info.myDialog, R.id.tv_description).contains(refno));
        // The dialog opened by a push offers approval, as it does when opened from the list.
        assertNotNull(dialog_banking_info.myDialog.findViewById(R.id.btn_approved));
    }

    @Test
    public void agentManagesHisBankAccounts() throws Exception {
        MainActivity main = open("agent1", R.id.btn_bank_accounts_agent);
        // The agent starts with one bank account.
        ListView list = list(main, 1);
        main.findViewById(R.id.btn_new_account).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.spin_remittance)).setSelection(3);
        // With a remittance picked but no account number, confirm raises the field error.
        tap(form, R.id.btn_confirm);
        assertEquals("Please enter bank account number", error(form, R.id.tv_account_no));
        view(form, R.id.tv_account_no).setText("0123456789");
        view(form, R.id.tv_account_name).setText("Ana Agent");
        tap(form, R.id.btn_confirm);
        sweet();
        sweet();
        // The saved account shows up as a second row; the same ListView object is used again
        // below.
        list(main, 2);
        tapRow(list, 1);
        // Tapping the new row opens the form filled with its values for editing.
        form = ShadowDialog.getLatestDialog();
        assertEquals("0123456789", text(form, R.id.tv_account_no));
        view(form, R.id.tv_account_name).setText("Ana A. Agent");
        // Checking preferred puts the Preferred mark on this row and takes it off row 0.
        tap(form, R.id.cb_preferred);
        tap(form, R.id.btn_confirm);
        sweet();
        sweet();
        assertNotNull(row(list, 1, "Ana A. Agent"));
        assertEquals(View.VISIBLE, row(list, 1, "Preferred").getVisibility());
        assertEquals(View.GONE, row(list, 0, "Preferred").getVisibility());
        tapRow(list, 0);
        // Deleting row 0 leaves the edited account as the only row.
        tap(ShadowDialog.getLatestDialog(), R.id.btn_delete);
        sweet();
        sweet();
        assertNotNull(row(list(main, 1), 0, "Ana A. Agent"));
    }
}
