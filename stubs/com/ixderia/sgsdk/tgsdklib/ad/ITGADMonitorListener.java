// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * The host's ad monitor.
 */
public interface ITGADMonitorListener {
    void onADFetchFailed(String name, String error);

    void onADSkip(String name);
}
