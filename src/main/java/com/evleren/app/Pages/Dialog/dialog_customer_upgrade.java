/*
 * Shows a popup that turns a customer account into an agent, letting the user split off part of
 * their own commission rate, and sends the result to the server. PopupUpgrade builds the dialog
 * and a text watcher that recomputes the user's remaining share on each edit. The confirm button
 * calls SubmitRegistration, which repeats the same subtraction as a check, builds a POST request
 * and queues it only after a second confirmation. On a successful reply the local customer record
 * is updated, the caller's list is reloaded and, if a caller dialog was given, its change-account
 * control is relabelled. The progress dialog pd is shown before queuing and dismissed by each
 * response path.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_customer_upgrade {

    EditText tv_fullname;
    EditText tv_shared_commission;
    TextView tv_my_commission;
    LinearLayout layout_commission;
    Button btn_confirm;
    Context context;
    Dialog myDialog;
    LinearLayout popup;
    MainModule mod;
    String accountid;
    String fullname;
    Information info;
    ListView cListView;
    Dialog cDialog;
    SQLiteDatabase db;
    SweetAlertDialog pd;
    AlertDialog ad;
    StringRequest postRequest;

    /**
     * cListView and cDialog belong to the caller: cListView is passed to ReloadCustomerList after
     * a successful upgrade, and cDialog, which may be null, gets its change-account icon and label
     * switched.
     */
    public dialog_customer_upgrade(Context context, String accountid, String fullname, ListView ListView, Dialog cDialog) {
        this.context = context;
        this.accountid = accountid;
        this.cListView = ListView;
        this.cDialog = cDialog;
        this.fullname = fullname;
    }

    /**
     * Must run before SubmitRegistration, because it creates myDialog, mod, info, pd and the views
     * that the submit path and its callbacks read.
     */
    public void PopupUpgrade() {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_customer_upgrade);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);

        mod = new MainModule(context);
        info = new Information(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        tv_fullname = myDialog.findViewById(R.id.tv_fullname);
        tv_my_commission = myDialog.findViewById(R.id.tv_my_commission);
        tv_shared_commission = myDialog.findViewById(R.id.tv_shared_commission);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);
        layout_commission = myDialog.findViewById(R.id.layoutCommission);

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);
        db = mDbHelper.getReadableDatabase();
        db.close();

        // The commission row is shown only when the global agent-commission switch is on; the
        // watcher below is attached either way.
        if (Information.globaloperatorEnableAgentCommission == true) {
            layout_commission.setVisibility(View.VISIBLE);
        } else {
            layout_commission.setVisibility(View.GONE);
        }

        tv_fullname.setText(fullname);
        // Starts with the full rate, because nothing has been shared yet.
        tv_my_commission.setText(text_formatting.FormatNumber(Information.globalCommissionRate)+"%");

        tv_shared_commission.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            // Recomputes the user's remaining share as the global rate minus the typed share. For
            // example, a rate of "5" with "2" typed shows 3%, while "7" gives -2, which turns the
            // value red and flags the field. An empty field restores the full rate.
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    // A lone "." would make Double.parseDouble throw, so it is rewritten as "0."
                    // with the cursor after it. That setText fires this watcher again, and on that
                    // pass "0." parses as 0.
                    if (tv_shared_commission.getText().toString().equals(".")) {
                        tv_shared_commission.setText("0.");
                        tv_shared_commission.setSelection(2);
                    }
                    double mycommission = (Double.parseDouble(Information.globalCommissionRate) - Double.parseDouble(tv_shared_commission.getText().toString()));

                    tv_my_commission.setText(text_formatting.FormatNumber(String.valueOf(mycommission))+"%");

                    if (mycommission < 0) {
                        tv_my_commission.setTextColor(Color.RED);
                        tv_shared_commission.setError("Shared commission must not more than my commission value");
                    } else {
                        tv_my_commission.setTextColor(context.getResources().getColor(R.color.colorText));
                    }
                } else {
                    tv_my_commission.setText(text_formatting.FormatNumber(Information.globalCommissionRate)+"%");
                }
            }
        });

        btn_confirm.setOnClickListener(view -> {SubmitRegistration(); });

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "Upgrade to Agent",0 ,false );

        myDialog.show();
    }

    /**
     * Validates the shared rate, then builds the upgrade request and asks for confirmation;
     * nothing is sent unless the user confirms.
     */
    public void SubmitRegistration() {

        MainModule.SoundFX(context, "btn_click");

        // Rejects an empty field and any value that ConvertTexttoNumber turns into zero or less,
        // so the share must be positive.
        if (text_formatting.isStringEmpty(tv_shared_commission.getText())
                || text_formatting.ConvertTexttoNumber(tv_shared_commission.getText()) <= 0) {
            tv_shared_commission.setError("Shared commission is required");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        // Repeats the watcher's subtraction because the field error set while typing does not
        // disable the button. For example, a rate of 5 with 6 shared gives -1, and the submit
        // stops here.
        double mycommission = Double.parseDouble(Information.globalCommissionRate) - Double.parseDouble(tv_shared_commission.getText().toString());

        if (mycommission < 0) {
            tv_shared_commission.setError("Shared commission must not more than your commission value");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspCustomer,
                response -> {
                    try {

                        // The progress dialog is closed first so that whichever success or error
                        // dialog follows is not left behind it.
                        pd.dismiss();

                        JSONObject jsonObject = new JSONObject(response.trim());

                        // There are three outcomes: "OK" updates local data, "ERROR" shows the
                        // server's error code and message, and any other status shows a generic
                        // error.
                        if (jsonObject.getString("status").equals("OK")) {

                            // The follow-up UI updates happen only when UpdateDatabaseInfo reports
                            // that the customer row keyed by accountid was saved.
                            if (info.UpdateDatabaseInfo(jsonObject, MainModule.globalTableCustomer, "accountid")) {

                                // The list reload is posted to run 100 ms later on a Handler
                                // rather than inline.
                                new Handler().postDelayed(() -> info.ReloadCustomerList(cListView), 100);

                                // cDialog is optional; when it is present, its change-account icon
                                // and label switch to the downline view to match the new agent
                                // status.
                                if (cDialog != null) {

                                    final ImageView imageView = cDialog.findViewById(R.id.iv_change_account);
                                    final TextView textView = cDialog.findViewById(R.id.tv_change_account);
                                    imageView.setImageResource(R.drawable.icon_downline);
                                    textView.setText("Downline");
                                }

                                mod.ShowSuccessDialog(jsonObject.getString("message"), "OKAY")
                                        .setConfirmClickListener(okdialog -> {
                                            MainModule.SoundFX(context, "popup_push");
                                            okdialog.dismissWithAnimation();
                                            // The upgrade popup stays open until the success
                                            // dialog is acknowledged.
                                            myDialog.dismiss();
                                        });
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            // When globalEnableErrorMessage is true, the fixed
                            // globalErrorPopupMessage replaces the server or exception text, here
                            // and in the two error paths below.
                            MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message"), "Try Again");
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");

                }) {
            // Volley calls getParams when it builds the request body, so the name and commission
            // are read from the fields at send time, not when this object is created. "x" carries
            // the encrypted action name.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("customer_upgrade"));
                params.put("accountid", accountid);
                params.put("fullname", text_formatting.ConvertTexttoString(tv_fullname.getText()));
                params.put("commission", text_formatting.ConvertTexttoString(tv_shared_commission.getText()));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };
        // The request object is built above but queued only from this confirm button; Cancel just
        // closes the prompt and the request is never sent.
        SweetAlertDialog dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");

        dialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();

            MainModule.ProcessDialog(pd, "Please wait while processing your request");

            // With zero retries the POST is attempted once and is not resent after a timeout.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            MainModule.PostQueue.add(postRequest);
        });
        dialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        dialog.show();


    }

}
