/*
 * Maps each content URI through sURIMatcher to one of four tables. A URI ending in a numeric id
 * gets that id added to the caller's selection by getWhere and getWhereArgs, so table URIs and row
 * URIs share the same query, update and delete code. Each change is announced to observers. For
 * download rows, the affected ids are read before the write, because the write may change or
 * remove the rows the selection matches; afterwards each id is passed to DownloadHandler. The
 * database opens lazily through DatabaseHelper, which creates every table and seeds the categories
 * on first open.
 */
package com.easy.downloader.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.easy.downloader.application.Config;
import com.easy.downloader.dbhelper.DatabaseUtil;
import com.easy.downloader.model.FileCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's database at authority com.et.easy.download.downloads: downloads, their blocks
 * (threads), the file categories and the browser's bookmarks and history. Every change is announced
 * on the URI it was made on. New downloads, and changes of a download's control (start, pause) or
 * its deletion, are handed to the engine's queue.
 */
public class DownloadProvider extends ContentProvider {
	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;

	/**
	 * Match codes returned by sURIMatcher. The _ID variants stand for URIs that end in a row id;
	 * getWhere and getWhereArgs turn that id into a key filter.
	 */
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOADS_ID = 2;
	private static final int THREADS = 3;
	private static final int THREADS_ID = 4;
	private static final int FILE_CATEGORY = 5;
	private static final int BROWSER = 6;
	private static final int BROWSER_ID = 7;

	/**
	 * A URI that matches no pattern yields NO_MATCH. getTable rejects it with
	 * IllegalArgumentException, so unknown URIs fail before any database access.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(Downloads.AUTHORITY, Downloads.Impl.TABLE_DOWNLOADS, DOWNLOADS);
		// "#" matches only a numeric segment, so "downloads/abc" is not a row URI and is rejected.
		sURIMatcher.addURI(Downloads.AUTHORITY, Downloads.Impl.TABLE_DOWNLOADS + "/#", DOWNLOADS_ID);
		sURIMatcher.addURI(Downloads.AUTHORITY, Downloads.Impl.TABLE_THREADS, THREADS);
		sURIMatcher.addURI(Downloads.AUTHORITY, Downloads.Impl.TABLE_THREADS + "/#", THREADS_ID);
		sURIMatcher.addURI(Downloads.AUTHORITY, FileCategory.TABLE, FILE_CATEGORY);
		sURIMatcher.addURI(Downloads.AUTHORITY, Downloads.Impl.TABLE_BROWSER, BROWSER);
		sURIMatcher.addURI(Downloads.AUTHORITY, Downloads.Impl.TABLE_BROWSER + "/#", BROWSER_ID);
	}

	/**
	 * Builds the whole schema the first time the database is opened; SQLiteOpenHelper runs
	 * onCreate inside a transaction.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(android.content.Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// LinkedHashMap iterates in put order, so the columns reach createTable in the order
			// written here.
			Map<String, String> downloads = new LinkedHashMap<String, String>();
			downloads.put(Downloads.Impl._ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
			downloads.put(Downloads.Impl.COLUMN_URI, "TEXT");
			downloads.put(Downloads.Impl._DATA, "TEXT");
			downloads.put(Downloads.Impl.COLUMN_FILE_NAME_HINT, "TEXT");
			downloads.put(Downloads.Impl.COLUMN_TITLE, "TEXT");
			downloads.put(Downloads.Impl.COLUMN_MIME_TYPE, "TEXT");
			downloads.put(Downloads.Impl.COLUMN_ETAG, "TEXT");
			downloads.put(Downloads.Impl.COLUMN_DESTINATION, "INTEGER DEFAULT 0");
			downloads.put(Downloads.Impl.COLUMN_CONTROL, "INTEGER DEFAULT 0");
			// 190 is STATUS_PENDING, so a download inserted without a status starts out pending.
			downloads.put(Downloads.Impl.COLUMN_STATUS, "INTEGER DEFAULT 190");
			downloads.put(Downloads.Impl.COLUMN_FAILED_CONNECTIONS, "INTEGER DEFAULT 0");
			downloads.put(Downloads.Impl.COLUMN_METHOD, "INTEGER DEFAULT 0");
			downloads.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, "INTEGER");
			downloads.put(Downloads.Impl.COLUMN_TOTAL_BYTES, "INTEGER DEFAULT 0");
			downloads.put(Downloads.Impl.COLUMN_CURRENT_BYTES, "INTEGER DEFAULT 0");
			downloads.put(Downloads.Impl.COLUMN_DOWNLOAD_SIZE, "INTEGER DEFAULT 0");
			downloads.put(Downloads.Impl.COLUMN_DOWNLOAD_TIME, "INTEGER DEFAULT 0");
			downloads.put(Downloads.Impl.COLUMN_ERROR_MSG, "TEXT");
			downloads.put(Downloads.Impl.COLUMN_FILE_CATEGORY, "INTEGER");
			downloads.put(Downloads.Impl.COLUMN_THREADS, "INTEGER DEFAULT 1");
			DatabaseUtil.createTable(db, Downloads.Impl.TABLE_DOWNLOADS, downloads);

			Map<String, String> threads = new LinkedHashMap<String, String>();
			// This table's key is "id", not "_id", which is why getWhere filters THREADS_ID rows
			// on "id".
			threads.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
			threads.put("download_id", "INTEGER");
			threads.put("start_address", "INTEGER");
			threads.put("downloaded_bytes", "INTEGER");
			threads.put("total_bytes", "INTEGER");
			DatabaseUtil.createTable(db, Downloads.Impl.TABLE_THREADS, threads);

			FileCategory.createFileCategoryTable(db);
			FileCategory.initTable(db);

			Map<String, String> browser = new LinkedHashMap<String, String>();
			browser.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
			browser.put("title", "TEXT");
			browser.put("url", "TEXT");
			// date is column 3: the history list groups by the column at that index
			browser.put("date", "INTEGER");
			browser.put("created", "INTEGER");
			browser.put("visits", "INTEGER DEFAULT 0");
			// Rows default to 0, which makes them history entries rather than bookmarks.
			browser.put("bookmark", "INTEGER DEFAULT 0");
			DatabaseUtil.createTable(db, Downloads.Impl.TABLE_BROWSER, browser);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Creating the helper does not open the file; the first getReadableDatabase or
		// getWritableDatabase call runs onCreate.
		mOpenHelper = new DatabaseHelper(getContext());
		// The queue reads the settings; providers are created before the application's onCreate.
		Config.init(getContext());
		DownloadHandler.getInstance().init(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String getTable(int match, Uri uri) {
		switch (match) {
			case DOWNLOADS:
			case DOWNLOADS_ID:
				return Downloads.Impl.TABLE_DOWNLOADS;
			case THREADS:
			case THREADS_ID:
				return Downloads.Impl.TABLE_THREADS;
			case FILE_CATEGORY:
				return FileCategory.TABLE;
			case BROWSER:
			case BROWSER_ID:
				return Downloads.Impl.TABLE_BROWSER;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * The selection, narrowed to the row a row URI names.
	 */
	private static String getWhere(int match, String selection) {
		// Only row URIs get a key; for table URIs the caller's selection passes through unchanged,
		// and may be null.
		String key = null;
		if (match == DOWNLOADS_ID || match == BROWSER_ID) {
			key = "_id";
		} else if (match == THREADS_ID) {
			key = "id";
		}
		if (key == null) {
			return selection;
		}
		// The parentheses keep an OR in the caller's selection from escaping the id filter. For
		// example, "status = ? OR status = ?" on downloads/5 becomes "(status = ? OR status = ?)
		// AND _id = ?".
		return TextUtils.isEmpty(selection) ? key + " = ?" : "(" + selection + ") AND " + key + " = ?";
	}

	private static String[] getWhereArgs(int match, Uri uri, String[] selectionArgs) {
		if (match != DOWNLOADS_ID && match != BROWSER_ID && match != THREADS_ID) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, count);
		}
		// The id goes last, so it binds to the trailing "?" that getWhere added. For example, args
		// ["192"] on downloads/5 become ["192", "5"].
		args[count] = uri.getLastPathSegment();
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = sURIMatcher.match(uri);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(getTable(match, uri), projection, getWhere(match, selection),
				getWhereArgs(match, uri, selectionArgs), null, null, sortOrder);
		// Insert notifies the new row's URI, which is a descendant of the table URI. A cursor
		// returned for the table URI therefore also sees inserts.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sURIMatcher.match(uri);
		// Row URIs cannot be inserted into, because SQLite assigns the id.
		if (match != DOWNLOADS && match != THREADS && match != FILE_CATEGORY && match != BROWSER) {
			throw new IllegalArgumentException("Cannot insert into URI: " + uri);
		}
		long id = mOpenHelper.getWritableDatabase().insert(getTable(match, uri), null, values);
		// When SQLite reports failure with -1, null is returned, and nothing is notified or
		// queued.
		if (id == -1) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		if (match == DOWNLOADS) {
			DownloadHandler.getInstance().enqueueDownload(id);
		}
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sURIMatcher.match(uri);
		String where = getWhere(match, selection);
		String[] whereArgs = getWhereArgs(match, uri, selectionArgs);
		boolean isDownload = match == DOWNLOADS || match == DOWNLOADS_ID;
		// getAsInteger gives null when no control value is present, so plain progress or status
		// updates never reach the queue.
		Integer control = isDownload ? values.getAsInteger(Downloads.Impl.COLUMN_CONTROL) : null;
		// The ids are read before the update, because the update may change the very columns the
		// selection matches on.
		ArrayList<Long> ids = control == null ? null : getDownloadIds(where, whereArgs);
		int count = mOpenHelper.getWritableDatabase().update(getTable(match, uri), values, where, whereArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		if (ids != null) {
			for (long id : ids) {
				// Any control value other than paused, CONTROL_RUN included, puts the download
				// back on the queue.
				if (control == Downloads.Impl.CONTROL_PAUSED) {
					DownloadHandler.getInstance().pauseDownload(id);
				} else {
					DownloadHandler.getInstance().enqueueDownload(id);
				}
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = sURIMatcher.match(uri);
		String where = getWhere(match, selection);
		String[] whereArgs = getWhereArgs(match, uri, selectionArgs);
		// The ids must be read first, because the matching rows no longer exist after the delete.
		ArrayList<Long> ids = match == DOWNLOADS || match == DOWNLOADS_ID ? getDownloadIds(where, whereArgs) : null;
		int count = mOpenHelper.getWritableDatabase().delete(getTable(match, uri), where, whereArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		if (ids != null) {
			for (long id : ids) {
				DownloadHandler.getInstance().cancelDownload(id);
			}
		}
		return count;
	}

	/**
	 * Always reads from the downloads table, so it is only called for download matches. It returns
	 * an empty list when nothing matches.
	 */
	private ArrayList<Long> getDownloadIds(String where, String[] whereArgs) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = mOpenHelper.getReadableDatabase().query(Downloads.Impl.TABLE_DOWNLOADS,
				new String[] { Downloads.Impl._ID }, where, whereArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}
}
