// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib.ad;

import java.util.Map;

/**
 * The host's ad config of one ad SDK.
 */
public class TGSDKAD {
    private final Map<String, String> promo;

    public TGSDKAD(Map<String, String> promo) {
        this.promo = promo;
    }

    public String getFromSGPROMO(String key) {
        return promo.get(key);
    }
}
