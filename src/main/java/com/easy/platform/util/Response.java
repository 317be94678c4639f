/*
 * Holds the status code and body text from one PSHttpClient GET.
 */
package com.easy.platform.util;

/**
 * PSHttpClient的应答：状态码和按UTF-8读出的应答体
 */
public class Response {
	private final int mStatusCode;
	/**
	 * Never null when built by PSHttpClient.
	 */
	private final String mBody;

	public Response(int statusCode, String body) {
		mStatusCode = statusCode;
		mBody = body;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * 应答体，没有应答体时为""
	 */
	public String asString() {
		return mBody;
	}
}
