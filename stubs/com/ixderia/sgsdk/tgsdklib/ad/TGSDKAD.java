package com.ixderia.sgsdk.tgsdklib.ad;

import java.util.Map;

/**
 * Stand-in for the TGSDK host's ad config of one ad SDK, not the real host.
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
