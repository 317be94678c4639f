/*
 * Passes a byte count to Format.FileSizeFormateUtil and returns its text.
 */
package com.file.explorer.util;

import com.easy.downloader.util.Format;

public class FileSizeFormateUtil {

	public static String formateFileSize(long fileSize) {
		return Format.FileSizeFormateUtil.formateFileSize(fileSize);
	}
}
