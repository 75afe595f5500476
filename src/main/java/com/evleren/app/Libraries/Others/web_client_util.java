/*
 * A WebViewClient that loads every link inside the same WebView instead of passing it to another
 * app.
 */
package com.evleren.app.Libraries.Others;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class web_client_util extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView widget, String url) {
        widget.loadUrl(url);
        return true;
    }

}
