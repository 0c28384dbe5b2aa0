package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.Logger;

/**
 * Hears the start, success and failure of each attempt of one download and logs them.
 */
public class DownloadTracker {
    private final DownloadRequest request;

    /**
     * The context and config are not kept. Only the request is used, for its url and path in the
     * log lines.
     */
    public DownloadTracker(Context context, DownloadRequest request, DownloadConfig config) {
        this.request = request;
    }

    public void onStart() {
        Logger.info("Dorrarex", "download start [" + request.getUrl() + "]");
    }

    public void onSuccess() {
        Logger.info("Dorrarex", "download success [" + request.getUrl() + "] at [" + request.getPath() + "]");
    }

    public void onFailure() {
        Logger.warn("Dorrarex", "download failure [" + request.getUrl() + "]");
    }
}
