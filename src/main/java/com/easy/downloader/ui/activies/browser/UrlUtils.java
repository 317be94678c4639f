package com.easy.downloader.ui.activies.browser;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns what the user typed in the address bar into an address the WebView can load, and tells
 * which addresses the download engine can fetch.
 */
public class UrlUtils {

	/**
	 * An address that already names a scheme the browser loads. The rest is kept as it is, spaces
	 * included.
	 */
	private static final Pattern SCHEME_URL = Pattern.compile(
			"^((?:http|https|ftp|file)://|(?:about|data|javascript|content):)(.*)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern TYPED_SCHEME = Pattern.compile("^(https?|ftp):/*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Repairs a typed scheme: its case ("HTTP://" to "http://") and the number of slashes after
	 * it ("http:/x" or "http:x" to "http://x"). Never returns null.
	 */
	public static String fixUrl(String inUrl) {
		if (inUrl == null) {
			return "";
		}
		Matcher m = TYPED_SCHEME.matcher(inUrl);
		if (m.find()) {
			return m.group(1).toLowerCase(Locale.US) + "://" + inUrl.substring(m.end());
		}
		return inUrl;
	}

	/**
	 * Returns the address to load: one with a scheme as it is (scheme in lower case), a bare host
	 * such as "example.org" with "http://" in front, and null for anything else.
	 */
	public static String smartUrlFilter(String url) {
		if (url == null) {
			return null;
		}
		String inUrl = url.trim();
		if (TextUtils.isEmpty(inUrl)) {
			return null;
		}
		Matcher m = SCHEME_URL.matcher(inUrl);
		if (m.matches()) {
			return m.group(1).toLowerCase(Locale.US) + m.group(2);
		}
		if (inUrl.indexOf(' ') < 0 && Patterns.WEB_URL.matcher(inUrl).matches()) {
			return "http://" + inUrl;
		}
		return null;
	}

	/**
	 * True for the addresses the download engine fetches: http, https and ftp.
	 */
	public static boolean canDownloadUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://");
	}
}
