package com.easy.downloader.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.easy.downloader.application.Config;
import com.easy.downloader.model.FileCategory;
import com.et.easy.download.R;

import java.io.File;

/**
 * The app's access to downloads: it adds tasks, pauses, starts and deletes them, and answers
 * queries with the public status (1 pending, 2 running, 4 paused, 8 successful, 16 failed) and a
 * reason. Every change goes through the download provider, which hands new, started, paused and
 * deleted tasks to the engine's queue (DownloadHandler).
 */
public class DownloadManager {
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private static final String STATUS = Downloads.Impl.TABLE_DOWNLOADS + "." + Downloads.Impl.COLUMN_STATUS;

	/** Internal statuses (Downloads.Impl) of each public status, as SQL conditions. */
	private static final String WHERE_PENDING = STATUS + " = 190";
	private static final String WHERE_RUNNING = STATUS + " = 192";
	private static final String WHERE_PAUSED = STATUS + " BETWEEN 193 AND 196";
	private static final String WHERE_SUCCESSFUL = STATUS + " BETWEEN 200 AND 299";
	private static final String WHERE_FAILED = "NOT (" + WHERE_PENDING + " OR " + WHERE_RUNNING + " OR "
			+ WHERE_PAUSED + " OR " + WHERE_SUCCESSFUL + ")";

	private static final String PUBLIC_STATUS = "CASE WHEN " + WHERE_PENDING + " THEN 1 WHEN " + WHERE_RUNNING
			+ " THEN 2 WHEN " + WHERE_PAUSED + " THEN 4 WHEN " + WHERE_SUCCESSFUL + " THEN 8 ELSE 16 END AS "
			+ Downloads.Impl.COLUMN_STATUS;

	/**
	 * The reason DownloadDetails shows: a failed download's HTTP-style status (400-487, 500-599) or
	 * error code (1000 unknown, 1001 file, 1002 HTTP code, 1004 data, 1005 redirects, 1006 space,
	 * 1007 no storage, 1008 cannot resume, 1009 file exists, 1010 blocked); a paused one's 1 (retry),
	 * 2 (network), 3 (Wi-Fi) or 4 (other); 0 otherwise.
	 */
	private static final String REASON = "CASE WHEN " + STATUS + " BETWEEN 400 AND 487 OR " + STATUS
			+ " BETWEEN 500 AND 599 THEN " + STATUS + " WHEN " + STATUS + " = 194 THEN 1 WHEN " + STATUS
			+ " = 195 THEN 2 WHEN " + STATUS + " = 196 THEN 3 WHEN " + STATUS + " = 193 THEN 4 WHEN "
			+ WHERE_PENDING + " OR " + WHERE_RUNNING + " OR " + WHERE_SUCCESSFUL + " THEN 0 WHEN " + STATUS
			+ " = 198 THEN 1006 WHEN " + STATUS + " = 199 THEN 1007 WHEN " + STATUS + " = 488 THEN 1009 WHEN "
			+ STATUS + " = 489 THEN 1008 WHEN " + STATUS + " = 492 THEN 1001 WHEN " + STATUS
			+ " IN (493, 494) THEN 1002 WHEN " + STATUS + " = 495 THEN 1004 WHEN " + STATUS
			+ " = 497 THEN 1005 WHEN " + STATUS + " = 498 THEN 1010 ELSE 1000 END AS "
			+ Downloads.Impl.COLUMN_REASON;

	private static final String[] PUBLIC_PROJECTION = new String[] { Downloads.Impl._ID,
			Downloads.Impl.COLUMN_URI, Downloads.Impl._DATA, Downloads.Impl.COLUMN_FILE_NAME_HINT,
			Downloads.Impl.COLUMN_TITLE, Downloads.Impl.COLUMN_MIME_TYPE, Downloads.Impl.COLUMN_ETAG,
			Downloads.Impl.COLUMN_DESTINATION, Downloads.Impl.COLUMN_CONTROL,
			Downloads.Impl.COLUMN_FAILED_CONNECTIONS, Downloads.Impl.COLUMN_LAST_MODIFICATION,
			Downloads.Impl.COLUMN_TOTAL_BYTES, Downloads.Impl.COLUMN_CURRENT_BYTES,
			Downloads.Impl.COLUMN_DOWNLOAD_SIZE, Downloads.Impl.COLUMN_DOWNLOAD_TIME,
			Downloads.Impl.COLUMN_ERROR_MSG, Downloads.Impl.COLUMN_FILE_CATEGORY,
			Downloads.Impl.COLUMN_THREADS, PUBLIC_STATUS, REASON };

	/** Tasks the engine has yet to finish, which pause-all stops. */
	private static final String WHERE_ACTIVE = STATUS + " IN (190, 192, 194, 195, 196)";

	private static DownloadManager sInstance;

	private final Context mContext;
	private final ContentResolver mResolver;

	/**
	 * Call at application start: it also hands tasks that were unfinished when the app last stopped
	 * back to the queue.
	 */
	public static void init(Context context) {
		sInstance = new DownloadManager(context.getApplicationContext());
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
		sInstance.mResolver.update(Downloads.Impl.CONTENT_URI, values, WHERE_ACTIVE + " AND "
				+ Downloads.Impl.COLUMN_CONTROL + " = ?", new String[] { String.valueOf(Downloads.Impl.CONTROL_RUN) });
	}

	public static DownloadManager getInstance() {
		if (sInstance == null) {
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}

	private DownloadManager(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	/**
	 * Which downloads query returns (by public status, a mask of STATUS_ values) and in which order.
	 */
	public static class Query {
		public static final int ORDER_ASCENDING = 1;
		public static final int ORDER_DESCENDING = 2;

		private int mStatusFlags = 0;
		private String mOrderBy = Downloads.Impl.COLUMN_LAST_MODIFICATION + " DESC";

		public Query setFilterByStatus(int flags) {
			mStatusFlags = flags;
			return this;
		}

		public Query orderBy(String column, int direction) {
			mOrderBy = column + (direction == ORDER_DESCENDING ? " DESC" : " ASC");
			return this;
		}

		String getSelection() {
			if (mStatusFlags == 0) {
				return null;
			}
			StringBuilder where = new StringBuilder();
			appendStatus(where, STATUS_PENDING, WHERE_PENDING);
			appendStatus(where, STATUS_RUNNING, WHERE_RUNNING);
			appendStatus(where, STATUS_PAUSED, WHERE_PAUSED);
			appendStatus(where, STATUS_SUCCESSFUL, WHERE_SUCCESSFUL);
			appendStatus(where, STATUS_FAILED, WHERE_FAILED);
			return where.toString();
		}

		private void appendStatus(StringBuilder where, int flag, String condition) {
			if ((mStatusFlags & flag) != 0) {
				if (where.length() > 0) {
					where.append(" OR ");
				}
				where.append('(').append(condition).append(')');
			}
		}
	}

	/**
	 * Downloads with their public status and reason; the cursor follows changes to the downloads.
	 */
	public Cursor query(Query query) {
		return mResolver.query(Downloads.Impl.CONTENT_URI, PUBLIC_PROJECTION, query.getSelection(), null,
				query.mOrderBy);
	}

	/**
	 * The successful downloads, by category and then newest first.
	 */
	public Cursor getFinishedFileCursor() {
		return mResolver.query(Downloads.Impl.CONTENT_URI, PUBLIC_PROJECTION, WHERE_SUCCESSFUL, null,
				Downloads.Impl.COLUMN_FILE_CATEGORY + " ASC, " + Downloads.Impl._ID + " DESC");
	}

	/**
	 * Adds a task saving to the category's download folder and hands it to the queue.
	 * 
	 * @return the new download's id, or -1
	 */
	public long insertDownload(Context context, String url, String fileName, int fileCategory, int maxThread) {
		File file = new File(Config.getDownloadDir(FileCategory.getFileCategory(fileCategory)), fileName);
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_URI, url);
		values.put(Downloads.Impl.COLUMN_TITLE, fileName);
		values.put(Downloads.Impl._DATA, file.getAbsolutePath());
		values.put(Downloads.Impl.COLUMN_FILE_NAME_HINT, file.getAbsolutePath());
		values.put(Downloads.Impl.COLUMN_FILE_CATEGORY, fileCategory);
		values.put(Downloads.Impl.COLUMN_THREADS, maxThread);
		values.put(Downloads.Impl.COLUMN_DESTINATION, Downloads.Impl.DESTINATION_EXTERNAL);
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
		values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, 0);
		values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
		values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		Uri uri = context.getContentResolver().insert(Downloads.Impl.CONTENT_URI, values);
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	/**
	 * Whether a download already saves to this full path.
	 */
	public boolean checkFilename(String absPath) {
		return exists(Downloads.Impl._DATA + " = ? OR " + Downloads.Impl.COLUMN_FILE_NAME_HINT + " = ?",
				new String[] { absPath, absPath });
	}

	/**
	 * Whether a download already has this file name.
	 */
	public boolean isFileNameExistInDatebase(String fileName) {
		return exists(Downloads.Impl.COLUMN_TITLE + " = ?", new String[] { fileName });
	}

	public boolean isDownloadRunning() {
		return exists(STATUS + " IN (190, 192)", null);
	}

	private boolean exists(String selection, String[] args) {
		Cursor cursor = mResolver.query(Downloads.Impl.CONTENT_URI, new String[] { Downloads.Impl._ID },
				selection, args, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	public void pauseDownload(long id) {
		setControl(rowUri(id), Downloads.Impl.CONTROL_PAUSED, Downloads.Impl.STATUS_PAUSED_BY_APP, null);
	}

	public void pauseAllDownloading() {
		setControl(Downloads.Impl.CONTENT_URI, Downloads.Impl.CONTROL_PAUSED,
				Downloads.Impl.STATUS_PAUSED_BY_APP, WHERE_ACTIVE);
	}

	public void startDownload(long id) {
		setControl(rowUri(id), Downloads.Impl.CONTROL_RUN, Downloads.Impl.STATUS_PENDING, null);
	}

	public void startAllDownload() {
		setControl(Downloads.Impl.CONTENT_URI, Downloads.Impl.CONTROL_RUN, Downloads.Impl.STATUS_PENDING,
				WHERE_PAUSED);
	}

	/**
	 * Tries a failed download again, from where it stopped when its blocks were kept.
	 */
	public void resumeOneDownload(long id) {
		setControl(rowUri(id), Downloads.Impl.CONTROL_RUN, Downloads.Impl.STATUS_PENDING, null);
	}

	/**
	 * Downloads a finished file again from the start, replacing the file.
	 */
	public void resartOneDownload(long id) {
		String path = getPath(id);
		if (path != null) {
			new File(path).delete();
			new File(path + ".tmp").delete();
		}
		deleteThreads(id);
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
		values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, 0);
		values.putNull(Downloads.Impl.COLUMN_ETAG);
		values.putNull(Downloads.Impl.COLUMN_ERROR_MSG);
		values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		mResolver.update(rowUri(id), values, null, null);
	}

	/**
	 * Removes the download (stopping it if it runs), and its file and partial file when deleteFile.
	 */
	public void deleteDownload(boolean deleteFile, long id) {
		String path = getPath(id);
		mResolver.delete(rowUri(id), null, null);
		deleteThreads(id);
		if (deleteFile && path != null) {
			new File(path).delete();
			new File(path + ".tmp").delete();
		}
	}

	/**
	 * Removes every finished download, with their files when deleteFiles.
	 */
	public void deleteAllDownloading(boolean deleteFiles) {
		Cursor cursor = mResolver.query(Downloads.Impl.CONTENT_URI, new String[] { Downloads.Impl._ID },
				WHERE_SUCCESSFUL, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				deleteDownload(deleteFiles, cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * The text the download tab shows for a public status.
	 */
	public CharSequence getStatusText(int status) {
		int res;
		switch (status) {
			case STATUS_PENDING:
				res = R.string.download_status_pending;
				break;
			case STATUS_RUNNING:
				res = R.string.download_status_running;
				break;
			case STATUS_PAUSED:
				res = R.string.download_status_paused;
				break;
			case STATUS_SUCCESSFUL:
				res = R.string.download_status_success;
				break;
			default:
				res = R.string.download_status_failed;
				break;
		}
		return mContext.getText(res);
	}

	private static Uri rowUri(long id) {
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
	}

	private void setControl(Uri uri, int control, int status, String selection) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_CONTROL, control);
		values.put(Downloads.Impl.COLUMN_STATUS, status);
		if (control == Downloads.Impl.CONTROL_RUN) {
			values.put(Downloads.Impl.COLUMN_FAILED_CONNECTIONS, 0);
		}
		mResolver.update(uri, values, selection, null);
	}

	private void deleteThreads(long id) {
		mResolver.delete(Downloads.Impl.CONTENT_THREADS_URI, "download_id = ?", new String[] { String.valueOf(id) });
	}

	private String getPath(long id) {
		Cursor cursor = mResolver.query(rowUri(id), new String[] { Downloads.Impl._DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
