/*
 * Reads and writes the exit-alert switch in the private preferences file "independent_video_sdk".
 * The switch is on until it is set otherwise.
 */
package com.evtatro.android_independent_video_sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the app's preferences.
 */
public final class SdkSettings {
    private final SharedPreferences prefs;

    private SdkSettings(Context context) {
        prefs = context.getSharedPreferences("independent_video_sdk", Context.MODE_PRIVATE);
    }

    public static SdkSettings getInstance(Context context) {
        return new SdkSettings(context);
    }

    public boolean isExitAlertEnabled() {
        return prefs.getBoolean("exit_alert", true);
    }

    public void setExitAlertEnabled(boolean enabled) {
        // apply writes to disk in the background, while later reads see the new value at once.
        prefs.edit().putBoolean("exit_alert", enabled).apply();
    }
}
