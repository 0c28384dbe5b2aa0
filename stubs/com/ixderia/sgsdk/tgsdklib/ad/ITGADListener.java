// Stand-in for the TGSDK host program, not the real host (see README).
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * The host's ad listener.
 */
public interface ITGADListener {
    void onShowSuccess(String name);

    void onShowFailed(String name, String error);

    void onADComplete(String name);

    void onADClick(String name);

    void onADClose(String name);
}
