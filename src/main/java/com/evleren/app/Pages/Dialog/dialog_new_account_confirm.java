/*
 * Shows the details of a pending new-account registration and lets the user approve it, cancel it,
 * or phone the applicant. PopupDialog fills the popup and wires the three buttons. Approve and
 * cancel both call ModuleConfirmRequest with a flag that selects the server action; it builds a
 * POST, asks for confirmation, and queues the request only after the user confirms. A successful
 * reply closes this popup and the optional caller dialog, updates the local new-account and
 * request tables, reloads the caller's list and shows a success dialog. myDialog is static, so
 * every instance shares the popup opened by the latest PopupDialog call.
 */
package com.evleren.app.Pages.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLDatabase;
import com.evleren.app.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_new_account_confirm {

    TextView tv_fullname;
    TextView tv_mobilenumber;
    TextView tv_username;
    TextView tv_address;
    TextView lb_address;
    ImageView imageProfile;
    Button btn_approved;
    Button btn_call;
    Button btn_cancel;
    Context context;
    Dialog cDialog;
    /**
     * Static, so each PopupDialog call replaces it, and the success handler dismisses whichever
     * popup it holds at that moment.
     */
    public static Dialog myDialog;
    LinearLayout popup;
    MainModule mod;
    ListView cListView;
    Information info;
    SQLiteDatabase db;
    /**
     * Stored from PopupDialog so the success dialog knows whether to chain MainActivity's
     * notification popup after Done.
     */
    boolean show_other_notification;

    SweetAlertDialog pd;
    AlertDialog ad;
    StringRequest postRequest;

    public dialog_new_account_confirm(Context context, Dialog cDialog, ListView ListView) {
        this.context = context;
        this.cDialog = cDialog;
        this.cListView = ListView;
    }

    /**
     * refno identifies the request sent to the server; the other strings only affect what is
     * displayed. context must be an Activity for the call button, and a MainActivity when
     * show_other_notification is true.
     */
    public void PopupDialog(String refno,
                            String fullname,
                            String mobilenumber,
                            String username,
                            String address,
                            String Url,
                            boolean show_other_notification) {

        this.show_other_notification = show_other_notification;

        SQLDatabase.FeedReaderDbHelper mDbHelper = new SQLDatabase.FeedReaderDbHelper(context);

        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_new_account_confirm);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);

        db = mDbHelper.getReadableDatabase();
        db.close();

        mod = new MainModule(context);
        info = new Information(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        imageProfile = myDialog.findViewById(R.id.imageProfile);
        tv_fullname = myDialog.findViewById(R.id.tv_fullname);
        tv_mobilenumber = myDialog.findViewById(R.id.tv_mobilenumber);
        tv_username = myDialog.findViewById(R.id.tv_username);
        lb_address = myDialog.findViewById(R.id.lb_address);
        tv_address = myDialog.findViewById(R.id.tv_address);
        btn_approved = myDialog.findViewById(R.id.btn_approved);
        btn_call = myDialog.findViewById(R.id.btn_call);
        btn_cancel = myDialog.findViewById(R.id.btn_cancel);

        tv_fullname.setText(fullname);
        tv_mobilenumber.setText(mobilenumber);
        tv_username.setText(username);
        tv_address.setText(address);
        // An empty address hides both the value and its label.
        tv_address.setVisibility(address.isEmpty() ? View.GONE : View.VISIBLE);
        lb_address.setVisibility(address.isEmpty() ? View.GONE : View.VISIBLE);

        // A URL of five characters or fewer is treated as absent and shows the blank profile icon.
        // A longer one loads through Picasso with the blank icon on failure, and NO_CACHE plus
        // NO_STORE make Picasso skip reading and writing its cache, so the photo is fetched again
        // each time.
        if (Url.length() > 5) {
            Picasso.get().load(Url)
                    .placeholder(R.drawable.spinner_white)
                    .error(R.drawable.icon_blank_profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(imageProfile);
        } else {
            imageProfile.setImageResource(R.drawable.icon_blank_profile);
        }

        btn_approved.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            ModuleConfirmRequest(refno, true);
        });
        btn_call.setOnClickListener(view -> {
                    MainModule.SoundFX(context, "btn_click");

                    // Without CALL_PHONE permission the tap only requests it, with request code
                    // 200, and places no call; the user must tap again after granting it.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.CALL_PHONE}, 200);
                    } else {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                            // An empty number shows a warning instead of dialling.
                            if (mobilenumber.length() > 0) {
                                Intent in = new Intent(Intent.ACTION_CALL);
                                // The stored number is dialled with "+6" prepended, so "123"
                                // becomes "tel:+6123". ACTION_CALL starts the call directly
                                // instead of opening the dialer.
                                in.setData(Uri.parse("tel:+6" + mobilenumber));
                                context.startActivity(in);
                            } else {
                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Error Response")
                                        .setContentText("This account does not contains any contact number!")
                                        .setConfirmText("OK")
                                        .show();
                            }
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Error Response")
                                    .setContentText("You don't have access your phone call!")
                                    .setConfirmText("OK")
                                    .show();
                        }
                    }
                }
        );
        // Cancel does not just close the popup: after confirmation it sends a cancel_account
        // request for refno.
        btn_cancel.setOnClickListener(view -> {
            MainModule.SoundFX(context, "btn_click");
            ModuleConfirmRequest(refno, false);
        });

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "For Approval", 0, false);

        myDialog.show();
    }

    /**
     * approved selects between the approve_account and cancel_account actions; everything else,
     * including the confirmation step and the reply handling, is shared.
     */
    public void ModuleConfirmRequest(String refno, Boolean approved) {

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspRegister,
                response -> {
                    try {

                        // The progress dialog is closed first so that the success or error dialog
                        // that follows is not left behind it.
                        pd.dismiss();

                        JSONObject jsonObject = new JSONObject(response.trim());

                        if (jsonObject.getString("status").equals("OK")) {

                            // This dismisses the static myDialog, which is the popup from the most
                            // recent PopupDialog call.
                            myDialog.dismiss();

                            MainModule.SoundFX(context, "success_alert");

                            // The same reply is written to both the new-account table and the
                            // request table. LoadAccountRequest then runs, and the caller's list
                            // reload is posted to run 200 ms later.
                            info.UpdateAppEngineTable(jsonObject, MainModule.globalTableNewAccount);

                            info.UpdateDatabaseTable(jsonObject, MainModule.globalTableRequest); // update request database

                            info.LoadAccountRequest();

                            new Handler().postDelayed(() -> info.ReloadNewAccounts(cListView), 200);

                            // cDialog is optional; when it was given, it is closed as well.
                            if (cDialog != null) {
                                cDialog.dismiss();
                            }

                            SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                            sDialog.setTitleText("Hurray!");
                            sDialog.setContentText(jsonObject.getString("message"));
                            // Not cancelable, so Done is the only way out, and the notification
                            // hook below always runs when show_other_notification was requested.
                            sDialog.setCancelable(false);
                            sDialog.setConfirmText("Done");
                            sDialog.setConfirmClickListener(okdialog -> {
                                MainModule.SoundFX(context, "popup_push");
                                okdialog.dismissWithAnimation();
                                // context is cast to MainActivity only on this path, so other
                                // contexts work as long as the flag is false.
                                if (show_other_notification)
                                    ((MainActivity) context).ShowPopupNotification();
                            });
                            sDialog.show();
                        } else if (jsonObject.getString("status").equals("ERROR")) {
                            // ERROR replies show the server's own errorcode and message.
                            MainModule.ShowErrorDialog(context, jsonObject.getString("errorcode"), "Whoops!", jsonObject.getString("message"), "Try Again");
                        } else {
                            MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : jsonObject.getString("message"), "Try Again");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
                    }

                },
                error -> {
                    pd.dismiss();
                    MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
                }) {
            // Volley calls getParams when it sends the request; "x" carries the encrypted action
            // chosen by approved.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt(approved ? "approve_account" : "cancel_account"));
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);

                params.put("refno", refno);

                return params;
            }
        };

        // The request is built above but queued only from this confirm button; Cancel discards it
        // without sending.
        SweetAlertDialog dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");

        dialog.setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();

            MainModule.ProcessDialog(pd, "Please wait while processing your request");

            // With zero retries the POST is attempted once and is not resent after a timeout.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            MainModule.PostQueue.add(postRequest);

        });
        dialog.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        dialog.show();


    }

}
