/*
 * Feeds the saved ad page to a view through WebPageCallback and turns the page's dvx links into
 * callback calls. destroy detaches the activity and the callback and drops any pending load.
 */
package com.evtatro.android_independent_video_sdk.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtatro.android_independent_video_sdk.IndependentVideoManager;
import com.evtatro.android_independent_video_sdk.util.LogUtil;
import com.evtatro.android_independent_video_sdk.web.callback.WebPageCallback;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Drives the saved ad page. Its links "dvx://complete", "dvx://close", "dvx://external?url=...",
 * "dvx://orientation?value=n" become the callback's calls, and other pages load in place.
 */
public class WebPagePresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private WebPageCallback callback;

    public WebPagePresenter(Activity activity, WebPageCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The view asks for this client once its WebView exists; the saved page then goes to loadHtml.
     */
    public WebViewClient getWebViewClient() {
        // Posting defers the load to a later turn of the main looper, so the caller can install
        // the returned client before loadHtml runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page is read whole as UTF-8 on the main thread. If it is missing, the
                    // failure is only logged and loadHtml is never called.
                    callback.loadHtml(new String(Files.readAllBytes(IndependentVideoManager.adFile(activity, "page.html").toPath()), "UTF-8"));
                } catch (IOException e) {
                    LogUtil.e("no saved page: " + e);
                }
            }
        });
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // After destroy the callback is null, and returning true still stops the WebView
                // from navigating by itself.
                if (callback == null) {
                    return true;
                }
                // Plain links also go to the callback instead of the WebView. A dvx link with an
                // unknown host is ignored.
                if (!"dvx".equals(uri.getScheme())) {
                    callback.loadUrl(url);
                } else if ("complete".equals(uri.getHost())) {
                    callback.sendBroadcast();
                } else if ("close".equals(uri.getHost())) {
                    callback.handleBack();
                } else if ("external".equals(uri.getHost())) {
                    callback.openExternal(uri.getQueryParameter("url"));
                } else if ("orientation".equals(uri.getHost())) {
                    callback.setScreenOrientation(Integer.parseInt(uri.getQueryParameter("value")));
                }
                return true;
            }
        };
    }

    public void destroy() {
        // Removing the pending post keeps loadHtml from running after the callback has been
        // cleared.
        handler.removeCallbacksAndMessages(null);
        activity = null;
        callback = null;
    }
}
