// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * The host's preload listener.
 */
public interface ITGPreloadListener {
    void onVideoADLoaded(String name);

    void onCPADLoaded(String name);
}
