/*
 * Shows a set-new-password form for the account whose id came in with the launching intent, checks
 * both entries on the device, then posts the new password to the shared public endpoint. onCreate
 * builds the views and the progress dialog. The confirm button runs PostRequest, which validates
 * the input and builds a Volley POST, but only queues it once the user accepts a confirmation
 * dialog. The server's JSON reply decides the next step: go to the login screen on success, close
 * this screen during maintenance, or show an error and stay on the form.
 */
package com.evleren.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evleren.app.Libraries.Others.ssl_handler;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_password extends AppCompatActivity {
    EditText tv_password1,tv_password2;
    TextInputLayout in_password1,in_password2;
    Button btn_confirm;
    RelativeLayout formView;
    /**
     * Account id read from the intent extras in onCreate and sent unchanged as the "accountid"
     * parameter.
     */
    String accountid;
    Context context;
    MainModule mod;
    /**
     * Progress dialog shown while the POST is in flight; each response path dismisses it first.
     */
    SweetAlertDialog pd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_password);
        // Replaces the shared static queue, so later requests from any screen go through the queue
        // tied to this activity.
        MainModule.PostQueue = Volley.newRequestQueue(this);
        pd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mod = new MainModule(this);

        // The launching intent is expected to carry extras with an "accountid" string.
        Bundle bundle = this.getIntent().getExtras();
        accountid = bundle.getString("accountid");

        formView = findViewById(R.id.formView);
        tv_password1 = findViewById(R.id.tv_password1);
        tv_password2 = findViewById(R.id.tv_password2);
        in_password1 = findViewById(R.id.in_password1);
        in_password2 = findViewById(R.id.in_password2);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(v -> {
            MainModule.SoundFX(context,"btn_click");
            PostRequest();
        });

        tv_password1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Error paths set the end icon to none; the first edit after that brings back the
                // show/hide password toggle.
                if(in_password1.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE){
                    in_password1.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tv_password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same icon reset for the confirmation field.
                if(in_password2.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE){
                    in_password2.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //handle SSL
        ssl_handler handler = new ssl_handler();
        // Called during creation, so it runs before any request can be queued from a button press.
        handler.handleSSLHandshake();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: both fields filled, length of the
     * first, spaces in the first, then whether the two match. Only when all pass is a request
     * built and a confirmation dialog shown.
     */
    public void PostRequest(){
        MainModule.SoundFX(context,"btn_push");
        if(!text_formatting.isStringEmpty(tv_password1.getText()) && !text_formatting.isStringEmpty(tv_password2.getText())) {
            // Only the first field is checked for length and spaces; the match check below makes
            // the second field meet the same rules. For example "abc12" has 5 characters and fails
            // here.
            if (text_formatting.ConvertTexttoString(tv_password1.getText().toString()).length() < 6) {
                in_password1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tv_password1.setError("Please enter password at least 6 character");
                MainModule.SoundFX(context,"error_confirm");
            } else if (text_formatting.ConvertTexttoString(tv_password1.getText().toString()).contains(" ")) {
                in_password1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tv_password1.setError("Invalid character! please do not include space");
                MainModule.SoundFX(context,"error_confirm");
            } else {
                // Both fields get the mismatch error and both lose their end icon.
                if(!text_formatting.ConvertTexttoString(tv_password1.getText()).equals(text_formatting.ConvertTexttoString(tv_password2.getText()))){
                    in_password1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                    in_password2.setEndIconMode(TextInputLayout.END_ICON_NONE);
                    tv_password1.setError("Password did not match");
                    tv_password2.setError("Password did not match");
                    MainModule.SoundFX(context,"error_confirm");
                }else {
                    // A fresh random reference id is stored globally each time a request is built,
                    // including when the user later cancels the confirmation.
                    Information.globalAppReferenceId = UUID.randomUUID().toString();
                    final StringRequest postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspPublic,
                            response -> {
                                try {
                                    pd.dismiss();
                                    JSONObject jsonObject = new JSONObject(response.trim());
                                    // org.json getString throws JSONException when a key is
                                    // missing, so a reply without "status" ends up in the catch
                                    // block as a toast.
                                    if (jsonObject.getString("status").equals("OK")) {
                                        mod.ShowSuccessDialog(jsonObject.getString("message"), "OKAY")
                                            .setConfirmClickListener(sweetAlertDialog1 -> {
                                                MainModule.SoundFX(context,"popup_push");
                                                sweetAlertDialog1.dismissWithAnimation();
                                                startActivity(new Intent(this, activity_login.class));
                                                // Finishing removes this screen, so Back from the
                                                // login screen does not return to the form.
                                                finish();
                                            });
                                    } else if (jsonObject.getString("status").equals("ERROR")) {
                                        // An ERROR reply without an "errorcode" key also throws
                                        // and goes to the catch block.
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
                                        // When globalEnableErrorMessage is true, a fixed message
                                        // replaces the server text; the same switch is used for
                                        // parse and network errors.
                                        MainModule.ShowErrorDialog(context, "Error!", (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message")),"Try Again");
                                    }

                                } catch (JSONException e) {
                                    pd.dismiss();
                                    MainModule.SoundFX(context,"error_confirm");
                                    Toast.makeText(getApplicationContext(), (MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage()), Toast.LENGTH_SHORT).show();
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
                            params.put("x", MainModule.Encrypt("change_password"));
                            params.put("accountid", accountid);
                            // The second field is sent; it equals the first because the match
                            // check passed.
                            params.put("password", text_formatting.ConvertTexttoString(tv_password2.getText()));

                            return params;
                        }
                    };

                    final SweetAlertDialog confirmationmessage = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
                    confirmationmessage.setConfirmClickListener(sweetAlertDialog -> {
                        MainModule.SoundFX(context,"popup_push");
                        confirmationmessage.dismissWithAnimation();
                        MainModule.ProcessDialog(pd, "Please wait while processing your request");
                        // Zero initial timeout and zero retries, so a failed attempt is reported
                        // through the error callback and is not resent.
                        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MainModule.PostQueue.add(postRequest);
                    });
                    // Cancelling only closes the dialog; the built request is dropped and nothing
                    // is queued.
                    confirmationmessage.setCancelButton("Cancel", sweetAlertDialog -> {
                        MainModule.SoundFX(context,"popup_push");
                        confirmationmessage.dismissWithAnimation();
                    });
                    confirmationmessage.show();

                }
            }
        }else{
            if(text_formatting.isStringEmpty(tv_password1.getText())) {
                in_password1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tv_password1.setError("New password is required");
            }
            if(text_formatting.isStringEmpty(tv_password2.getText())) {
                in_password2.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tv_password2.setError("verify password is required");
            }
            MainModule.SoundFX(context,"error_confirm");
        }
    }



}
