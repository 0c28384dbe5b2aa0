package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Stand-in for the TGSDK host's ad monitor, not the real host.
 */
public interface ITGADMonitorListener {
    void onADFetchFailed(String name, String error);

    void onADSkip(String name);
}
