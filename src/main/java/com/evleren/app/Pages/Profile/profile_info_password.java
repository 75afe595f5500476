/*
 * Screen for changing the account password: the user enters the old password, a new one and a
 * confirmation, then Apply runs ChangePassword. Validation runs in stages (all three fields
 * filled, new password at least 6 characters, no spaces, both new entries equal), and each stage
 * stops the flow when it fails. A failed field has its TextInputLayout end icon removed while the
 * error shows, and the text watchers put the password toggle back on the next edit. After a
 * confirmation dialog, the old and new passwords are posted to the profile endpoint, and a success
 * reply returns to the profile menu.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class profile_info_password extends Fragment implements BackFragment {
    View rootView;
    SweetAlertDialog pd;
    /**
     * Target of the back button and of the return after a successful change.
     */
    profile_info_menu parent;

    Context context;

    EditText passwordold;
    EditText password1;
    EditText password2;
    /**
     * The layouts that wrap the three EditTexts; their end icon is switched between the password
     * toggle and none.
     */
    TextInputLayout InpasswordOld;
    TextInputLayout Inpassword1;
    TextInputLayout Inpassword2;
    Button btnApply;

    MainModule mod;

    /**
     * Created anew for each request that passes validation, and queued only from the confirmation
     * dialog.
     */
    StringRequest postRequest;

    public profile_info_password(Context ctx) {
        context = ctx;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_info_password, container, false);
        setHasOptionsMenu(true);
        // The menu instance is also passed to SetupFragment with the "PROFILE MENU" and "CHANGE
        // PASSWORD" titles.
        parent = new profile_info_menu(context);

        MainModule.SetupFragment(context,rootView,parent,"PROFILE MENU", "CHANGE PASSWORD",true);


        mod = new MainModule(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        passwordold = rootView.findViewById(R.id.txtChangePasswordOld);
        password1 = rootView.findViewById(R.id.txtChangePassword1);
        password2 = rootView.findViewById(R.id.txtChangePassword2);
        btnApply = rootView.findViewById(R.id.btn_apply);

        InpasswordOld = rootView.findViewById(R.id.inPasswordOld);
        Inpassword1 = rootView.findViewById(R.id.inPassword1);
        Inpassword2 = rootView.findViewById(R.id.inPassword2);

        // Restore the password toggle icon once the user edits a field after an error
        passwordold.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before each edit; the mode is set only when it differs, so ordinary typing
                // changes nothing.
                if(InpasswordOld.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    InpasswordOld.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        password1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same restore for the new password field, whose toggle is removed by the length,
                // space and match errors.
                if(Inpassword1.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    Inpassword1.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same restore for the confirmation field, whose toggle is removed by the empty
                // and mismatch errors.
                if(Inpassword2.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    Inpassword2.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Every Apply press runs the full validation again from the start.
        btnApply.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            ChangePassword();
        });

        return rootView;
    }


    @Override
    public boolean onBackPressed() {
        // Back goes to the profile menu instance created in onCreateView.
        MainModule.BackwardFragment(context,parent);
        return false;
    }
    @Override
    public int getBackPriority() {
        return 0;
    }


    /**
     * Checks the three fields in stages and either flags the first failing stage with a sound or
     * builds the request and asks for confirmation; nothing is sent unless every stage passes and
     * the user confirms.
     */
    public void ChangePassword(){
        if(text_formatting.isStringEmpty(passwordold.getText()) || text_formatting.isStringEmpty(password1.getText())  ||
                text_formatting.isStringEmpty(password2.getText()) ) {

            // Each empty field is flagged on its own, so all missing fields show at once.
            if(text_formatting.isStringEmpty(passwordold.getText())){
                // The toggle icon is removed while the error shows; the field's text watcher
                // restores it on the next edit.
                InpasswordOld.setEndIconMode(TextInputLayout.END_ICON_NONE);
                passwordold.setError("Old is required");
            }
            if(text_formatting.isStringEmpty(password1.getText())){
                Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password1.setError("New password is required");
            }
            if(text_formatting.isStringEmpty(password2.getText())){
                Inpassword2.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password2.setError("Verify password is required");
            }
            MainModule.SoundFX(context, "error_confirm");
        }else {
            // Only the new password is checked for length and spaces; the confirmation must equal
            // it later. For example, "abc12" has 5 characters and is rejected here.
            if(text_formatting.ConvertTexttoString(password1.getText().toString()).length()<6){
                Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                password1.setError("Please enter password at least 6 character");
                MainModule.SoundFX(context,"error_confirm");
            }else {
                // For example, "abc 1234" passes the length check but is rejected because it
                // contains a space.
                if(text_formatting.ConvertTexttoString(password1.getText().toString()).contains(" ")){
                    Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                    password1.setError("Invalid character! please do not include space");
                    MainModule.SoundFX(context,"error_confirm");
                }else {
                    // Both fields are flagged on a mismatch, for example "secret12" against
                    // "secret13".
                    if(!text_formatting.ConvertTexttoString(password1.getText()).equals(text_formatting.ConvertTexttoString(password2.getText()))){
                        Inpassword1.setEndIconMode(TextInputLayout.END_ICON_NONE);
                        Inpassword2.setEndIconMode(TextInputLayout.END_ICON_NONE);
                        password1.setError("Password did not match");
                        password2.setError("Password did not match");
                        MainModule.SoundFX(context,"error_confirm");
                    }else {

                        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspProfile, response -> {
                                try {
                                    // The progress dialog is closed before any result is shown.
                                    pd.dismiss();
                                    JSONObject json = new JSONObject(response.trim());
                                    if(json.getString("status").equals("OK")) {
                                        SweetAlertDialog sd = mod.ShowSuccessDialog(json.getString("message"),"OKAY");
                                        sd.setConfirmClickListener(dialog -> {
                                            MainModule.SoundFX(context, "popup_push");
                                            sd.dismissWithAnimation();
                                            // Confirming the success dialog returns to the profile
                                            // menu.
                                            MainModule.BackwardFragment(context,parent);
                                        });
                                    }else if(json.getString("status").equals("ERROR")){
                                        MainModule.ShowErrorDialog(context,json.getString("errorcode"),"Whoops!",json.getString("message"),"Try Again");
                                    }else {
                                        // When globalEnableErrorMessage is true the configured
                                        // popup text replaces the server's message.
                                        MainModule.ShowErrorDialog(context,"Whoops!",MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:json.getString("message"),"Try Again");
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON, or that lacks an expected
                                    // key, is reported with a toast and an error sound rather than
                                    // a dialog.
                                    pd.dismiss();
                                    MainModule.SoundFX(context,"error_confirm");
                                    Toast.makeText(context,MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:e.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            },
                            error -> {
                                pd.dismiss();
                                MainModule.ShowErrorDialog(context,"Whoops!",MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:error.toString().trim(),"Try Again");
                            }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> map = new HashMap<>();
                                // The action name goes encrypted in "x"; "password" takes the
                                // confirmation field, which equals the new password once the match
                                // check has passed.
                                map.put("x", MainModule.Encrypt("change_password"));
                                map.put("userid", Information.globalUserid);
                                map.put("sessionid", Information.globalSessionid);
                                map.put("oldpass", text_formatting.ConvertTexttoString(passwordold.getText()));
                                map.put("password", text_formatting.ConvertTexttoString(password2.getText()));
                                return map;
                            }
                        };

                        // The request is queued only from Confirm; Cancel closes the dialog and
                        // leaves the fields as they are.
                        SweetAlertDialog sd = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to Continue?","Confirm");
                        sd.setConfirmClickListener(dialog -> {
                            MainModule.SoundFX(context,"popup_push");
                            sd.dismissWithAnimation();
                            MainModule.ProcessDialog(pd,"Please wait while processing your request");
                            // A maximum of zero retries means a failed change request is never
                            // sent a second time.
                            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MainModule.PostQueue.add(postRequest);
                        });
                        sd.setCancelButton("Cancel", dialog -> {
                            MainModule.SoundFX(context,"popup_push");
                            sd.dismissWithAnimation();
                        });
                        sd.show();
                    }
                }
            }
        }
    }

}
