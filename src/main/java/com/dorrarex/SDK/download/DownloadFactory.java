/*
 * Maps an ad file type to its download task: video, endcard, or splash image, the splash task
 * being built with the force flag so it downloads again.
 */
package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.AdFileType;

public class DownloadFactory {

    public static DownloadTask create(AdFileType type, Context context, DownloadRequest request, DownloadConfig config) {
        DownloadTask task = null;
        switch (type) {
            case FILE_AD_VIDEO_TYPE:
                task = new DownloadVideo(context, request, config);
                break;
            case FILE_AD_ENDCARD_TYPE: {
                task = new DownloadEndcard(context, request, config);
                break;
            }
            case FILE_AD_SPLASHIMG_TYPE: {
                task = new DownloadSplash(context, request, config, true);
                break;
            }
            // Any other type yields null, so callers must check the result before submitting it.
            default:
                break;
        }
        return task;
    }
}
