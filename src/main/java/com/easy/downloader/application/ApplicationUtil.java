package com.easy.downloader.application;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.easy.downloader.crashreport.BaseActivity;

public class ApplicationUtil {

	/**
	 * The text on the clipboard, or null when it holds none.
	 */
	public static String getClipboardText(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null || !clipboard.hasPrimaryClip()) {
			return null;
		}
		ClipData clip = clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? null : text.toString();
	}

	/**
	 * Opens the app's page in the market app.
	 */
	public static void doRating(Activity activity) {
		BaseActivity.openMarketDetails(activity);
	}
}
