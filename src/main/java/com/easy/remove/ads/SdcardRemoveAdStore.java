package com.easy.remove.ads;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Remove-ads record on the SD card (external storage), kept in one properties file: the cached
 * spec (the partner package), the time of the last sync with the server, and whether the partner
 * package was installed through this app's dialog.
 */
public class SdcardRemoveAdStore {
	private static final String STORE_DIR = "EasyDownloader";
	private static final String STORE_FILE = ".remove_ads";

	private static final String KEY_SPEC = "spec";
	private static final String KEY_SYNC_TIME = "sync_time";
	private static final String KEY_INSTALLED_FLAG = "installed_from_app";

	private static File getStoreFile() {
		return new File(new File(Environment.getExternalStorageDirectory(), STORE_DIR), STORE_FILE);
	}

	private static synchronized Properties load() {
		Properties properties = new Properties();
		File file = getStoreFile();
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				properties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return properties;
	}

	private static synchronized boolean save(Properties properties) {
		File file = getStoreFile();
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			properties.store(out, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static synchronized boolean put(String key, String value) {
		Properties properties = load();
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		return save(properties);
	}

	public static void setSyncRemoveAdsSpecTime(long time) {
		put(KEY_SYNC_TIME, String.valueOf(time));
	}

	/**
	 * @return the time of the last sync, 0 if never synced
	 */
	public static long getLongForSyncRemoveAdsSpecTime() {
		try {
			return Long.parseLong(load().getProperty(KEY_SYNC_TIME, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Removes the cached spec.
	 */
	public static void cleanOldRecord() {
		put(KEY_SPEC, null);
	}

	public static boolean saveCachedRemoveAdsSpec(String spec) {
		return put(KEY_SPEC, spec);
	}

	/**
	 * @return the cached spec, "" if none
	 */
	public static String getCachedRemoveAdsSpec() {
		return load().getProperty(KEY_SPEC, "");
	}

	public static void setPromotePackageInstalledFlag(boolean installed) {
		put(KEY_INSTALLED_FLAG, String.valueOf(installed));
	}

	public static boolean getPromotePackageInstalledFlag() {
		return Boolean.parseBoolean(load().getProperty(KEY_INSTALLED_FLAG, "false"));
	}
}
