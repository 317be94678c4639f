/*
 * Wraps android.util.Log: verbose and debug lines pass only while sEnabled is set, while warnings
 * and errors are always written.
 */
package com.easy.downloader.util;

import android.content.Context;

/**
 * The app's logger: hands every line on to android.util.Log, and logs only while the app is debuggable.
 */
public final class Log {
	/**
	 * True until init runs, so v and d calls made before init are logged.
	 */
	private static boolean sEnabled = true;

	private Log() {
	}

	public static void init(Context context) {
		// Set from the debuggable flag of the application info.
		sEnabled = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void v(String tag, String msg) {
		if (sEnabled) {
			android.util.Log.v(tag, msg);
		}
	}

	/**
	 * The message is a String.format pattern, so a literal % in it must be written as %%.
	 */
	public static void d(String tag, String msg, Object... args) {
		if (sEnabled) {
			android.util.Log.d(tag, String.format(msg, args));
		}
	}

	public static void d(String tag, String msg) {
		if (sEnabled) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		android.util.Log.w(tag, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
