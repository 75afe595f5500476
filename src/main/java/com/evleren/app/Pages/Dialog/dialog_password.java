/*
 * Lets the user set a new password for an account. `ShowPopupForm` builds a form with the account
 * name and a password field, and its confirm button runs `ProceedChange`. `ProceedChange` checks
 * the entry locally and asks for confirmation. It then posts a "change_password" request through
 * the shared `MainModule.PostQueue`, carrying the account id, the new password and the current
 * user and session ids. A progress dialog covers the call, and the JSON reply's status chooses a
 * success dialog or an error dialog. Confirming the success dialog closes the form and copies the
 * password to the clipboard.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class dialog_password {

    Context context;
    StringRequest postRequest;
    MainModule mod;
    Information info;
    SQLRecords rec;
    Dialog myDialog;

    TextView tv_account_name;
    EditText tv_password;
    Button btn_confirm;
    AlertDialog ad;
    LinearLayout popup;

    SweetAlertDialog pd;

    public dialog_password(Context context) {
        this.context = context;
    }

    /**
     * Must run before `ProceedChange`, which relies on `tv_password`, `pd`, `mod` and `myDialog`
     * being set here.
     */
    public void ShowPopupForm(String accountid, String accountname) {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_password);
        // Only outside touches are blocked; `setCancelable` is left at its default.
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);

        mod = new MainModule(context);
        info = new Information(context);
        rec = new SQLRecords(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        tv_account_name = myDialog.findViewById(R.id.tv_account_name);
        tv_password = myDialog.findViewById(R.id.tv_password);

        btn_confirm = myDialog.findViewById(R.id.btn_confirm);

        // `accountid` is captured by the lambda, so every click submits the account this form was
        // opened for.
        btn_confirm.setOnClickListener(view -> ProceedChange(accountid));

        tv_account_name.setText(accountname);

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "CHANGE PASSWORD", 0, false);

        myDialog.show();
    }

    public void ProceedChange(final String accountid){
        MainModule.SoundFX(context,"btn_click");

        // The empty check comes first, then the length check. For example, "abc12" (5 characters)
        // is rejected and "abc123" passes.
        if(text_formatting.isStringEmpty(tv_password.getText())) {
            tv_password.setError("Please enter password");
            tv_password.requestFocus();
            MainModule.SoundFX(context,"error_confirm");
        }
        else if(text_formatting.ConvertTexttoString(tv_password.getText()).length() < 6){
            tv_password.setError("Please enter password at-least 6 character");
            tv_password.requestFocus();
            MainModule.SoundFX(context,"error_confirm");
        }else {
            // The request is built on every valid click but only queued if the confirmation is
            // accepted. Cancelling leaves it unsent, and the next click replaces it.
            postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspCustomer,
                    response -> {
                        try {
                            // Dismissing the progress dialog first on every response path keeps it
                            // from staying over the result or error dialog.
                            pd.dismiss();

                            JSONObject obj = new JSONObject(response.trim());
                            // "OK" leads to the success dialog and "ERROR" shows the server's
                            // error code and message. Any other status gets the generic error
                            // dialog.
                            if (obj.getString("status").equals("OK")) {
                                (mod.ShowSuccessDialog(obj.getString("message"), "Copy Password"))
                                        .setConfirmClickListener((SweetAlertDialog sweetAlertDialog) -> {
                                            MainModule.SoundFX(context,"popup_push");
                                            sweetAlertDialog.dismissWithAnimation();
                                            myDialog.dismiss();
                                            try {
                                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                // The clipboard text is a newline, then "Password:
                                                // ", then the field's text, read when the success
                                                // dialog is confirmed.
                                                ClipData clip = ClipData.newPlainText("label", "\nPassword: " + text_formatting.ConvertTexttoString(tv_password.getText()));

                                                if (clipboard != null && clip != null) {
                                                    clipboard.setPrimaryClip(clip);

                                                    Toast.makeText(context, "Password successfully copied.", Toast.LENGTH_SHORT).show();
                                                }
                                            }catch (Exception e){

                                            }
                                        });
                            } else if (obj.getString("status").equals("ERROR")) {
                                mod.ShowErrorDialog(context, obj.getString("errorcode"), "Whoops!", obj.getString("message"), "Try Again");
                            } else {
                                // When `globalEnableErrorMessage` is true, the fixed
                                // `globalErrorPopupMessage` replaces the server, parse or network
                                // text. The same choice is made on the two error paths below.
                                mod.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : obj.getString("message"), "Try Again");
                            }
                        } catch (JSONException e) {
                            pd.dismiss();
                            mod.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
                        }
                    }, error -> {
                pd.dismiss();
                mod.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("x", MainModule.Encrypt("change_password"));
                    params.put("accountid", accountid);
                    params.put("password", text_formatting.ConvertTexttoString(tv_password.getText()));
                    params.put("userid", Information.globalUserid);
                    params.put("sessionid", Information.globalSessionid);

                    return params;
                }
            };

            SweetAlertDialog sd = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to Continue?","Confirm");
            sd.setConfirmClickListener((SweetAlertDialog sweetAlertDialog) -> {
                MainModule.SoundFX(context,"popup_push");
                sweetAlertDialog.dismissWithAnimation();
                MainModule.ProcessDialog(pd, "Please wait while processing your request");

                // Zero retries, so a failed or timed-out attempt is not sent again automatically.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MainModule.PostQueue.add(postRequest);
            });
            sd.setCancelButton("Cancel",(SweetAlertDialog sweetAlertDialog) -> {
                MainModule.SoundFX(context,"popup_push");
                sweetAlertDialog.dismissWithAnimation();
            });
            sd.show();
        }
    }
}
