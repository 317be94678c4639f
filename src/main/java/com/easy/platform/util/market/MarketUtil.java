/*
 * Opens a URL with ACTION_VIEW in a new task and reports success as a boolean; doRating builds a
 * market details URL for a package on top of it.
 */
package com.easy.platform.util.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.easy.platform.util.log.LogHelper;

/**
 * 打开市场链接或下载链接的工具类，context可以是Application
 */
public class MarketUtil {
	private static final String TAG = MarketUtil.class.getSimpleName();
	/**
	 * The package name is appended directly after "id=".
	 */
	private static final String MARKET_DETAILS_URL = "market://details?id=";

	public static boolean openMarketUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed so a non-Activity context can start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			LogHelper.e(TAG, "no activity to open " + url);
			return false;
		}
	}

	/**
	 * 打开应用在市场中的详情页
	 */
	public static boolean doRating(Context context, String packageName) {
		// An empty package name still opens the URL, with nothing after "id=".
		return openMarketUrl(context, MARKET_DETAILS_URL + packageName);
	}
}
