/*
 * Writes error lines under the tag "IndependentVideo" only while logging is switched on; it starts
 * off.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.util.Log;

public final class LogUtil {
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e("IndependentVideo", msg);
        }
    }
}
