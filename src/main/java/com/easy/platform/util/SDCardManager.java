/*
 * Checks whether external storage is mounted for reading and writing.
 */
package com.easy.platform.util;

import android.os.Environment;

/**
 * SD卡（外部存储）状态工具类
 */
public class SDCardManager {
	/**
	 * 外部存储是否已挂载可读写
	 */
	public static boolean isSDCardPrepared() {
		// A read-only mount reports another state and returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
