/*
 * Splash image download task built with force set, so an existing file is replaced; its retry
 * budget is the SDK's general download retry count.
 */
package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.Sdk;

class DownloadSplash extends DownloadTask implements DownloadExecutor.Retryable {

    public DownloadSplash(Context context, DownloadRequest request, DownloadConfig config, boolean isforceDownload) {
        super(context, request, config, isforceDownload);
        this.setRetryCount(Sdk.getInstance().getDownloadRetryCount());
    }

    @Override
    public boolean shouldRetry() {
        return this.getRetryCount() > 0 ? true : false;
    }

    @Override
    public String toString() {
        return "DownloadSplash: Retry Count =" + this.getRetryCount();
    }
}
