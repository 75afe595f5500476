/*
 * Collects and submits a withdrawal from the score balance. ShowPopupForm builds the form and
 * fills the account spinner from the bank account table. On each selection it loads that account's
 * details into fields that SubmitWithdrawal later reads. SubmitWithdrawal checks the form against
 * the balance and the global minimum and maximum, asks for confirmation, then queues a POST to the
 * withdrawal endpoint. When an "OK" reply is accepted into the withdrawal table, the list given to
 * the constructor is reloaded and the shown balance is updated.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLClass;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evleren.app.Module.Information.globalAgentID;
import static com.evleren.app.Module.Information.globalCreditBalance;
import static com.evleren.app.Module.Information.globalIsCashAccount;
import static com.evleren.app.Module.Information.globalMaximumWithdraw;
import static com.evleren.app.Module.Information.globalMinimumWithdraw;
import static com.evleren.app.Module.Information.globalOperatorCompanyID;
import static com.evleren.app.Module.Information.globalSessionid;
import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.PostQueue;
import static com.evleren.app.Module.MainModule.globalEnableErrorMessage;
import static com.evleren.app.Module.MainModule.globalErrorPopupMessage;

public class dialog_create_withdrawal {
    Context context;
    /**
     * ListView supplied by the caller; it is reloaded after a successful withdrawal.
     */
    ListView cListView;
    Dialog myDialog;
    LinearLayout popup;

    TextView tv_score_balance, tv_accountname_title, tv_accountno_title;
    EditText tv_amount, tv_accountno, tv_accountname, tv_note;
    Button btn_confirm, btn_bank_account;

    Spinner spin_account;

    SQLRecords sql;
    SQLClass sqlClass;
    SweetAlertDialog pd;
    AlertDialog ad;

    StringRequest postRequest;

    /**
     * Set by the spinner listener: remittancename holds the selected label, and remittanceid holds
     * the account's remittance id, or "" while the placeholder is selected.
     */
    String remittanceid = "", remittancename = "";

    MainModule mod;
    Information info;
    /**
     * Copied from the selected account and sent to the server as "true" or "false".
     */
    boolean isBank = false;

    public dialog_create_withdrawal(Context ctx, ListView ListView) {
        context = ctx;
        cListView = ListView;
    }

    public void ShowPopupForm() {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_create_withdrawal);
        myDialog.setCanceledOnTouchOutside(false);
        popup = myDialog.findViewById(R.id.PopupForm);

        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);
        sqlClass = new SQLClass(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        spin_account = myDialog.findViewById(R.id.spin_account);

        tv_accountno_title = myDialog.findViewById(R.id.tv_accountno_title);
        tv_accountname_title = myDialog.findViewById(R.id.tv_accountname_title);
        tv_score_balance = myDialog.findViewById(R.id.tv_score_balance);

        tv_amount = myDialog.findViewById(R.id.tv_amount);
        tv_accountno = myDialog.findViewById(R.id.tv_accountno);
        tv_accountname = myDialog.findViewById(R.id.tv_accountname);
        tv_note = myDialog.findViewById(R.id.tv_note);

        btn_bank_account = myDialog.findViewById(R.id.btn_bank_account);
        btn_bank_account.setOnClickListener(v -> {
            mod.SoundFX(context, "btn_click");
            dialog_bank_account accountform = new dialog_bank_account(context,null, spin_account);
            accountform.ShowPopupForm("", "withdrawal");
        });

        // The balance is held as a string in Information and formatted here for display.
        tv_score_balance.setText(text_formatting.FormatCurrency(globalCreditBalance));

        // Each spinner entry is labelled "remittancename (accountnumber)" in SQL; the listener
        // below matches the selected label against the same expression to find the row.
        sql.LoadDropdownSpinner(spin_account, mod.globalTableBankAccount, "", " (remittancename  || \' (\' || accountnumber || \')\') as account", "account", "");

        btn_confirm = myDialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(v -> SubmitWithdrawal());

        spin_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                remittancename = spin_account.getSelectedItem().toString();
                // "Please select" is the placeholder entry. Choosing it clears remittanceid but
                // leaves the account number and name fields as they were.
                if (!remittancename.equals("Please select")) {
                    spin_account.setBackgroundResource(R.drawable.txt_input_popup);

                    // Finds the account id by comparing the concatenated label with the selection,
                    // after passing the selection through text_formatting.rchar.
                    String accountid = mod.QuerySingleData("id", "id", mod.globalTableBankAccount,
                            "(remittancename  || \' (\' || accountnumber || \')\')=\'" + text_formatting.rchar(remittancename) + "\'");
                    // SQLClass.BankAccount loads the record for that id. Its isbank and
                    // remittanceid go into fields, and its number and name fill editable fields
                    // that the user can still change before submitting.
                    SQLClass.BankAccount account = new SQLClass.BankAccount(accountid);
                    isBank = account.isbank;
                    remittanceid = account.remittanceid;
                    tv_accountno.setText(account.accountnumber);
                    tv_accountname.setText(account.accountname);
                } else {
                    remittanceid = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "Create Withdrawal", (int) context.getResources().getDimension(R.dimen.popup_default_height), true);
        myDialog.show();
    }

    /**
     * Submits the withdrawal. The checks run in order and the first
     * failure stops the submit with an error sound.
     */
    public void SubmitWithdrawal() {
        mod.SoundFX(context, "btn_click");

        // Generated once per submit attempt, so every getParams call for this request sends the
        // same appreference.
        final String appreference = UUID.randomUUID().toString();

        // If the spinner is still on the placeholder, its background switches to the error
        // drawable; the listener resets it on the next real selection.
        if (remittancename.equals("Please select")) {
            spin_account.setBackgroundResource(R.drawable.txt_input_error);
            mod.SoundFX(context, "error_confirm");
            return;
        }

        if (text_formatting.isStringEmpty(tv_accountno.getText())) {
            tv_accountno.setError("Please enter account number");
            mod.SoundFX(context, "error_confirm");
            return;
        }

        if (text_formatting.isStringEmpty(tv_accountname.getText())) {
            tv_accountname.setError("Please enter account name");
            mod.SoundFX(context, "error_confirm");
            return;
        }

        // An empty field and a value of zero or less get the same message.
        if (text_formatting.isStringEmpty(tv_amount.getText())
                || text_formatting.ConvertTexttoNumber(tv_amount.getText()) <= 0) {
            tv_amount.setError("Please enter withdrawal amount");
            mod.SoundFX(context, "error_confirm");
            return;
        }

        // globalCreditBalance is a string, and Double.parseDouble throws NumberFormatException if
        // it is not numeric. The balance check comes before the limits: with a balance of 3000 and
        // a maximum of 5000, an amount of 6000 fails here first.
        if (text_formatting.ConvertTexttoNumber(tv_amount.getText()) > Double.parseDouble(globalCreditBalance)) {
            tv_amount.setError("Please enter amount not more than you score balance");
            mod.SoundFX(context, "error_confirm");
            return;
        }

        // A minimum of zero or less turns this check off; with a minimum of 100, an amount of 50
        // is rejected here.
        if (globalMinimumWithdraw > 0) {
            if (text_formatting.ConvertTexttoNumber(tv_amount.getText()) < globalMinimumWithdraw) {
                tv_amount.setError("Minimum " + globalMinimumWithdraw + " only per withdrawal transaction");
                mod.SoundFX(context, "error_confirm");
                return;
            }
        }

        // The same rule applies to the maximum: zero or less means no upper limit.
        if (globalMaximumWithdraw > 0) {
            if (text_formatting.ConvertTexttoNumber(tv_amount.getText()) > globalMaximumWithdraw) {
                tv_amount.setError("Maximum " + globalMaximumWithdraw + " only per withdrawal transaction");
                mod.SoundFX(context, "error_confirm");
                return;
            }
        }

        // Built after validation and queued only from the confirm listener below, so cancelling
        // sends nothing.
        postRequest = new StringRequest(
                com.android.volley.Request.Method.POST,
                mod.globalJspWithdrawal,
                response -> {
                    try {
                        // Dismissed before parsing, so the spinner closes on every path through
                        // this handler.
                        pd.dismiss();
                        JSONObject object = new JSONObject(response.trim());

                        if (object.getString("status").equals("OK")) {
                            // Success is acted on only when UpdateAppEngineTable accepts the reply
                            // for the withdrawal table; otherwise no further dialog follows.
                            if(info.UpdateAppEngineTable(object, mod.globalTableWithdrawal)){
                                // The list reload is posted with a 200 ms delay, so it runs after
                                // this handler returns.
                                new Handler().postDelayed(() -> info.ReloadWithdrawalUpline(cListView), 200);

                                // The new balance from the reply updates Information and the
                                // label. "%,.2f" groups thousands and keeps two decimals, e.g.
                                // 12345.5 becomes "12,345.50".
                                info.UpdateCreditInfo(object.getString("creditbal"));
                                tv_score_balance.setText(String.format("%,.2f", Double.parseDouble(object.getString("creditbal"))));

                                SweetAlertDialog alert = mod.ShowSuccessDialog(object.getString("message"), "OKAY");
                                alert.setConfirmClickListener(sweetAlertDialog -> {
                                    mod.SoundFX(context, "popup_push");
                                    sweetAlertDialog.dismissWithAnimation();
                                    // The form closes only when the user confirms the success
                                    // dialog.
                                    myDialog.dismiss();
                                });
                            }
                        } else if (object.getString("status").equals("ERROR")) {
                            // An "ERROR" status shows the server's errorcode and message
                            // unchanged; other statuses fall back to globalErrorPopupMessage when
                            // globalEnableErrorMessage is true.
                            mod.ShowErrorDialog(context, object.getString("errorcode"), "Whoops!", object.getString("message"), "Try Again");
                        } else {
                            mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : object.getString("message"), "Try Again");
                        }

                    } catch (JSONException e) {
                        pd.dismiss();
                        mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : e.getMessage(), "Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : error.toString().trim(), "Try Again");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the action name goes through mod.Encrypt.
                params.put("x", mod.Encrypt("create_withdrawal"));

                params.put("agentid", globalAgentID);
                params.put("operatorid", globalOperatorCompanyID);
                params.put("isbank", String.valueOf(isBank));
                params.put("iscashaccount", String.valueOf(globalIsCashAccount));
                params.put("remittanceid", remittanceid);
                // Field values are read when Volley builds the body, not at the moment validation
                // ran.
                params.put("accountno", text_formatting.ConvertTexttoString(tv_accountno.getText()));
                params.put("accountname", text_formatting.ConvertTexttoString(tv_accountname.getText()));
                params.put("note", text_formatting.ConvertTexttoString(tv_note.getText()));
                params.put("amount", text_formatting.ConvertTexttoString(tv_amount.getText()));

                params.put("userid", globalUserid);
                params.put("sessionid", globalSessionid);
                params.put("appreference", appreference);

                return params;
            }
        };

        SweetAlertDialog alert = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");

        alert.setConfirmClickListener(sweetAlertDialog -> {
            mod.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();

            mod.ProcessDialog(pd, "Please wait while processing your request");

            // No retries, so a timeout does not resend and one confirmation yields at most one
            // withdrawal request.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        });

        alert.setCancelButton("Cancel", sweetAlertDialog -> {
            mod.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });

        alert.show();
    }
}
