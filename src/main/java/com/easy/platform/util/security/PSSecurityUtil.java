/*
 * XORs the UTF-8 bytes of the parameters with the key bytes, repeating the key, and writes each
 * result byte as two lowercase hex digits.
 */
package com.easy.platform.util.security;

import java.io.UnsupportedEncodingException;

/**
 * 请求参数的加密：参数的UTF-8字节与密钥（请求的时间戳）的字节循环异或，再写成小写十六进制
 */
public class PSSecurityUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String encrypt(String params, String key) throws UnsupportedEncodingException {
		// Null input or an empty key returns null instead of a string.
		if (params == null || key == null || key.length() == 0) {
			return null;
		}
		byte[] data = params.getBytes("UTF-8");
		byte[] keyBytes = key.getBytes("UTF-8");
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The key repeats: with a 3-byte key, data byte 3 uses key byte 0. The mask keeps the
			// value in 0 to 255 for the hex table.
			int b = (data[i] ^ keyBytes[i % keyBytes.length]) & 0xff;
			sb.append(HEX[b >> 4]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
