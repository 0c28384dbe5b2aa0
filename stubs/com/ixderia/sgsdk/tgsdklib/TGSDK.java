// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The host's core: only what the ad plug-ins read and call.
 */
public final class TGSDK {
    private static final TGSDK instance = new TGSDK();

    public boolean debugEnv;
    public String tgid;
    public String appID;
    public Context context;

    public static TGSDK getInstance() {
        return instance;
    }

    public static TGSDK initialize(Context context, String appID, String tgid) {
        instance.context = context.getApplicationContext();
        instance.appID = appID;
        instance.tgid = tgid;
        return instance;
    }

    public void runAtUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
