/*
 * Reads a whole stream into memory and decodes it as UTF-8.
 */
package com.easy.platform.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写工具类
 */
public class FileSystemUtil {
	/**
	 * 把流读完，按UTF-8转成字符串；流由调用者关闭
	 */
	public static String readFileAsString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		// Decoding once at the end keeps multi-byte characters intact even when they span two
		// 4096-byte reads.
		return out.toString("UTF-8");
	}
}
