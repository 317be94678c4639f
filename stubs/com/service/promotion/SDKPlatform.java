package com.service.promotion;

/**
 * Stand-in for the promotion (ad) SDK's platform switch, which no package registry serves (ad
 * services are not rebuilt): the debug flag is ignored.
 */
public final class SDKPlatform {

	private SDKPlatform() {
	}

	public static void setDebug(boolean debug) {
	}
}
