/*
 * Shows a popup form for adding or editing a bank account, and saves or deletes it through an
 * encrypted POST to the profile endpoint. ShowPopupForm builds the dialog and fills the remittance
 * spinner, and in edit mode it also fills the fields from the local bank account table. Picking a
 * remittance stores its name and code in shared fields. The confirm and delete buttons then build
 * a Volley request and send it only after a confirmation dialog. A successful reply updates the
 * local table, refreshes the caller's list and spinner, and closes the popup.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evleren.app.Libraries.Others.text_formatting.ConvertTexttoString;
import static com.evleren.app.Libraries.Others.text_formatting.isStringEmpty;
import static com.evleren.app.Libraries.Others.text_formatting.rchar;
import static com.evleren.app.Module.Information.globalIsCashAccount;
import static com.evleren.app.Module.Information.globalSessionid;
import static com.evleren.app.Module.Information.globalUserid;
import static com.evleren.app.Module.MainModule.Encrypt;
import static com.evleren.app.Module.MainModule.PostQueue;
import static com.evleren.app.Module.MainModule.ProcessDialog;
import static com.evleren.app.Module.MainModule.globalEnableErrorMessage;
import static com.evleren.app.Module.MainModule.globalErrorPopupMessage;
import static com.evleren.app.Module.MainModule.globalJspProfile;
import static com.evleren.app.Module.MainModule.globalTableBankAccount;
import static com.evleren.app.Module.MainModule.globalTableRemittance;

public class dialog_bank_account {
    Context context;
    Dialog myDialog;
    AlertDialog ad;
    /**
     * Shared by SubmitForm and DeleteInfo; each call replaces it, and the confirm listener reads
     * it when tapped, so it sends whichever request was built last.
     */
    StringRequest postRequest;
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLRecords sql;
    SweetAlertDialog pd;
    MainModule mod;
    Information info;
    // Form
    LinearLayout popup;
    EditText tv_account_no, tv_account_name;
    Spinner spin_remittance;
    CheckBox cb_preferred,  cb_depository;
    Button btn_confirm,
            btn_delete;
    ListView cListView;
    Spinner spinner;
    /**
     * Set by the spinner listener: remittancename is the shown text, and remittanceid is the
     * matching code, or empty while "Please select" is chosen.
     */
    String remittanceid = "", remittancename = "";

    /**
     * Either clist or spin may be null; after a save, only the ones that are not null are
     * refreshed.
     */
    public dialog_bank_account(Context c, ListView clist, Spinner spin) {
        this.context = c;
        this.cListView = clist;
        this.spinner = spin;
    }

    /**
     * mode is compared with "edit" to decide whether to load the stored row and show the delete
     * button; any other value leaves the fields empty. id and mode are captured by the listeners
     * and sent unchanged in the request.
     */
    public void ShowPopupForm(final String id, final String mode)
    {
        myDialog = new Dialog(this.context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_bank_account);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(this.context);
        info = new Information(this.context);
        sql = new SQLRecords(this.context);
        Database = new SQLDatabase.FeedReaderDbHelper(this.context);
        // Opened here for ShowInfo and closed again below, once the form is filled.
        db = Database.getReadableDatabase();
        pd = new SweetAlertDialog(this.context,SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(this.context).create();

        // View
        spin_remittance = myDialog.findViewById(R.id.spin_remittance);
        tv_account_no = myDialog.findViewById(R.id.tv_account_no);
        tv_account_name = myDialog.findViewById(R.id.tv_account_name);
        cb_preferred = myDialog.findViewById(R.id.cb_preferred);
        cb_depository = myDialog.findViewById(R.id.cb_depository);
        // Hides the depository checkbox for cash accounts; its checked state is still sent when
        // the form is saved.
        cb_depository.setVisibility(globalIsCashAccount? View.GONE : View.VISIBLE);
        btn_delete = myDialog.findViewById(R.id.btn_delete);
        btn_confirm = myDialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v){SubmitForm(id, mode);
            }});
        // Fills the remittance spinner from the remittance table's remittancename column with no
        // preselected value; ShowInfo reloads it with the stored name in edit mode.
        sql.LoadDropdownSpinner(spin_remittance, globalTableRemittance, "", "remittancename", "");
        if(mode.equals("edit")) {
            ShowInfo(id);
            btn_delete.setVisibility(View.VISIBLE);
        }
        // Closed only after ShowInfo has run, because ShowInfo queries through this handle.
        db.close();
        btn_delete.setOnClickListener( new View.OnClickListener() {public void onClick(View v){DeleteInfo(id); }});
        // Runs on every selection, including the first one the spinner makes when it is laid out.
        // This keeps remittancename and remittanceid in step with what is shown.
        spin_remittance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                remittancename = spin_remittance.getSelectedItem().toString();
                if(!remittancename.equals("Please select")) {
                    spin_remittance.setBackgroundResource(R.drawable.txt_input_popup);
                    // Looks up the remittance code by its name, after passing the name through
                    // rchar, so two remittances with the same name give whichever code that query
                    // returns.
                    remittanceid= mod.QuerySingleData("code", "code", globalTableRemittance, "remittancename='" + rchar(remittancename)+"'");
                } else { remittanceid= ""; }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Sizes the popup before layout_dialog_control applies the title and the dialog is shown.
        mod.PopupSizeConfig(myDialog, popup);

        String title = "Bank Account";
        mod.layout_dialog_control(myDialog,popup, title,0,false);
        myDialog.show();
    }

    /**
     * Copies one stored row into the form. If several rows share the id, each pass overwrites the
     * fields, so the last row's values stay.
     */
    private void ShowInfo(final String id)
    {
        Cursor cur = db.rawQuery("Select * from " + globalTableBankAccount + " where id=?" , new String[]{String.valueOf(id)});
        if (cur.moveToFirst()) {
            do {
                // Reloads the spinner with the stored remittance name preselected, which also sets
                // off the selection listener and fills remittanceid.
                sql.LoadDropdownSpinner(spin_remittance, globalTableRemittance, "", "remittancename", cur.getString(cur.getColumnIndex("remittancename")));
                tv_account_no.setText(cur.getString(cur.getColumnIndex("accountnumber")));
                tv_account_name.setText(cur.getString(cur.getColumnIndex("accountname")));
                // Boolean.parseBoolean gives true only for "true", in any letter case; null or any
                // other text leaves the box unchecked.
                cb_preferred.setChecked(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("preferred"))));
                cb_depository.setChecked(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("depository"))));
            } while (cur.moveToNext());
        }
        cur.close();
    }
    /**
     * Checks the fields in order (remittance, then account number, then name) and stops at the
     * first failure with an error sound. Only then does it build the request and ask for
     * confirmation.
     */
    public void SubmitForm(final String id, final String mode) {
        mod.SoundFX(this.context, "btn_click");
        // The "Please select" case marks the spinner with the error background; the listener
        // restores the normal background once a real remittance is picked.
        if(remittancename.equals("Please select")) {
            spin_remittance.setBackgroundResource(R.drawable.txt_input_error);
            mod.SoundFX(this.context, "error_confirm");
            return;
        }
        if(isStringEmpty(tv_account_no.getText())) {
            tv_account_no.setError("Please enter bank account number");
            mod.SoundFX(this.context, "error_confirm");
            return;
        }
        if(isStringEmpty(tv_account_name.getText())) {
            tv_account_name.setError("Please enter bank account name");
            mod.SoundFX(this.context, "error_confirm");
            return;
        }
        // Volley calls these listeners on the main thread, and each path dismisses the progress
        // dialog first.
        postRequest = new StringRequest(Request.Method.POST, globalJspProfile, new Response.Listener<String>() {@Override
                                                                           public void onResponse(String response) {
                try {
                    pd.dismiss();
                    JSONObject jsonObj = new JSONObject(response.trim());
                    if (jsonObj.getString("status").equals("OK")) {
                        // The refresh and the success dialog run only when UpdateAppEngineTable
                        // returns true; otherwise nothing further is shown once the progress
                        // dialog is gone.
                        if(info.UpdateAppEngineTable(jsonObj,globalTableBankAccount)) {
                            if(cListView!=null) {
                                // The Handler is bound to the main thread here, so the list reload
                                // runs there 200 ms later.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {public void run() {
                                    info.ReloadBankAccountList(cListView);
                                }}, 200);
                            }

                            if(spinner!=null) {
                                // Reloads the caller's spinner with entries built as
                                // remittancename plus the account number in brackets, and
                                // preselects the saved one. For example, "Alpha" and "12345" give
                                // "Alpha (12345)".
                                sql.LoadDropdownSpinner(spinner, globalTableBankAccount, "","(remittancename  || ' (' || accountnumber || ')') as account", "account", remittancename+ " (" + ConvertTexttoString(tv_account_no.getText()) + ")");
                            }
                            // The form closes only when the success dialog's button is tapped;
                            // after an error it stays open so the user can retry.
                            mod.ShowSuccessDialog(jsonObj.getString("message"), "OKAY")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sDialog) {
                                            mod.SoundFX(context, "popup_push");
                                            sDialog.dismissWithAnimation();
                                            myDialog.dismiss();
                                        }});
                        }
                    } else if (jsonObj.getString("status").equals("ERROR")) {
                        // An "ERROR" status shows the server's errorcode and message as they are.
                        // Any other status goes to the generic branch below.
                        mod.ShowErrorDialog(context, jsonObj.getString("errorcode"),"Whoops!", jsonObj.getString("message"), "Try Again");
                    } else {
                        // When globalEnableErrorMessage is set, the fixed popup message replaces
                        // the server text.
                        mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : jsonObj.getString("message"), "Try Again");
                    }

                } catch(JSONException er) {
                    // A reply that is not JSON, or that has no "status" or "message" key, ends up
                    // here.
                    pd.dismiss();
                    mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : er.getMessage(), "Try Again");
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                pd.dismiss();
                mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : error.toString().trim(), "Try Again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body at send time, so the field values are
                // read after the user confirms, not when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("x", Encrypt("update_bank_account"));
                params.put("remittanceid", remittanceid);
                params.put("id", id);
                params.put("mode", mode);
                params.put("accountno", ConvertTexttoString(tv_account_no.getText()));
                params.put("accountname", ConvertTexttoString(tv_account_name.getText()));
                // String.valueOf writes "true" or "false", the same form ShowInfo parses back with
                // Boolean.parseBoolean.
                params.put("preferred", String.valueOf(cb_preferred.isChecked()));
                params.put("depository", String.valueOf(cb_depository.isChecked()));
                params.put("userid", globalUserid);
                params.put("sessionid", globalSessionid);
                return params;
            }
        };

        SweetAlertDialog cDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        cDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {public void onClick(SweetAlertDialog sDialog) {
            mod.SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
            ProcessDialog(pd, "Please wait while processing your request");
            // A retry count of zero means Volley sends the POST only once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        }});
        cDialog.setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {public void onClick(SweetAlertDialog sDialog) {
            mod.SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
        }});
        cDialog.show();
    }

    /**
     * Shares the response handling and confirmation flow of SubmitForm, but sends only the id, the
     * remittance code, the user id and the session id. After a successful reply it always reloads
     * cListView.
     */
    public void DeleteInfo(final String id) {
        mod.SoundFX(this.context, "btn_click");
        postRequest = new StringRequest(Request.Method.POST, globalJspProfile, new Response.Listener<String>() {@Override
                                                                           public void onResponse(String response) {
                try {
                    pd.dismiss();
                    JSONObject jsonObj = new JSONObject(response.trim());
                    if (jsonObj.getString("status").equals("OK")) {
                        if(info.UpdateAppEngineTable(jsonObj, globalTableBankAccount)) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {public void run() {
                                    info.ReloadBankAccountList(cListView);
                                }}, 200);

                            mod.ShowSuccessDialog(jsonObj.getString("message"), "OKAY")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sDialog) {
                                            mod.SoundFX(context, "popup_push");
                                            sDialog.dismissWithAnimation();
                                            myDialog.dismiss();
                                        }});
                        }

                    } else if (jsonObj.getString("status").equals("ERROR")) {
                        mod.ShowErrorDialog(context, "Whoops!", jsonObj.getString("message"), "Try Again");
                    } else {
                        mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : jsonObj.getString("message"), "Try Again");
                    }

                } catch(JSONException er) {
                    pd.dismiss();
                    mod.ShowErrorDialog(context, "Error!",  globalEnableErrorMessage ? globalErrorPopupMessage : er.getMessage(), "Try Again");
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                pd.dismiss();
                mod.ShowErrorDialog(context, "Error!", globalEnableErrorMessage ? globalErrorPopupMessage : error.toString().trim(), "Try Again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // remittanceid is whatever the spinner listener last set, which in edit mode is
                // the code of the stored remittance.
                params.put("x", Encrypt("delete_bank_account"));
                params.put("remittanceid", remittanceid);
                params.put("id", id);
                params.put("userid", globalUserid);
                params.put("sessionid", globalSessionid);
                return params;
            }
        };
        SweetAlertDialog cDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        cDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {public void onClick(SweetAlertDialog sDialog) {
            mod.SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
            ProcessDialog(pd, "Please wait while processing your request");
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            PostQueue.add(postRequest);
        }});
        cDialog.setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {public void onClick(SweetAlertDialog sDialog) {
            mod.SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
        }});
        cDialog.show();
    }
}
