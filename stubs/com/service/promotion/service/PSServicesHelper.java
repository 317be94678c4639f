package com.service.promotion.service;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the promotion (ad) SDK's service entry points, which no package registry serves. It
 * keeps the settings the app hands in; starting the service and the "top apps" wall only log, since
 * the SDK's own service and screens are not rebuilt.
 */
public final class PSServicesHelper {
	private static final String TAG = "PSServicesHelper";

	private static int sAppIconResId;
	private static int sDefaultQuitAdResId;
	private static boolean sUseDophinTopApp;
	private static String sTopAppThemeType;
	private static boolean sStarted;

	private PSServicesHelper() {
	}

	public static void appInit(int appIconResId, int defaultQuitAdResId) {
		sAppIconResId = appIconResId;
		sDefaultQuitAdResId = defaultQuitAdResId;
	}

	public static void setUseDophinTopApp(boolean use) {
		sUseDophinTopApp = use;
	}

	public static void start(Activity activity) {
		sStarted = true;
		Log.i(TAG, "promotion service started for " + activity.getPackageName());
	}

	public static void setTopAppThemeType(String themeType) {
		sTopAppThemeType = themeType;
	}

	public static void handleTopAppClickEvent(Activity activity, boolean forceSubwindow) {
		Log.i(TAG, "top apps requested, theme " + sTopAppThemeType + ", subwindow " + forceSubwindow);
	}

	public static void refreshNewIconVisibility() {
	}
}
