/*
 * Shows a popup that sends score from the signed-in user's balance to an account, either directly
 * or to settle a request or deposit, and can also cancel a pending score request. PopupSetScore
 * fills the form, makes the amount editable only in "direct" mode and shows the cancel button only
 * in "request" mode, then wires the buttons to ModuleShareCredit and ModuleCancelRequest. Each of
 * those builds a Volley POST to the same score endpoint with its own action and queues it only
 * after a confirmation prompt. On success, local credit data and the mode's tables and list are
 * refreshed, then a success alert's Done button finishes the flow. Both module methods use mod,
 * info, pd and myDialog, which only PopupSetScore sets, so it must run first.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_score_add {

    /**
     * Static, so it is shared by every instance; each PopupSetScore call replaces it, and both
     * reply handlers dismiss the current value.
     */
    public static Dialog myDialog;
    EditText tv_score_amount;
    EditText tv_accountid;
    EditText tv_reference;
    TextView CreditBalance;
    Button btn_confim, btn_cancel;
    MainModule mod;
    Context context;
    SQLiteDatabase db;
    Dialog cDialog;
    Information info;
    SweetAlertDialog pd;
    /**
     * Stored by PopupSetScore and read by the Done handlers of both the share and the cancel flows
     * to decide whether MainActivity's notification popup is shown.
     */
    boolean show_other_notification;

    //AlertBox
    AlertDialog ad;
    ListView cListView;
    LinearLayout popup;
    StringRequest postRequest;

    /**
     * The dialog is the caller's popup, closed when Done is pressed after a successful send, and
     * may be null; the list view is the one reloaded for the chosen mode.
     */
    public dialog_score_add(Context context, Dialog dialog, ListView listView) {
        this.context = context;
        this.cDialog = dialog;
        this.cListView = listView;
    }

    /**
     * ap_mode drives the flow: "direct" allows editing the amount, "request" shows the cancel
     * button, and "request" and "deposit" pick which tables and list are refreshed after success;
     * ap_refno is forwarded unchanged to the server.
     */
    public void PopupSetScore(final String ap_accountid, final String ap_amount,final String ap_mode,final String ap_refno,final boolean other_notification,final Button btnviewall) {

        this.show_other_notification = other_notification;

        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);

        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_score_add);
        myDialog.setCanceledOnTouchOutside(false);

        // Mapped in layout XML
        popup = myDialog.findViewById(R.id.PopupForm);

        db = mDbHelper.getReadableDatabase();
        db.close();
        mod = new MainModule(context);
        info = new Information(context);

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        ad = new AlertDialog.Builder(context).create();

        // Mapped in layout XML
        CreditBalance = myDialog.findViewById(R.id.txtCreditBalance);
        // Shows the user's own balance, the same globalCreditBalance the amount is checked against
        // in ModuleShareCredit.
        CreditBalance.setText(text_formatting.FormatCurrency(Information.globalCreditBalance));

        tv_accountid = myDialog.findViewById(R.id.tv_accountid);
        tv_score_amount = myDialog.findViewById(R.id.tv_score_amount);
        tv_reference = myDialog.findViewById(R.id.tv_reference);

        btn_confim = myDialog.findViewById(R.id.btn_confim);
        btn_cancel = myDialog.findViewById(R.id.btn_cancel);

        tv_accountid.setText(ap_accountid);
        // The amount is only editable for direct transfers
        tv_score_amount.setEnabled(ap_mode.equals("direct"));
        tv_score_amount.setText(String.valueOf(ap_amount));

        // Focus goes to the amount when an account id was passed in, otherwise to the account
        // field; for example an empty ap_accountid focuses the account field.
        if (ap_accountid.length() > 0) {
            tv_score_amount.requestFocus();
        } else {
            tv_accountid.requestFocus();
        }

        btn_confim.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            ModuleShareCredit(tv_accountid, tv_score_amount, tv_reference, ap_mode, ap_refno, btnviewall);
        });

        // The cancel button is visible only in "request" mode, so ModuleCancelRequest can only be
        // reached from a request popup.
        btn_cancel.setVisibility(ap_mode.equals("request") ? View.VISIBLE : View.GONE);
        btn_cancel.setOnClickListener(v -> ModuleCancelRequest(ap_refno));

        mod.PopupSizeConfig(myDialog, popup);
        // The title is "Add Score" for "direct" mode and "Confirm Request" for every other mode.
        mod.layout_dialog_control(myDialog, popup, ap_mode.equals("direct") ? "Add Score" : "Confirm Request", 0, false);

        myDialog.show();

    }

    /**
     * Checks run in order, empty account, empty amount, own account, above balance, below minimum,
     * above maximum, and each failure flags its field, plays the error sound and returns before
     * the request is built. A new appReference is made on each call.
     */
    public void ModuleShareCredit(final EditText ap_accountnumber, final EditText ap_amount, final EditText ap_reference, final String ap_type,final String ap_refno,final Button btnviewall) {
        final String appReference = UUID.randomUUID().toString();

        if (text_formatting.isStringEmpty(ap_accountnumber.getText())) {
            ap_accountnumber.setError("Please enter account number!");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }
        if (text_formatting.isStringEmpty(ap_amount.getText())) {
            ap_amount.setError("Please enter score amount!");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }
        // Sending to the signed-in user's own id is refused; the field text is compared exactly
        // with globalUserid.
        if (text_formatting.ConvertTexttoString(ap_accountnumber.getText()).equals(Information.globalUserid)) {
            ap_accountnumber.setError("You cannot send to your own account number!");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }
        // The limit is the user's own balance, not the receiving account's; an amount equal to the
        // balance is allowed.
        if (text_formatting.ConvertTexttoNumber(ap_amount.getText()) > text_formatting.ConvertTexttoNumber(Information.globalCreditBalance)) {
            ap_amount.setError("Amount must be not more than your score balance ");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }
        // A limit of zero or less disables the check; for example with a minimum of 100 an amount
        // of 50 is rejected, and with a minimum of 0 any amount up to the balance passes.
        if (Information.globalMinimumTransfer > 0) {
            if (text_formatting.ConvertTexttoNumber(ap_amount.getText()) < Information.globalMinimumTransfer) {
                ap_amount.setError("Minimum " + (Information.globalMinimumTransfer) + " score per transaction");
                MainModule.SoundFX(context, "error_confirm");
                return;
            }
        }
        // The maximum works the same way: with a maximum of 5000, 6000 is rejected and exactly
        // 5000 passes.
        if (Information.globalMaximumTransfer > 0) {
            if (text_formatting.ConvertTexttoNumber(ap_amount.getText()) > Information.globalMaximumTransfer) {
                ap_amount.setError("Maximum " + (Information.globalMaximumTransfer) + " score per transaction");
                MainModule.SoundFX(context, "error_confirm");
                return;
            }
        }

        // The request is only built here; it is queued inside the confirmation's click handler, so
        // pressing Cancel drops it unsent.
        postRequest = new StringRequest(
                Request.Method.POST,
                MainModule.globalJspScore,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            JSONObject jsonObject = new JSONObject(response.trim());
                            if (jsonObject.getString("status").equals("OK")) {
                                myDialog.dismiss();

                                MainModule.SoundFX(context, "success_alert");

                                // The user's new balance from the reply is stored through
                                // Information and also written, formatted, into the popup's
                                // balance label.
                                info.UpdateCreditInfo(jsonObject.getString("creditbal"));
                                LoadCreditBalance(CreditBalance, jsonObject.getString("creditbal"));

                                // Each mode refreshes different data; a mode other than "direct",
                                // "request" or "deposit" refreshes only the user's credit shown
                                // above.
                                if (ap_type.equals("direct")) {
                                    info.UpdateCustomerCreditInfo(jsonObject.getString("customer_balance"),
                                            jsonObject.getString("customer_id"));
                                    // The reload is posted 200 ms later to the Handler of the
                                    // current thread's looper instead of being run inline.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            info.ReloadCustomerList(cListView);
                                        }
                                    }, 200);
                                } else if (ap_type.equals("request")) {
                                    // Request mode writes the reply into both the score request
                                    // table and the request table, reloads account requests, then
                                    // reloads the score request list.
                                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableScoreRequest);
                                    info.UpdateDatabaseTable(jsonObject, MainModule.globalTableRequest);
                                    info.LoadAccountRequest();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            info.ReloadScoreRequest(cListView);
                                        }
                                    }, 200);
                                } else if (ap_type.equals("deposit")) {
                                    // Deposit mode updates the deposit table keyed by "refno" and
                                    // the request table before reloading the deposit list.
                                    info.UpdateDatabaseInfo(jsonObject, MainModule.globalTableDeposit,"refno");
                                    info.UpdateDatabaseTable(jsonObject, MainModule.globalTableRequest);
                                    info.LoadAccountRequest();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            info.ReloadDepositDownline(cListView);
                                        }
                                    }, 200);
                                }

                                // performClick runs the button's own click listener, so the
                                // caller's "view all" action runs after the send.
                                if (btnviewall != null) {
                                    btnviewall.performClick();
                                }

                                SweetAlertDialog sd = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                sd.setTitleText("Hurray!");
                                sd.setContentText(jsonObject.getString("message"));
                                sd.setCancelable(false);
                                sd.setConfirmText("Done");
                                // Unlike the immediate dismissals above, the form is cleared and
                                // the caller's dialog closed only when Done is pressed. When
                                // show_other_notification is set, the context is cast to
                                // MainActivity, so it must be one or this throws
                                // ClassCastException.
                                sd.setConfirmClickListener(sweetAlertDialog -> {
                                    MainModule.SoundFX(context, "popup_push");
                                    sweetAlertDialog.dismissWithAnimation();

                                    ClearForm(ap_accountnumber, ap_amount, ap_reference);

                                    if (cDialog != null) {
                                        cDialog.dismiss();
                                    }

                                    if (show_other_notification) {
                                        ((MainActivity)context).ShowPopupNotification();
                                    }

                                });
                                sd.show();

                            } else if (jsonObject.getString("status").equals("ERROR")) {
                                // Server-reported errors show the errorcode and message from the
                                // reply through the five-argument ShowErrorDialog.
                                MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");

                            } else {
                                // When globalEnableErrorMessage is false the server's message is
                                // shown; when it is true the generic globalErrorPopupMessage
                                // replaces it.
                                MainModule.ShowErrorDialog(context, "Error!", !MainModule.globalEnableErrorMessage ? jsonObject.getString("message") : MainModule.globalErrorPopupMessage, "Try Again");
                            }
                        } catch (JSONException e) {
                            // Thrown when the reply is not valid JSON or lacks a key read with
                            // getString, possibly after local data has already been updated in the
                            // success branch.
                            e.printStackTrace();
                            MainModule.ShowErrorDialog(context, "Error!", !MainModule.globalEnableErrorMessage ? e.getMessage() : MainModule.globalErrorPopupMessage, "Try Again");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is dismissed on transport failures too, so it never
                        // stays on screen after a failed send.
                        pd.dismiss();
                        MainModule.ShowErrorDialog(context, "Error!", !MainModule.globalEnableErrorMessage ? error.toString().trim() : MainModule.globalErrorPopupMessage, "Try Again");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("x", MainModule.Encrypt("set_score"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("appreference", appReference);

                params.put("accountid", text_formatting.ConvertTexttoString(ap_accountnumber.getText()));
                // The amount is sent as String.valueOf of its numeric conversion, while the
                // account id and reference are sent as text.
                params.put("amount", String.valueOf(text_formatting.ConvertTexttoNumber(ap_amount.getText())));
                params.put("reference", text_formatting.ConvertTexttoString(ap_reference.getText()));

                params.put("mode", ap_type);
                // The mode and refno are sent exactly as PopupSetScore received them, so the
                // server can match a request or deposit.
                params.put("refno", ap_refno);

                return params;
            }
        };

        // The request and its retry policy are only set up and queued from this confirmation;
        // nothing is sent until the user presses Confirm.
        SweetAlertDialog confirmDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        confirmDialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");

            // No retries: the request moves credit and must not be sent twice
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            MainModule.PostQueue.add(postRequest);
        });

        // Cancelling only closes the prompt; the form keeps its input and can be confirmed again.
        confirmDialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        confirmDialog.show();

    }

    /**
     * Sends a cancellation for the request identified by ap_refno, with no local checks and no
     * appReference. It replaces the shared postRequest field and relies on pd, mod, info and
     * myDialog set by PopupSetScore.
     */
    public void ModuleCancelRequest(final String ap_refno) {

        postRequest = new StringRequest(
                Request.Method.POST,
                MainModule.globalJspScore,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            JSONObject jsonObject = new JSONObject(response.trim());
                            if (jsonObject.getString("status").equals("OK")) {
                                // On success the popup closes and the same score request and
                                // request tables are refreshed as after a confirmed request in
                                // ModuleShareCredit.
                                myDialog.dismiss();

                                MainModule.SoundFX(context, "success_alert");

                                info.UpdateAppEngineTable(jsonObject, MainModule.globalTableScoreRequest);
                                info.UpdateDatabaseTable(jsonObject, MainModule.globalTableRequest);
                                info.LoadAccountRequest();

                                new Handler().postDelayed(() -> {
                                    info.ReloadScoreRequest(cListView);
                                }, 200);

                                // Unlike the share flow, Done here neither clears the form nor
                                // closes the caller's dialog; it only shows the notification popup
                                // when show_other_notification is set.
                                SweetAlertDialog sd = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                sd.setTitleText("Hurray!");
                                sd.setContentText(jsonObject.getString("message"));
                                sd.setCancelable(false);
                                sd.setConfirmText("Done");
                                sd.setConfirmClickListener(sweetAlertDialog -> {
                                    MainModule.SoundFX(context, "popup_push");
                                    sweetAlertDialog.dismissWithAnimation();

                                    if (show_other_notification) {
                                        ((MainActivity)context).ShowPopupNotification();
                                    }
                                });
                                sd.show();

                            } else if (jsonObject.getString("status").equals("ERROR")) {
                                // Server-reported errors show the errorcode and message from the
                                // reply, as in the share flow.
                                MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");

                            } else {
                                MainModule.ShowErrorDialog(context, "Error!", !MainModule.globalEnableErrorMessage ? jsonObject.getString("message") : MainModule.globalErrorPopupMessage, "Try Again");
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks a key read with getString,
                            // ends up here.
                            e.printStackTrace();
                            MainModule.ShowErrorDialog(context, "Error!", !MainModule.globalEnableErrorMessage ? e.getMessage() : MainModule.globalErrorPopupMessage, "Try Again");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        MainModule.ShowErrorDialog(context, "Error!", !MainModule.globalEnableErrorMessage ? error.toString().trim() : MainModule.globalErrorPopupMessage, "Try Again");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Only the action, the session fields and the refno are sent.
                params.put("x", MainModule.Encrypt("cancel_score_request"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                params.put("refno", ap_refno);

                return params;
            }

        };

        SweetAlertDialog confirmDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        confirmDialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");

            // Same retry arguments as the share request, so a cancellation is also sent once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            MainModule.PostQueue.add(postRequest);
        });

        // Cancelling only closes the prompt; the popup and its pending request stay open.
        confirmDialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        confirmDialog.show();
    }

    /**
     * Empties all three fields and returns focus to the account field, ready for the next entry.
     */
    public void ClearForm(EditText tv_accountid, EditText tv_score_amount, EditText tv_reference) {
        tv_accountid.setText("");
        tv_score_amount.setText("");
        tv_reference.setText("");
        tv_accountid.requestFocus();
    }

    /**
     * Parses the amount with Double.parseDouble and formats it with grouping and two decimals, so
     * "12345.6" shows as "12,345.60". Non-numeric text throws NumberFormatException, and without
     * an explicit Locale the separators follow the device's default format locale.
     */
    public void LoadCreditBalance(TextView textView, String amount) {
        textView.setText(String.format("%,.2f", Double.parseDouble(amount)));
    }
}
