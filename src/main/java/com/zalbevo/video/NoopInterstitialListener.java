package com.zalbevo.video;

/**
 * The listener of a show that was given none.
 */
class NoopInterstitialListener implements InterstitialListener {

    /**
     * Every event is dropped, so callers need no null checks.
     */
    @Override
    public void onShowSuccess() {
    }

    @Override
    public void onShowFailed(String reason) {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked() {
    }
}
