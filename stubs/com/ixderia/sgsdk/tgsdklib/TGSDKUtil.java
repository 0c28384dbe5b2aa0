// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

/**
 * The host's log.
 */
public final class TGSDKUtil {

    public static void debug(String msg) {
        Log.d("TGSDK", msg);
    }

    public static void warning(String msg) {
        Log.w("TGSDK", msg);
    }
}
