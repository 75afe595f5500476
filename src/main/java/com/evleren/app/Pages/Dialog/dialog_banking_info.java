/*
 * Builds and shows a popup that describes one deposit or withdrawal, found by its reference
 * number. It loads the record through SQLClass.DepositTransaction or
 * SQLClass.WithdrawalTransaction and fills in HTML details, the amount, a status badge, an avatar
 * and a receipt image. A record that is neither cancelled nor confirmed, and that the caller flags
 * as a request, gets an option layout with approve and cancel buttons. Those buttons hand off to
 * other dialogs, or, for non-cash deposits, to ApprovedDepositNonCash, which asks for confirmation
 * before posting to the deposit endpoint. The static myDialog holds the popup built last, and
 * success handlers dismiss it.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLClass;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_banking_info {

    Context context;
    /**
     * Static, so every instance shares it; listeners read it when they fire and act on whichever
     * popup PopupForm created most recently.
     */
    public static Dialog myDialog;
    SQLiteDatabase db;
    MainModule mod;
    Information info;
    SQLClass sqlClass;
    SQLRecords sqlRecords;
    SweetAlertDialog pd;
    AlertDialog ad;
    StringRequest postRequest;
    ListView cListView;
    /**
     * Only one of deposit and withdrawal is assigned per PopupForm call, chosen by isdeposit; the
     * other keeps its earlier value or stays null.
     */
    SQLClass.DepositTransaction deposit;
    SQLClass.WithdrawalTransaction withdrawal;

    ImageView iv_receipt, dialog_fav;
    RelativeLayout popup;
    TextView tv_status, tv_amount, tv_title, tv_description;
    Button btn_close, btn_show_info;
    LinearLayout btn_cancelled, btn_approved;

    public dialog_banking_info(Context context) {
        this.context = context;
    }

    /**
     * isdeposit picks the record type, isrequest allows the approve/cancel options and shows the
     * deposit account number unmasked, and listview is passed to follow-up dialogs so they can
     * reload it.
     */
    public void PopupForm(String refno, boolean isdeposit, boolean isrequest, ListView listview) {

        cListView = listview;
        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);

        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setCanceledOnTouchOutside(false);

        db = mDbHelper.getReadableDatabase();
        db.close();
        mod = new MainModule(context);
        info = new Information(context);
        sqlClass = new SQLClass(context);
        sqlRecords = new SQLRecords(context);
        // Progress spinner shared with ApprovedDepositNonCash; every response path there dismisses
        // it.
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        if (isdeposit) {
            deposit = new SQLClass.DepositTransaction(refno);
            // view-only layout unless this is a pending request that can still be approved or cancelled
            boolean viewOnly = !(!deposit.cancelled && !deposit.confirmed && isrequest);
            // Example: a deposit with cancelled=false, confirmed=false and isrequest=true gives
            // viewOnly=false and the option layout; the same record with isrequest=false gets the
            // view layout.
            myDialog.setContentView(viewOnly ? R.layout.dialog_banking_info_view : R.layout.dialog_banking_info_option);

            // The approve and cancel buttons are looked up and wired only when the option layout
            // was chosen.
            if (!viewOnly) {
                btn_cancelled = myDialog.findViewById(R.id.btn_cancelled);
                btn_approved = myDialog.findViewById(R.id.btn_approved);
                btn_cancelled.setOnClickListener(v -> {
                    MainModule.SoundFX(context, "btn_click");
                    new dialog_banking_cancel(context, myDialog, cListView).ShowPopupForm(refno, deposit.accountid, true);
                });
                btn_approved.setOnClickListener(v -> {
                    MainModule.SoundFX(context, "btn_click");
                    // Cash-account deposits go through dialog_score_add with type "deposit"; all
                    // other deposits are confirmed directly against the server.
                    if (deposit.iscashaccount) {
                        new dialog_score_add(context, myDialog, cListView).PopupSetScore(deposit.accountid, deposit.amount, "deposit", refno, false, null);
                    } else {
                        ApprovedDepositNonCash(refno, deposit.accountid, cListView);
                    }
                });
            }

            // The details button is wired for both layouts, so each layout has to provide this id.
            btn_show_info = myDialog.findViewById(R.id.btn_show_info);
            btn_show_info.setOnClickListener(v -> {
                MainModule.SoundFX(context, "btn_click");
                new dialog_banking_details(context).PopupWebclient(refno, true);
            });

        } else {
            withdrawal = new SQLClass.WithdrawalTransaction(refno);
            // Uses the same pending-request rule as deposits: only uncancelled, unconfirmed
            // requests get the option layout.
            boolean viewOnly = !(!withdrawal.cancelled && !withdrawal.confirmed && isrequest);
            myDialog.setContentView(viewOnly ? R.layout.dialog_banking_info_view : R.layout.dialog_banking_info_option);

            if (!viewOnly) {
                btn_cancelled = myDialog.findViewById(R.id.btn_cancelled);
                btn_approved = myDialog.findViewById(R.id.btn_approved);
                btn_cancelled.setOnClickListener(v -> {
                    MainModule.SoundFX(context, "btn_click");
                    new dialog_banking_cancel(context, myDialog, cListView).ShowPopupForm(refno, withdrawal.accountid, false);
                });
                btn_approved.setOnClickListener(v -> {
                    MainModule.SoundFX(context, "btn_click");
                    // Withdrawal approval always goes through dialog_withdrawal_confirm; there is
                    // no cash/non-cash split here.
                    new dialog_withdrawal_confirm(context, myDialog, cListView).ShowPopupForm(refno, withdrawal.accountid);
                });
            }

            btn_show_info = myDialog.findViewById(R.id.btn_show_info);
            btn_show_info.setOnClickListener(v -> {
                MainModule.SoundFX(context, "btn_click");
                new dialog_banking_details(context).PopupWebclient(refno, false);
            });

        }

        // The root background and the window background are both cleared, so no default dialog
        // frame shows around the layout.
        popup = myDialog.findViewById(R.id.PopupForm);
        popup.setBackground(null);

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_fav = myDialog.findViewById(R.id.dialog_fav);
        tv_status = myDialog.findViewById(R.id.tv_status);
        tv_title = myDialog.findViewById(R.id.tv_title);
        tv_amount = myDialog.findViewById(R.id.tv_amount);
        tv_description = myDialog.findViewById(R.id.tv_description);
        iv_receipt = myDialog.findViewById(R.id.iv_receipt);

        btn_close = myDialog.findViewById(R.id.btn_close);

        // status_text keeps the pending text unless the record is cancelled or confirmed; ghost
        // stays empty and is appended as is.
        String depositDetails = "", ghost = "", withdrawalDetails, default_text = "Pending for Approval", status_text = default_text;

        if (isdeposit) {

            // The avatar skips Picasso's caches, so it is fetched again on every open; an empty
            // URL shows the blank profile icon instead.
            if (deposit.photourl.length() > 0) {
                Picasso.get().load(deposit.photourl)
                        .placeholder(R.drawable.spinner_dark)
                        .error(R.drawable.icon_blank_profile)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(dialog_fav);
            } else {
                dialog_fav.setImageResource(R.drawable.icon_blank_profile);
            }

            // Example: a bank deposit with deposit_type "CDM" starts "Bank: (CDM) <name>", and any
            // other type gets "(ONLINE)". Empty account number, sender or reference lines are
            // omitted, and outside requests the account number is masked with asterisks.
            depositDetails = (deposit.isbank ? "Bank: <font color='#ff9600'><b>" + (deposit.deposit_type.equals("CDM") ? "(CDM) " : "(ONLINE) ") : "Remittance: <font color='#ff9600'><b>") + deposit.remittancename + "</b></font>" +
                    "<br>" +
                    (deposit.accountno.isEmpty() ? "" : "Account No: " + (isrequest ? deposit.accountno : text_formatting.MaskStringAsterisk(deposit.accountno)) + "<br><br>") +
                    (deposit.sender_name.isEmpty() ? "" : "Sender: " + deposit.sender_name + "<br>") +
                    "Ref No: " + refno +
                    "<br>" +
                    "Date: " + deposit.datetrn +
                    "<br>" +
                    "Time: " + deposit.timetrn +
                    "<br>" +
                    (deposit.referenceno.isEmpty() ? "" : "Reference: " + deposit.referenceno) +
                    (!deposit.note.isEmpty() ? "<br>Note: " + deposit.note : "") + ghost;

            tv_description.setText(Html.fromHtml(depositDetails));
            tv_amount.setText(text_formatting.FormatCurrency(deposit.amount));
            tv_title.setText(isrequest ? "Deposit Request" : "My Deposit");

            // cancelled is checked before confirmed, so a record flagged as both shows "Deposit
            // Cancelled".
            if (deposit.cancelled) {
                status_text = "Deposit Cancelled";
                tv_status.setText(status_text);
                tv_status.setBackgroundResource(R.drawable.stat_default);
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            } else {
                if (deposit.confirmed) {
                    status_text = "Deposit Completed";
                    tv_status.setText(status_text);
                    tv_status.setBackgroundResource(R.drawable.stat_green);
                    tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                } else {
                    tv_status.setText(status_text);
                    tv_status.setBackgroundResource(R.drawable.stat_red);
                    tv_status.setTextColor(Color.WHITE);
                }
            }

            // Loads the receipt image, or the no-image placeholder when there is no usable
            // attachment.
            DisplayAttachment(deposit.attachment);

        } else {

            if (withdrawal.photourl.length() > 0) {
                Picasso.get().load(withdrawal.photourl)
                        .placeholder(R.drawable.spinner_dark)
                        .error(R.drawable.icon_blank_profile)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(dialog_fav);
            } else {
                dialog_fav.setImageResource(R.drawable.icon_blank_profile);
            }

            tv_amount.setText(text_formatting.FormatCurrency(withdrawal.amount));

            // Remittance withdrawals label the number "Mobile No", bank ones "Account No". The
            // number is never masked here, and the Ref No comes from the loaded record rather than
            // the refno argument.
            withdrawalDetails = (withdrawal.isbank ? "Bank: " : "Remittance: ") + "<font color='#ff9600'><b>" + withdrawal.remittancename + "</b></font>" +
                    "<br>" +
                    (withdrawal.accountno.length() > 0 ? ((!withdrawal.isbank ? "Mobile No: " : "Account No: ") + withdrawal.accountno + "<br>") : "") +
                    (withdrawal.accountname.length() > 0 ? "Account Name: " + withdrawal.accountname + "<br><br>" : "") +
                    "Ref No: " + withdrawal.refno +
                    "<br>" +
                    "Date: " + withdrawal.datetrn +
                    "<br>" +
                    "Time: " + withdrawal.timetrn +
                    (withdrawal.note.length() > 0 ? "<br>Note: " + withdrawal.note : "");

            tv_description.setText(Html.fromHtml(withdrawalDetails));
            tv_title.setText(isrequest ? "Withdrawal Request" : "My Withdrawal");

            // Same precedence as deposits: cancelled wins over confirmed, and anything else stays
            // pending.
            if (withdrawal.cancelled) {
                status_text = "Withdrawal Cancelled";
                tv_status.setText(status_text);
                tv_status.setBackgroundResource(R.drawable.stat_default);
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            } else {
                if (withdrawal.confirmed) {
                    status_text = "Withdrawal Completed";
                    tv_status.setText(status_text);
                    tv_status.setBackgroundResource(R.drawable.stat_green);
                    tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                } else {
                    tv_status.setText(status_text);
                    tv_status.setBackgroundResource(R.drawable.stat_red);
                    tv_status.setTextColor(Color.WHITE);
                }
            }

            DisplayAttachment(withdrawal.attachment);
        }

        btn_close.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            myDialog.dismiss();
        });

        // Sizing runs after all content is set and before show.
        mod.PopupSizeConfigRelative(myDialog, popup);
        myDialog.show();

    }

    /**
     * Builds the confirm_deposit request first but queues it only after the user presses Confirm;
     * Cancel closes the prompt and sends nothing.
     */
    public void ApprovedDepositNonCash(String refno, String accountid, ListView listview){

        MainModule.SoundFX(context, "btn_click");

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspDeposit, response -> {

            try {
                pd.dismiss();

                // A body that is not JSON, or one without "status", throws JSONException and goes
                // to the catch block below.
                JSONObject responseObject = new JSONObject(response.trim());

                // "OK" means success; "ERROR" shows the server's errorcode and message; any other
                // status shows the server message, or the generic popup text when
                // globalEnableErrorMessage is set.
                if (responseObject.getString("status").equals("OK")) {

                    // Writes the returned record into the local deposit and request tables before
                    // the lists are reloaded from them.
                    info.UpdateAppEngineTable(responseObject, MainModule.globalTableDeposit);
                    info.UpdateDatabaseTable(responseObject, MainModule.globalTableRequest);

                    info.LoadAccountRequest();
                    // The deposit list reload is posted to run 200 ms after LoadAccountRequest
                    // returns.
                    new Handler().postDelayed(() -> info.ReloadDepositDownline(cListView), 200);

                    mod.ShowSuccessDialog(responseObject.getString("message"), "OKAY").setConfirmClickListener(dialog -> {
                        MainModule.SoundFX(context, "popup_push");
                        dialog.dismissWithAnimation();
                        // Closes both the success alert and the info popup.
                        myDialog.dismiss();
                    });

                } else {
                    if (responseObject.getString("status").equals("ERROR")) {
                        MainModule.ShowErrorDialog(context, responseObject.getString("errorcode"), "Whoops!", responseObject.getString("message"), "Try Again");
                    } else {
                        MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : responseObject.getString("message")), "Try Again");
                    }
                }

            } catch (JSONException e) {
                pd.dismiss();
                MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage()), "Try Again");
            }

        }, error -> {
            pd.dismiss();
            MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim()), "Try Again");
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the user and session
                // ids are read at send time, not when the request object is created.
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("confirm_deposit"));

                params.put("refno", refno);
                params.put("accountid", accountid);

                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };

        // This local confirmation dialog shadows the pd field; inside the listener, this.pd is the
        // progress spinner the response handlers dismiss.
        SweetAlertDialog pd=mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?","Confirm");
        pd.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
            MainModule.ProcessDialog(this.pd,"Please wait while processing your request");
            // Zero retries, so one confirmation posts the approval at most once even if the call
            // fails.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        });
        pd.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        pd.show();

    }

    /**
     * Strings of five characters or fewer count as no attachment; for example "" or "null" shows
     * img_no_image.
     */
    private void DisplayAttachment(String photo) {
        if (photo.length() > 5) {

            Picasso.get().load(photo)
                    .placeholder(R.drawable.spinner_white)
                    .error(R.drawable.img_no_image)
                    .into(iv_receipt);

            // Tapping the receipt opens it full size as a one-item list built from TryURL.
            iv_receipt.setOnClickListener(view -> {
                MainModule.SoundFX(context, "btn_click");
                List<URL> urlList = new ArrayList<URL>() {{
                    add(MainModule.TryURL(photo));
                }};
                mod.PopUpDisplayImages(urlList);
            });

        } else {
            iv_receipt.setImageResource(R.drawable.img_no_image);
        }
    }
}
