package com.google.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Stand-in for an outside network helper library that no package registry serves: init only looks
 * up the connectivity service once, so that later calls find it ready.
 */
public final class NetworkUtil {
	private static ConnectivityManager sConnectivityManager;

	private NetworkUtil() {
	}

	public static synchronized void init(Context context) {
		if (sConnectivityManager == null) {
			sConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
		}
	}
}
