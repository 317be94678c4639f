/*
 * Encodes the UTF-8 bytes of a string as one-line standard Base64, returning null if the UTF-8
 * encoding is unsupported.
 */
package com.easy.platform.util.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码工具类
 */
public class SecurityUtil {
	/**
	 * 字符串UTF-8字节的标准Base64编码，不换行，可直接放进网址
	 */
	public static String base64EncodeString(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
