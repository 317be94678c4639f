package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the old Google Analytics for Android SDK, which no package registry serves
 * (analytics services are not rebuilt): nothing is recorded or sent.
 */
public final class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void dispatch() {
	}

	public void stopSession() {
	}
}
