/*
 * Keeps the app ids and each placement's video file at video_<placement>.mp4 in the download
 * folder. canShowBuffer asks AdRequester for a missing file, at most once per placement in 30 s.
 * playBuffer starts DianViewActivity only for a file already on disk. The listener is handed over
 * through the static playListener, so one play's listener is replaced by the next.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Video ads: each placement's video is fetched from the ad server into the video_download folder
 * and played in DianViewActivity.
 */
public final class DianViewVideo {
    /**
     * Written by playBuffer and read in DianViewActivity.onCreate. Only the latest play's listener
     * is kept.
     */
    static DianViewVideoPlayListener playListener;
    static String appId = "";
    static String tgAppId = "";
    /**
     * Kept in memory only, keyed by placement. It starts empty in each process, so the first check
     * after a restart always requests.
     */
    private static final Map<String, Long> lastRequestTimes = new HashMap<String, Long>();

    private static String videoPath(Activity activity, String placement) {
        // For placement "p1" with no kept folder this is <files>/video_download/video_p1.mp4,
        // since getValue ends the folder in "/".
        return PrefsUtil.getValue(activity, "video_download") + "video_" + placement + ".mp4";
    }

    public static void init(Activity activity, String appId, String tgAppId, DianViewListener<VideoCommon> listener) {
        // The ids are stored before the check, so they stay set even when the listener then hears
        // onVideoError.
        DianViewVideo.appId = appId;
        DianViewVideo.tgAppId = tgAppId;
        File folder = new File(PrefsUtil.getValue(activity, "video_download"));
        // Fails when appId is empty, or when the folder is not a directory and cannot be created.
        // The listener is called synchronously in both cases.
        if (TextUtils.isEmpty(appId) || !(folder.isDirectory() || folder.mkdirs())) {
            listener.onVideoError(new VideoCommon());
        } else {
            listener.onComplete(new VideoCommon());
        }
    }

    /**
     * True once the placement's video is on disk; until then it is asked for, at most once in 30s.
     */
    public static boolean canShowBuffer(Activity activity, String placement) {
        String path = videoPath(activity, placement);
        if (PrefsUtil.fileExists(path)) {
            return true;
        }
        long now = System.currentTimeMillis();
        Long last = lastRequestTimes.get(placement);
        // A request at 1000 ms and a check at 20000 ms gives 19000 < 30000, so no request is made.
        // A check at 31000 ms requests again. The time is recorded before the call, so a failing
        // request still counts toward the wait.
        if (last == null || now - last >= 30000L) {
            lastRequestTimes.put(placement, now);
            AdRequester.requestVideo(activity, appId, tgAppId, placement, path);
        }
        return false;
    }

    public static void playBuffer(Activity activity, String placement, ScreenOrientationTpye orientation, DianViewVideoPlayListener listener) {
        String path = videoPath(activity, placement);
        // A missing file fails synchronously, and playListener keeps the earlier listener.
        if (!PrefsUtil.fileExists(path)) {
            listener.onVideoPlayFail();
            return;
        }
        playListener = listener;
        activity.startActivity(new Intent(activity, DianViewActivity.class).putExtra("path", path).putExtra("orientation", orientation));
    }
}
