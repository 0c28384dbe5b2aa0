// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Intent;

/**
 * What the host calls on an ad plug-in.
 */
public interface ITGSDKAD {
    String version();

    String name();

    String platformId();

    void init(TGSDKAD sdkAD);

    boolean checkParams(TGSDKAD sdkAD);

    void preload(Activity activity, TGSDKAD sdkAD, TGSDKADConfig config, ITGPreloadListener listener);

    void reloadAd(Activity activity, TGSDKAD sdkAD);

    boolean couldShow(TGSDKADConfig config);

    void setADListener(ITGADListener adlistener);

    void setRewardVideoADListener(ITGRewardVideoADListener rewardvideolistener);

    void setADMonitorListener(ITGADMonitorListener adMonitorListener);

    void show(Activity activity, TGSDKAD sdkAD, TGSDKADConfig config);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void back(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
