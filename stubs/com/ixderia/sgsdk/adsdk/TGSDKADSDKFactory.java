// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's plug-in loader: it keeps each ad SDK's config and checks what a plug-in needs of it
 * and of the app.
 */
public final class TGSDKADSDKFactory {
    private static final Map<String, TGSDKAD> configs = new HashMap<String, TGSDKAD>();

    public static TGSDKAD load(String name, Map<String, String> promo) {
        TGSDKAD sdkAD = new TGSDKAD(promo);
        configs.put(name, sdkAD);
        return sdkAD;
    }

    public static boolean checkADSDKParams(String name, String key) {
        TGSDKAD sdkAD = configs.get(name);
        return sdkAD != null && !TextUtils.isEmpty(sdkAD.getFromSGPROMO(key));
    }

    public static boolean checkADSDKActivity(String name, String className) {
        Context context = TGSDK.getInstance().context;
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            TGSDKUtil.warning(name + " needs the activity " + className);
            return false;
        }
    }
}
