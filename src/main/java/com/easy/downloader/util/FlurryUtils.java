/*
 * Starts and ends a Flurry analytics session for a context, passing the class's key on start.
 */
package com.easy.downloader.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryUtils {
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static void onStartSession(Context context) {
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
