package com.zalbevo.video;

import android.view.View;

/**
 * A tap on the error panel hides it and loads the page again.
 */
class ErrorReloadClickListener implements View.OnClickListener {
    private final DianViewAdBrowser browser;

    ErrorReloadClickListener(DianViewAdBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        // Hidden before the reload so the page can show; nothing here shows it again.
        browser.errorLayout.setVisibility(View.GONE);
        browser.webView.reload();
    }
}
