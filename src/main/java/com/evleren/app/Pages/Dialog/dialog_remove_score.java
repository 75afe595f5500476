/*
 * Shows a popup that removes an entered amount from a customer's credit balance, previewing the
 * balance left as the user types and posting the removal to the score endpoint after validation
 * and a confirmation prompt. PopupRemoveScore builds the dialog, stores the account id and balance
 * in fields and wires the confirm button to ModuleRemoveCredit. ModuleRemoveCredit validates the
 * amount, builds a Volley POST and queues it only when the user confirms. On an OK reply the local
 * customer and profile rows are rewritten, the caller's dialog is closed and the list is reloaded
 * after a short delay, while other statuses and transport failures open an error dialog. Because
 * myDialog is static, the reply handler dismisses whichever popup was built last by any instance.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

public class dialog_remove_score {

    /**
     * Static, so it is shared by every instance; each PopupRemoveScore call replaces it, and the
     * reply handler dismisses the current value.
     */
    public static Dialog myDialog;
    SQLiteDatabase db;
    Context context;
    MainModule mod;
    Information info;
    Dialog cDialog;
    Button tblConfirm;
    SweetAlertDialog pd;
    EditText tv_amount;
    TextView tv_credit_balance;
    TextView tv_new_balance;
    TextView tv_reference;
    /**
     * Set by PopupRemoveScore and passed on by the confirm button, rather than the method
     * parameters.
     */
    String accountid;
    /**
     * Must be plain numeric text, because the watcher passes it to Double.parseDouble on every
     * edit; a successful reply replaces it with the server's customer_balance.
     */
    String balance;

    // AlertBox
    AlertDialog ad;
    LinearLayout popup;
    ListView cListView;
    StringRequest postRequest;

    /**
     * The dialog is the caller's popup, closed after a successful removal, and may be null; the
     * list view is the one reloaded after success.
     */
    public dialog_remove_score(Context context, Dialog dialog, ListView listView) {
        this.context = context;
        this.cDialog = dialog;
        this.cListView = listView;
    }

    /**
     * ap_amount prefills the amount, ap_mode "withdrawal" refreshes the withdrawal list while any
     * other value reloads the customer list, ap_refno is forwarded as-is to the server, and
     * btnviewall may be null.
     */
    public void PopupRemoveScore(final String ap_accountnumber, final String ap_balance, String ap_amount, final String ap_mode, String ap_refno, final Button btnviewall) {

        this.accountid = ap_accountnumber;
        this.balance = ap_balance;

        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);

        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_remove_score);
        myDialog.setCanceledOnTouchOutside(false);

        // Mapped in layout XML
        popup = myDialog.findViewById(R.id.PopupForm);

        // Kept open in the field because the reply handler later writes the customer and profile
        // rows through it.
        db = mDbHelper.getReadableDatabase();
        mod = new MainModule(context);
        info = new Information(context);

        // Created once per popup; ProcessDialog shows it at confirm time, and both Volley
        // listeners dismiss it first.
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        ad = new AlertDialog.Builder(context).create();

        // Mapped in layout XML
        tv_credit_balance = myDialog.findViewById(R.id.tv_credit_balance);
        tv_new_balance = myDialog.findViewById(R.id.tv_new_balance);
        tv_reference = myDialog.findViewById(R.id.tv_reference);
        tv_amount = myDialog.findViewById(R.id.tv_score_amount);
        // Attached before the prefilled amount is set further down, so that setText already fires
        // a preview of the new balance.
        tv_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Preview the balance left after removing the entered amount
                if (s.length() != 0) {
                    // A lone "." is rewritten to "0." so that it parses, and the amount goes through
                    // ConvertTexttoNumber, which drops grouping commas as the confirm check does.
                    // For example, balance "500" minus "120" previews 380.
                    if (tv_amount.getText().toString().equals(".")) {
                        // Calling setText inside afterTextChanged runs the watcher again; the
                        // second pass sees "0.", which is not ".", so the rewrite happens only
                        // once.
                        tv_amount.setText("0.");
                        tv_amount.setSelection(2);
                    }
                    // Uses Double.parseDouble on the balance field, so a balance with grouping
                    // commas or other non-numeric text throws here.
                    double new_amount = Double.parseDouble(balance) - text_formatting.ConvertTexttoNumber(tv_amount.getText());

                    tv_new_balance.setText(text_formatting.FormatCurrency(String.valueOf(new_amount)));
                    // A negative result only turns the preview red and flags the field; sending is
                    // blocked separately by the amount check in ModuleRemoveCredit.
                    if (new_amount < 0) {
                        tv_new_balance.setTextColor(Color.RED);
                        tv_amount.setError("Amount must be not more than account balance");
                    } else {
                        tv_new_balance.setTextColor(context.getResources().getColor(R.color.colorText));
                    }
                } else {
                    // With an empty field the preview shows the full balance, as if nothing were
                    // removed.
                    tv_new_balance.setText(text_formatting.FormatCurrency(balance));
                }

            }
        });

        tblConfirm = myDialog.findViewById(R.id.cmdSellConfirm);
        // Firing the watcher here gives an immediate preview; for example, balance "500" with
        // ap_amount "500" shows 0 in the normal colour.
        tv_amount.setText(ap_amount);
        tv_amount.requestFocus();

        // Reads the accountid and balance fields at click time, so the server's new balance stored
        // after a success applies to a later confirm from the same instance.
        tblConfirm.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            ModuleRemoveCredit(accountid, tv_amount, balance, ap_mode, ap_refno, btnviewall);
        });

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "Remove Score", 0, false);

        myDialog.show();
    }

    /**
     * Checks run in order, empty, not positive, then above balance, and each failure flags the
     * field, plays the error sound and returns before any request is built. A new appReference is
     * made on each call, so each confirm press sends a distinct id.
     */
    public void ModuleRemoveCredit(final String ap_accountnumber, final EditText ap_amount, final String ap_balance, final String ap_type, final String ap_refno, final Button btnviewall) {
        final String appReference = UUID.randomUUID().toString();
        if (text_formatting.isStringEmpty(ap_amount.getText())) {
            ap_amount.setError("Please enter remove amount!");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }
        // Zero and negative amounts stop here; for example "0" is rejected even though it is
        // within the balance.
        if (text_formatting.ConvertTexttoNumber(ap_amount.getText()) <= 0) {
            ap_amount.setError("Please enter positive amount");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }
        // An amount equal to the balance passes: with balance 500, "500" is accepted and "500.01"
        // is rejected.
        if (text_formatting.ConvertTexttoNumber(ap_amount.getText()) > text_formatting.ConvertTexttoNumber(ap_balance)) {
            ap_amount.setError("Amount must be not more than account balance");
            MainModule.SoundFX(context, "error_confirm");
            return;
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
                            // Only the exact status "OK" counts as success; "ERROR" and any other
                            // value take the error branches below.
                            if (jsonObject.getString("status").equals("OK")) {
                                myDialog.dismiss();

                                MainModule.SoundFX(context, "success_alert");

                                // The values are bound to the ? placeholders, and the row to
                                // update is chosen by the customer_id in the reply, not by the
                                // account id that was sent.
                                db.execSQL("update " + MainModule.globalTableCustomer + " set " +
                                        "creditbal=?" +
                                        " where accountid=?",
                                        new Object[]{jsonObject.getString("customer_balance"), jsonObject.getString("customer_id")});
                                // This statement has no WHERE clause, so every row of the profile
                                // table receives the reply's creditbal.
                                db.execSQL("update " + MainModule.globalTableProfile + " set " +
                                        "creditbal=?",
                                        new Object[]{jsonObject.getString("creditbal")});

                                // Keeps the field in step with the server so that later previews
                                // and checks start from the new balance.
                                balance = jsonObject.getString("customer_balance");

                                info.LoadProfileInformation();

                                // The caller's dialog is closed as soon as the reply succeeds,
                                // before the success alert appears.
                                if (cDialog != null) {
                                    cDialog.dismiss();
                                }

                                // Withdrawal mode also writes the reply into the withdrawal table
                                // before its list reloads; other modes only reload the customer
                                // list.
                                if (ap_type.equals("withdrawal")) {
                                    info.UpdateAppEngineTable(jsonObject, MainModule.globalTableWithdrawal);
                                    // The reload is posted 200 ms later to the Handler of the
                                    // current thread's looper instead of being run inline.
                                    new Handler().postDelayed(() -> {
                                        info.ReloadWithdrawalDownline(cListView);
                                    }, 200);
                                } else {
                                    new Handler().postDelayed(() -> {
                                        info.ReloadCustomerList(cListView);
                                    }, 200);
                                }

                                // performClick runs the button's own click listener, so the
                                // caller's "view all" action runs after a removal.
                                if (btnviewall != null) {
                                    btnviewall.performClick();
                                }

                                SweetAlertDialog sd = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                sd.setTitleText("Hurray!");
                                sd.setContentText(jsonObject.getString("message"));
                                sd.setCancelable(false);
                                sd.setConfirmText("Done");
                                // Pressing Done casts the context to MainActivity, so the context
                                // passed to the constructor must be a MainActivity or this throws
                                // ClassCastException.
                                sd.setConfirmClickListener(sweetAlertDialog -> {
                                    MainModule.SoundFX(context, "popup_push");
                                    sweetAlertDialog.dismissWithAnimation();
                                    ((MainActivity)context).ShowPopupNotification();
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
                            // getString, including in the success branch after the database
                            // writes.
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

                params.put("x", MainModule.Encrypt("remove_score"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                // Ties this send to the UUID made at the start of ModuleRemoveCredit.
                params.put("appreference", appReference);
                params.put("accountid", ap_accountnumber);

                // The amount is sent as text via ConvertTexttoString rather than as a converted
                // number.
                params.put("amount", text_formatting.ConvertTexttoString(ap_amount.getText()));
                params.put("reference", text_formatting.ConvertTexttoString(tv_reference.getText()));

                params.put("mode", ap_type);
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

            // Added to the shared PostQueue in MainModule.
            MainModule.PostQueue.add(postRequest);
        });

        // Cancelling only closes the prompt; the popup and its amount stay as they were.
        confirmDialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        confirmDialog.show();
    }

}
