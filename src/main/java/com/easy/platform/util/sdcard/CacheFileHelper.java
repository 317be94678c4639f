/*
 * Maps an icon URL to a cache file named from its hash code and extension, and checks whether that
 * file exists and has content.
 */
package com.easy.platform.util.sdcard;

import android.os.Environment;

import java.io.File;

/**
 * SD卡上的插件图标缓存：文件名为url的hashcode加上url中的文件后缀
 */
public class CacheFileHelper {
	/**
	 * 缓存目录，以"/"结尾
	 */
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/EasyDownloader/.plugin_icons/";

	public static boolean confirmDir() {
		File dir = new File(ALBUM_PATH);
		// True if the folder already exists or could be made.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * url所指文件的后缀（含"."），如 ".png"，没有时返回""
	 */
	public static String getSuffixByLink(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		// Query and fragment are cut off first so a dot inside them is not taken as the extension.
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		end = path.indexOf('#');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/') || dot == path.length() - 1) {
			return "";
		}
		return path.substring(dot);
	}

	public static String getCacheFileAbsolutePath(String url) {
		// hashCode may be negative, so a name such as "-123.png" is possible, and two URLs with
		// the same hash share one file.
		return ALBUM_PATH + url.hashCode() + getSuffixByLink(url);
	}

	public static boolean isCacheFileExist(String url) {
		// URLs with no extension are never treated as cached.
		if (getSuffixByLink(url).length() == 0) {
			return false;
		}
		File file = new File(getCacheFileAbsolutePath(url));
		return file.isFile() && file.length() != 0;
	}

	public static boolean reNameFile(String dir, String oldName, String newName) {
		File newFile = new File(dir, newName);
		// Clearing the target first lets the rename replace an existing file.
		if (newFile.exists()) {
			newFile.delete();
		}
		return new File(dir, oldName).renameTo(newFile);
	}
}
