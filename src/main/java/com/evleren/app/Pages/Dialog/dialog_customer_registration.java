/*
 * Shows a modal form that registers a new player or agent account, or edits an existing one, and
 * then posts the form to the server with Volley. The constructor only stores the caller's context,
 * the target account id, the mode, and an optional list and profile dialog. PopupRegistration must
 * run first, because it inflates the layout, opens the local database and binds the view fields
 * that ShowInfo and SubmitRegistration read. In edit mode it calls ShowInfo to fill the form from
 * the local customer table. The confirm button runs SubmitRegistration, which validates the
 * inputs, asks for confirmation, sends the request, and on success refreshes local data and shows
 * a result dialog.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog, its views and the request are kept as instance fields so that listeners created in
 * PopupRegistration and the Volley callbacks can still reach them after those methods return.
 */
public class dialog_customer_registration {

    Dialog myDialog;
    LinearLayout popup;
    MainModule mod;
    AlertDialog ad;
    SweetAlertDialog pd;
    /**
     * Readable handle opened in PopupRegistration and used by ShowInfo; it is null until
     * PopupRegistration has run.
     */
    SQLiteDatabase db;

    Context context;
    Information info;
    /**
     * A mode of "add" selects registration, and any other value is treated as edit. The title is
     * set by PopupRegistration and passed to layout_dialog_control as the header text.
     */
    String accountid,mode,title="";
    /**
     * Held as a field so the confirmation listener can enqueue the request that SubmitRegistration
     * built before showing the confirmation dialog.
     */
    StringRequest postRequest;
    /**
     * True when the account being registered or edited is an agent. It controls the commission
     * section, the cash checkbox and the commission value that is sent.
     */
    boolean isAgent;

    EditText tv_fullname,tv_mobile,tv_username,tv_password,tv_shared_commission,tv_amount;
    Button btn_generate,btn_confirm;
    CheckBox cb_cash;
    LinearLayout layout_commission,layout_add_score;
    TextView tv_my_commission;

    /**
     * After a successful save, cListView is reloaded through ReloadCustomerList. If cDialog is not
     * null, its tv_profile_name is set to the new full name.
     */
    ListView cListView;
    Dialog cDialog;

    /**
     * Only stores the arguments; no view or database work happens until PopupRegistration is
     * called.
     */
    public dialog_customer_registration(Context optional_ctx, boolean optional_isAgent,String optional_accountid, String type,ListView optional_list,Dialog optional_dialog){
        this.context=optional_ctx;
        this.isAgent=optional_isAgent;
        this.accountid=optional_accountid;
        this.mode=type;
        this.cListView=optional_list;
        this.cDialog=optional_dialog;
    }

    public void PopupRegistration(){
        myDialog=new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_customer_registration);
        // Touches outside the window do not cancel the dialog, so a stray tap does not lose typed
        // input.
        myDialog.setCanceledOnTouchOutside(false);
        popup=myDialog.findViewById(R.id.PopupForm);
        db=new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        mod=new MainModule(context);
        info=new Information(context);
        // pd is the progress dialog shown while the request runs. Every response, parse-error and
        // network-error path dismisses it.
        pd=new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE); ad=new AlertDialog.Builder(context).create();

        layout_commission=myDialog.findViewById(R.id.layoutCommission);
        layout_add_score=myDialog.findViewById(R.id.layout_add_score);

        tv_fullname=myDialog.findViewById(R.id.tv_fullname);
        tv_mobile=myDialog.findViewById(R.id.tv_mobile);

        tv_username=myDialog.findViewById(R.id.tv_username);
        tv_password=myDialog.findViewById(R.id.tv_password);

        cb_cash=myDialog.findViewById(R.id.cb_cash);
        tv_my_commission=myDialog.findViewById(R.id.tv_my_commission);
        tv_shared_commission=myDialog.findViewById(R.id.tv_shared_commission);
        tv_amount=myDialog.findViewById(R.id.tv_amount);


        btn_generate=myDialog.findViewById(R.id.btn_generate);
        btn_generate.setOnClickListener(v-> {
            MainModule.SoundFX(context,"selection");
            // Builds three random letters and three random digits, uppercased, such as "QWE482".
            // The full name gets this value and the username gets "qwe482". In add mode the
            // full-name watcher has already written the same lowercase value to the username
            // before the next line sets it again.
            String col_username=RandomStringUtils.randomAlphabetic(3).toUpperCase()+RandomStringUtils.randomNumeric(3).toUpperCase(); //ABC123
            tv_fullname.setText(col_username);
            tv_username.setText(col_username.toLowerCase(Locale.ROOT));
            // With letters false and numbers true, this gives six random digits from SecureRandom,
            // so toUpperCase changes nothing. The result meets the six-character minimum that
            // SubmitRegistration checks.
            String col_password= RandomStringUtils.random(6, 0, 0, false, true, null, new SecureRandom()).toUpperCase();
            tv_password.setText(col_password);
        });

        btn_confirm=myDialog.findViewById(R.id.btn_confirm);

        // For an agent or master-agent user, the cash checkbox is shown only when registering a
        // player. For other users it is hidden and preset to the user's own cash flag. In edit
        // mode, ShowInfo later overwrites the checked state with the stored value.
        if(Information.globalIsAgent || Information.globalIsMasterAgent)
        {
            cb_cash.setVisibility(isAgent ? View.GONE:View.VISIBLE); //shown only when registering a player
        }
        else{
            cb_cash.setVisibility(View.GONE); //hidden for non-agent accounts
            cb_cash.setChecked(Information.globalIsCashAccount);
        }
        // The commission section appears only when the operator enables agent commission and the
        // target account is an agent.
        layout_commission.setVisibility(Information.globaloperatorEnableAgentCommission && isAgent  ? View.VISIBLE:View.GONE);
        tv_my_commission.setText(text_formatting.FormatNumber(Information.globalCommissionRate)+"%");

        tv_fullname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only in add mode does the username follow the full name, with spaces removed and
                // lowercased. For example, "Big Blue Fish" becomes "bigbluefish". Any earlier
                // error on the username is cleared so it does not stay on the new text. In edit
                // mode the stored username is left alone.
                if (mode.equals("add")) {
                    tv_username.setError(null);
                    tv_username.setText(s.toString().replace(" ", "").toLowerCase(Locale.ROOT));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_shared_commission.addTextChangedListener(new TextWatcher() {
            // Shows the commission the user keeps, which is the user's rate minus the shared rate.
            // For example, a rate of 5 with 1.5 shared shows 3.5%. Sharing 6 gives -1, which is
            // shown in red with an error on the shared field.
            public void afterTextChanged(Editable s) {
                if (s.length()!=0) {
                    // A lone "." cannot be parsed as a number, so it is rewritten as "0." with the
                    // cursor after it. That setText runs this watcher again with "0.", which
                    // parses as 0.
                    if (tv_shared_commission.getText().toString().equals(".")) {
                        tv_shared_commission.setText("0.");
                        tv_shared_commission.setSelection(2);
                    }
                    double lvl1=Double.parseDouble(Information.globalCommissionRate)-Double.parseDouble(tv_shared_commission.getText().toString());
                    tv_my_commission.setText(text_formatting.FormatNumber(String.valueOf(lvl1))+"%");
                    if(lvl1<0)
                    {
                        tv_my_commission.setTextColor(Color.RED);
                        tv_shared_commission.setError("Shared commission must not more than my commission value");
                    }
                    else{
                        tv_my_commission.setTextColor(context.getResources().getColor(R.color.colorText));
                    }
                }
                else{
                    // An empty shared field means nothing is shared, so the user's full rate is
                    // shown again.
                    tv_my_commission.setText(text_formatting.FormatNumber(Information.globalCommissionRate)+"%");
                }
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Setting the shared field to "0" in add mode fires its watcher, which shows the full
        // rate. The add-score section is offered only to agent and master-agent users.
        if(mode.equals("add")){
            btn_generate.setVisibility(View.VISIBLE);
            title=isAgent ? "Register Agent":"Register Player";
            tv_password.setHint("Enter Password");
            tv_shared_commission.setText("0");
            layout_add_score.setVisibility(Information.globalIsAgent || Information.globalIsMasterAgent  ? View.VISIBLE:View.GONE);
        }
        else{
            btn_generate.setVisibility(View.GONE);
            title=isAgent ? "Edit Agent":"Edit Player";
            tv_password.setHint("Change Password");
            layout_add_score.setVisibility(View.GONE);
            // Runs after both watchers are attached. The full-name watcher does nothing outside
            // add mode, while the commission watcher recomputes the kept rate from the stored
            // shared value.
            ShowInfo(tv_fullname,tv_mobile,tv_username,tv_shared_commission);
        }

        btn_confirm.setOnClickListener(v->{
            SubmitRegistration();
        });

        mod.PopupSizeConfig(myDialog,popup);
        mod.layout_dialog_control(myDialog,popup,title,0,true);
        myDialog.show();
    }

    /**
     * Looks up the customer row by accountid using a bound argument. It loops over every matching
     * row, so the last row's values end up in the fields. If no row matches, the fields keep their
     * current text. The iscashaccount flag checks the box only for the text "true" in any letter
     * case; null or any other value clears it.
     */
    public void ShowInfo(EditText optional_fullname,EditText optional_mobile, EditText optional_username,EditText optional_commission){
        Cursor cur=db.rawQuery("select * from "+MainModule.globalTableCustomer+" where accountid=?",new String[]{String.valueOf(accountid)});
        if (cur.moveToFirst())
        {
            do{
                optional_fullname.setText(cur.getString(cur.getColumnIndex("fullname")));
                optional_mobile.setText(cur.getString(cur.getColumnIndex("mobilenumber")));
                optional_username.setText(cur.getString(cur.getColumnIndex("username")));
                optional_commission.setText(cur.getString(cur.getColumnIndex("commissionrate")));
                cb_cash.setChecked(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("iscashaccount"))));
            }while(cur.moveToNext());
        }
        cur.close();
    }

    /**
     * Checks the inputs in a fixed order: full name and username present, username at least 4
     * characters, password present when adding, any password at least 6 characters, no spaces,
     * amount limits, agent commission, and finally mobile number. The first failure marks its
     * field, plays the error sound and returns without building a request. In edit mode an empty
     * password passes these checks.
     */
    public void SubmitRegistration(){
        MainModule.SoundFX(context,"btn_click");
        // A new reference is generated on each call and sent as appreference, so each tap of
        // Confirm that passes validation produces a different value.
        String app_refno= UUID.randomUUID().toString();
        String col_mobile=text_formatting.ConvertTexttoString(tv_mobile.getText());
        // The amount is read once here for validation and for the clipboard text, while getParams
        // reads the field again when the request is sent.
        double col_amount=text_formatting.ConvertTexttoNumber(tv_amount.getText().toString());
        Log.e("mobilenumber",col_mobile);
        if(!text_formatting.isStringEmpty(tv_fullname.getText()) && !text_formatting.isStringEmpty(tv_username.getText())) {
            if(text_formatting.ConvertTexttoString(tv_username.getText()).length()<4) {
                tv_username.setError("Please enter username at-least 4 character");
                tv_username.requestFocus();
                MainModule.SoundFX(context,"error_confirm");
                return;
            }
            if(mode.equals("add")) {
                if(tv_password.getText().length()==0) {
                    tv_password.setError("Please enter password account password");
                    tv_password.requestFocus();
                    MainModule.SoundFX(context,"error_confirm");
                    return;
                }
            }
            if(tv_password.getText().length()>0) {
                if (text_formatting.ConvertTexttoString(tv_password.getText()).length() < 6) {
                    tv_password.setError("Please enter password at-least 6 character");
                    tv_password.requestFocus();
                    MainModule.SoundFX(context,"error_confirm");
                    return;
                }
            }
            if (text_formatting.isStringHasSpace(tv_username.getText()) || text_formatting.isStringHasSpace(tv_password.getText())) {
                if (text_formatting.isStringHasSpace(tv_username.getText())) {
                    tv_username.setError("Space character is not allowed");
                }
                if (text_formatting.isStringHasSpace(tv_password.getText())) {
                    tv_password.setError("Space character is not allowed");
                }
                MainModule.SoundFX(context,"error_confirm");
                return;
            }
            // Limits apply only to a positive amount, and a limit of zero turns its check off. For
            // example, with a balance of 1000, a minimum of 100 and a maximum of 500, an amount of
            // 1200 fails on balance, 50 fails on the minimum, and 600 fails on the maximum.
            if(col_amount>0){
                Log.e("score_reg",col_amount+" "+Information.globalCreditBalance);
                if (col_amount > text_formatting.ConvertTexttoNumber(Information.globalCreditBalance)) {
                    tv_amount.setError("Amount must be not more than your score balance " + text_formatting.FormatNumber(Information.globalCreditBalance));
                    MainModule.SoundFX(context,"error_confirm");
                    return;
                }
                if(Information.globalMinimumTransfer>0) {
                    if (col_amount < Information.globalMinimumTransfer) {
                        tv_amount.setError("Minimum " + Information.globalMinimumTransfer + " score per transaction");
                        MainModule.SoundFX(context,"error_confirm");
                        return;
                    }
                }
                if(Information.globalMaximumTransfer>0){
                    if (col_amount > Information.globalMaximumTransfer) {
                        tv_amount.setError("Maximum " + Information.globalMaximumTransfer + " score per transaction");
                        MainModule.SoundFX(context,"error_confirm");
                        return;
                    }
                }
            }
            // For agents only, a shared commission must be given and must not exceed the user's
            // rate. For example, with a rate of 5, sharing 5 passes and sharing 5.5 fails.
            if(isAgent) { //for agent only
                if(isAgent && text_formatting.isStringEmpty(tv_shared_commission.getText())){
                    tv_shared_commission.setError("Shared commission is required");
                    MainModule.SoundFX(context,"error_confirm");
                    return;
                }
                double lvl1=Double.parseDouble(Information.globalCommissionRate)-Double.parseDouble(tv_shared_commission.getText().toString());
                if(lvl1<0){
                    tv_shared_commission.setError("Shared commission must not more than your commission value");
                    MainModule.SoundFX(context,"error_confirm");
                    return;
                }
            }
            // The mobile number is optional. If given, it must be at least the configured minimum
            // length and start with the configured prefix.
            if(col_mobile.length()>0){
                if(col_mobile.length() < context.getResources().getInteger(R.integer.mobile_min_length)) {
                    tv_mobile.setError("Please enter valid mobile number");
                    MainModule.SoundFX(context,"error_confirm");
                    return;
                }
                if(!col_mobile.startsWith(context.getResources().getString(R.string.mobile_start_digit))) {
                    tv_mobile.setError("Please enter valid mobile number");
                    MainModule.SoundFX(context,"error_confirm");
                    return;
                }
            }

            // The response is parsed as JSON. A status of "OK" updates local data, "ERROR" shows
            // the server's error code and message, and any other status gets a generic error.
            postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspCustomer,
                    response -> {
                        pd.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            if (jsonObject.getString("status").equals("OK")) {
                                // The list reload, profile name update, credit update and success
                                // dialog all happen only when the local table update returns true.
                                if(info.UpdateDatabaseInfo(jsonObject,MainModule.globalTableCustomer,"accountid")) {
                                    // The customer list is reloaded after a 500 ms delay on the
                                    // current thread's looper.
                                    new Handler().postDelayed(() -> info.ReloadCustomerList(cListView), 500);
                                    if(cDialog!=null) {
                                        TextView tv_profile_name = cDialog.findViewById(R.id.tv_profile_name);
                                        tv_profile_name.setText(text_formatting.ConvertTexttoString(tv_fullname.getText()).toUpperCase());
                                    }
                                    // The user's credit balance is replaced with the balance the
                                    // server returns, since a score transfer may have changed it.
                                    info.UpdateCreditInfo(jsonObject.getString("creditbal"));
                                    if(mode.equals("add")){
                                        // For a new account, confirming the success dialog closes
                                        // the form and copies the username and password, plus the
                                        // amount when it is above zero, as plain text lines. Any
                                        // exception while copying is ignored.
                                        mod.ShowSuccessDialog(jsonObject.getString("message"), "Copy account details").setConfirmClickListener(sweetAlertDialog -> {
                                            MainModule.SoundFX(context,"popup_push");
                                            sweetAlertDialog.dismissWithAnimation();
                                            myDialog.dismiss();
                                            try {
                                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("label", "Username: " + text_formatting.ConvertTexttoString(tv_username.getText()) + "\nPassword: " + text_formatting.ConvertTexttoString(tv_password.getText())+(col_amount>0? "\nAmount: "+text_formatting.FormatNumber(tv_amount.getText().toString()):""));
                                                if (clipboard != null && clip != null) {
                                                    clipboard.setPrimaryClip(clip);
                                                    Toast.makeText(context, "Account information successfully copied.", Toast.LENGTH_SHORT).show();
                                                }
                                            }catch (Exception ignored){}
                                        });
                                    }
                                    else
                                    {
                                        // An edit that sets a new password offers to copy the
                                        // credentials, while an edit without one only shows an
                                        // Okay button.
                                        if(tv_password.getText().length()>0) {
                                            mod.ShowSuccessDialog(jsonObject.getString("message"), "Copy account details").setConfirmClickListener(sweetAlertDialog -> {
                                                MainModule.SoundFX(context,"popup_push");
                                                sweetAlertDialog.dismissWithAnimation();
                                                myDialog.dismiss();
                                                try {
                                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText("label", "Username: " + text_formatting.ConvertTexttoString(tv_username.getText()) + "\nPassword: " + text_formatting.ConvertTexttoString(tv_password.getText()));
                                                    if (clipboard != null && clip != null) {
                                                        clipboard.setPrimaryClip(clip);
                                                        Toast.makeText(context, "Account information successfully copied.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }catch (Exception ignored){}
                                            });
                                        }
                                        else{
                                            mod.ShowSuccessDialog(jsonObject.getString("message"), "Okay").setConfirmClickListener(sweetAlertDialog -> {
                                                MainModule.SoundFX(context,"popup_push");
                                                sweetAlertDialog.dismissWithAnimation();
                                                myDialog.dismiss();
                                            });
                                        }
                                    }
                                }
                            } else  if (jsonObject.getString("status").equals("ERROR")) {
                                MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                            }else{
                                // When globalEnableErrorMessage is set, the fixed popup text is
                                // shown instead of the server's message.
                                MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage:jsonObject.getString("message"), "Try Again");
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or lacks a field read above, ends
                            // here with the same error dialog handling.
                            pd.dismiss();
                            MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage:e.getMessage(),"Try Again");
                        }

                    }, error -> {
                // Network or HTTP failures close the progress dialog and show the error text, or
                // the fixed popup text if that is enabled.
                pd.dismiss();
                MainModule.ShowErrorDialog(context,"Error!",MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage: error.toString().trim(),"Try Again");
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("x", MainModule.Encrypt("set_customer_info"));
                    params.put("mode", mode);
                    params.put("accountid",accountid);
                    params.put("isagent",String.valueOf(isAgent));
                    params.put("fullname",text_formatting.ConvertTexttoString(tv_fullname.getText()));
                    params.put("mobilenumber",text_formatting.ConvertTexttoString(tv_mobile.getText()));
                    params.put("username",text_formatting.ConvertTexttoString(tv_username.getText()));
                    params.put("password",text_formatting.ConvertTexttoString(tv_password.getText()));
                    params.put("iscash",String.valueOf(cb_cash.isChecked()));
                    params.put("enablecommission",String.valueOf(Information.globaloperatorEnableAgentCommission));
                    params.put("commission",isAgent ? text_formatting.ConvertTexttoString(tv_shared_commission.getText()):"0");
                    params.put("amount",String.valueOf(text_formatting.ConvertTexttoNumber(tv_amount.getText())));
                    params.put("appreference",app_refno);
                    params.put("userid", Information.globalUserid);
                    params.put("sessionid", Information.globalSessionid);
                    return params;
                }
            };

            // The request is only enqueued if the user confirms. Cancel just closes the prompt,
            // and a later Confirm builds a new request.
            SweetAlertDialog s_dialog= mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
            s_dialog.setConfirmClickListener(sDialog -> {
                MainModule.SoundFX(context,"popup_push");
                sDialog.dismissWithAnimation();
                MainModule.ProcessDialog(pd,"Please wait while processing your request");
                // Zero retries means the post is sent once and is not repeated automatically.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MainModule.PostQueue.add(postRequest);
            });
            s_dialog.setCancelButton("Cancel", sweetAlertDialog -> {
                MainModule.SoundFX(context,"popup_push");
                sweetAlertDialog.dismissWithAnimation();
            });
            s_dialog.show();
        }
        else{
            // Each missing required field gets its own error, so both are marked when both are
            // empty.
            if(text_formatting.isStringEmpty(tv_fullname.getText())) tv_fullname.setError("Fullname is required");
            if(text_formatting.isStringEmpty(tv_username.getText())) tv_username.setError("username is required");
            MainModule.SoundFX(context,"error_confirm");
        }
    }

}
