/*
 * Shows a modal form for approving a withdrawal request. The user can crop and attach a receipt
 * image, then confirm, which posts the approval and updates local records. ShowPopupForm has to
 * run first, because it creates the dialog, the image view and the helper objects that the other
 * methods use. The static confirm_withdrawal_set_attachment puts a bitmap into static fields, and
 * ApproveWithdrawal reads them back. ApproveWithdrawal builds the POST request up front but queues
 * it only after the user accepts a second confirmation prompt.
 */
package com.evleren.app.Pages.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evleren.app.MainActivity;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_withdrawal_confirm {

    /**
     * Static, so that code outside this instance can reach the open form; each ShowPopupForm call
     * replaces it with a new Dialog.
     */
    public static Dialog myDialog;
    /**
     * Static, like receipt, because confirm_withdrawal_set_attachment is static and has no
     * instance to write to.
     */
    static ImageView iv_receipt;
    Context context;
    Dialog dDialog;
    ListView cListView;
    AlertDialog ad;
    MainModule mod;
    SQLRecords rec;
    Information info;
    LinearLayout popup;
    SweetAlertDialog pd;
    static Bitmap receipt;
    Button btn_upload, btn_confirm;
    StringRequest postRequest;
    /**
     * Written only when a receipt bitmap exists, so a request without an attachment sends an empty
     * string in the receipt parameter.
     */
    String EncodedReceiptImage = "";

    /**
     * details is the dialog closed after a successful approval and listView is the list reloaded
     * then; either may be null, and both uses check for that.
     */
    public dialog_withdrawal_confirm(Context context, Dialog details, ListView listView) {
        this.context = context;
        this.dDialog = details;
        this.cListView = listView;
    }

    public void ShowPopupForm(String refno, String accountid) {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_withdrawal_confirm);
        myDialog.setCanceledOnTouchOutside(false);
        popup = myDialog.findViewById(R.id.PopupForm);
        // Cleared on every opening, so an image picked for an earlier form is not sent with this
        // one.
        receipt = null;

        mod = new MainModule(context);

        info = new Information(context);
        rec = new SQLRecords(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        ad = new AlertDialog.Builder(context).create();

        iv_receipt = myDialog.findViewById(R.id.iv_receipt);

        btn_upload = myDialog.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            // The 5:5 ratio is only a starting frame, since setFixAspectRatio(false) lets the user
            // resize freely; the cast means context must be a MainActivity or the click throws
            // ClassCastException.
            CropImage.activity()
                    .setAspectRatio(5, 5)
                    .setFixAspectRatio(false)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start((MainActivity) context);
        });

        btn_confirm = myDialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(v -> {
            ApproveWithdrawal(refno, accountid);
        });

        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup, "Approval Confirmation", 0, false);
        myDialog.show();
    }

    /**
     * ShowPopupForm must have run before this, because iv_receipt is only assigned there.
     */
    public static void confirm_withdrawal_set_attachment(Bitmap bitmap) {
        receipt = bitmap;
        iv_receipt.setImageBitmap(bitmap);
    }

    public void ApproveWithdrawal(String refno, String accountid) {
        MainModule.SoundFX(context, "btn_click");
        // A fresh UUID is made on each confirm press and sent as appreference, so every approval
        // attempt carries its own reference.
        String appreference = UUID.randomUUID().toString();
        ByteArrayOutputStream receiptImage = new ByteArrayOutputStream();
        if (receipt != null) {
            // JPEG at quality 100, then Base64 with DEFAULT flags, which wrap the output in lines;
            // the text becomes the receipt form field.
            receipt.compress(Bitmap.CompressFormat.JPEG, 100, receiptImage);
            EncodedReceiptImage = Base64.encodeToString(receiptImage.toByteArray(), Base64.DEFAULT);
        }

        postRequest = new StringRequest(Request.Method.POST, MainModule.globalJspWithdrawal,
                response -> {
                    try {
                        // The progress dialog is dismissed before parsing, so it closes on every
                        // status, including the JSON-failure path.
                        pd.dismiss();
                        JSONObject obj = new JSONObject(response.trim());
                        if (obj.getString("status").equals("OK")) {
                            // Tables, lists, credit and the success dialog are touched only when
                            // UpdateDatabaseInfo returns true; otherwise an OK response shows
                            // nothing at all.
                            if (info.UpdateDatabaseInfo(obj, MainModule.globalTableWithdrawal, "refno")) {
                                info.UpdateDatabaseTable(obj, MainModule.globalTableRequest);
                                info.LoadAccountRequest();
                                if (cListView != null)
                                    info.ReloadWithdrawalDownline(cListView);
                                info.UpdateCreditInfo(obj.getString("creditbal"));
                                mod.ShowSuccessDialog(obj.getString("message"), "OKAY").setConfirmClickListener(sweetAlertDialog -> {
                                    MainModule.SoundFX(context, "popup_push");
                                    sweetAlertDialog.dismissWithAnimation();
                                    myDialog.dismiss();
                                    if (dDialog != null)
                                        dDialog.dismiss();
                                });
                            }
                        } else if (obj.getString("status").equals("ERROR")) {
                            MainModule.ShowErrorDialog(context, obj.getString("errorcode"), "Whoops!", obj.getString("message"), "Try Again");
                        } else {
                            // Any status other than OK or ERROR shows either the global popup
                            // message or the server's message, chosen by globalEnableErrorMessage.
                            MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : obj.getString("message"), "Try Again");
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Try Again");
                    }
                },
                error -> {
                    pd.dismiss();
                    MainModule.ShowErrorDialog(context, "Error!", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Try Again");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("confirm_withdrawal"));
                params.put("refno", refno);
                params.put("accountid", accountid);
                params.put("receipt", EncodedReceiptImage);
                params.put("userid", Information.globalUserid);
                params.put("sessionid", Information.globalSessionid);
                params.put("appreference", appreference);
                return params;
            }
        };

        // Nothing is sent until Confirm is pressed; Cancel only closes the prompt.
        SweetAlertDialog alertDialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        alertDialog.setConfirmClickListener(dialog -> {
            MainModule.SoundFX(context, "popup_push");
            dialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // Zero retries mean Volley never resends the approval on its own after a timeout.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        }).setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        alertDialog.show();
    }
}
