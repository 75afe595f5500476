/*
 * Renders an HTML string supplied by the caller in a WebView, under the given parent and title
 * labels, and returns to the fragment the caller supplied when back is pressed.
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

import com.evleren.app.Module.MainModule;
import com.evleren.app.R;

import net.skoumal.fragmentback.BackFragment;

@SuppressWarnings({"unused", "unchecked"})
public class profile_web_html extends Fragment implements BackFragment {
    Context context;
    Fragment fragment;
    View rootView;
    WebView webview;
    String Title, Parent;
    String htmlString;

    public profile_web_html(Context context, String htmlString, String Title, String Parent, Fragment fragment) {
        this.context = context;
        this.htmlString = htmlString;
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
        // The markup is loaded from memory with no base URL and is declared as UTF-8 HTML.
        webview.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        // A transparent background lets the fragment layout show through behind the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webview.getSettings().setBuiltInZoomControls(false);
        // A wide viewport combined with overview mode and an initial scale of 1 zooms the page out
        // to fit the view width.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Back returns to the fragment given to the constructor rather than to a fixed page.
        MainModule.BackwardFragment(context, fragment);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
