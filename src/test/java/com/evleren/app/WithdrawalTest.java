/*
 * Tests withdrawals from both sides: cash1 asks for a payout from its score balance, and agent1
 * reviews the request from its downline list, then confirms it with a receipt image or cancels it.
 * withdrawal sets up requests directly through the backend, and the app's dialogs are driven by
 * helpers imported from DepositTest. Results are checked in backend balances, in the app's global
 * credit balance, in pushes and in the status of list rows.
 */
package com.evleren.app;

import static com.evleren.app.DepositTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import com.evleren.app.Module.Information;
import com.evleren.app.Pages.Dialog.dialog_banking_info;
import com.evleren.app.Pages.Dialog.dialog_withdrawal_confirm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class WithdrawalTest extends AppTest {

    /** A withdrawal of cash1 to its Maybank account; its refno. */
    static String withdrawal(String amount) throws Exception {
        // cash1 asks for the amount to its bank account; the refno of the first withdrawal in the
        // answer identifies it in later asserts and pushes.
        return ask("cash1", "xWithdrawal", "create_withdrawal", "amount", amount, "remittanceid", "MBB", "isbank", "true",
                "accountno", "114022334455", "accountname", "Carla Cash", "note", "")
                .getJSONArray("withdrawal").getJSONObject(0).getString("refno");
    }

    /** agent1's list of its downline's withdrawals, with the pending one opened. */
    static MainActivity downline() throws Exception {
        // Opens agent1's downline withdrawal list and taps its first row, the request the test has
        // just created.
        MainActivity main = open("agent1", R.id.btn_downline_withdrawal);
        tapRow(list(main, 1), 0);
        assertEquals("Withdrawal Request", text(dialog_banking_info.myDialog, R.id.tv_title));
        return main;
    }

    @Test
    public void cashPlayerRequestsAWithdrawalToANewAccount() throws Exception {
        MainActivity main = open("cash1", R.id.btn_upline_withdrawal);
        main.findViewById(R.id.btn_new_withdrawal).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // A new account is registered from the form: the remittance at spinner index 3, with a
        // number and a name.
        tap(form, R.id.btn_bank_account);
        Dialog account = ShadowDialog.getLatestDialog();
        ((Spinner) account.findViewById(R.id.spin_remittance)).setSelection(3);
        view(account, R.id.tv_account_no).setText("0178889999");
        view(account, R.id.tv_account_name).setText("Carla Cash");
        tap(account, R.id.btn_confirm);
        sweet();
        sweet();
        // Once both alerts are answered, the new account is selected in the form and its number
        // filled in.
        assertEquals("Touch n Go eWallet (0178889999)", ((Spinner) form.findViewById(R.id.spin_account)).getSelectedItem());
        assertEquals("0178889999", text(form, R.id.tv_accountno));
        // 3001 is over cash1's 3,000 balance and 49 is under the 50 minimum; each must leave its
        // error on the amount field.
        for (String[] c : new String[][]{{"3001", "Please enter amount not more than you score balance"},
                {"49", "Minimum 50.0 only per withdrawal transaction"}}) {
            view(form, R.id.tv_amount).setText(c[0]);
            tap(form, R.id.btn_confirm);
            assertEquals(c[1], error(form, R.id.tv_amount));
        }
        view(form, R.id.tv_amount).setText("1000");
        tap(form, R.id.btn_confirm);
        sweet();
        sweet();
        // The 1000 is held at once: cash1 drops from 3,000 to 2,000 both in the backend and in the
        // app.
        assertEquals(2000, balance("100004"), 0);
        assertEquals(2000, Double.parseDouble(Information.globalCreditBalance), 0);
        assertNotNull(row(list(main, 1), 0, "PENDING"));
        // The backend stores the chosen remittance and number, and agent1 (100002) is pushed the
        // refno.
        JSONObject w = ((List<JSONObject>) backend("withdrawals")).get(0);
        assertEquals("Touch n Go eWallet 0178889999", w.getString("remittancename") + " " + w.getString("accountno"));
        assertTrue(pushed("100002", "withdrawal", w.getString("refno")));
    }

    @Test
    public void cashPlayerViewsHisWithdrawal() throws Exception {
        String refno = withdrawal("500");
        MainActivity main = open("cash1", R.id.btn_upline_withdrawal);
        tapRow(list(main, 1), 0);
        Dialog info = dialog_banking_info.myDialog;
        // The owner sees the request as My Withdrawal, still pending; the info button loads a
        // details page that shows the refno.
        assertEquals("My Withdrawal", text(info, R.id.tv_title));
        assertEquals("Pending for Approval", text(info, R.id.tv_status));
        assertTrue(text(info, R.id.tv_description).contains("Account No: 114022334455"));
        tap(info, R.id.btn_show_info);
        String html = details();
        assertTrue(html, html.contains(refno) && html.contains("PENDING"));
    }

    @Test
    public void agentConfirmsAWithdrawalWithThePayoutReceipt() throws Exception {
        String refno = withdrawal("1000");
        MainActivity main = downline();
        // Approving asks for a payout receipt: the upload button and crop supply an image before
        // the confirm.
        tap(dialog_banking_info.myDialog, R.id.btn_approved);
        tap(dialog_withdrawal_confirm.myDialog, R.id.btn_upload);
        crop(main);
        tap(dialog_withdrawal_confirm.myDialog, R.id.btn_confirm);
        sweet();
        sweet();
        // cash1 stays at 2,000 while agent1 gains the 1,000 (50,000 + 1,000 = 51,000); the stored
        // attachment is an upload path and the info dialog closes.
        assertEquals(2000, balance("100004"), 0);
        assertEquals(51000, balance("100002"), 0);
        assertEquals(51000, Double.parseDouble(Information.globalCreditBalance), 0);
        assertTrue(pushed("100004", "withdrawal", refno));
        assertTrue(((JSONObject) backend("find", backend("withdrawals"), "refno", refno)).getString("attachment").contains("img/upload_"));
        assertFalse(dialog_banking_info.myDialog.isShowing());
        assertNotNull(row(list(main, 1), 0, "COMPLETED"));
    }

    @Test
    public void agentCancelsAWithdrawalAndTheAmountGoesBack() throws Exception {
        String refno = withdrawal("1000");
        MainActivity main = downline();
        // Cancelling takes a reason; the held 1,000 goes back to cash1 (2,000 + 1,000 = 3,000) and
        // agent1 stays at 50,000.
        tap(dialog_banking_info.myDialog, R.id.btn_cancelled);
        Dialog cancel = ShadowDialog.getLatestDialog();
        view(cancel, R.id.tv_reason).setText("Wrong account");
        tap(cancel, R.id.btn_confirm);
        sweet();
        sweet();
        assertEquals(3000, balance("100004"), 0);
        assertEquals(50000, balance("100002"), 0);
        assertTrue(pushed("100004", "withdrawal", refno));
        assertNotNull(row(list(main, 1), 0, "CANCELLED"));
    }

    @Test
    public void withdrawalPushOpensTheBankingDialog() throws Exception {
        String refno = withdrawal("1000");
        // The static dialog is reset so that one left from an earlier test cannot satisfy the
        // wait.
        dialog_banking_info.myDialog = null;
        Host.enter("agent1", "agent123");
        // Delivering the queued withdrawal push must open the banking dialog by itself, titled
        // Withdrawal Request and naming the refno.
        Host.deliverPushes();
        assertTrue(Host.until(() -> dialog_banking_info.myDialog != null && dialog_banking_info.myDialog.isShowing(), 3000));
        assertEquals("Withdrawal Request", text(dialog_banking_info.myDialog, R.id.tv_title));
        assertTrue(text(dialog_banking_info.myDialog, R.id.tv_description).contains(refno));
    }
}
