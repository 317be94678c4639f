package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (analytics services are not rebuilt): sessions are neither
 * recorded nor sent anywhere.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
