package com.file.explorer.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/**
	 * The root of the shared external storage, the same folder the explorer starts from.
	 */
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
