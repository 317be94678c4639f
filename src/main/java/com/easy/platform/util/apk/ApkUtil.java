/*
 * Wraps PackageManager and startActivity calls. Most lookups turn a NameNotFoundException into a
 * fallback value, such as false, the package name or null, instead of throwing. The launch and
 * home-screen calls add FLAG_ACTIVITY_NEW_TASK, so any Context, not only an Activity, can start
 * them, and they log rather than throw when no activity is found.
 */
package com.easy.platform.util.apk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.easy.platform.util.log.LogHelper;

/**
 * 应用包相关工具类：通过PackageManager查询已安装的应用、启动应用、最小化本应用
 */
public class ApkUtil {
	private static final String TAG = ApkUtil.class.getSimpleName();

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static boolean isDebugModeEnable(Context context) {
		// True when the app's own debuggable flag is set.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isInstalled(Context context, String packageName) {
		// A null context or an empty package name returns false without querying.
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flags 0 asks only whether the package exists, fetching no extra details.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 已安装应用的名称，查不到时返回包名
	 */
	public static CharSequence getAppName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			// Two lookups share one try, so an unknown package at either step falls back to the
			// name.
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	/**
	 * 已安装应用的图标，查不到时返回null
	 */
	public static Drawable getAppIconDrawable(Context context, String packageName) {
		try {
			// Callers must handle the null returned for an unknown package.
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 启动已安装的应用，context可以是Application
	 */
	public static boolean launchApplication(Context context, String packageName) {
		// Null when the package is not installed or has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			LogHelper.w(TAG, "no launch intent for " + packageName);
			return false;
		}
		// Required when the context is not an Activity, such as the Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			LogHelper.e(TAG, "launch failed: " + packageName);
			return false;
		}
	}

	/**
	 * 回到桌面，应用留在后台
	 */
	public static void minimizeApplication(Context context) {
		// Opening the home activity sends this app to the background without finishing it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Logged only; the caller gets no failure signal.
			LogHelper.e(TAG, "no home screen to go back to");
		}
	}
}
