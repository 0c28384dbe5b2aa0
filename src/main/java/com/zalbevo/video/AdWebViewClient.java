/*
 * Mirrors a WebView's page loading into the browser's fields: loadFailed, the loading bar and the
 * error panel.
 */
package com.zalbevo.video;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the browser's loading bar while a page loads, and its error panel when the load fails.
 */
class AdWebViewClient extends WebViewClient {
    private final DianViewAdBrowser browser;

    AdWebViewClient(DianViewAdBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each new load clears loadFailed, so the flag reflects only the latest page. The error
        // panel is not hidden here.
        browser.loadFailed = false;
        browser.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        browser.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The flag is set along with the panel, so the browser can tell a failed page from a
        // finished one.
        browser.loadFailed = true;
        browser.errorLayout.setVisibility(View.VISIBLE);
    }
}
