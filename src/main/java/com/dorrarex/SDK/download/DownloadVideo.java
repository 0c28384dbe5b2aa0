/*
 * Video download task that keeps an existing file and takes its retry budget from the SDK's
 * download retry count; the executor reruns it while that count is positive.
 */
package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.Sdk;

class DownloadVideo extends DownloadTask implements DownloadExecutor.Retryable {

    public DownloadVideo(Context context, DownloadRequest request, DownloadConfig config) {
        super(context, request, config);
        this.setRetryCount(Sdk.getInstance().getDownloadRetryCount());
    }

    @Override
    public boolean shouldRetry() {
        return this.getRetryCount() > 0 ? true : false;
    }

    @Override
    public String toString() {
        return "DownloadVideo: Retry Count =" + this.getRetryCount();
    }
}
