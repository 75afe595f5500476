/*
 * Shows an untitled popup that renders a caller-supplied HTML string in a WebView and has a close
 * button. Navigation inside the page is handled by web_client_util. MainModule sizes the popup and
 * builds its title area using a fixed height resource. The dialog is held in a static field, so it
 * is shared across instances and replaced on each call.
 */
package com.evleren.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleren.app.Libraries.Others.web_client_util;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

public class dialog_web_client {

    Button        btn_close;
    WebView       webview;
    Context       context;
    /**
     * The field is static, so it always points at the popup from the most recent PopupWebclient
     * call, whichever instance made it.
     */
    public static Dialog myDialog;
    LinearLayout  popup;
    SwipeRefreshLayout pullRefresh;

    MainModule mod;

    public dialog_web_client(Context ctx) {
        this.context = ctx;
    }

    public void PopupWebclient(final String title, final String html){

        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_webclient);
        myDialog.setCanceledOnTouchOutside(false);

        btn_close = myDialog.findViewById(R.id.btn_close);
        popup     = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);

        btn_close.setOnClickListener(v -> {
            MainModule.SoundFX(context, "btn_click");
            myDialog.dismiss();
        });

        pullRefresh = myDialog.findViewById(R.id.pullToRefresh);
        // The refresh indicator is cleared and swiping is disabled, so pulling down on the page
        // never starts a refresh animation.
        pullRefresh.setRefreshing(false);
        pullRefresh.setEnabled(false);

        //Loading web view
        webview = myDialog.findViewById(R.id.help_webview);
        webview.setWebViewClient(new web_client_util());
        webview.getSettings().setDomStorageEnabled(true);
        // With a null base URL the HTML is loaded from the string itself, with no page address
        // attached.
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // An initial scale of 1 percent together with the wide viewport and overview mode makes
        // the page open zoomed out to fit the popup width.
        webview.setInitialScale(1);

        // Pass width and height
        mod.PopupSizeConfig(myDialog, popup);
        // The height is the popup_middle_height dimension converted to pixels and truncated to an
        // int; the final true is passed straight to MainModule.
        mod.layout_dialog_control(myDialog, popup, title, (int) context.getResources().getDimension(R.dimen.popup_middle_height), true);

        myDialog.show();
    }
}
