/*
 * Formats a time through Format.TimeFormatter.formatTime, adding nothing of its own.
 */
package com.file.explorer.util;

import com.easy.downloader.util.Format;

public class TimeFormateUtil {

	public static String formatTime(long time) {
		return Format.TimeFormatter.formatTime(time);
	}
}
