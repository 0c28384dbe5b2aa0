package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Stand-in for the TGSDK host's preload listener, not the real host.
 */
public interface ITGPreloadListener {
    void onVideoADLoaded(String name);

    void onCPADLoaded(String name);
}
