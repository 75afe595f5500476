/*
 * Shows the signed-in user's profile in editable fields, checks the input, and after a
 * confirmation dialog posts the changes to the profile endpoint. onCreateView fills the fields
 * from static Information values, wires a date picker that also recomputes the age, and validates
 * on Apply. Validation runs in order: required fields, age of 18 or more, email shape, then mobile
 * length and prefix; the first failing stage stops the flow. UpdateProfile builds the Volley POST,
 * shows a progress dialog once the user confirms, and sorts the JSON reply into success, error or
 * fallback dialogs.
 */
package com.evleren.app.Pages.Profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class profile_info_details extends Fragment implements BackFragment {
    View rootView;
    LinearLayout MainLayout;
    SweetAlertDialog pd;
    profile_info_menu parent;

    Context context;

    EditText tv_firstname;
    EditText tv_lastname;
    EditText tv_displayname;
    EditText tv_codename;
    EditText tv_birthdate;
    EditText tv_email;
    EditText tv_address;
    EditText tv_mobilenumber;
    Button btnApply;

    MainModule mod;
    Information info;

    /**
     * Age used by the 18-or-over check on Apply; it starts from Information.globalAge and is
     * replaced each time a date is picked.
     */
    int age;
    SimpleDateFormat dateFormatter;
    /**
     * Built again on every UpdateProfile call, and queued only after the user confirms.
     */
    StringRequest postRequest;

    public profile_info_details(Context ctx) {
        context = ctx;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_info_details, container, false);
        setHasOptionsMenu(true);
        // This menu instance is the target for back navigation and for the return after a
        // successful update; SetupFragment also receives it along with the two titles.
        parent = new profile_info_menu(context);

        MainModule.SetupFragment(context,rootView,parent,"PROFILE MENU", "UPDATE INFO",true);

        MainLayout = rootView.findViewById(R.id.MainLayout);
        MainLayout.setBackground(null);

        mod = new MainModule(context);
        info = new Information(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        tv_firstname = rootView.findViewById(R.id.txtRegFirstname);
        tv_lastname = rootView.findViewById(R.id.txtRegLastname);
        tv_displayname = rootView.findViewById(R.id.txtDisplayName);
        tv_codename = rootView.findViewById(R.id.txtCodeName);
        tv_birthdate = rootView.findViewById(R.id.txtRegBirthdate);
        tv_email = rootView.findViewById(R.id.txtRegEmail);
        tv_address = rootView.findViewById(R.id.txtRegAddress);
        tv_mobilenumber = rootView.findViewById(R.id.txtRegMobileNumber);
        // Uses the same yyyy-MM-dd pattern the birthdate click handler parses, so a picked date
        // can be parsed back the next time the picker opens.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        btnApply = rootView.findViewById(R.id.btn_apply);

        // The fields start with the static profile values held in Information, not with a fresh
        // server fetch.
        tv_firstname.setText(Information.globalFirstname);
        tv_lastname.setText(Information.globalLastname);
        tv_displayname.setText(Information.globalDisplayname);
        tv_codename.setText(Information.globalCodeName);
        tv_birthdate.setText(Information.globalBirthdate);
        tv_address.setText(Information.globalAddress);
        tv_email.setText(Information.globalEmailAddress);
        tv_mobilenumber.setText(Information.globalMobileNumber);

        age = Information.globalAge;


        tv_birthdate.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // When the text is empty or not in yyyy-MM-dd form, parse throws and c keeps the
                // current date, so the picker opens on today; "2001-07-15" opens on 15 July 2001,
                // with c.get(Calendar.MONTH) giving 6 because Calendar months are zero-based.
                c.setTime(format.parse(tv_birthdate.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            new DatePickerDialog(context, R.style.DialogTheme, (view1, year, month, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, dayOfMonth);
                // The picker's month is zero-based and goes to getAge unchanged; picking 2001, 6,
                // 15 writes "2001-07-15" to the field.
                age = mod.getAge(year,month,dayOfMonth);
                tv_birthdate.setText(dateFormatter.format(newDate.getTime()));

            },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();

        });


        btnApply.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            // Read once here and reused by the length and prefix checks below.
            String mobilenumber = text_formatting.ConvertTexttoString(tv_mobilenumber.getText());
            // First name, last name, display name, birthdate and mobile number are required;
            // email, code name and address may be empty. Each empty field gets its own error, so
            // every missing one is flagged at once.
            if(text_formatting.isStringEmpty(tv_firstname.getText()) || text_formatting.isStringEmpty(tv_lastname.getText()) ||
                    text_formatting.isStringEmpty(tv_displayname.getText()) || text_formatting.isStringEmpty(tv_birthdate.getText()) ||
                    text_formatting.isStringEmpty(tv_mobilenumber.getText())) {
                if(text_formatting.isStringEmpty(tv_firstname.getText())){
                    tv_firstname.setError("Firstname is required");
                }
                if(text_formatting.isStringEmpty(tv_lastname.getText())){
                    tv_lastname.setError("Lastname is required");
                }
                if(text_formatting.isStringEmpty(tv_birthdate.getText())){
                    tv_birthdate.setError("Birthdate is required");
                }
                if(text_formatting.isStringEmpty(tv_displayname.getText())){
                    tv_displayname.setError("Display name is required");
                }
                if(text_formatting.isStringEmpty(tv_mobilenumber.getText())){
                    tv_mobilenumber.setError("Mobile number is required");
                }
                MainModule.SoundFX(context, "error_confirm");
                Toast.makeText(context,"Please complete required information above.",Toast.LENGTH_SHORT).show();
            }else {
                // Blocks the update when the age is under 18, for example 17.
                if(age<18){
                    tv_birthdate.setError("This app is for 18 years old and above only");
                    MainModule.SoundFX(context,"error_confirm");
                    Toast.makeText(context,"Birth date is invalid. This app is for 18 years old and above only",Toast.LENGTH_SHORT).show();
                }else {
                    // Email addresses of up to 5 characters skip the format check
                    if(!text_formatting.ConvertTexttoString(tv_email.getText()).contains("@") || !text_formatting.ConvertTexttoString(tv_email.getText()).contains(".")){
                        if(text_formatting.ConvertTexttoString(tv_email.getText()).length()>5){
                            tv_email.setError("Please enter valid email address");
                            MainModule.SoundFX(context,"error_confirm");
                            return;
                        }
                    }
                    // The minimum length and the required leading characters come from the integer
                    // and string resources; a failing check marks the field and returns before
                    // UpdateProfile.
                    if(mobilenumber.length()>0){
                        if(mobilenumber.length()<context.getResources().getInteger(R.integer.mobile_min_length)){
                            tv_mobilenumber.setError("Please enter valid mobile number");
                            MainModule.SoundFX(context,"error_confirm");
                            return;
                        }else {
                            if(!mobilenumber.startsWith(context.getResources().getString(R.string.mobile_start_digit))){
                                tv_mobilenumber.setError("Please enter valid mobile number");
                                MainModule.SoundFX(context,"error_confirm");
                                return;
                            }
                        }
                    }
                    // Reached only after every check passes; the request is still not sent until
                    // the confirmation dialog is accepted.
                    UpdateProfile();
                }
            }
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
     * Creates the POST request, then shows a confirmation dialog; only its Confirm button shows
     * the progress dialog and adds the request to MainModule.PostQueue, while Cancel just closes
     * the dialog.
     */
    public void UpdateProfile(){
        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspProfile,
                response -> {
                    try {
                        // The progress dialog is closed first so it never stays on screen behind a
                        // result or error dialog.
                        pd.dismiss();
                        JSONObject json = new JSONObject(response.trim());
                        // A status of "OK" means success, "ERROR" shows the server's errorcode and
                        // message, and any other status falls through to the generic error dialog.
                        if(json.getString("status").equals("OK")) {
                            // The reply is written into the profile table and the profile is
                            // reloaded; if UpdateAppEngineTable returns false, no dialog follows.
                            if (info.UpdateAppEngineTable(json, MainModule.globalTableProfile)) {
                                info.LoadProfileInformation();
                                MainModule.SoundFX(context, "success_alert");
                                SweetAlertDialog sd = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                sd.setTitleText("Hurray!");
                                sd.setContentText(json.getString("message"));
                                sd.setCancelable(false);
                                sd.setConfirmText("Done");
                                // Done closes the dialog and returns to the profile menu.
                                sd.setConfirmClickListener(dialog -> {
                                    dialog.dismissWithAnimation();
                                    MainModule.BackwardFragment(context, parent);
                                });
                                sd.show();
                            }
                        }else if(json.getString("status").equals("ERROR")){
                            MainModule.ShowErrorDialog(context,json.getString("errorcode"),"Whoops!",json.getString("message"),"Try Again");
                        }else {
                            // When globalEnableErrorMessage is true the configured popup text is
                            // shown in place of the server's message.
                            MainModule.ShowErrorDialog(context,"Whoops!",MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:json.getString("message"),"Try Again");
                        }

                    } catch (JSONException e) {
                        // Reached when the reply is not valid JSON or lacks a key such as "status"
                        // or "message".
                        pd.dismiss();
                        MainModule.ShowErrorDialog(context,"Error",MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:e.getMessage(),"Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    MainModule.ShowErrorDialog(context,"Error",MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:error.toString().trim(),"Try Again");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("x", MainModule.Encrypt("update_profile"));
                map.put("userid", Information.globalUserid);
                map.put("sessionid", Information.globalSessionid);
                map.put("firstname", text_formatting.ConvertTexttoString(tv_firstname.getText()));
                map.put("lastname", text_formatting.ConvertTexttoString(tv_lastname.getText()));
                map.put("displayname", text_formatting.ConvertTexttoString(tv_displayname.getText()));
                map.put("codename", text_formatting.ConvertTexttoString(tv_codename.getText()));
                map.put("birthdate", text_formatting.ConvertTexttoString(tv_birthdate.getText()));
                map.put("address", text_formatting.ConvertTexttoString(tv_address.getText()));
                map.put("emailaddress", text_formatting.ConvertTexttoString(tv_email.getText()));
                map.put("mobilenumber", text_formatting.ConvertTexttoString(tv_mobilenumber.getText()));
                return map;
            }
        };

        final SweetAlertDialog sd = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to Continue?","Confirm");
        sd.setConfirmClickListener(dialog -> {
            MainModule.SoundFX(context,"popup_push");
            sd.dismissWithAnimation();
            MainModule.ProcessDialog(pd,"Please wait while processing your request");
            // A maximum of zero retries means a failed POST is never sent a second time.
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
