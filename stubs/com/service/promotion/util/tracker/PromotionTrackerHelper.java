package com.service.promotion.util.tracker;

import android.content.Context;

/**
 * Stand-in for the promotion (ad) SDK's event tracker, which no package registry serves: init only
 * remembers the application context and whether tracking is on; nothing is sent anywhere.
 */
public final class PromotionTrackerHelper {
	private static Context sContext;
	private static boolean sEnabled;

	private PromotionTrackerHelper() {
	}

	public static void init(Context context, boolean enabled) {
		sContext = context.getApplicationContext();
		sEnabled = enabled;
	}
}
