/*
 * Endcard download task whose retry budget comes from the SDK's endcard retry count; the executor
 * reruns it while that count stays above zero.
 */
package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.Sdk;

class DownloadEndcard extends DownloadTask implements DownloadExecutor.Retryable {

    public DownloadEndcard(Context context, DownloadRequest request, DownloadConfig config) {
        super(context, request, config);
        // The count bounds reruns: each failure lowers it by one and a success sets it to zero.
        this.setRetryCount(Sdk.getInstance().getEndcardRetryCount());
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
