package com.easy.downloader.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.easy.downloader.application.Config;
import com.easy.downloader.application.DownloaderApplication;
import com.easy.downloader.util.Log;
import com.easy.downloader.util.NetworkStatusWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * The engine's queue: each task handed to it gets a DownloadThreadsManager, at most
 * Config.getMaxRunningTask() at a time; the others wait, as do tasks the network settings do not
 * allow yet (until the network changes). A task that failed on the network is tried again up to
 * Config.getRetryNum() times. The download provider hands it new, started, paused and deleted
 * tasks; each DownloadThreadsManager calls dequeueDownload when it ends.
 */
public class DownloadHandler {
	private static final String TAG = DownloadHandler.class.getSimpleName();

	private static final DownloadHandler sInstance = new DownloadHandler();

	private Context mContext;
	private final SystemFacade mSystemFacade = new SystemFacade();
	private StorageManager mStorageManager;
	private final LinkedHashSet<Long> mPending = new LinkedHashSet<Long>();
	private final LinkedHashSet<Long> mWaitingForNetwork = new LinkedHashSet<Long>();
	private final LinkedHashMap<Long, DownloadInfo> mRunning = new LinkedHashMap<Long, DownloadInfo>();
	private final HashMap<Long, Integer> mRetries = new HashMap<Long, Integer>();

	private final NetworkStatusWatcher.StatusListener mNetworkListener = new NetworkStatusWatcher.StatusListener() {
		@Override
		public void onNetworkStatusChange(boolean currentStatus) {
			synchronized (DownloadHandler.this) {
				mPending.addAll(mWaitingForNetwork);
				mWaitingForNetwork.clear();
				startNext();
			}
		}
	};

	public static DownloadHandler getInstance() {
		return sInstance;
	}

	/**
	 * Called by the download provider when it is created.
	 */
	public synchronized void init(Context context) {
		mContext = context;
		mStorageManager = new StorageManager(context);
		mPending.clear();
		mWaitingForNetwork.clear();
		mRunning.clear();
		mRetries.clear();
		DownloaderApplication.sNetworkStatusWatcher.registerNetworkListener(mNetworkListener);
	}

	/**
	 * Queues the task, or lets it go on if it is still running.
	 */
	public synchronized void enqueueDownload(long id) {
		DownloadInfo running = mRunning.get(id);
		if (running != null) {
			synchronized (running) {
				running.mControl = Downloads.Impl.CONTROL_RUN;
			}
			return;
		}
		mWaitingForNetwork.remove(id);
		mPending.add(id);
		startNext();
	}

	/**
	 * Stops the task if it runs (its threads see the pause at their next data), or takes it off
	 * the queue.
	 */
	public synchronized void pauseDownload(long id) {
		DownloadInfo running = mRunning.get(id);
		if (running != null) {
			synchronized (running) {
				running.mControl = Downloads.Impl.CONTROL_PAUSED;
			}
		}
		mPending.remove(id);
		mWaitingForNetwork.remove(id);
	}

	/**
	 * The task is being deleted: its threads stop at their next data.
	 */
	public synchronized void cancelDownload(long id) {
		DownloadInfo running = mRunning.get(id);
		if (running != null) {
			synchronized (running) {
				running.mStatus = Downloads.Impl.STATUS_CANCELED;
			}
		}
		mPending.remove(id);
		mWaitingForNetwork.remove(id);
		mRetries.remove(id);
	}

	/**
	 * Called by a task's DownloadThreadsManager when it has ended: the task is queued again if it is
	 * to be retried or was started again meanwhile, and the next tasks start.
	 */
	public synchronized void dequeueDownload(long id) {
		mRunning.remove(id);
		DownloadInfo info = readInfo(id);
		if (info != null) {
			if (info.mStatus == Downloads.Impl.STATUS_HTTP_DATA_ERROR) {
				int retries = mRetries.containsKey(id) ? mRetries.get(id) : 0;
				if (retries < Config.getInstance().getRetryNum()) {
					mRetries.put(id, retries + 1);
					mPending.add(id);
				} else {
					mRetries.remove(id);
				}
			} else if (info.mStatus == Downloads.Impl.STATUS_WAITING_FOR_NETWORK
					|| info.mStatus == Downloads.Impl.STATUS_QUEUED_FOR_WIFI) {
				mWaitingForNetwork.add(id);
			} else if (info.mControl == Downloads.Impl.CONTROL_RUN
					&& (info.mStatus == Downloads.Impl.STATUS_PAUSED_BY_APP
					|| info.mStatus == Downloads.Impl.STATUS_PENDING)) {
				// started again while it was stopping
				mPending.add(id);
			} else {
				mRetries.remove(id);
			}
		}
		startNext();
	}

	private void startNext() {
		ArrayList<Long> pending = new ArrayList<Long>(mPending);
		for (Long id : pending) {
			if (mRunning.size() >= Config.getInstance().getMaxRunningTask()) {
				return;
			}
			mPending.remove(id);
			DownloadInfo info = readInfo(id);
			if (info == null || info.mControl == Downloads.Impl.CONTROL_PAUSED) {
				continue;
			}
			int networkUsable = info.checkCanUseNetwork();
			if (networkUsable != DownloadInfo.NETWORK_OK) {
				Log.d(TAG, "download " + id + " waits: " + info.getLogMessageForNetworkError(networkUsable));
				mWaitingForNetwork.add(id);
				setStatus(info, networkUsable == DownloadInfo.NETWORK_UNUSABLE_DUE_TO_SIZE
						|| networkUsable == DownloadInfo.NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE
						? Downloads.Impl.STATUS_QUEUED_FOR_WIFI : Downloads.Impl.STATUS_WAITING_FOR_NETWORK);
				continue;
			}
			setStatus(info, Downloads.Impl.STATUS_RUNNING);
			mRunning.put(id, info);
			new DownloadThreadsManager(mContext, mSystemFacade, info, mStorageManager,
					Math.max(1, info.mThreads)).startThreadsManager();
		}
	}

	private void setStatus(DownloadInfo info, int status) {
		info.mStatus = status;
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, status);
		mContext.getContentResolver().update(info.getMyDownloadsUri(), values, null, null);
	}

	private DownloadInfo readInfo(long id) {
		Uri uri = android.content.ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? DownloadInfo.fromCursor(mContext, cursor) : null;
		} finally {
			cursor.close();
		}
	}
}
