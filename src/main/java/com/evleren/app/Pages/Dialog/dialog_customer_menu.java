/*
 * Builds a popup menu of actions for one customer account. ShowCustomerOption inflates the layout
 * and calls FetchCustomerProfileInfo to fill the labels from the local customer table. It then
 * wires each button to open another dialog for the target account id. The fields balance,
 * isBlocked, isAgent and commission are shared state: the fetch writes them and the click handlers
 * read them when clicked, so a refresh through btn_refresh_profile changes what later clicks do.
 * UpdateCustomerUnblock asks for confirmation and posts an unblock request. On success it writes
 * the reply to the local table, reloads the list and fetches the profile again.
 */
package com.evleren.app.Pages.Dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.evleren.app.Libraries.Others.text_formatting.ConvertTexttoString;
import static com.evleren.app.Libraries.Others.text_formatting.FirstName;
import static com.evleren.app.Libraries.Others.text_formatting.toTitleCase;
import static com.evleren.app.Module.MainModule.Encrypt;
import static com.evleren.app.Module.MainModule.PostQueue;
import static com.evleren.app.Module.MainModule.ProcessDialog;
import static com.evleren.app.Module.MainModule.ShowErrorDialog;
import static com.evleren.app.Module.MainModule.SoundFX;
import static com.evleren.app.Module.MainModule.globalEnableErrorMessage;
import static com.evleren.app.Module.MainModule.globalErrorPopupMessage;
import static com.evleren.app.Module.MainModule.globalJspCustomer;
import static com.evleren.app.Module.MainModule.globalScreenWidth;
import static com.evleren.app.Module.MainModule.globalTableCustomer;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_customer_menu {
    /**
     * Public, and this same instance is handed to the upgrade and registration dialogs opened from
     * this menu.
     */
    public Dialog dialog;
    SQLiteDatabase db;

    RelativeLayout popup;
    Context context;
    MainModule mod;
    SQLRecords sql;
    Information info;

    /**
     * Cached by FetchCustomerProfileInfo from the customer row and read by the click handlers when
     * a button is pressed; they stay null until a row has been read.
     */
    String balance;
    ListView cListView;
    Boolean isBlocked, isAgent;
    Double commission;

    ImageView iv_profile_picture, iv_change_account, iv_block;
    TextView tv_profile_name;
    TextView tv_change_account, tv_block;
    Button btn_refresh_profile;
    LinearLayout btn_view_account, btn_change_account, btn_add_score, btn_remove_score, btn_block, btn_edit;
    LinearLayout btn_report, btn_ledger;

    /**
     * Stores only the context and list. Views and helpers are created in ShowCustomerOption, which
     * must run before FetchCustomerProfileInfo or UpdateCustomerUnblock, since both use them.
     */
    public dialog_customer_menu(Context context, ListView cListView) {
        this.context = context;
        this.cListView = cListView;
    }

    /**
     * Builds and shows the menu for one account; TableUserTag is only forwarded to getAccountInfo
     * by the view-account button.
     */
    public void ShowCustomerOption(String TargetAccountID, String TableUserTag) {
        SoundFX(context, "page_buy_credit");

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_customer_menu);

        popup = dialog.findViewById(R.id.PopupForm);
        popup.setBackground(null);

        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);

        iv_profile_picture = dialog.findViewById(R.id.imageProfile);
        tv_profile_name = dialog.findViewById(R.id.tv_profile_name);
        btn_view_account = dialog.findViewById(R.id.btn_view_account);
        btn_change_account = dialog.findViewById(R.id.btn_change_account);
        btn_add_score = dialog.findViewById(R.id.btn_add_score);
        btn_remove_score = dialog.findViewById(R.id.btn_remove_score);
        btn_report = dialog.findViewById(R.id.btn_report);
        btn_ledger = dialog.findViewById(R.id.btn_ledger);
        btn_edit = dialog.findViewById(R.id.btn_edit);
        btn_block = dialog.findViewById(R.id.btn_block);
        iv_change_account = dialog.findViewById(R.id.iv_change_account);
        tv_change_account = dialog.findViewById(R.id.tv_change_account);
        iv_block = dialog.findViewById(R.id.iv_block);
        tv_block = dialog.findViewById(R.id.tv_block);

        btn_refresh_profile = dialog.findViewById(R.id.btn_refresh_profile);
        // The add, remove and block dialogs below are also given this button alongside the account
        // id.
        btn_refresh_profile.setOnClickListener(v -> FetchCustomerProfileInfo(TargetAccountID));

        // Must run before the name is read below, because the label text comes from this fetch.
        FetchCustomerProfileInfo(TargetAccountID);

        String ProfileName = ConvertTexttoString(tv_profile_name.getText());
        // Names longer than 15 characters pass through FirstName before title-casing; a name of
        // exactly 15 characters is kept whole.
        if(ProfileName.length()>15) {
            ProfileName = FirstName(ProfileName);
        }

        btn_view_account.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            sql.getAccountInfo(TargetAccountID,"Profile", TableUserTag);
        });

        // Computed once when the menu opens, so a name changed by a later refresh does not reach
        // the report titles or the names passed on.
        String finalProfileName = toTitleCase(ProfileName);
        btn_change_account.setOnClickListener(v-> {
            SoundFX(context, "btn_click");
            // Branch order matches the labels set in FetchCustomerProfileInfo: an agent gets the
            // win/loss report even with a commission rate, a non-agent with a rate above 0.0 gets
            // the commission report, and anyone else gets the upgrade dialog.
            if(isAgent){
                new dialog_winloss_report(context).PopupWebReport(finalProfileName +" Win/Loss Report", TargetAccountID, finalProfileName, "win_loss_report");
            } else if(commission > 0.0){
                new dialog_winloss_report(context).PopupWebReport(finalProfileName +" Commission Report", TargetAccountID, finalProfileName, "commission_report");
            } else {
                new dialog_customer_upgrade(context, TargetAccountID, finalProfileName, cListView, dialog).PopupUpgrade();
            }
        });

        btn_add_score.setOnClickListener(v-> {
            SoundFX(context, "btn_click");
            new dialog_score_add(context, null, cListView).PopupSetScore(TargetAccountID,"", "direct", "", false, btn_refresh_profile);
        });

        btn_remove_score.setOnClickListener(v-> {
            SoundFX(context, "btn_click");
            // The current cached balance is passed twice, as both the balance and the prefilled
            // amount. It may be stale until a refresh.
            new dialog_remove_score(context, null, cListView).PopupRemoveScore(TargetAccountID, balance, balance,"direct", "", btn_refresh_profile);
        });

        btn_report.setOnClickListener(v-> {
            new dialog_winloss_report(context).PopupWebReport(finalProfileName +" Bet Report", TargetAccountID, finalProfileName, "bet_report");
        });

        btn_ledger.setOnClickListener(v-> {
            SoundFX(context, "btn_click");
            new dialog_web_report(context).PopupWebReport(finalProfileName+" Score Ledger", TargetAccountID);
        });


        btn_edit.setOnClickListener(v-> {
            SoundFX(context, "btn_click");
            // isAgent is read at click time, so edit mode opens with the flag from the latest
            // fetch.
            new dialog_customer_registration(context, isAgent, TargetAccountID, "edit", cListView, dialog).PopupRegistration();
        });

        btn_block.setOnClickListener(v-> {
            SoundFX(context, "btn_click");
            // A blocked account is unblocked from here after a confirmation; an unblocked one
            // opens the block form instead.
            if(isBlocked){
                UpdateCustomerUnblock(TargetAccountID, finalProfileName, isAgent);
            } else {
                new dialog_block_account(context, cListView).ShowPopupForm(TargetAccountID, finalProfileName, isAgent, btn_refresh_profile);
            }
        });

        Button btn_close = dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> {
            dialog.dismiss();
            SoundFX(context, "btn_click");
        });

        ViewGroup.LayoutParams layoutParams = popup.getLayoutParams();
        // Width is 95 percent of the screen, truncated to int: a 1080-pixel screen gives 1080 - 54
        // = 1026.
        layoutParams.width  = globalScreenWidth - (int)(globalScreenWidth * .05);
        layoutParams.height = WRAP_CONTENT;

        popup.setLayoutParams(layoutParams);
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        dialog.show();
    }

    /**
     * Reads the customer row from the local database and updates both the fields and the labels.
     * If no row is found, nothing changes. If several rows match, the last one wins. The database
     * handle is opened on each call and closed after the read.
     */
    public void FetchCustomerProfileInfo(String targetAccountID){
        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();

        // The account id is bound as a query parameter, while the table name is concatenated from
        // globalTableCustomer.
        Cursor CheckAcctData = db.rawQuery("select * from "+ globalTableCustomer +" where accountid=?", new String[]{String.valueOf(targetAccountID)});
        if(CheckAcctData.moveToFirst()){
            do {
                balance = CheckAcctData.getString(CheckAcctData.getColumnIndex("creditbal"));
                // parseBoolean yields true only for the text true in any letter case; null, 1 or
                // any other value gives false.
                isBlocked = Boolean.parseBoolean(CheckAcctData.getString(CheckAcctData.getColumnIndex("blocked")));
                isAgent = Boolean.parseBoolean(CheckAcctData.getString(CheckAcctData.getColumnIndex("isagent")));
                tv_profile_name.setText(CheckAcctData.getString(CheckAcctData.getColumnIndex("fullname")));
                String PhotoURL = CheckAcctData.getString(CheckAcctData.getColumnIndex("photourl"));
                commission = CheckAcctData.getDouble(CheckAcctData.getColumnIndex("commissionrate"));

                // An empty URL sets the blank-profile icon with no network call; otherwise a
                // spinner shows while loading and the same blank icon shows if loading fails.
                if(PhotoURL.length()>0){
                    // NO_CACHE and NO_STORE skip reading from and writing to the disk cache, so
                    // every fetch downloads the photo again.
                    Picasso.get()
                            .load(PhotoURL)
                            .placeholder(R.drawable.spinner_dark)
                            .error(R.drawable.icon_blank_profile)
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .into(iv_profile_picture);
                } else {
                    iv_profile_picture.setImageResource(R.drawable.icon_blank_profile);
                }

                // For example, isAgent false with commission 0.05 gives the win/loss icon and the
                // text Commission Report; isAgent false with commission 0.0 gives the agent icon
                // and Upgrade to Agent.
                iv_change_account.setImageResource((isAgent || commission >0.0?R.drawable.icon_win_loss:R.drawable.profile_agent));
                tv_change_account.setText(isAgent ? "Win/Loss Report" : (commission >0.0 ? "Commission Report":"Upgrade to Agent"));
                iv_block.setImageResource(isBlocked?R.drawable.icon_unblock_user:R.drawable.icon_block);
                tv_block.setText(isBlocked?"Unblock":"Block");
            } while (CheckAcctData.moveToNext());
        }
        CheckAcctData.close();
        db.close();
    }

    /**
     * Only builds the request and shows the confirmation; nothing is sent until Confirm is
     * pressed, and isagent is sent as the text true or false.
     */
    public void UpdateCustomerUnblock(String accountid, String fullname, Boolean isagent){
        SoundFX(context, "btn_click");
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, globalJspCustomer,
                response -> {
                    try {
                        // The progress dialog is dismissed first on every path: success, error
                        // status, parse failure or network error.
                        pDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(response.trim());
                        // Only status OK counts as success; getString throws JSONException if
                        // status is absent, which lands in the catch below.
                        if (jsonObject.getString("status").equals("OK")) {
                            // The local table is updated from the reply before the list reload and
                            // the profile fetch, so both read the stored result.
                            info.UpdateDatabaseInfo(jsonObject, globalTableCustomer, "accountid");
                            // The list reload is posted 100 ms later on the current thread's
                            // looper, while the profile fetch below runs at once.
                            new Handler().postDelayed(() -> info.ReloadCustomerList(cListView), 100);
                            FetchCustomerProfileInfo(accountid);
                            mod.ShowSuccessDialog(jsonObject.getString("message"),"OKAY")
                                    .setConfirmClickListener(Dialog -> {
                                        SoundFX(context, "popup_push");
                                        Dialog.dismissWithAnimation();
                                    });
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            // An ERROR reply shows the server's error code and message; any other
                            // status falls through to a generic dialog.
                            ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            // When globalEnableErrorMessage is set, the fixed popup message
                            // replaces the server text; the parse and network failure paths below
                            // follow the same rule.
                            ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : jsonObject.getString("message"), "Try Again");
                        }
                    }
                    catch (JSONException ex) {
                        pDialog.dismiss();
                        ShowErrorDialog(context,"Error!", globalEnableErrorMessage?globalErrorPopupMessage:ex.getMessage(),"Try Again");
                    }
                },
                error -> {
                    pDialog.dismiss();
                    ShowErrorDialog(context,"Error!", globalEnableErrorMessage?globalErrorPopupMessage:error.toString().trim(),"Try Again");
                }) {

            @Override
            protected Map<String, String> getParams () {
                Map<String, String> params = new HashMap<>();
                // The action name goes through Encrypt into the x field, and the user and session
                // fields are sent with every call.
                params.put("x", Encrypt("customer_unblock"));

                params.put("accountid", accountid);
                params.put("fullname", fullname);
                params.put("isagent", String.valueOf(isagent));

                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                return params;
            }
        };

        SweetAlertDialog ConfirmationDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        ConfirmationDialog.setConfirmClickListener(sDialog -> {
            SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
            ProcessDialog(pDialog, "Please wait while processing your request");
            // Zero timeout and zero retries, so Volley does not resend the unblock if the first
            // attempt fails.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        });

        // Cancel only closes the confirmation; the built request is dropped without being sent.
        ConfirmationDialog.setCancelButton("Cancel", Dialog -> {
            SoundFX(context, "popup_push");
            Dialog.dismissWithAnimation();
        });
        ConfirmationDialog.show();
    }
}
