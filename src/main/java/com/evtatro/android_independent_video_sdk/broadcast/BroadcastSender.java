package com.evtatro.android_independent_video_sdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the manager, inside the app, that the ad page played the video to its end.
 */
public final class BroadcastSender {
    public static final String ACTION_PLAY_COMPLETE = "com.evtatro.android_independent_video_sdk.PLAY_COMPLETE";

    private final Context context;

    private BroadcastSender(Context context) {
        this.context = context;
    }

    /**
     * Every call makes a new sender; none is shared.
     */
    public static BroadcastSender getInstance(Context context) {
        return new BroadcastSender(context);
    }

    /**
     * The local broadcast stays in this process. The receiver registered in init turns it into
     * videoCompletePlay.
     */
    public void send() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PLAY_COMPLETE));
    }
}
