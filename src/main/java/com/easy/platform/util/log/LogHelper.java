/*
 * Passes verbose, debug, info and warning lines to android.util.Log only while sDebug is set, and
 * always passes errors.
 */
package com.easy.platform.util.log;

import android.util.Log;

/**
 * 平台日志输出类：调试开关打开时把日志交给android.util.Log，关闭时只输出错误日志
 */
public class LogHelper {
	/**
	 * True until setDebug changes it.
	 */
	private static boolean sDebug = true;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void v(String tag, String msg) {
		if (sDebug) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sDebug) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		// Not gated, so errors show with debug off.
		Log.e(tag, msg);
	}
}
