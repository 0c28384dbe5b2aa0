package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADDomobVersion implements ITGSDKAD {
	@Override
	public String version() {
		// Version string for this adapter.
		return "1.6.6";
	}
}
