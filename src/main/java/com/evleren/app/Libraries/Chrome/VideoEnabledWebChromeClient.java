/*
 * When the page's video asks for full screen, onShowCustomView hides the non-video view, fills the
 * video container with the player view and reports true to the optional callback. onHideCustomView
 * undoes those steps, releases the player through its callback and reports false. The current
 * video view and its callback are kept only between those two calls. An optional loading view
 * takes the place of the platform's while a video loads.
 */
package com.evleren.app.Libraries.Chrome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows the page's full screen video in the video container in place of the non-video view,
 * and puts both back when the video leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    View activityNonVideoView;
    ViewGroup activityVideoView;
    View loadingView;
    View videoView;
    CustomViewCallback videoViewCallback;
    ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * The web view argument is not stored; only the three views are kept.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video shown, such as a second hide in a row, does nothing, so the player
        // callback and the listener fire once per show.
        if (videoView == null) return;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        // Tells the web view the player view is gone before both fields are cleared for the next
        // show.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // With no loading view given, the platform's default is used.
        if (loadingView == null) return super.getVideoLoadingProgressView();
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

}
