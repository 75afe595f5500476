/*
 * Shows a popup menu for one customer account. It loads the account's name, photo, balance and
 * agent and blocked flags from the local SQLite account table, then wires each menu button to open
 * a related dialog or report for that account. ShowCustomerOption must run first, because it
 * builds the views and the helpers (mod, info, sql) that FetchCustomerProfileInfo and
 * UpdateCustomerUnblock use later. The loader keeps balance and the agent flags in fields, and the
 * remove-score and downline handlers read those fields at click time. UpdateCustomerUnblock asks
 * for confirmation, then posts an unblock request, stores the returned record locally and
 * refreshes the list and profile.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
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
import com.evleren.app.Libraries.Others.text_formatting;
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

import static com.evleren.app.Module.Information.globalIsOperatorAccount;
import static com.evleren.app.Module.Information.globalSessionid;
import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.PostQueue;
import static com.evleren.app.Module.MainModule.ProcessDialog;
import static com.evleren.app.Module.MainModule.SoundFX;
import static com.evleren.app.Module.MainModule.globalEnableErrorMessage;
import static com.evleren.app.Module.MainModule.globalErrorPopupMessage;
import static com.evleren.app.Module.MainModule.globalJspCustomer;
import static com.evleren.app.Module.MainModule.globalScreenWidth;
import static com.evleren.app.Module.MainModule.globalTableAccount;
import static com.evleren.app.Module.MainModule.globalTableCustomer;

public class dialog_account_menu
{
    Context context;
    /**
     * List passed on to the score dialogs and reloaded after a successful unblock.
     */
    ListView cListView;
    /**
     * Replaced by a new Dialog on every ShowCustomerOption call.
     */
    public Dialog dialog;
    RelativeLayout popup;
    MainModule mod;
    Information info;
    SQLRecords sql;

    Button btn_refresh_profile;
    ImageView iv_profile_picture;
    TextView tv_profile_name;
    /**
     * Opened and closed inside each FetchCustomerProfileInfo call, so no connection stays open
     * between calls.
     */
    SQLiteDatabase db;

    LinearLayout btn_password,btn_report,btn_view_account, btn_ledger, btn_win_loss, btn_downline, btn_add_score, btn_remove_score;
    /**
     * Credit balance text from the last loaded row; null until FetchCustomerProfileInfo finds a
     * row.
     */
    String balance;
    /**
     * Parsed from text columns with Boolean.parseBoolean, so only "true" in any letter case gives
     * true; "1", "yes" or null give false.
     */
    Boolean isMasterAgent,isAgent,isBlocked;

    /**
     * Only stores its arguments; no views exist until ShowCustomerOption builds the dialog.
     */
    public dialog_account_menu(Context context,ListView myListView)
    {
        this.context= context;
            this.cListView= myListView;
    }

    public void ShowCustomerOption(final String accountid,
                                   final String profiletype)
    {
        SoundFX(context,"page_buy_credit");
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window plus a null popup background leaves only the layout's own content
        // visible, without the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_account_menu);
        popup= dialog.findViewById(R.id.PopupForm);

        popup.setBackground(null);
        // These helpers are created here and reused by later calls, including
        // UpdateCustomerUnblock's confirmation and result dialogs.
        mod= new MainModule(context);
        info= new Information(context);
        sql= new SQLRecords(context);

        iv_profile_picture=dialog.findViewById(R.id.imageProfile);
        tv_profile_name= dialog.findViewById(R.id.tv_profile_name);

        btn_password= dialog.findViewById(R.id.btn_password);
        btn_view_account=dialog.findViewById(R.id.btn_view_account);
        btn_add_score= dialog.findViewById(R.id.btn_add_score);
        btn_remove_score= dialog.findViewById(R.id.btn_remove_score);
        btn_report= dialog.findViewById(R.id.btn_report);
        btn_ledger= dialog.findViewById(R.id.btn_ledger);
        btn_win_loss= dialog.findViewById(R.id.btn_win_loss);
        btn_downline= dialog.findViewById(R.id.btn_downline);
        btn_refresh_profile= dialog.findViewById(R.id.btn_refresh_profile);
        // Refresh re-runs the loader for the same id; the same button is also handed to both score
        // dialogs below.
        btn_refresh_profile.setOnClickListener(view -> FetchCustomerProfileInfo(accountid));

        // The profile must be loaded here, before fullname is read back below from
        // tv_profile_name. uname is computed once, so later refreshes do not change report titles.
        FetchCustomerProfileInfo(accountid);
        String fullname= text_formatting.ConvertTexttoString(tv_profile_name.getText());
        // Long names are shortened to the first name for report titles
        final String uname= text_formatting.toTitleCase(fullname.length()> 15 ? text_formatting.FirstName(fullname) : fullname);


        btn_view_account.setOnClickListener(v -> {

            SoundFX(context,"btn_click");
            // The profile parameter string is built from local records and shown through the web
            // client popup.
            String param= sql.GetAccountProfile(accountid);
            dialog_customer_profile ac= new dialog_customer_profile(context);
            ac.PopupWebclient("PROFILE",profiletype,param);

        });

        btn_password.setOnClickListener(v -> {

            SoundFX(context,"btn_click");
            dialog_password dp= new dialog_password(context);
            dp.ShowPopupForm(accountid,uname);

        });

        btn_win_loss.setOnClickListener(v -> {

            SoundFX(context,"btn_click");
            dialog_winloss_report wl= new dialog_winloss_report(context);
            wl.PopupWebReport(uname + " Win/Loss Report",accountid,uname,"win_loss_report");

        });

        btn_add_score.setOnClickListener(v -> {

            SoundFX(context,"btn_click");

            // The operator check runs at click time, so it uses the value of
            // globalIsOperatorAccount when the button is pressed, not when the menu opened.
            if(!globalIsOperatorAccount){
                mod.ShowErrorDialog(context,"error","Whoops!","Access not allowed!","Okay");
            }
            else
            {

                dialog_score_add sc= new dialog_score_add(context, null, cListView);
                sc.PopupSetScore(accountid, "", "direct", "", false, btn_refresh_profile);

            }

        });

        btn_remove_score.setOnClickListener(v -> {

            SoundFX(context,"btn_click");

            if(!globalIsOperatorAccount){

                mod.ShowErrorDialog(context,"error","Whoops!","Access not allowed!","Okay");

            }
            else
            {

                dialog_remove_score sr=new dialog_remove_score(context,null,cListView);

                // Balance is read at click time, so it reflects the latest
                // FetchCustomerProfileInfo run, including one triggered by the refresh button.
                sr.PopupRemoveScore(accountid,balance,balance,"direct","",btn_refresh_profile);

            }

        });

        btn_report.setOnClickListener(v -> {

            SoundFX(context,"btn_click");
            dialog_winloss_report br= new dialog_winloss_report(context);
            br.PopupWebReport(uname + " Bet Report",accountid,uname,"bet_report");

        });

        btn_ledger.setOnClickListener(v -> {

            SoundFX(context,"btn_click");
            dialog_web_report ld= new dialog_web_report(context);
            ld.PopupWebReport(uname + " Score Ledger",accountid);

        });

        btn_downline.setOnClickListener(v -> {

            SoundFX(context,"btn_click");
            dialog_winloss_report wl= new dialog_winloss_report(context);

            // Agents and master agents open the downline report at once. The title ends in
            // "Downline" when isAgent is true, otherwise in "Agent Group".
            if(isAgent || isMasterAgent){

                String title=(isAgent)? uname + " Downline" : uname + " Agent Group";
                wl.PopupWebReport(title,accountid,uname,"downline_report");

            }
            else
            {

                // Other accounts need a confirmation first. The message uses the current text of
                // the name view rather than uname, so it shows the untruncated full name.
                SweetAlertDialog sd= mod.ShowConfirmationDialog("Confirmation", "This account is player account! Do you want to view "
                        + text_formatting.ConvertTexttoString(tv_profile_name.getText()) + " agent group?", "Yes");
                sd.setConfirmClickListener(sweetAlertDialog -> {
                    SoundFX(context,"popup_push");

                    sweetAlertDialog.dismissWithAnimation();

                    // isAgent was false when this branch was chosen, so the title ends in "Agent
                    // Group" unless a refresh changed the flag before the user confirmed.
                    String title=(isAgent)? uname + " Downline" : uname + " Agent Group";

                    wl.PopupWebReport(title,accountid,uname,"downline_report");

                });
                sd.setCancelButton("Cancel", sweetAlertDialog -> {
                    SoundFX(context,"popup_push");
                    sweetAlertDialog.dismissWithAnimation();
                });
                sd.show();

            }

        });

        Button btn_close=dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(view -> {
            dialog.dismiss();
            SoundFX(context,"btn_click");
        });

        ViewGroup.LayoutParams params=popup.getLayoutParams();
        // The cast truncates: a 1080 px screen gives wd 54 and a popup 1026 px wide; 1081 px gives
        // 54.05, so also 54.
        int wd= (int)(globalScreenWidth*0.05);
        params.width= globalScreenWidth-wd;
        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        popup.setLayoutParams(params);
        // Set before show so the animation applies when the dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        dialog.show();

    }

    /**
     * Looks up the account by id with a bound query parameter and copies each matching row into
     * the fields and views, so if several rows match, the last one wins. When none match, the
     * fields and views keep their earlier values. It writes to views created in
     * ShowCustomerOption, so it must run after that method.
     */
    public void FetchCustomerProfileInfo(String accountid)
    {

        SQLiteOpenHelper dbHelper= new SQLDatabase.FeedReaderDbHelper(context);
        db= dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from " + globalTableAccount + " where accountid=?", new String[]{String.valueOf(accountid)});

        if (cursor.moveToFirst())
        {

            do {

                balance= cursor.getString(cursor.getColumnIndex("creditbal"));
                isBlocked= Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("blocked")));
                isMasterAgent= Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("masteragent")));
                isAgent= Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isagent")));

                tv_profile_name.setText(cursor.getString(cursor.getColumnIndex("fullname")));

                String photourl=cursor.getString(cursor.getColumnIndex("photourl"));

                // A non-empty URL is loaded by Picasso, with a spinner while loading and the blank
                // icon on failure. NO_CACHE and NO_STORE make each refresh fetch the photo from
                // the network instead of the memory cache.
                if(photourl.length() > 0)
                {
                    Picasso.get().load(photourl)
                            .placeholder(R.drawable.spinner_dark)
                            .error(R.drawable.icon_blank_profile)
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .into(iv_profile_picture);
                }
                else {
                    iv_profile_picture.setImageResource(R.drawable.icon_blank_profile);
                }

            } while (cursor.moveToNext());

        }

        // The cursor is closed before its database.
        cursor.close();
        db.close();

    }

    /**
     * Builds the unblock request up front but only queues it after the user confirms. Cancelling
     * discards it without any network call.
     */
    public void UpdateCustomerUnblock(final String accountid, final String fullname, final Boolean isagent) {
    /* Loading Progress Dialog */
        SoundFX(context,"btn_click");

        // Created before the request so both the response and error callbacks can dismiss it.
        final SweetAlertDialog processDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        final StringRequest request = new StringRequest(Request.Method.POST, globalJspCustomer,
                response -> {
                    try
                    {
                        processDialog.dismiss();
                        JSONObject object = new JSONObject(response.trim());

                        // There are three outcomes: OK updates data, ERROR shows the server's
                        // errorcode and message, and any other status shows a generic error.
                        if (object.getString("status").equals("OK")) {

                            // The returned record is written to the customer table keyed by
                            // accountid. The list reload is posted 100 ms later through a Handler
                            // on this thread's looper, while the profile is re-read from the
                            // account table at once.
                            info.UpdateDatabaseInfo(object, globalTableCustomer, "accountid");
                            new Handler().postDelayed(() -> {
                                info.ReloadCustomerList(cListView);
                            }, 100);

                            FetchCustomerProfileInfo(accountid);
                            SweetAlertDialog sd= mod.ShowSuccessDialog(object.getString("message"), "OKAY");
                            sd.setConfirmClickListener(sweetAlertDialog -> {

                                SoundFX(context,"popup_push");
                                sweetAlertDialog.dismissWithAnimation();

                            });

                        } else if (object.getString("status").equals("ERROR")) {
                            mod.ShowErrorDialog(context,object.getString("errorcode"), "Whoops!", object.getString("message"), "Try Again");
                        } else {
                            // When globalEnableErrorMessage is true, the fixed popup text replaces
                            // the server's message; otherwise the server's message is shown.
                            String errormessage =(globalEnableErrorMessage)? globalErrorPopupMessage : object.getString("message");
                            mod.ShowErrorDialog(context,"Error!", errormessage, "Try Again");
                        }

                    }
                    catch (JSONException e)
                    {
                        processDialog.dismiss();
                        // A response that is not valid JSON, or lacks a requested key, lands here.
                        String errormessage =(globalEnableErrorMessage)? globalErrorPopupMessage : e.getMessage();
                        mod.ShowErrorDialog(context,"Error!", errormessage, "Try Again");
                    }
                }, error -> {
            processDialog.dismiss();
            String errormessage =(globalEnableErrorMessage)? globalErrorPopupMessage : error.toString().trim();
            mod.ShowErrorDialog(context,"Error!", errormessage, "Try Again");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the action name goes through MainModule.Encrypt; every other parameter is
                // sent as plain text.
                params.put("x", MainModule.Encrypt("customer_unblock"));
                params.put("accountid", accountid);
                params.put("fullname", fullname);
                // String.valueOf on a Boolean gives "true" or "false", or "null" when isagent is
                // null.
                params.put("isagent", String.valueOf(isagent));
                params.put("userid",  globalUserid);
                params.put("sessionid", globalSessionid);

                return params;
            }
        };

        SweetAlertDialog sd= mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        sd.setConfirmClickListener(sweetAlertDialog -> {

            SoundFX(context,"popup_push");
            sweetAlertDialog.dismissWithAnimation();
            // The progress dialog is shown just before queuing, so it is visible for the whole
            // time the request is in flight.
            ProcessDialog(processDialog, "Please wait while processing your request");

            // Zero retries means a timed-out request is not resent, so the server gets at most one
            // unblock POST per confirmation.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(request);
        });

        sd.setCancelButton("Cancel", sweetAlertDialog -> {

            SoundFX(context,"popup_push");
            sweetAlertDialog.dismissWithAnimation();

        });
        sd.show();

    }

}
