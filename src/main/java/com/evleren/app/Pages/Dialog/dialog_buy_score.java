/*
 * Lets the user request score from the upline agent. PopupBuyCredit builds the form and wires its
 * confirm button to ModuleBuyCredit. ModuleBuyCredit checks the entered amount, asks for
 * confirmation and only then queues a POST to the score endpoint. The JSON reply's "status"
 * selects a success alert, a coded error or a generic error; a success reloads profile information
 * before the form is cleared. The dialog, progress spinner and MainModule helper live in fields
 * set by PopupBuyCredit, so ModuleBuyCredit would throw a NullPointerException if called first.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evleren.app.Module.Information.globalAgentID;
import static com.evleren.app.Module.Information.globalSessionid;
import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.PostQueue;
import static com.evleren.app.Module.MainModule.globalEnableErrorMessage;
import static com.evleren.app.Module.MainModule.globalErrorPopupMessage;

public class dialog_buy_score {
    Context context;
    SQLiteDatabase db;
    /**
     * Progress spinner shown while the request is in flight; both the response handler and the
     * error handler dismiss it first.
     */
    SweetAlertDialog pd;
    AlertDialog ad;
    Dialog myDialog;

    /**
     * Rebuilt on every submit attempt that passes validation, so the confirm listener always
     * queues the request for the latest amount.
     */
    StringRequest postRequest;

    MainModule mod;
    Information info;

    LinearLayout popup;
    TextView tv_upline_name;
    EditText tv_amount;
    Button tblConfirm;

    public dialog_buy_score (Context ctx){
        context = ctx;
    }

    public void PopupBuyCredit(){
        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);

        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_request_score);
        myDialog.setCanceledOnTouchOutside(false);
        popup = myDialog.findViewById(R.id.PopupForm);

        mod = new MainModule(context);

        info = new Information(context);

        db = mDbHelper.getReadableDatabase();
        db.close();
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        tv_upline_name = myDialog.findViewById(R.id.tv_upline_name);
        tv_amount = myDialog.findViewById(R.id.txtAmount);
        // Fills the upline field from the agent name held statically in Information.
        tv_upline_name.setText(Information.globalAgentName);

        tblConfirm = myDialog.findViewById(R.id.cmdConfirm);
        // The click sound plays before validation, so a rejected amount is heard as a click
        // followed by the error sound.
        tblConfirm.setOnClickListener(v -> {
            mod.SoundFX(context, "btn_click");
            ModuleBuyCredit(tv_amount);
        });

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "Request Score", 0, false);
        myDialog.show();
    }

    /**
     * The checks run in order: an empty field first, then zero or negative values, then values
     * under 10. For example, "0" gets "Please enter amount", while "5" passes the first two checks
     * and gets the minimum message.
     */
    public void ModuleBuyCredit(EditText edittext){
        if (text_formatting.ConvertTexttoString(edittext.getText()).equals("")){
            edittext.setError("Please enter amount");
            mod.SoundFX(context, "error_confirm");
            return;
        }

        if (text_formatting.ConvertTexttoNumber(edittext.getText()) <= 0){
            edittext.setError("Please enter amount");
            mod.SoundFX(context, "error_confirm");
            return;
        }

        if (text_formatting.ConvertTexttoNumber(edittext.getText()) < 10){
            edittext.setError("Minimum request is 10 credit");
            mod.SoundFX(context, "error_confirm");
            return;
        }

        // The request is built before confirmation but only added to PostQueue from the confirm
        // listener, so cancelling sends nothing.
        postRequest = new StringRequest(
                com.android.volley.Request.Method.POST,
                mod.globalJspScore,
                response -> {
                    try {
                        // Dismissed before parsing, so the spinner also closes when the body is
                        // not valid JSON and the catch block runs.
                        pd.dismiss();
                        JSONObject object = new JSONObject(response.trim());

                        if (object.getString("status").equals("OK")) {
                            myDialog.dismiss();
                            mod.SoundFX(context, "success_alert");

                            // Profile information is reloaded as soon as the request succeeds,
                            // before the user closes the alert.
                            info.LoadProfileInformation();

                            SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                            alert.setTitleText("Hurray!");
                            alert.setContentText(object.getString("message"));
                            alert.setCancelable(false);
                            alert.setConfirmText("Done");
                            alert.setConfirmClickListener(sweetAlertDialog -> {
                                mod.SoundFX(context, "popup_push");
                                sweetAlertDialog.dismissWithAnimation();

                                // The alert is not cancelable, so tapping Done is the way out, and
                                // it is the only place the amount field is cleared.
                                ClearForm(tv_amount);
                            });

                            alert.show();

                        } else if (object.getString("status").equals("ERROR")) {
                            // An "ERROR" status shows the server's own errorcode and message,
                            // whatever globalEnableErrorMessage is set to.
                            mod.ShowErrorDialog(context, object.getString("errorcode"), "Whoops!", object.getString("message"), "Try Again");
                        } else {
                            // For any other status, a true globalEnableErrorMessage replaces the
                            // server text with the generic globalErrorPopupMessage.
                            mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : object.getString("message"), "Try Again");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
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
                // Only the action name goes through mod.Encrypt; the other fields are sent as
                // plain form values.
                params.put("x", mod.Encrypt("request_score"));
                params.put("userid", globalUserid);
                params.put("sessionid", globalSessionid);
                // Volley calls getParams when it builds the body, so a fresh appreference is
                // generated at each such call rather than once per tap.
                params.put("appreference", UUID.randomUUID().toString());
                params.put("agentid", globalAgentID);
                // The amount is read from the field when the body is built, not taken from the
                // value checked above.
                params.put("amount", text_formatting.ConvertTexttoString(edittext.getText()));

                return params;
            }
        };

        SweetAlertDialog alert = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        alert.setConfirmClickListener(sweetAlertDialog -> {
            mod.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();

            mod.ProcessDialog(pd, "Please wait while processing your request");

            // With zero retries Volley will not resend after a timeout, so one confirmation
            // produces at most one submission.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        });

        alert.setCancelButton("Cancel", sweetAlertDialog -> {
            mod.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });

        alert.show();
    }

    public void ClearForm(EditText edittext){
        edittext.setText("");
        edittext.requestFocus();
    }
}
