/*
 * Shows a dialog that renders a given HTML string in a WebView under a title, with a close button
 * and a contact button for the given mobile number. The contact button opens an SMS when
 * globalCountry is PH and a WhatsApp link otherwise, or shows a warning when the number is empty.
 * myDialog is static, so each call replaces the dialog held by the class.
 */
package com.evleren.app.Pages.Dialog;

import static com.evleren.app.Module.MainModule.SoundFX;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evleren.app.Libraries.Others.web_client_util;
import com.evleren.app.Module.Information;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

public class dialog_customer_profile {
    public static Dialog myDialog;
    LinearLayout popup;
    WebView view;
    MainModule mod;
    SwipeRefreshLayout pullRefresh;
    Context context;

    Button btn_close, btn_call;

    public dialog_customer_profile(Context context) {
        this.context = context;
    }

    public void PopupWebclient(String Title, String Mobile, String html){
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_customer_profile);
        // Touches outside do not close it; the close button or back does.
        myDialog.setCanceledOnTouchOutside(false);

        btn_close = myDialog.findViewById(R.id.btn_close);
        btn_call = myDialog.findViewById(R.id.btn_call);
        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);

        btn_close.setOnClickListener(v -> {
            SoundFX(context, "btn_click");
            myDialog.dismiss();
        });

        // Both the label and the action below depend on globalCountry being exactly PH.
        btn_call.setText(Information.globalCountry.equals("PH") ? "CONTACT" : "WHATSAPP");
        btn_call.setOnClickListener(view -> {
            SoundFX(context, "btn_click");

            if(Mobile.length()>0){
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                if(Information.globalCountry.equals("PH")){
                    callIntent.setData(Uri.parse("sms:" + Mobile));
                } else {
                    callIntent.setData(Uri.parse("https://wa.me/+6" + Mobile + "/?text="));
                }
                context.startActivity(callIntent);
            } else {
                SoundFX(context, "error_alert");
                SweetAlertDialog MyAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                MyAlertDialog.setTitleText("Error Response").setContentText("This account does not contains any mobile number!").setConfirmText("OK").show();
            }
        });

        //init web content
        pullRefresh = myDialog.findViewById(R.id.pullToRefresh);
        // Pull-to-refresh is switched off, so the content stays as first loaded.
        pullRefresh.setRefreshing(false);
        pullRefresh.setEnabled(false);

        view = myDialog.findViewById(R.id.help_webview);
        view.setWebViewClient(new web_client_util());
        view.getSettings().setDomStorageEnabled(true);

        // The page is built from the html string with no base URL, rather than fetched from a
        // site.
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        // Sizing and the title are applied before show so the dialog opens already laid out.
        mod.PopupSizeConfig(myDialog, popup);
        mod.layout_dialog_control(myDialog, popup,Title,(int) context.getResources().getDimension(R.dimen.popup_middle_height), true);
        myDialog.show();

    }
}
