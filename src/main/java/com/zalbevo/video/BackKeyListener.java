package com.zalbevo.video;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key goes back in the page's history, and closes the browser when there is none.
 */
class BackKeyListener implements View.OnKeyListener {
    private final DianViewAdBrowser browser;

    BackKeyListener(DianViewAdBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Keys other than back return false, so the view still handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both the down and the up event of back are consumed, and only the up acts, so one press
        // steps back exactly once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (browser.webView.canGoBack()) {
                browser.webView.goBack();
            } else {
                browser.finish();
            }
        }
        return true;
    }
}
