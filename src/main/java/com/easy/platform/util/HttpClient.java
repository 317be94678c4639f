/*
 * Creates a DefaultHttpClient whose connection and socket timeouts are both set through
 * newInstance.
 */
package com.easy.platform.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载插件图标用的HTTP客户端，带连接和读取超时
 */
public class HttpClient extends DefaultHttpClient {
	/**
	 * 20 seconds, applied to both connecting and waiting for data.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Private, so every instance comes from newInstance with the timeouts set.
	 */
	private HttpClient(HttpParams params) {
		super(params);
	}

	public static HttpClient newInstance() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new HttpClient(params);
	}
}
