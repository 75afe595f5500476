/*
 * Runs a two-step phone check on one screen: the send button asks the backend for a code for the
 * typed number, and the verify button sends the number with the code. While the screen is resumed,
 * an incoming SMS can fill in the code. Both buttons go through PostRequest, which checks the
 * fields, shows the shared progress dialog and queues one POST to MainModule.globalJspPublic. The
 * response's status then picks a success dialog, the next page or an error dialog. The mode and
 * referral extras read in onCreate go into every request and on to the next page.
 */
package com.evleren.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evleren.app.Interface.interface_sms;
import com.evleren.app.Libraries.Others.ssl_handler;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Libraries.Sms.sms_receiver;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the mobile number with a one-time code sent by SMS, then opens sign up (mode signup) or
 * the new password page (mode password).
 */
public class activity_otp_request extends AppCompatActivity implements interface_sms {
    EditText tv_mobile, tv_code;
    Button btn_send_code, btn_verify;
    /**
     * Both come from the launching intent: mode is posted with each request and picks the page
     * that follows a verified code, while referral is only handed on to sign up.
     */
    String mode, referral;
    Context context;
    MainModule mod;
    /**
     * One progress dialog serves every request; it is shown before queueing and dismissed in each
     * response, parse-failure and error path.
     */
    SweetAlertDialog pd;
    /**
     * Registered only between onResume and onPause; it passes each received text to handleSms.
     */
    sms_receiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_otp_request);
        // Replaces the shared static queue with a new one made from this activity, and PostRequest
        // adds its requests to that queue.
        MainModule.PostQueue = Volley.newRequestQueue(this);
        pd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mod = new MainModule(this);
        smsReceiver = new sms_receiver(this);

        // The intent must carry extras with mode set: getExtras returns null for an intent with
        // none, and mode is read again after a verified code.
        Bundle bundle = this.getIntent().getExtras();
        mode = bundle.getString("mode");
        referral = bundle.getString("referral");

        tv_mobile = findViewById(R.id.tv_mobile);
        tv_code = findViewById(R.id.tv_code);
        btn_send_code = findViewById(R.id.btn_send_code);
        btn_verify = findViewById(R.id.btn_verify);

        // Both buttons call PostRequest and differ only in the type string, which decides the
        // checks, the encrypted x field and the branch taken on success.
        btn_send_code.setOnClickListener(v -> {
            MainModule.SoundFX(context,"btn_click");
            PostRequest("otp_request");
        });

        btn_verify.setOnClickListener(v -> {
            MainModule.SoundFX(context,"btn_click");
            PostRequest("otp_verify");
        });

        //handle SSL
        ssl_handler handler = new ssl_handler();
        // Changes the process-wide HttpsURLConnection defaults, not only this screen's
        // connections.
        handler.handleSSLHandshake();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on resume and removed on pause, so texts fill the code only
        // while this screen is in front; unregistering a receiver that was never registered would
        // throw.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void handleSms(String recepient, String message) {
        // Keeps every digit of the whole body and ignores the sender, so "Your code is 4821."
        // becomes "4821", but any other digits in the text are kept as well.
        tv_code.setText(message.replaceAll("[^0-9]", ""));
    }

    /**
     * type is "otp_request" or "otp_verify"; the number is required for both and the code only for
     * verify, and a failed check sets the field error, plays a sound and sends nothing.
     */
    public void PostRequest(String type){
        if(text_formatting.isStringEmpty(tv_mobile.getText())){
            tv_mobile.setError("Please enter your mobile number");
            MainModule.SoundFX(context,"error_confirm");
            return;
        }
        if(type.equals("otp_verify") && text_formatting.isStringEmpty(tv_code.getText())){
            tv_code.setError("Please enter the code sent to your mobile number");
            MainModule.SoundFX(context,"error_confirm");
            return;
        }
        // Read once and captured, so the number posted and the one handed to sign up are the
        // number at click time, even if the field changes while the request is running.
        final String mobilenumber = text_formatting.ConvertTexttoString(tv_mobile.getText());
        final StringRequest postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspPublic,
                response -> {
                    try {
                        pd.dismiss();
                        // The body is trimmed before parsing; a body that is not JSON, or that
                        // lacks status, message, errorcode or accountid where read, throws
                        // JSONException and ends in the catch below.
                        JSONObject jsonObject = new JSONObject(response.trim());
                        // OK for a request only confirms the code went out; OK for a verify leaves
                        // this screen, sending the response's accountid to activity_password for
                        // mode password and the number, mode and referral to activity_signup for
                        // any other mode, and finishing so back does not return here.
                        if (jsonObject.getString("status").equals("OK")) {
                            if (type.equals("otp_request")) {
                                mod.ShowSuccessDialog(jsonObject.getString("message"), "OKAY")
                                    .setConfirmClickListener(sweetAlertDialog1 -> {
                                        MainModule.SoundFX(context,"popup_push");
                                        sweetAlertDialog1.dismissWithAnimation();
                                        tv_code.requestFocus();
                                    });
                            } else if (mode.equals("password")) {
                                Intent intent = new Intent(this, activity_password.class);
                                intent.putExtra("accountid", jsonObject.getString("accountid"));
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(this, activity_signup.class);
                                intent.putExtra("mode", mode);
                                intent.putExtra("mobilenumber", mobilenumber);
                                intent.putExtra("referral", referral);
                                startActivity(intent);
                                finish();
                            }
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            // A maintenance error closes this screen once its dialog is confirmed;
                            // any other ERROR keeps the user here to try again.
                            if (jsonObject.getString("errorcode").equals("maintenance")) {
                                mod.ShowErrorDialogConfirm("Whoops!", jsonObject.getString("message"), "Okay")
                                    .setConfirmClickListener(sweetAlertDialog1 -> {
                                        sweetAlertDialog1.dismissWithAnimation();
                                        MainModule.SoundFX(context,"popup_push");
                                        finish();
                                    });
                            } else {
                                MainModule.ShowErrorDialog(context, "Whoops!", jsonObject.getString("message"),"Try Again");
                            }
                        } else {
                            // An unknown status, a parse failure and a network error all show
                            // MainModule.globalErrorPopupMessage when globalEnableErrorMessage is
                            // set, and the raw detail otherwise.
                            MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message")),"Try Again");
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage()),"Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    MainModule.ShowErrorDialog(context, "Whoops!", (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim()), "Try Again");
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the request type goes through MainModule.Encrypt; number, mode and code are
                // sent as plain form fields.
                params.put("x", MainModule.Encrypt(type));
                params.put("mobilenumber", mobilenumber);
                params.put("mode", mode);
                // Unlike the number, the code is read when Volley builds the body, not at click
                // time.
                if (type.equals("otp_verify")) params.put("code", text_formatting.ConvertTexttoString(tv_code.getText()));
                return params;
            }
        };
        MainModule.ProcessDialog(pd, "Please wait while processing your request");
        // Zero retries means a failed send is reported once and never resent, so a second code is
        // asked for or checked only when the user taps again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

}
