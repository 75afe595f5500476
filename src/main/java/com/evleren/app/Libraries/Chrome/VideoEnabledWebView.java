package com.evleren.app.Libraries.Chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The stream web view of the dashboard (video_web_stream); its full screen video is handled by
 * VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * This two-argument constructor is the one used when the view is inflated from an XML layout.
     */
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
