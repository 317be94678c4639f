/*
 * Starts the app's shared services when the process is created. It silences analytics debugging,
 * sets up logging, settings, downloads, bookmarks and file icons, registers a network watcher and
 * sets up the promotion and plugin layers. It also gives the crash-reporting base class a report
 * address and the texts for its email and dialog, and reads string metadata from the manifest.
 */
package com.easy.downloader.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.easy.downloader.ads.PSSCenter;
import com.easy.downloader.crashreport.BaseActivity;
import com.easy.downloader.crashreport.CrashReportingApplication;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.model.BookmarkManager;
import com.easy.downloader.util.Log;
import com.easy.downloader.util.NetworkStatusWatcher;
import com.easy.platform.EasyPluginCenter;
import com.et.easy.download.R;
import com.file.explorer.ui.views.FileIconManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class DownloaderApplication extends CrashReportingApplication {
	public static NetworkStatusWatcher sNetworkStatusWatcher = new NetworkStatusWatcher();

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// An exception from the analytics tracker is ignored so that start-up continues.
			GoogleAnalyticsTracker.getInstance().setDebug(false);
		} catch (Exception e) {
		}

		Log.init(this);
		// This call has to come before any Config.getInstance call, which throws while no instance
		// exists.
		Config.init(this);
		DownloadManager.init(this);
		BookmarkManager.init(this);
		FileIconManager.init(this);
		sNetworkStatusWatcher.register(this);

		PSSCenter.onAppCreate(this);

		EasyPluginCenter.init(this);
	}

	// read the metadata from the manifest
	public static String readMetaData(Context context, String lookup) {
		// Returns an empty string when the lookup throws or there is no metadata bundle, and null
		// when the bundle lacks the key, because Bundle.getString returns null in that case.
		String result = "";

		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				result = ai.metaData.getString(lookup);
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not find custom server url,use default one");
		}

		return result;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		sNetworkStatusWatcher.unregister(this);
	}

	@Override
	public String getReportEmail() {
		// This address is kept if the report_email resource cannot be read.
		String email = "reports@mailhost.example";
		try {
			email = getString(R.string.report_email);
		} catch (Exception e) {
			// just use the default
		}
		return email;
	}

	@Override
	public Bundle getCrashResources() {
		Bundle result = new Bundle();

		// The subject is formatted with the app name and the version name prefixed with "v".
		result.putString(RES_EMAIL_SUBJECT,
				getString(R.string.crash_report_email_subject, BaseActivity.getAppName(this, getPackageName()), "v"
						+ BaseActivity.getVersionName(this)));
		result.putString(RES_EMAIL_TEXT, getString(R.string.crash_report_email_text));

		result.putString(RES_DIALOG_TITLE, getString(R.string.crash_report_dialog_title));
		result.putString(RES_DIALOG_TEXT, getString(R.string.crash_report_dialog_text));

		result.putString(RES_BUTTON_REPORT, getString(R.string.crash_report_btn_report));
		result.putString(RES_BUTTON_CANCEL, getString(R.string.crash_report_btn_exit));
		// The restart button gets empty text, while report and cancel get resource strings.
		result.putString(RES_BUTTON_RESTART, "");

		result.putInt(RES_DIALOG_ICON, R.drawable.ic_launcher); // resource id

		return result;
	}

	private static final String TAG = DownloaderApplication.class.getSimpleName();

}
