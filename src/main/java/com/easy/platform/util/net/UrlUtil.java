/*
 * Checks that a string parses as an http or https URL with a host.
 */
package com.easy.platform.util.net;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网址工具类
 */
public class UrlUtil {
	/**
	 * 是否为有主机名的http或https网址
	 */
	public static boolean isUrlLegal(String url) {
		if (url == null) {
			return false;
		}
		try {
			URL u = new URL(url);
			String protocol = u.getProtocol();
			return ("http".equals(protocol) || "https".equals(protocol)) && u.getHost().length() != 0;
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
