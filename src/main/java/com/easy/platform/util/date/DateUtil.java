/*
 * Formats times and durations as text and converts tick counts from the server into Java
 * millisecond time.
 */
package com.easy.platform.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化工具类
 */
public class DateUtil {
	/**
	 * C#的DateTime.Ticks在1970-01-01时的值，1 tick = 100纳秒
	 */
	private static final long CSHARP_TICKS_AT_EPOCH = 621355968000000000L;
	private static final long CSHARP_TICKS_PER_MILLISECOND = 10000L;

	public static String getDateAsString(long time) {
		// A new formatter on each call, so no formatter is shared between threads; output is in
		// the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * 把一段毫秒数写成 "1d 02:03:04.005" 这样的时长
	 */
	public static String getMillisecondAsString(long millisecond) {
		// For 93784005 ms: 93784 seconds and 5 ms give 1 day, 26 % 24 = 2 hours, 1563 % 60 = 3
		// minutes and 4 seconds.
		long ms = millisecond % 1000;
		long seconds = millisecond / 1000;
		return String.format(Locale.US, "%dd %02d:%02d:%02d.%03d", seconds / 86400, seconds / 3600 % 24,
				seconds / 60 % 60, seconds % 60, ms);
	}

	/**
	 * 当天的日期，如 2012-05-31
	 */
	public static String getCurrentDateAsString2() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * 把服务器给的C# ticks换算成Java的毫秒时间，0表示未设置
	 */
	public static long formatCSharpTimeToJavaTime(long cSharpTicks) {
		// Zero and negative values both give 0.
		if (cSharpTicks <= 0) {
			return 0;
		}
		// Ticks equal to CSHARP_TICKS_AT_EPOCH + 10000 give 1; a positive value below the epoch
		// constant gives a negative time.
		return (cSharpTicks - CSHARP_TICKS_AT_EPOCH) / CSHARP_TICKS_PER_MILLISECOND;
	}
}
