/*
 * Shows a form for blocking a customer account, requires a reason, and after a confirmation prompt
 * posts the block to the customer endpoint. On success it updates the local customer table by
 * accountid, reloads the list after 100 ms, optionally clicks a caller-supplied button, and closes
 * the form from the success alert. ShowPopupForm must run before ProceedCancel, because it creates
 * the dialog, the reason field and the progress spinner that ProceedCancel uses.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_block_account {

    Context context;
    Dialog myDialog;
    MainModule mod;
    Information info;
    SQLRecords rec;
    SweetAlertDialog pd;
    AlertDialog ad;
    ListView cListView;
    StringRequest postRequest;

    LinearLayout popup;
    Button btn_confirm;
    EditText tv_reason;

    /**
     * The list view is reloaded from the customer table after a successful block.
     */
    public dialog_block_account(Context context, ListView listView) {
        this.context = context;
        this.cListView=listView;
    }

    /**
     * view may be null; when given, it is clicked after success so the caller can refresh its own
     * screen.
     */
    public void ShowPopupForm(String accountid, String fullname, Boolean isagent, Button view) {


        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_block_account);
        myDialog.setCanceledOnTouchOutside(false);

        popup=myDialog.findViewById(R.id.PopupForm);

        mod = new MainModule(context);
        info = new Information(context);
        rec = new SQLRecords(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        tv_reason = myDialog.findViewById(R.id.tv_reason);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(v -> ProceedCancel(accountid,fullname, isagent, view));

        mod.PopupSizeConfig(myDialog, popup);
        // Sizes the popup, then sets its title to "BLOCK " followed by the customer's full name.
        mod.layout_dialog_control(myDialog, popup, "BLOCK "+ fullname,0, false);
        myDialog.show();

    }

    /**
     * Returns before building any request when the reason is empty; otherwise it asks for
     * confirmation and sends only on Confirm.
     */
    public void ProceedCancel(String accountid, String fullname, Boolean isagent, Button view){

        MainModule.SoundFX(context, "btn_click");

        if (text_formatting.isStringEmpty(tv_reason.getText())) {
            tv_reason.setError("Please enter block reason");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspCustomer, response -> {

            try {
                pd.dismiss();

                JSONObject responseObject = new JSONObject(response.trim());

                if (responseObject.getString("status").equals("OK")) {

                    // The refresh, the button click and the success alert run only when
                    // UpdateDatabaseInfo returns true; otherwise the spinner is dismissed and
                    // nothing else is shown.
                    if (info.UpdateDatabaseInfo(responseObject,MainModule.globalTableCustomer,"accountid")){
                        new Handler().postDelayed(() -> info.ReloadCustomerList(cListView),100);
                        if (view!=null){
                            view.performClick();
                        }
                        mod.ShowSuccessDialog(responseObject.getString("message"), "OKAY").setConfirmClickListener(dialog -> {
                            MainModule.SoundFX(context, "popup_push");
                            dialog.dismissWithAnimation();
                            myDialog.dismiss();
                        });
                    }

                } else {
                    if (responseObject.getString("status").equals("ERROR")) {
                        // An "ERROR" status carries a server errorcode; any other non-OK status
                        // falls through to the generic error popup.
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
                Map<String, String> params = new HashMap<>();

                params.put("x", MainModule.Encrypt("customer_block"));
                params.put("accountid", accountid);
                params.put("fullname", fullname);
                // The reason is read from the field when Volley builds the body, so it reflects
                // the field's text at send time.
                params.put("reason", text_formatting.ConvertTexttoString(tv_reason.getText()));
                // String.valueOf on a Boolean gives "true" or "false", and "null" when isagent is
                // null.
                params.put("isagent",String.valueOf(isagent));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                return params;
            }
        };

        // This local pd is the confirmation prompt and shadows the field; this.pd below is the
        // progress spinner.
        SweetAlertDialog pd=mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?","Confirm");
        pd.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
            MainModule.ProcessDialog(this.pd,"Please wait while processing your request");
            // No retries, so a confirmed block is posted only once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        });
        pd.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        pd.show();

    }

}
