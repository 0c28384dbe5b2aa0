/*
 * Handles the answer to an interstitial config request. Every answer first stamps
 * DianViewInterstitial.lastInitTime. A body with status 1 stores request_interval as text and
 * reports success. Any other outcome reports a failure reason, and only when a listener was given.
 */
package com.zalbevo.video;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the interstitial config, {"status":1,"request_interval":seconds}, that an init fetched.
 */
class InitCallback implements AdRequester.Callback {
    private final InterstitialInitListener initListener;

    InitCallback(InterstitialInitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public void onResponse(Context context, String body) {
        DianViewInterstitial.lastInitTime = System.currentTimeMillis();
        // Kept as the reason when the body is null.
        String reason = "config request failed";
        try {
            if (body != null) {
                JSONObject config = new JSONObject(body);
                if (config.optInt("status") == 1) {
                    // optInt gives 0 when request_interval is missing or not a number, so "0" is
                    // stored in that case.
                    PrefsUtil.putString(context, "interstitial_request_interval", String.valueOf(config.optInt("request_interval")));
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                    return;
                }
                // Status other than 1: the server's message is the reason. optString gives "" when
                // message is absent.
                reason = config.optString("message");
            }
        } catch (JSONException e) {
            // Thrown by the JSONObject constructor on text that is not a JSON object. The raw body
            // is put into the reason.
            reason = "bad config: " + body;
        }
        if (initListener != null) {
            initListener.onFailed(reason);
        }
    }
}
