package com.evleren.app.Libraries.Others;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evleren.app.Interface.interface_winloss;

/**
 * The object the report pages reach as score_report: a drill-down link of the win/loss report
 * calls PassAccountID, which goes to the registered listener.
 */
public class ClickJavascriptInterface {

    /**
     * The field is static, so the listener set last is shared by every instance.
     */
    static interface_winloss winlossListener;
    Context context;

    public ClickJavascriptInterface(Context context) {
        this.context = context;
    }

    public static void setInterfaceWinlossListener(interface_winloss listener) {
        winlossListener = listener;
    }

    @JavascriptInterface
    public void PassAccountID(String type, String accountid, String fullname, String prev_accountid) {
        // This runs on the WebView's JavaBridge thread, not the main thread. A listener must be
        // set before a page calls it, or this throws NullPointerException.
        winlossListener.winloss(type, accountid, fullname, prev_accountid);
    }

}
