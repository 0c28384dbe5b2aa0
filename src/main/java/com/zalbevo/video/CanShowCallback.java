/*
 * Handles the answer to an interstitial ad request. A null body fails at once. Any other body is
 * kept in preferences with the time it arrived, and is then parsed. A list with status 1 and at
 * least one ad has its creatives fetched, with onReady passed as the Runnable for when they are
 * done. onReady and onFailed are empty here, so only an overriding subclass acts on them.
 */
package com.zalbevo.video;

import android.content.Context;

/**
 * Keeps the ad list the server answered with and saves the creatives of its ads.
 */
class CanShowCallback implements AdRequester.Callback {

    @Override
    public void onResponse(Context context, String body) {
        if (body == null) {
            onFailed("ad request failed");
            return;
        }
        PrefsUtil.putString(context, "interstitial_list", body);
        PrefsUtil.putString(context, "interstitial_request_time", String.valueOf(System.currentTimeMillis()));
        AdList list = AdListParser.parse(body);
        // The body and time are already kept at this point, so a list that fails here is still
        // stored. The reason passed on is the list's own message.
        if (list.getStatus() != 1 || list.getAds().isEmpty()) {
            onFailed(list.getMessage());
            return;
        }
        AdRequester.fetchCreatives(context, list, new Runnable() {
            @Override
            public void run() {
                onReady();
            }
        });
    }

    void onReady() {
    }

    void onFailed(String reason) {
    }
}
