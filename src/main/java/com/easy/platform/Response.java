package com.easy.platform.util;

import java.io.UnsupportedEncodingException;

/**
 * PSHttpClient的应答：状态码和应答体
 */
public class Response {
	private final int mStatusCode;
	private final byte[] mBody;

	public Response(int statusCode, byte[] body) {
		mStatusCode = statusCode;
		mBody = body;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * 应答体按UTF-8转成的字符串，没有应答体时为""
	 */
	public String asString() throws UnsupportedEncodingException {
		return mBody == null ? "" : new String(mBody, "UTF-8");
	}
}
