/*
 * Holds a name and a URL, set only through the package-private constructor.
 */
package com.ixderia.sgsdk.adsdk;

class TGSDKADDexInfo {
	protected String name;

	protected String url;

	TGSDKADDexInfo(String name, String url) {
		this.name = name;
		this.url = url;
	}
}
