/*
 * Loads the address passed to the constructor into a WebView, titled with the given parent and
 * title labels, and returns to the fragment the caller supplied when back is pressed.
 */
package com.evleren.app.Pages.Profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evleren.app.Libraries.Others.web_client_util;
import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

@SuppressWarnings({"unused", "unchecked"})
public class profile_web_url extends Fragment implements BackFragment {
    Context context;
    Fragment fragment;
    View rootView;
    WebView webview;
    String HtmlFile, Title, Parent;

    public profile_web_url(Context context, String HtmlFile, String Title, String Parent, Fragment fragment) {
        this.context = context;
        this.HtmlFile = HtmlFile;
        this.Title = Title;
        this.Parent = Parent;
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        setHasOptionsMenu(true);

        MainModule.SetupFragment(context, rootView, fragment, Parent, Title, true);
        webview = rootView.findViewById(R.id.webView);
        // The client is set before loadUrl so that it is in place for the very first load.
        webview.setWebViewClient(new web_client_util());
        // HtmlFile is passed straight to loadUrl, so it must be an address the WebView can open.
        webview.loadUrl(HtmlFile);
        // A transparent background, plus a wide viewport, overview mode and an initial scale of 1,
        // show the page zoomed out to the view width over the layout's own background.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        MainModule.BackwardFragment(context, fragment);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
