package com.easy.downloader.downloads.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.easy.downloader.downloads.DownloadManager;
import com.et.easy.download.R;

/**
 * Entry points for the screens that start a download (new task, browser).
 */
public class DownloadHandler {

	/**
	 * Whether the download folder's storage can be written; if not, a toast says so.
	 */
	public static boolean checkSDCard(Context context, String fileName) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		Toast.makeText(context, R.string.error_no_sdcard, Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Starts the download of a link the browser offered; the server's headers are read again by
	 * the engine itself.
	 */
	public static void onDownloadStartNoStream(Activity activity, String url, String userAgent,
			String contentDisposition, String mimetype, int category, String fileName, int threads) {
		DownloadManager.getInstance().insertDownload(activity, url, fileName, category, threads);
	}
}
