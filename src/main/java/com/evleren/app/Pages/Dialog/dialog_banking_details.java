/*
 * Shows read-only details of one deposit or withdrawal in a WebView inside a popup. The isDeposit
 * flag selects the title and whether SQLRecords builds the HTML from deposit or withdrawal data
 * for the given id. The page is then loaded straight from that string.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleren.app.Libraries.Others.web_client_util;
import com.evleren.app.Module.MainModule;
import com.evleren.app.Module.SQLRecords;
import com.evleren.app.R;

public class dialog_banking_details {
    Context context;
    Dialog myDialog;
    SQLRecords sqlRecords;
    MainModule mod;

    // Form
    LinearLayout popup;

    WebView webview;
    Button btn_close;
    TextView tv_title;

    String htmlFile = "";
    String title = "";

    public dialog_banking_details(Context c) {
        this.context = c;
    }

    public void PopupWebclient(final String id, final boolean isDeposit) {
        myDialog = new Dialog(this.context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_banking_details);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);
        sqlRecords = new SQLRecords(context);

        webview = myDialog.findViewById(R.id.webview);
        webview.setWebViewClient(new web_client_util());
        // JavaScript is turned on, so scripts in the HTML built from the local records will run.
        webview.getSettings().setJavaScriptEnabled(true);

        // View
        btn_close = myDialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> {
            mod.SoundFX(context, "btn_click");
            myDialog.dismiss();
        });

        if (isDeposit) {
            title = "Deposit Information";
            htmlFile = sqlRecords.GetDepositInfo(id);
        } else {
            title = "Withdrawal Information";
            htmlFile = sqlRecords.GetWithdrawalInfo(id);
        }

        // A null base URL means relative links in the HTML have no base to resolve against; the
        // content is given as UTF-8 HTML.
        webview.loadDataWithBaseURL(null, htmlFile, "text/html", "utf-8", null);

        // getDimension returns pixels as a float; the cast drops the fraction before the height
        // goes to layout_dialog_control.
        int size = (int) context.getResources().getDimension(R.dimen.popup_default_height);


        mod.layout_dialog_control(myDialog, popup, title, size, true);
        mod.PopupSizeConfig(myDialog, popup);
        myDialog.show();
    }
}
