package com.zalbevo.video;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The package's kept values, in the app's "dianview" preferences.
 */
final class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        // All kept values share the private "dianview" file.
        return context.getSharedPreferences("dianview", Context.MODE_PRIVATE);
    }

    static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    static void putString(Context context, String key, String value) {
        // apply writes in the background; getString in this process already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A folder: the kept value, else the folder of that name in the app's files; it ends in "/".
     */
    static String getValue(Context context, String key) {
        // Key "video_download" gives filesDir + "/video_download/"; a kept value is used as is, so
        // it must end in "/" itself.
        return getString(context, key, context.getFilesDir() + "/" + key + "/");
    }

    static boolean fileExists(String path) {
        // Also true for a folder.
        return new File(path).exists();
    }
}
