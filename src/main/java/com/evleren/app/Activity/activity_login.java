/*
 * Drives app startup and sign-in through one server endpoint. onCreate prepares the request queue,
 * device data and permissions. It then either opens sign-up from a deep link or posts a
 * check_update request, and the reply picks the update panel, auto login from the stored default
 * profile, or the manual form. signin_account posts credentials; on an OK reply that Information
 * stores, it opens MainActivity. ShowPageSetup switches between the loading spinner, the
 * message/update panel and the sign-in form, and every server reply ends by calling it. updateUrl
 * and the static request queue link the server calls to the update button.
 */
package com.evleren.app.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evleren.app.Libraries.Others.app_new_version;
import com.evleren.app.Libraries.Others.ssl_handler;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLClass;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Pages.Dialog.dialog_update;
import com.evleren.app.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_login extends AppCompatActivity {

    /**
     * The startup request, the rationale re-request and the update button's single-permission
     * request all share this code, so onRequestPermissionsResult handles every one of them.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    Context context;
    MainModule mod;
    Information info;
    SQLiteDatabase db;
    SweetAlertDialog pd;
    SQLClass sqlClass;

    RelativeLayout formView;
    LinearLayout layout_signin, layout_message;
    ProgressBar loading;

    TextView tv_message, tv_copyright;
    Button btn_action, btn_login;
    EditText tv_username, tv_password;
    LinearLayout layout_sign_up, layout_forgot_pass;
    TextInputLayout in_password;

    /**
     * Set from "apkupdateurl" in an UPDATE reply to check_app_update. ShowPageSetup("update") runs
     * before the assignment, but its button listener reads the field only on click, so the URL is
     * there by then.
     */
    String updateUrl = "";
    /**
     * Read once in onCreate and sent with every sign-in request.
     */
    String ipaddress = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        db = new SQLDatabase.FeedReaderDbHelper(this).getReadableDatabase();
        mod = new MainModule(this);
        info = new Information(this);
        context = this;

        // Both server methods add to this static queue, so it must be created before
        // check_app_update or signin_account runs.
        MainModule.PostQueue = Volley.newRequestQueue(this);

        ipaddress = mod.getPublicIPAddress(this);

        // Releases any player still held by mod before login starts.
        if (mod.exoPlayer!=null) {mod.exoPlayer.release();}
        pd = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);

        mod.GetMachineNumber(this);
        mod.LoadScreenSize(this);

        sqlClass = new SQLClass(this);

        formView = findViewById(R.id.formView);

        layout_signin = findViewById(R.id.layout_signin);
        layout_message = findViewById(R.id.layout_message);

        btn_login = findViewById(R.id.btn_login);
        btn_action = findViewById(R.id.btn_action);

        loading = findViewById(R.id.reloading);

        tv_message = findViewById(R.id.tv_message);

        tv_copyright = findViewById(R.id.tv_copyright);

        tv_username = findViewById(R.id.tv_username);

        in_password = findViewById(R.id.in_password);
        tv_password = findViewById(R.id.tv_password);

        layout_sign_up = findViewById(R.id.layout_sign_up);
        // Sign-up and forgot-password open the same activity and are told apart only by the "mode"
        // extra ("signup" or "password").
        layout_sign_up.setOnClickListener(view -> {
            mod.SoundFX(context,"btn_click");
            Intent intent = new Intent(this,activity_otp_request.class);
            intent.putExtra("mode","signup");
            startActivity(intent);
        });

        layout_forgot_pass = findViewById(R.id.layout_forgot_pass);
        layout_forgot_pass.setOnClickListener(view -> {
            mod.SoundFX(context,"btn_click");
            Intent intent = new Intent(this,activity_otp_request.class);
            intent.putExtra("mode","password");
            startActivity(intent);
        });

        // Required Permissions
        new ssl_handler().handleSSLHandshake();
        // Only READ_EXTERNAL_STORAGE is tested here, yet requestPermission asks for storage and
        // location together when it is missing.
        if (!checkPermission()) {
            requestPermission();
        }

        // Listeners are wired before the deep-link branch, so the form works on both paths.
        SetupClickEvents();

        // A launch with data skips check_app_update, so there is no update check and no auto login
        // on this path. For example, a URI with ?ref=ABC passes "ABC". A URI without ref passes a
        // null extra, and the log shows "null".
        Uri uri = getIntent().getData();
        if (uri!=null){
            // Deep link carrying a referral code opens sign up
            try {
                String referral = uri.getQueryParameter("ref");
                Log.e("login_referral", String.valueOf(referral));
                Intent intent = new Intent(this,activity_otp_request.class);
                intent.putExtra("mode","signup");
                intent.putExtra("referral",referral);
                startActivity(intent);
                // The form is shown under the sign-up activity, so pressing back from sign-up
                // lands on a usable login screen.
                ShowPageSetup("login","");
            } catch (Exception e){
            }
        } else {
            // App Token And Check Update
            check_app_update();
        }

    }

    private void SetupClickEvents(){
        btn_login.setOnClickListener(view -> {
            mod.SoundFX(context,"btn_click");
            ExecuteManualLogin();
        });

        // The keyboard's Done action on the password field behaves like the login button.
        // Returning true consumes the action; any other action falls through to default handling.
        tv_password.setOnEditorActionListener((v, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE){
                mod.SoundFX(context,"btn_click");
                ExecuteManualLogin();
                return true;
            }
            return false;
        });

        tv_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // ExecuteManualLogin removes the end icon when the password is empty so the error
                // shows. The first edit restores the toggle, and the check stops it from being
                // reset on every keystroke.
                if (in_password.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE){
                    in_password.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Called only after check_app_update gets UPDATED. It adjusts the screen by operator country,
     * prefills the username, and then starts auto login or shows the form.
     */
    private void ExecuteAutoLogin() {
        // Set sign-up options and copyright by operator country
        if (mod.isTableExists(mod.globalTableOperator)) {
            String defaultcountry = mod.QuerySingleInfo("country", mod.globalTableOperator);
            layout_forgot_pass.setVisibility(defaultcountry.equals("PH") ? View.GONE : View.VISIBLE);
            layout_sign_up.setVisibility(defaultcountry.equals("PH") ? View.GONE : View.VISIBLE);

            tv_copyright.setText(defaultcountry.equals("PH") ?
                    "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " @ evleren-app" + "\n" +
                            "Alright's reserved" :
                    "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " @ redstagarena.com" + "\n" +
                            "Alright's reserved");
        }


        // Fill Up The Username
        if (mod.isTableExists(mod.globalTableProfile)){
            String username = mod.QuerySingleInfo("username", mod.globalTableProfile);
            // An empty stored username leaves the field untouched.
            if (username.length()>0){
                tv_username.setText(username);
            }

            // Any profile row marked _default='true' starts auto login. Otherwise the form is
            // shown. The session_expired and blocking error handlers clear this flag, which stops
            // the next launch from auto-logging in.
            if (mod.CountQry(mod.globalTableProfile,"_default='true'")>0) {
                // Its accountid, sessionid and username fields are sent with autologin true and an
                // empty password.
                SQLClass.DefaultProfileInfo dp = new SQLClass.DefaultProfileInfo();
                ShowPageSetup("loading", "");
                signin_account(true, dp.accountid, dp.sessionid, dp.username, "");
            } else {
                ShowPageSetup("login","");
            }
        } else {
            ShowPageSetup("login","");
        }
    }

    public void ExecuteManualLogin() {
        // A request goes out only when both fields are non-empty. Otherwise each empty field gets
        // its own error, the error sound plays, and nothing is sent.
        if (!text_formatting.isStringEmpty(tv_username.getText()) && !text_formatting.isStringEmpty(tv_password.getText())) {
            signin_account(false, "", "", text_formatting.ConvertTexttoString(tv_username.getText()), text_formatting.ConvertTexttoString(tv_password.getText()));
        } else {
            if (text_formatting.isStringEmpty(tv_username.getText())) {
                tv_username.setError("Please enter username");
            }
            if (text_formatting.isStringEmpty(tv_password.getText())) {
                // Removing the toggle icon lets the error icon show. The TextWatcher puts the
                // toggle back on the next edit.
                in_password.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tv_password.setError("Please enter password");
            }
            // Play Error Sound
            mod.SoundFX(context, "error_confirm");
        }
    }



    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array means the request was interrupted, and the handler does
            // nothing.
            if (grantResults.length > 0) {
                boolean storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // The update button asks for a single permission only
                boolean writeStorage = grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (storage && writeStorage) {
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The explanation dialog appears only when the system reports a rationale
                        // should be shown. After a denial with "don't ask again", the handler does
                        // nothing, and pressing OK re-requests all four permissions.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showMessageOKCancel("You need to allow access to both the permissions", (dialog, which) -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                                }
                            });
                            return;
                        }

                    }
                }
            }
        }
    }


    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity_login.this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }


    // Server Communication
    public void check_app_update() {
        // Application Token Global Access
        Information.globalAppReferenceId = UUID.randomUUID().toString();
        // A fresh reference id is stored globally and sent as appreference just before this
        // request; signin_account makes its own new id.
        StringRequest postRequest = new StringRequest(Request.Method.POST, mod.globalJspLogin, response -> {
            try {
                pd.dismiss();
                JSONObject jsonObject = new JSONObject(response.trim());
                // UPDATE shows the message with the update button. UPDATED starts auto login.
                // ERROR shows the form with a dialog, and maintenance closes the activity on
                // confirm. Any other status shows the form with an error dialog.
                if (jsonObject.getString("status").equals("UPDATE")) {
                    ShowPageSetup("update", jsonObject.getString("message"));
                    updateUrl = jsonObject.getString("apkupdateurl");
                } else if (jsonObject.getString("status").equals("UPDATED")) {
                    ShowPageSetup("loading","");
                    ExecuteAutoLogin();
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    ShowPageSetup("login","");
                    if (jsonObject.getString("errorcode").equals("maintenance")) {
                        mod.ShowErrorDialogConfirm("Whoops!", jsonObject.getString("message"), "Okay").setConfirmClickListener(dialog -> {
                            dialog.dismissWithAnimation();
                            finish();
                        });
                    } else {
                        mod.ShowErrorDialog(context, "Whoops!", jsonObject.getString("message"), "Okay");
                    }
                } else {
                    ShowPageSetup("login","");
                    // With globalEnableErrorMessage true, the fixed popup text replaces the server
                    // or exception text. The same rule applies in every error branch below.
                    mod.ShowErrorDialog(context, "Whoops!", mod.globalEnableErrorMessage ? mod.globalErrorPopupMessage : jsonObject.getString("message"), "Try Again");
                }
            } catch (JSONException e) {
                ShowPageSetup("login","");
                mod.ShowErrorDialog(context, "Whoops!", mod.globalEnableErrorMessage ? mod.globalErrorPopupMessage : e.getMessage(), "Try Again");
            }

        }, error -> {
            ShowPageSetup("login","");
            mod.ShowErrorDialog(context,"Whoops!",mod.globalEnableErrorMessage ? mod.globalErrorPopupMessage : error.toString().trim(),"Try Again");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both server methods post to globalJspLogin, and the server tells them apart by
                // this encrypted action name.
                params.put("x", mod.Encrypt("check_update"));
                params.put("appreference", Information.globalAppReferenceId);
                params.put("deviceid", mod.globalAndroidId);
                params.put("devicename", mod.globalAndroidModel);
                params.put("appversion", Double.toString(mod.globalAppVersion));
                return params;
            }
        };
        // The spinner is shown before the request is queued, and every reply path swaps it for
        // another panel.
        ShowPageSetup("loading","");
        int socketTimeout = 0;// 0 disables the socket timeout
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // Volley delivers the response and error callbacks on the main thread, so they can change
        // views directly.
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * autologin is true from ExecuteAutoLogin, with stored ids and an empty password. It is false
     * from ExecuteManualLogin, with empty ids and the typed credentials. Every parameter is sent
     * in both cases.
     */
    public void signin_account(boolean autologin, String userid, String sessionid, String username, String password) {
        Information.globalAppReferenceId = UUID.randomUUID().toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, mod.globalJspLogin, response -> {
            try {
                pd.dismiss();
                JSONObject jsonObject = new JSONObject(response.trim());
                if (jsonObject.getString("status").equals("OK")){
                    // Success needs both an OK status and UpdateAppEngineDB returning true. The
                    // session flags are set before MainActivity starts, and finish() takes login
                    // off the back stack.
                    if (info.UpdateAppEngineDB(jsonObject)){
                        mod.globalSessionExpired = false;
                        mod.synchGameData = true;
                        // login success
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else ShowPageSetup("login","");
                } else if (jsonObject.getString("status").equals("UPDATE")) {
                    ShowPageSetup("login","");
                    // An update found during sign-in appears in a popup that carries its own URL,
                    // not on the update panel, so updateUrl is unchanged.
                    new dialog_update(context).ShowPopupDownloadUpdate(jsonObject.getString("apkupdateurl"));
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    ShowPageSetup("login","");
                    // For maintenance or access_blocked, confirming clears _default on every
                    // profile row so the next launch will not auto-login, then closes the
                    // activity.
                    if (jsonObject.getString("errorcode").equals("maintenance") || jsonObject.getString("errorcode").equals("access_blocked")){
                        mod.ShowErrorDialogConfirm("Whoops!",jsonObject.getString("message"),"Okay").setConfirmClickListener(dialog -> {
                            // Exit App Confirmed
                            dialog.dismissWithAnimation();
                            mod.SoundFX(context,"popup_push");
                            if (mod.isTableExists(mod.globalTableProfile)) db.execSQL("update " + mod.globalTableProfile + " set _default='false'");
                            finish();
                        });
                    } else if (jsonObject.getString("errorcode").equals("session_expired")) {
                        // For session_expired, confirming clears the default flag but keeps the
                        // user on the form to sign in again. Unlike the branch above, there is no
                        // table-exists check.
                        mod.ShowErrorDialogConfirm("Whoops!",jsonObject.getString("message"),"Okay").setConfirmClickListener(dialog -> {
                            dialog.dismissWithAnimation();
                            mod.SoundFX(context,"popup_push");
                            db.execSQL("update " + mod.globalTableProfile + " set _default='false'");
                        });
                    } else {
                        mod.ShowErrorDialog(context,"Whoops!",jsonObject.getString("message"),"Okay");
                    }
                } else {
                    ShowPageSetup("login","");
                    mod.ShowErrorDialog(context,"Whoops!",mod.globalEnableErrorMessage ? mod.globalErrorPopupMessage : jsonObject.getString("message"),"Try Again");
                }
            } catch (JSONException e) {
                // Unlike check_app_update, a parse failure here also plays the error sound.
                pd.dismiss();
                mod.SoundFX(context,"error_confirm");
                ShowPageSetup("login","");
                mod.ShowErrorDialog(context,"Whoops!",mod.globalEnableErrorMessage ? mod.globalErrorPopupMessage : e.getMessage(),"Try Again");
            }

        }, error -> {
            pd.dismiss();
            ShowPageSetup("login","");
            mod.ShowErrorDialog(context,"Whoops!",mod.globalEnableErrorMessage ? mod.globalErrorPopupMessage : error.toString().trim(),"Try Again");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x",mod.Encrypt("login_access"));
                params.put("appreference", Information.globalAppReferenceId);
                params.put("autologin", String.valueOf(autologin));
                params.put("userid", userid);
                params.put("sessionid", sessionid);
                params.put("username", username);
                params.put("password", password);
                params.put("deviceid", mod.globalAndroidId);
                params.put("devicename", mod.globalAndroidModel);
                params.put("appversion", Double.toString(mod.globalAppVersion));
                params.put("ipaddress",ipaddress);
                return params;
            }
        };

        ShowPageSetup("loading","");
        // Hides the soft keyboard through formView's window token while the request is pending.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(formView.getWindowToken(), 0);
        int socketTimeout = 0;// 0 disables the socket timeout
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * The value of what picks the panel, and any other value changes nothing. Each branch sets all
     * three visibilities, so only one panel is visible at a time. The message is used only by
     * "update" and "permission".
     */
    public void ShowPageSetup(String what,String message){
        if (what.equals("loading")){
            layout_message.setVisibility(View.GONE);
            layout_signin.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        } else if (what.equals("update")) {
            tv_message.setText(message);
            layout_message.setVisibility(View.VISIBLE);
            layout_signin.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            // The listener is replaced on every call. On Android M and later, if read storage is
            // missing it requests that one permission with the shared code. If it is granted, it
            // clears the cache directory and starts app_new_version with updateUrl. Below M, a
            // click only plays the sound.
            btn_action.setOnClickListener(view -> {
                mod.SoundFX(context,"btn_click");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    } else if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        context.getCacheDir().delete();
                        // FileUtils.deleteQuietly removes the directory with its contents and does
                        // not throw on failure.
                        FileUtils.deleteQuietly(context.getCacheDir());
                        new app_new_version(context, updateUrl).execute();
                    } else {
                        mod.ShowErrorDialog(context,"Error!","You don't have access on your storage. download not proceed!","Try Again");
                    }
                }
            });
        } else if (what.equals("permission")) {
            tv_message.setText(message);
            layout_message.setVisibility(View.VISIBLE);
            layout_signin.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        } else if (what.equals("login")) {
            layout_message.setVisibility(View.GONE);
            layout_signin.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

}
