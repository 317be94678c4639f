package com.service.promotion;

/**
 * Stand-in for the promotion (ad) SDK's platform switch, which no package registry serves: it only
 * keeps the debug flag the app sets.
 */
public final class SDKPlatform {
	private static boolean sDebug;

	private SDKPlatform() {
	}

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static boolean isDebug() {
		return sDebug;
	}
}
