package com.easy.downloader.downloads;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;

import com.easy.downloader.application.Config;
import com.easy.downloader.util.Log;

/**
 * One download row. Read from the provider it holds the internal status (Downloads.Impl); read
 * from DownloadManager.query it holds the public status and reason. The engine's threads lock on
 * the instance they run with while they read mControl and mStatus.
 */
public class DownloadInfo {
	private static final String TAG = DownloadInfo.class.getSimpleName();

	/** checkCanUseNetwork results, as DownloadThreadsManager reads them. */
	public static final int NETWORK_OK = 1;
	public static final int NETWORK_NO_CONNECTION = 2;
	public static final int NETWORK_UNUSABLE_DUE_TO_SIZE = 3;
	public static final int NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE = 4;
	public static final int NETWORK_TYPE_DISALLOWED_BY_REQUESTOR = 6;
	public static final int NETWORK_BLOCKED = 7;

	private final Context mContext;

	public long mId;
	public String mUri;
	public String mFileName;
	public String mMimeType;
	public String mETag;
	public String mHint;
	public String mTitle;
	public int mDestination;
	public int mStatus;
	public int mControl;
	public int mNumFailed;
	public int mFileCategory;
	public int mErrorReason;
	public int mThreads;
	public long mTotalBytes;
	public long mCurrentBytes;
	public long mDownloadSize;
	public long mDownloadTime;

	public DownloadInfo(Context context) {
		mContext = context;
	}

	/**
	 * Reads the cursor's current row; a column the cursor lacks leaves its field at its default.
	 */
	public static DownloadInfo fromCursor(Context context, Cursor cursor) {
		DownloadInfo info = new DownloadInfo(context);
		info.mId = getLong(cursor, Downloads.Impl._ID);
		info.mUri = getString(cursor, Downloads.Impl.COLUMN_URI);
		info.mFileName = getString(cursor, Downloads.Impl._DATA);
		info.mMimeType = getString(cursor, Downloads.Impl.COLUMN_MIME_TYPE);
		info.mETag = getString(cursor, Downloads.Impl.COLUMN_ETAG);
		info.mHint = getString(cursor, Downloads.Impl.COLUMN_FILE_NAME_HINT);
		info.mTitle = getString(cursor, Downloads.Impl.COLUMN_TITLE);
		info.mDestination = (int) getLong(cursor, Downloads.Impl.COLUMN_DESTINATION);
		info.mStatus = (int) getLong(cursor, Downloads.Impl.COLUMN_STATUS);
		info.mControl = (int) getLong(cursor, Downloads.Impl.COLUMN_CONTROL);
		info.mNumFailed = (int) getLong(cursor, Downloads.Impl.COLUMN_FAILED_CONNECTIONS);
		info.mFileCategory = (int) getLong(cursor, Downloads.Impl.COLUMN_FILE_CATEGORY);
		info.mErrorReason = (int) getLong(cursor, Downloads.Impl.COLUMN_REASON);
		info.mThreads = (int) getLong(cursor, Downloads.Impl.COLUMN_THREADS);
		info.mTotalBytes = getLong(cursor, Downloads.Impl.COLUMN_TOTAL_BYTES);
		info.mCurrentBytes = getLong(cursor, Downloads.Impl.COLUMN_CURRENT_BYTES);
		info.mDownloadSize = getLong(cursor, Downloads.Impl.COLUMN_DOWNLOAD_SIZE);
		info.mDownloadTime = getLong(cursor, Downloads.Impl.COLUMN_DOWNLOAD_TIME);
		return info;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
	}

	public Uri getMyDownloadsUri() {
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, mId);
	}

	/**
	 * Whether the active network may be used now: NETWORK_OK, or the reason it may not
	 * (no connection, or not Wi-Fi while the settings allow Wi-Fi only).
	 */
	public int checkCanUseNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return NETWORK_NO_CONNECTION;
		}
		if (info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {
			return NETWORK_BLOCKED;
		}
		if (!info.isConnected()) {
			return NETWORK_NO_CONNECTION;
		}
		if (Config.getInstance().getNetworkType() == Config.NETWORK_TYPE_WIFI
				&& info.getType() != ConnectivityManager.TYPE_WIFI) {
			return NETWORK_TYPE_DISALLOWED_BY_REQUESTOR;
		}
		return NETWORK_OK;
	}

	/**
	 * The app sets no size limit for mobile networks, so this only logs the pause.
	 */
	public void notifyPauseDueToSize(boolean isWifiRequired) {
		Log.d(TAG, "download " + mId + " waits for Wi-Fi, required: " + isWifiRequired);
	}

	public String getLogMessageForNetworkError(int networkError) {
		switch (networkError) {
			case NETWORK_NO_CONNECTION:
				return "no network connection available";
			case NETWORK_UNUSABLE_DUE_TO_SIZE:
				return "download size exceeds limit for mobile network";
			case NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE:
				return "download size exceeds recommended limit for mobile network";
			case NETWORK_TYPE_DISALLOWED_BY_REQUESTOR:
				return "download is for Wi-Fi only";
			case NETWORK_BLOCKED:
				return "network is blocked for this download";
			default:
				return "unknown error with network connectivity";
		}
	}

	/**
	 * Called when the download has ended with the given status: a finished one is announced as the
	 * prompt setting says (ring, vibrate, both or nothing).
	 */
	public void sendIntentIfRequested(int status) {
		if (!Downloads.Impl.isStatusSuccess(status)) {
			return;
		}
		int prompt = Config.getInstance().getPrompt();
		if (prompt == Config.NOTIFY_RINGS || prompt == Config.NOTIFY_RING_VIBRATION) {
			try {
				Ringtone ringtone = RingtoneManager.getRingtone(mContext,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (ringtone != null) {
					ringtone.play();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, e);
			}
		}
		if (prompt == Config.NOTIFY_VIBRATION || prompt == Config.NOTIFY_RING_VIBRATION) {
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(500);
			}
		}
	}
}
