package com.service.promotion.util.tracker;

import android.content.Context;

/**
 * Stand-in for the promotion (ad) SDK's event tracker, which no package registry serves (ad
 * services are not rebuilt): init does nothing and nothing is tracked.
 */
public final class PromotionTrackerHelper {

	private PromotionTrackerHelper() {
	}

	public static void init(Context context, boolean enabled) {
	}
}
