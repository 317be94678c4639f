/*
 * Keeps the downloader's settings in one private SharedPreferences file behind a singleton. init
 * must create that singleton before getInstance is used, and on first launch it writes defaults
 * for network type, task limit, retries and notify mode. Setters that check ranges silently ignore
 * values outside them, and every write commits synchronously. Static helpers build the download
 * folder tree under external storage. A rate prompt reads a rated flag, a one-day interval and a
 * launch counter from the same file to decide when to appear.
 */
package com.easy.downloader.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.easy.downloader.model.FileCategory;
import com.et.easy.download.R;
import com.file.explorer.util.StorageUtil;

import java.io.File;

public class Config {

	public static final String DEFAULT_HOME_PAGE = "http://websites.catalog-site.example";

	public static final String DEFAULT_HOME_PAGE_NEW = "http://www.catalog-site.example/list.aspx?currentpn=com.et.easy.download &itemid=0&theme=black";// black

	private static final int DEFAULT_SORT_MODE = 0;
	public static final String IS_FIRST_RUN_APP = "is_first_run_app";
	private static Config sInstance;
	private static final String PRE_FILE = "EasyDownloader";

	private static final String KEY_NETWORK_TYPE = "net_work_type";
	private static final String KEY_MAX_RUNNING_TASK = "max_running_task";
	private static final String KEY_RERY_NUM = "retry_num";
	private static final String KEY_HOME_PAGE = "home_page";
	private static final String KEY_PROMPT_MODES = "prompt_modes";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_LAST_LAUNCH_TIME = "last_launch_time";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_RATE_APP = "rate_app";
	private static final String KEY_HOME_PAGE_NEW = "home_page_new";

	private static final String SORT_MODE = "sort_mode";
	/** 非WIFI下下载 */
	public static final int NETWORK_TYPE_WIFI_2G = 1;
	/** 仅WIFI下下载 */
	public static final int NETWORK_TYPE_WIFI = 0;

	public static String DIRECTORY_DOWNLOADS = "Download";

	/** 铃声提示 */
	public static final int NOTIFY_RINGS = 1;
	/** 震动提示 */
	public static final int NOTIFY_VIBRATION = 2;
	/** 铃声加震动提示 */
	public static final int NOTIFY_RING_VIBRATION = 3;
	/** 不提示 */
	public static final int NOTIFY_NO_PROMPT = 4;

	private static final long MIN_TIME_INTERVAL = 1000 * 60 * 60 * 24;// 一天
	private static final int MIN_LAUNCH_COUNT = 4;

	/**
	 * please call this method at {@link Application#onCreate()}
	 * 
	 * @param c
	 */
	public static void init(Context c) {
		// A second call is ignored, so the Context passed first is the one kept.
		if (sInstance == null) {
			sInstance = new Config(c);
		}
	}

	public static Config getInstance() {
		if (sInstance == null) {
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}

	private SharedPreferences mPreferences;
	private Context mContext;

	private Config(Context c) {
		mContext = c;
		mPreferences = mContext.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		initConfig();
	}

	private void initConfig() {
		// Only the presence of KEY_FIRST_LAUNCH matters; the false stored in it is never read
		// here.
		if (!mPreferences.contains(KEY_FIRST_LAUNCH)) {
			mPreferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).commit();
			setNetworkType(NETWORK_TYPE_WIFI);
			setMaxRunningTask(3);
			setRetryNum(5);
			setPrompt(NOTIFY_RINGS);
		}
	}

	public void setNetworkType(int type) {
		if (type == NETWORK_TYPE_WIFI || type == NETWORK_TYPE_WIFI_2G) {
			mPreferences.edit().putInt(KEY_NETWORK_TYPE, type).commit();
		}
	}

	public int getNetworkType() {
		// The fallback is WIFI_2G, but first-launch setup stores WIFI, so after that setup the
		// stored WIFI is returned.
		return mPreferences.getInt(KEY_NETWORK_TYPE, NETWORK_TYPE_WIFI_2G);
	}

	public void setMaxRunningTask(int taskCout) {
		// The accepted range is 1 to 5 inclusive: 0 or 6 is dropped and the previous value stays.
		// setRetryNum uses the same range.
		if (taskCout > 0 && taskCout <= 5) {
			mPreferences.edit().putInt(KEY_MAX_RUNNING_TASK, taskCout).commit();
		}
	}

	public int getMaxRunningTask() {
		return mPreferences.getInt(KEY_MAX_RUNNING_TASK, 3);
	}

	public void setRetryNum(int num) {
		if (num > 0 && num <= 5) {
			mPreferences.edit().putInt(KEY_RERY_NUM, num).commit();
		}
	}

	public int getRetryNum() {
		return mPreferences.getInt(KEY_RERY_NUM, 5);
	}

	public void setHomePage(String page) {
		if (TextUtils.isEmpty(page))
			page = "";
		// The page is stored under the DEFAULT_HOME_PAGE_NEW string used as a key, and null or
		// empty input is stored as an empty string.
		mPreferences.edit().putString(DEFAULT_HOME_PAGE_NEW, page).commit();
	}

	public String getHomePage() {

		// If a value exists under KEY_HOME_PAGE, it wins over anything setHomePage stored.
		// Otherwise the page is read from the key setHomePage writes, falling back to the new
		// catalog URL.
		if (!mPreferences.contains(KEY_HOME_PAGE))
			return mPreferences.getString(DEFAULT_HOME_PAGE_NEW, DEFAULT_HOME_PAGE_NEW);
		else
			return mPreferences.getString(KEY_HOME_PAGE, DEFAULT_HOME_PAGE_NEW);
	}

	public String getDefaultHomePage() {
		if (!mPreferences.contains(KEY_HOME_PAGE))
			return DEFAULT_HOME_PAGE_NEW;
		else
			return DEFAULT_HOME_PAGE;
	}

	/**
	 * set notify modes
	 * 
	 * @param prompt
	 *            if not in {@link Config#NOTIFY_RINGS}, {@link Config#NOTIFY_VIBRATION},
	 *            {@link Config#NOTIFY_RING_VIBRATION}, {@link Config#NOTIFY_NO_PROMPT}, it won't do
	 *            anything.
	 */
	public void setPrompt(int prompt) {
		if (prompt == NOTIFY_RINGS || prompt == NOTIFY_VIBRATION || prompt == NOTIFY_RING_VIBRATION
				|| prompt == NOTIFY_NO_PROMPT) {
			mPreferences.edit().putInt(KEY_PROMPT_MODES, prompt).commit();
		}
	}

	public int getPrompt() {
		return mPreferences.getInt(KEY_PROMPT_MODES, NOTIFY_NO_PROMPT);
	}

	public static File getDownloadDir(String dirType) {
		return getExternalStoragePublicDirectory(dirType);
	}

	public static File getExternalStoragePublicDirectory(String type) {

		File path = Environment.getExternalStorageDirectory();
		File anxinFolder = new File(path, APP_NAME);
		ensureDir(anxinFolder);

		File childFolder = new File(anxinFolder, type);
		ensureDir(childFolder);

		return childFolder;
	}

	private static final String APP_NAME = "EasyDownloader";

	/**
	 * A regular file at the folder's path is deleted and replaced by a directory, and an existing
	 * directory is left alone.
	 */
	public static void ensureDir(File folder) {
		if (folder.exists()) {
			if (folder.isFile()) {
				folder.delete();
				folder.mkdirs();
			}
		} else {
			folder.mkdirs();
		}
	}

	public boolean isRate() {
		return mPreferences.getBoolean(KEY_RATE_APP, false);
	}

	public boolean isShowByTime() {
		long lastLaunchTime = mPreferences.getLong(KEY_LAST_LAUNCH_TIME, 0);
		long current = System.currentTimeMillis();
		// With no saved time the stored value is 0, so the first check is true. After that, more
		// than 86,400,000 ms (one day) must pass since the saved time.
		return current - lastLaunchTime > MIN_TIME_INTERVAL;
	}

	public void saveLastLaunchTime(long currentTime) {
		mPreferences.edit().putLong(KEY_LAST_LAUNCH_TIME, currentTime).commit();
	}

	public void saveIsRate(boolean isRate) {
		mPreferences.edit().putBoolean(KEY_RATE_APP, isRate).commit();
	}

	/**
	 * 大于3次返回true
	 * 
	 * @return
	 */
	public boolean isShowByLaunchCount() {
		// Starting from 0, the first four calls store 1, 2, 3 and 4 and return false. The fifth
		// call sees 4 >= MIN_LAUNCH_COUNT and returns true from then on, with no further writes.
		long launchCount = mPreferences.getLong(KEY_LAUNCH_COUNT, 0);
		if (launchCount >= MIN_LAUNCH_COUNT) {
			return true;
		} else {
			mPreferences.edit().putLong(KEY_LAUNCH_COUNT, ++launchCount).commit();
			return false;
		}
	}

	/**
	 * The checks run in the order rated, time, count, so the counter advances only on calls made
	 * after the day has passed.
	 */
	public static void checkShowRateDiaog(Activity activity) {
		Config instance = Config.getInstance();
		final boolean isRate = instance.isRate();
		if (!isRate) {
			boolean isShowByTime = instance.isShowByTime();
			if (isShowByTime) {
				if (instance.isShowByLaunchCount()) {
					// The time is saved before the dialog shows, so a dismissed dialog comes back
					// no sooner than a day later. Only the rate button sets the flag that stops
					// it.
					instance.saveLastLaunchTime(System.currentTimeMillis());
					// rate dialog
					showRateDialog(activity);
				}
			}
		}
	}

	private static void showRateDialog(final Activity activity) {
		// The rate action is on the negative button, labelled with rate_dialog_btn_ok, and the
		// positive button, labelled with rate_dialog_btn_cancel, only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(activity.getText(R.string.rate_dialog_title))
				.setMessage(activity.getText(R.string.rate_dialog_message))
				.setNegativeButton(activity.getText(R.string.rate_dialog_btn_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Config.getInstance().saveIsRate(true);
						ApplicationUtil.doRating(activity);
					}
				}).setPositiveButton(activity.getText(R.string.rate_dialog_btn_cancel), null).create().show();

	}

	public static void createDir() {
		File path = Environment.getExternalStorageDirectory();
		File anxinFolder = new File(path, APP_NAME);
		ensureDir(anxinFolder);
		// Makes one subfolder for each category index from 0 to FILE_CATEGORY_NUM - 1, under the
		// same root that getExternalStoragePublicDirectory uses.
		for (int c = 0; c < FileCategory.FILE_CATEGORY_NUM; c++) {
			File childFolder = new File(anxinFolder, FileCategory.getFileCategory(c));
			ensureDir(childFolder);
		}
	}

	public String getTempDir() {
		// The temp folder is named after the app_name string resource rather than APP_NAME, and
		// the path string is returned after the folder is created if missing.
		String dir = StorageUtil.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ mContext.getText(R.string.app_name).toString() + "/temp";
		File file = new File(dir);
		if (!file.exists())
			file.mkdirs();
		return dir;
	}

	public int getSortMode() {
		return mPreferences.getInt(SORT_MODE, DEFAULT_SORT_MODE);
	}

	public void saveSortMode(int sortMode) {
		mPreferences.edit().putInt(SORT_MODE, sortMode).commit();
	}

	public static class FileExplorerIntent {
		public static final String ACTION_REFRESH_DROPBOX_FILE = "com.fileexplorer.refresh.dropbox.file";
		public static final String ACTION_REFRESH_LOCAL_FILE = "com.fileexplorer.refresh.local.file";
	}

	public boolean isFirstTimeRunAPP() {
		return mPreferences.getBoolean(IS_FIRST_RUN_APP, true);
	}

	public void changeAppRunTimeState() {
		mPreferences.edit().putBoolean(IS_FIRST_RUN_APP, false).commit();
	}
}
