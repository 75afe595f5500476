/*
 * Runs account sign-up: a form with name, mobile, username, password, optional referral code,
 * optional cropped profile photo and a terms checkbox, which is shown only while the GPS provider
 * is on. onCreate starts location updates, registers a receiver for provider changes, and starts a
 * background thread that every three seconds posts doWork to the UI thread to refresh or clear the
 * shared location address. These paths share MainModule's static GPS flag and address fields.
 * ExecuteRegistration validates the form, encodes the photo and, after a confirmation dialog,
 * posts the form, device data and location to the public endpoint.
 */
package com.evleren.app.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evleren.app.Libraries.Others.LocationHandler;
import com.evleren.app.Libraries.Others.ssl_handler;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_signup extends AppCompatActivity {
    /**
     * Referral code passed in by the caller; may be null, in which case the referral field stays
     * empty and editable.
     */
    String referral = "";
    EditText tv_fullname, tv_mobile,tv_username,tv_password,tv_referral_code;
    ImageView imageProfile;
    TextInputLayout in_password;
    Button btn_upload,btn_register;
    /**
     * Cropped and scaled profile photo; stays null until a crop succeeds, and a null photo is sent
     * as an empty image string.
     */
    Bitmap PhotoLarge;
    RelativeLayout formView;
    Runnable runnableLocation;
    CheckBox cb_i_agree;
    Thread threadLocation; ProgressBar loading;
    LocationHandler location;
    SQLiteDatabase db;
    Button btn_turn_on_gps;
    LinearLayout layout_signup,layout_nogps;
    MainModule mod;
    String mobilenumber,mode;
    Context context;
    /**
     * Kept as a field so the confirmation dialog's listener can queue the request built in
     * ExecuteRegistration.
     */
    StringRequest postRequest;
    String encodedImage;
    SweetAlertDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_signup);

        SQLDatabase.FeedReaderDbHelper feedReaderDbHelper = new SQLDatabase.FeedReaderDbHelper(this);
        pd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // The helper's readable database is opened here and kept in a field.
        db = feedReaderDbHelper.getReadableDatabase();
        mod = new MainModule(this);
        Bundle bundle = this.getIntent().getExtras();
        // The extras must hold "mobilenumber"; "mode" and "referral" are read as well, and only
        // "referral" is checked for null.
        mode = bundle.getString("mode");
        mobilenumber = bundle.getString("mobilenumber");
        referral = bundle.getString("referral");
        MainModule.PostQueue = Volley.newRequestQueue(this);
        this.location = new LocationHandler(this,savedInstanceState);
        // Location updates start before the GPS state is read and before the polling thread
        // begins.
        this.location.startLocationUpdates();

        formView = findViewById(R.id.formView);
        loading = findViewById(R.id.reloading);
        layout_nogps = findViewById(R.id.layout_nogps);
        layout_signup = findViewById(R.id.layout_signup);
        imageProfile = findViewById(R.id.imageProfile);
        btn_upload = findViewById(R.id.btn_upload);
        tv_fullname = findViewById(R.id.tv_fullname);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_username = findViewById(R.id.tv_username);
        tv_referral_code = findViewById(R.id.tv_referral_code);
        cb_i_agree = findViewById(R.id.cb_i_agree);
        btn_register = findViewById(R.id.btn_register);
        btn_turn_on_gps = findViewById(R.id.btn_turn_on_gps);
        in_password = findViewById(R.id.in_password);
        tv_password = findViewById(R.id.tv_password);
        // A mobile number passed in is shown but locked; an empty one leaves the field editable
        // for the user.
        tv_mobile.setEnabled(!(mobilenumber.length() > 0));
        tv_mobile.setText(mobilenumber);
        if(referral!=null) {
            // Same rule for the referral code: a non-empty value locks the field.
            tv_referral_code.setEnabled(!(referral.length() > 0));
            tv_referral_code.setText(referral);
        }

        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Initial GPS flag; from here on only the receiver below changes it.
        MainModule.globalisGPSenable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        //listen for location provider changes
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Broadcasts with this second action also reach the receiver, but it acts only on
        // PROVIDERS_CHANGED_ACTION, so they change nothing.
        intentFilter.addAction("android.intent.action.PROVIDER_CHANGED");
        registerReceiver(locationSwitchStateReceiver, intentFilter);

        this.runnableLocation = new CountDownRunner();
        this.threadLocation = new Thread(this.runnableLocation);
        // The thread runs until onDestroy interrupts it.
        this.threadLocation.start();


        btn_turn_on_gps.setOnClickListener(v -> {
            location.startLocationUpdates();
        });
        // Exactly one of the two layouts is visible: the form when GPS is on, the turn-on-GPS
        // prompt otherwise.
        layout_signup.setVisibility((MainModule.globalisGPSenable ? View.VISIBLE : View.GONE));
        layout_nogps.setVisibility((MainModule.globalisGPSenable ? View.GONE : View.VISIBLE));


        //handle SSL
        ssl_handler handler = new ssl_handler();
        handler.handleSSLHandshake();

        SetupClickEvents();
    }

    private void SetupClickEvents() {
        btn_upload.setOnClickListener(v -> {
            MainModule.SoundFX(context,"btn_click");
            // The crop screen keeps a fixed 5:6 aspect ratio; its result comes back through
            // onActivityResult.
            CropImage.activity()
                    .setAspectRatio(5, 6)
                    .setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(activity_signup.this);
        });

        btn_register.setOnClickListener(v -> {
            MainModule.SoundFX(context,"btn_click");
            ExecuteRegistration();
        });

        tv_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(in_password.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE){
                    in_password.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The register button is enabled and restyled only while the terms box is checked;
        // unchecking disables it again.
        cb_i_agree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MainModule.SoundFX(context,"selection");
            if(cb_i_agree.isChecked()){
                btn_register.setEnabled(true);
                btn_register.setBackgroundResource(R.drawable.btn_default);
            }else{
                btn_register.setEnabled(false);
                btn_register.setBackgroundResource(R.drawable.btn_disabled);
            }
        });
    }

    /**
     * Checks stop at the first failing rule: all four required fields filled, username at least 4
     * characters, password at least 6, no spaces in username or password, then a referral code
     * that is either empty or exactly 6 characters. Only then is the photo encoded and the
     * confirmation dialog shown.
     */
    public void ExecuteRegistration(){

        if(!text_formatting.isStringEmpty(tv_fullname.getText()) && !text_formatting.isStringEmpty(tv_mobile.getText()) && !text_formatting.isStringEmpty(tv_username.getText()) && !text_formatting.isStringEmpty(tv_password.getText())){
            // For example "abc" has 3 characters and is rejected; an empty username is already
            // caught by the outer check.
            if(tv_username.getText().length() > 0 && tv_username.getText().length() < 4) {
                tv_username.setError("Please enter username at-least 4 character");
                tv_username.requestFocus();
                MainModule.SoundFX(context,"error_confirm");
            } else if(tv_password.getText().length() > 0 && tv_password.getText().length() < 6) {
                in_password.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tv_password.setError("Please enter password at-least 6 character");
                tv_password.requestFocus();
                MainModule.SoundFX(context,"error_confirm");
            } else if (text_formatting.isStringHasSpace(tv_username.getText()) || text_formatting.isStringHasSpace(tv_password.getText())){
                if(text_formatting.isStringHasSpace(tv_username.getText())) tv_username.setError("Space character is not allowed");
                if(text_formatting.isStringHasSpace(tv_password.getText())) {
                    in_password.setEndIconMode(TextInputLayout.END_ICON_NONE);
                    tv_password.setError("Space character is not allowed");
                }
                MainModule.SoundFX(context,"error_confirm");
            }else if(tv_referral_code.getText().length() > 0 && tv_referral_code.getText().length() != 6){
                tv_referral_code.setError("Please enter 6 character referral code");
                tv_referral_code.requestFocus();
                MainModule.SoundFX(context,"error_confirm");
            }else{
                if(PhotoLarge==null){
                    encodedImage = "";
                }else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT
                    // wraps the output with line breaks.
                    PhotoLarge.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    byte[] image = bytes.toByteArray();
                    encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
                }
                postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspPublic,
                        response -> {
                            try {
                                pd.dismiss();
                                JSONObject jsonObject = new JSONObject(response.trim());
                                // Same reply handling as the password screen: OK leads to login,
                                // ERROR with "maintenance" closes this screen, any other reply
                                // shows an error dialog.
                                if(jsonObject.getString("status").equals("OK")){
                                    mod.ShowSuccessDialog(jsonObject.getString("message"),"OKAY").setConfirmClickListener(sweetAlertDialog -> {
                                        MainModule.SoundFX(context,"popup_push");
                                        sweetAlertDialog.dismissWithAnimation();
                                        startActivity(new Intent(this,activity_login.class));
                                        finish();
                                    });
                                }else if (jsonObject.getString("status").equals("ERROR")){
                                    if(jsonObject.getString("errorcode").equals("maintenance")) {
                                        mod.ShowErrorDialogConfirm("Whoops!", jsonObject.getString("message"),"Okay").setConfirmClickListener(sweetAlertDialog -> {
                                            sweetAlertDialog.dismissWithAnimation();
                                            MainModule.SoundFX(context,"popup_push");
                                            finish();
                                        });
                                    }else{
                                        MainModule.ShowErrorDialog(context,"Whoops!",jsonObject.getString("message"),"Try Again");
                                    }
                                }else{
                                    MainModule.ShowErrorDialog(context,"Error!",(MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message")),"Try Again");
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                MainModule.ShowErrorDialog(context,"Error!",(MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage()),"Try Again");
                            }
                        },
                        error -> {
                            pd.dismiss();
                            MainModule.ShowErrorDialog(context,"Error!",(MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim()),"Try Again");
                        })
                {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("x", MainModule.Encrypt("signup_account"));
                        params.put("fullname", text_formatting.ConvertTexttoString(tv_fullname.getText()));
                        params.put("mobile",text_formatting.ConvertTexttoString(tv_mobile.getText()));
                        params.put("username", text_formatting.ConvertTexttoString(tv_username.getText()));
                        params.put("password", text_formatting.ConvertTexttoString(tv_password.getText()));
                        params.put("referral", text_formatting.ConvertTexttoString(tv_referral_code.getText()));
                        //images
                        params.put("imgbase64",encodedImage);
                        //auto fetch data
                        params.put("deviceid", MainModule.globalAndroidId);
                        params.put("devicename", MainModule.globalAndroidModel);
                        // An empty address is sent as a fixed text; an empty latitude or longitude
                        // is sent as an empty string.
                        params.put("location",(MainModule.globalLocationAddress.isEmpty() ? "No GPS address detected" : MainModule.globalLocationAddress));
                        params.put("latitude",(MainModule.globalLocationLatitude.isEmpty() ? "" : MainModule.globalLocationLatitude));
                        params.put("longitude",(MainModule.globalLocationLongitude.isEmpty() ? "" : MainModule.globalLocationLongitude));
                        return params;
                    }
                };

                final SweetAlertDialog confirmationmessage = mod.ShowConfirmationDialog("Confirmation","Are you sure you want to Continue?", "Confirm");
                confirmationmessage.setConfirmClickListener(sweetAlertDialog -> {
                    MainModule.SoundFX(context,"popup_push");
                    confirmationmessage.dismissWithAnimation();
                    MainModule.ProcessDialog(pd,"Please wait while processing your request");
                    // Zero initial timeout and zero retries, so a failed attempt is not resent.
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MainModule.PostQueue.add(postRequest);
                });
                confirmationmessage.setCancelButton("Cancel", sweetAlertDialog -> {
                    MainModule.SoundFX(context,"popup_push");
                    confirmationmessage.dismissWithAnimation();
                });
                confirmationmessage.show();
            }
        }else{
            if(text_formatting.isStringEmpty(tv_fullname.getText())) tv_fullname.setError("Please enter your fullname");
            if(text_formatting.isStringEmpty(tv_mobile.getText())) tv_mobile.setError("Please enter your mobile number");
            if(text_formatting.isStringEmpty(tv_username.getText())) tv_username.setError("Please enter username");
            if(text_formatting.isStringEmpty(tv_password.getText())) {
                in_password.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tv_password.setError("Please enter password");
            }
            MainModule.SoundFX(context,"error_confirm");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel result returns early for every request code, including a cancelled crop or
        // location prompt.
        if (resultCode == RESULT_CANCELED) {
            return;
        }else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult activityresult = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri ResultUri = activityresult.getUri();
                try {
                    Bitmap originalbitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),ResultUri);
                    // The decoded image is scaled by the shared helper with 400 and "X" before it
                    // is shown and stored for upload.
                    PhotoLarge = this.mod.getProportionalBitmap(originalbitmap, 400,"X");
                    imageProfile.setImageBitmap(PhotoLarge);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                activityresult.getError();
                Toast.makeText(context, "Failed to capture image from camera! Please select from album", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Log.i("location_activities", "User agreed to make required location settings changes.");
                location.startLocationUpdates();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and interrupting here stop the receiver and the polling loop after the
        // activity is gone.
        unregisterReceiver(locationSwitchStateReceiver);
        threadLocation.interrupt();
        super.onDestroy();
    }

    public class CountDownRunner implements Runnable{
        @Override
        public void run() {
            // Each pass runs doWork, then sleeps 3000 ms, so the location is checked about every
            // three seconds.
            while(!Thread.currentThread().isInterrupted()){
                try {
                    doWork();
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag; setting it again
                    // lets the loop condition see it and end the thread.
                    Thread.currentThread().interrupt();
                } catch(Exception e){
                }
            }
        }
    }

    public void doWork() {
        // Runs on the UI thread because location.updateLocationUI and the views may only be
        // touched there.
        runOnUiThread(() -> {
            if(MainModule.globalisGPSenable){
                // A lookup is requested only while no address is stored; once one is found, later
                // passes only log it.
                if(MainModule.globalLocationAddress.equals("")) location.updateLocationUI();
                Log.i("location_activities", MainModule.globalLocationAddress);
            }else{
                // With GPS off, the stored address is cleared, so a request sent now carries the
                // no-address text.
                MainModule.globalLocationAddress = "";
                Log.i("location_activities", "turn off");
            }
        });
    }

    private BroadcastReceiver locationSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    MainModule.globalisGPSenable = true;
                    // On enable, updates restart and doWork runs at once instead of waiting for
                    // the next three-second pass.
                    location.startLocationUpdates();
                    doWork();
                }else {
                    MainModule.globalisGPSenable = false;
                    MainModule.globalLocationAddress = "";
                }

                // Both layouts are updated on every provider change so the form hides as soon as
                // GPS goes off.
                layout_signup.setVisibility((MainModule.globalisGPSenable ? View.VISIBLE : View.GONE));
                layout_nogps.setVisibility((MainModule.globalisGPSenable ? View.GONE : View.VISIBLE));
            }
        }
    };

}
