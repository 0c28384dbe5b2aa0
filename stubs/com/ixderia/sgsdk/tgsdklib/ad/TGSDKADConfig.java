// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * The host's ad request: the ad type and the scene.
 */
public class TGSDKADConfig {
    public enum TGAdType {
        TGAdType3rdAward,
        TGAdType3rdVideo,
        TGAdType3rdCP,
        TGAdType3rdPop
    }

    public final TGAdType type;
    public final String scene;

    public TGSDKADConfig(TGAdType type, String scene) {
        this.type = type;
        this.scene = scene;
    }
}
