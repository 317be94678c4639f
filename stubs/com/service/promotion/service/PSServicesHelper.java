package com.service.promotion.service;

import android.app.Activity;

/**
 * Stand-in for the promotion (ad) SDK's service entry points, which no package registry serves (ad
 * services are not rebuilt): the SDK's service and its "top apps" wall are not there, so each call
 * does nothing.
 */
public final class PSServicesHelper {

	private PSServicesHelper() {
	}

	public static void appInit(int appIconResId, int defaultQuitAdResId) {
	}

	public static void setUseDophinTopApp(boolean use) {
	}

	public static void start(Activity activity) {
	}

	public static void setTopAppThemeType(String themeType) {
	}

	public static void handleTopAppClickEvent(Activity activity, boolean forceSubwindow) {
	}

	public static void refreshNewIconVisibility() {
	}
}
