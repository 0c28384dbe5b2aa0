package com.zalbevo.video;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A web view that runs the page's scripts and plays its videos.
 */
class VideoWebView extends WebView {

    VideoWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Media may start without a tap; page scripts run.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(new WebChromeClient());
    }
}
