package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Google Analytics for Android SDK, which no package registry serves: it keeps
 * the page views of the open session in memory, and dispatch drops them instead of sending them.
 */
public final class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> mPendingPageViews = new ArrayList<String>();
	private String mAccountId;
	private boolean mDebug;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void setDebug(boolean debug) {
		mDebug = debug;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		mAccountId = accountId;
		mPendingPageViews.clear();
	}

	public synchronized void trackPageView(String page) {
		if (mAccountId != null) {
			mPendingPageViews.add(page);
		}
	}

	public synchronized boolean dispatch() {
		boolean hadEvents = !mPendingPageViews.isEmpty();
		mPendingPageViews.clear();
		return hadEvents;
	}

	public synchronized void stopSession() {
		mAccountId = null;
		mPendingPageViews.clear();
	}
}
