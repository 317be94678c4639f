/*
 * Sends a GET and returns its status code with the body read as UTF-8, as a Response.
 */
package com.easy.platform.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向平台服务器发GET请求的HTTP客户端；任何状态码（304、400、500……）都作为Response返回
 */
public class PSHttpClient {
	private static final int TIMEOUT = 20 * 1000;

	public Response get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			int code = connection.getResponseCode();
			// Codes of 400 and above carry their body on the error stream.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// With no stream to read, the body is the empty string.
			if (in == null) {
				return new Response(code, "");
			}
			try {
				return new Response(code, FileSystemUtil.readFileAsString(in));
			} finally {
				in.close();
			}
		} finally {
			// Runs after the inner finally has closed the stream, and also when reading throws.
			connection.disconnect();
		}
	}
}
