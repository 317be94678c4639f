package com.google.utils;

import android.content.Context;

/**
 * Stand-in for an outside network helper library that no package registry serves: init does
 * nothing, as nothing else of the library is called.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	public static void init(Context context) {
	}
}
