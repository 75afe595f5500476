/*
 * Cancels a deposit or a withdrawal by reference number, with a reason the user must enter.
 * ShowPopupForm builds the dialog and passes refno, accountid and the deposit flag to
 * ProceedCancel. That method checks the reason, builds a POST for the deposit or withdrawal
 * endpoint, and sends it after confirmation. A successful reply updates the request table and the
 * matching deposit or withdrawal rows, reloads the caller's list, and closes both this popup and
 * an optional parent dialog.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evleren.app.Libraries.Others.text_formatting.ConvertTexttoString;
import static com.evleren.app.Libraries.Others.text_formatting.isStringEmpty;
import static com.evleren.app.Module.Information.globalSessionid;
import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.Encrypt;
import static com.evleren.app.Module.MainModule.PostQueue;
import static com.evleren.app.Module.MainModule.ProcessDialog;
import static com.evleren.app.Module.MainModule.globalEnableErrorMessage;
import static com.evleren.app.Module.MainModule.globalErrorPopupMessage;
import static com.evleren.app.Module.MainModule.globalJspDeposit;
import static com.evleren.app.Module.MainModule.globalJspWithdrawal;
import static com.evleren.app.Module.MainModule.globalTableDeposit;
import static com.evleren.app.Module.MainModule.globalTableRequest;
import static com.evleren.app.Module.MainModule.globalTableWithdrawal;

/**
 * dDialog is the parent dialog that is closed as well after a successful cancellation; cListView
 * is the list reloaded at that point.
 */
public class dialog_banking_cancel {
    Context context;
    Dialog dDialog;
    Dialog myDialog;
    AlertDialog ad;
    StringRequest postRequest;
    SQLRecords rec;
    SweetAlertDialog pd;
    MainModule mod;
    Information info;
    // Form
    LinearLayout popup;
    EditText tv_reason;
    Button btn_confirm;
    ListView cListView;

    public dialog_banking_cancel(final Context c,final Dialog dDialog, ListView clist) {
        this.context = c;
        this.dDialog = dDialog;
        this.cListView = clist;
    }

    /**
     * deposit chooses the endpoint, the action name and the tables to update. It is unboxed in
     * those choices, so it must not be null.
     */
    public void ShowPopupForm(final String refno, final String accountid,final Boolean deposit)
    {
        myDialog = new Dialog(this.context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_banking_cancel);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(this.context);
        info = new Information(this.context);
        rec = new SQLRecords(this.context);
        pd = new SweetAlertDialog(this.context,SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(this.context).create();

        // View
        tv_reason = myDialog.findViewById(R.id.tv_reason);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v){ProceedCancel(refno,accountid,deposit); }});
        mod.PopupSizeConfig(myDialog, popup);

        String title = "Cancellation";
        mod.layout_dialog_control(myDialog,popup, title,0,false);
        myDialog.show();
    }
    public void ProceedCancel(final String refno, final String accountid,final Boolean deposit) {
        mod.SoundFX(this.context, "btn_click");
        // A new UUID is made on each tap of confirm, before the reason check. The request built in
        // this call carries that one value as appreference.
        final String appreference = UUID.randomUUID().toString();

        // An empty reason stops here with an error on the field, and no request is built.
        if(isStringEmpty(tv_reason.getText())) {
            tv_reason.setError("Please enter cancel reason");
            mod.SoundFX(this.context, "error_confirm");
            return;
        }
        // The endpoint is chosen once, when the request is built: the deposit endpoint when
        // deposit is true, otherwise the withdrawal one.
        postRequest = new StringRequest(Request.Method.POST, deposit?globalJspDeposit:globalJspWithdrawal, new Response.Listener<String>() {@Override
                                                                           public void onResponse(String response) {
                try {
                    pd.dismiss();
                    JSONObject jsonObj = new JSONObject(response.trim());
                    if (jsonObj.getString("status").equals("OK")) {
                        if (deposit) {
                            // Both branches refresh the request table and the account requests
                            // first, then update the deposit or withdrawal row whose refno matches
                            // the reply.
                            info.UpdateDatabaseTable(jsonObj,globalTableRequest);
                            info.LoadAccountRequest();
                            info.UpdateDatabaseInfo(jsonObj, globalTableDeposit, "refno");
                            Handler handler = new Handler();
                            // The Handler runs on the main thread, where Volley delivers the
                            // reply, so the downline list reloads there 200 ms later.
                            handler.postDelayed(new Runnable() {public void run() {
                                info.ReloadDepositDownline(cListView);
                            }}, 200);
                        } else {
                            info.UpdateDatabaseTable(jsonObj,globalTableRequest);
                            info.LoadAccountRequest();
                            info.UpdateDatabaseInfo(jsonObj, globalTableWithdrawal, "refno");
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {public void run() {
                                info.ReloadWithdrawalDownline(cListView);
                            }}, 200);
                        }

                        // Tapping the success button closes this form and then the parent dialog,
                        // if one was given.
                        mod.ShowSuccessDialog(jsonObj.getString("message"), "OKAY")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    public void onClick(SweetAlertDialog sDialog) {
                                        mod.SoundFX(context, "popup_push");
                                        sDialog.dismissWithAnimation();
                                        myDialog.dismiss();
                                        if(dDialog!=null) {
                                            dDialog.dismiss();
                                        }
                                    }});
                    } else if (jsonObj.getString("status").equals("ERROR")) {
                        // An "ERROR" status shows the server's errorcode and message; other
                        // statuses show the fixed message instead when globalEnableErrorMessage is
                        // set.
                        mod.ShowErrorDialog(context, jsonObj.getString("errorcode"),"Whoops!", jsonObj.getString("message"), "Try Again");
                    } else {
                        mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : jsonObj.getString("message"), "Try Again");
                    }

                } catch(JSONException er) {
                    pd.dismiss();
                    mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : er.getMessage(), "Try Again");
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                pd.dismiss();
                mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : error.toString().trim(), "Try Again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The action name follows the deposit flag, matching the endpoint chosen above.
                // The reason text is read when Volley builds the body, which happens after
                // confirmation.
                params.put("x", Encrypt(deposit?"cancel_deposit":"cancel_withdrawal"));
                params.put("refno", refno);
                params.put("accountid", accountid);
                params.put("reason", ConvertTexttoString(tv_reason.getText()));
                params.put("userid", globalUserid);
                params.put("sessionid", globalSessionid);
                params.put("appreference", appreference);
                return params;
            }
        };
        SweetAlertDialog cDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        cDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {public void onClick(SweetAlertDialog sDialog) {
            mod.SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
            ProcessDialog(pd, "Please wait while processing your request");
            // A retry count of zero means the cancellation POST is sent only once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        }});
        cDialog.setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {public void onClick(SweetAlertDialog sDialog) {
            mod.SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
        }});
        cDialog.show();
    }

}
