package com.zalbevo.video;

import android.content.Context;

/**
 * The answer to getInterstitialAds: the list is kept and its creatives saved before the listener
 * hears onSuccess.
 */
class AdsCallback extends CanShowCallback {
    private final InterstitialAdListener adListener;

    AdsCallback(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void onResponse(Context context, String body) {
        // The time is stamped before the answer is handled, and failed answers with a null body
        // count too.
        DianViewInterstitial.lastAdsTime = System.currentTimeMillis();
        super.onResponse(context, body);
    }

    @Override
    void onReady() {
        // The listener may be null. The list is then still kept and saved, and no one is told.
        if (adListener != null) {
            adListener.onSuccess();
        }
    }

    @Override
    void onFailed(String reason) {
        if (adListener != null) {
            adListener.onFailed(reason);
        }
    }
}
