package com.evtatro.android_independent_video_sdk.web.callback;

/**
 * What the ad page asks of the view that shows it.
 */
public interface WebPageCallback {

    void loadHtml(String data);

    void loadUrl(String url);

    void openExternal(String url);

    void setScreenOrientation(int orientation);

    void sendBroadcast();

    void handleBack();
}
