/*
 * Stores bookmarks and browsing history as rows of one content-provider table, telling them apart
 * by the bookmark column: 1 marks a bookmark and 0 a history entry. init creates one process-wide
 * instance, and getInstance hands it out. The add methods first look for a row with the same title
 * and url through getBookmarkLike or getHistoryLike, then either refresh that row or insert a new
 * one, so repeated adds do not create duplicates. Cursors returned by the query methods belong to
 * the caller, while the write methods close their own cursors and return false when they catch an
 * exception.
 */
package com.easy.downloader.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.easy.downloader.downloads.Downloads;
import com.easy.downloader.util.Log;

import java.util.Date;

public class BookmarkManager {
    private final static String TAG = BookmarkManager.class.getSimpleName();

    /**
     * Set by the first init call only; later init calls keep this instance and ignore their
     * Context.
     */
    private static BookmarkManager sInstance;

    private ContentResolver mResolver;

    private Uri mBaseUri;
    private Context mContext;

    /**
     * Every query and write below goes through the resolver cached here, against the browser
     * content URI.
     */
    public BookmarkManager(Context c) {
        mBaseUri = Downloads.Impl.BROWSER_CONTENT_URI;
        mContext = c;
        mResolver = mContext.getContentResolver();
    }

    public static void init(Context c) {
        if (sInstance == null) {
            sInstance = new BookmarkManager(c);
        }
    }

    /**
     * Throws until init has run, so init must come first, typically at application start.
     */
    public static BookmarkManager getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("please first call init(c)");
        }
        return sInstance;
    }

    /**
     * Bookmark rows only, newest created first; the caller must close the cursor.
     */
    public Cursor getBookmarkCursor() {
        return mResolver.query(mBaseUri, null, "bookmark = 1", null, "created DESC");
    }

    /**
     * History rows only, ordered by the last-visit date column rather than by creation time.
     */
    public Cursor getHistoryCursor() {
        return mResolver.query(mBaseUri, null, "bookmark = 0", null, "date DESC");
    }

    /**
     * Title and url are bound as selection arguments and must match exactly.
     */
    public Cursor getBookmarkLike(String title, String url) {
        return mResolver.query(mBaseUri, null, "title = ? AND url = ? AND bookmark = 1",
                new String[] { title, url }, null);
    }

    /**
     * Returns false at once, without touching the provider, when title or url is null or empty.
     * Adding the same pair twice leaves one row, whose created time is that of the second call.
     */
    public boolean addBookmark(String title, String url) {
        boolean v = true;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return false;
        }
        Date d = new Date();
        long time = d.getTime();
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        try {
            cursor = getBookmarkLike(title, url);
            // With no match, moveToFirst is false and a new bookmark row is inserted; with a
            // match, only the first row's created time is rewritten.
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                values.put("created", time);
                mResolver.update(mBaseUri, values, "_id = " + cursor.getInt(idColumn), null);
            } else {
                values.put("title", title);
                values.put("url", url);
                values.put("created", time);
                values.put("bookmark", 1);
                mResolver.insert(mBaseUri, values);
            }
        } catch (IllegalStateException e) {
            v = false;
            Log.e(TAG, "addBookmark", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return v;
    }

    /**
     * Finds the row by the old title and url, and only the new pair is checked for emptiness.
     * Returns true even when no matching bookmark exists, because nothing is written in that case.
     */
    public boolean updateBookmark(String oldTitle, String oldUrl, String title, String url) {
        boolean v = true;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return !v;
        }
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            cursor = getBookmarkLike(oldTitle, oldUrl);
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                values.put("title", title);
                values.put("url", url);
                mResolver.update(mBaseUri, values, "_id = " + cursor.getInt(idColumn), null);
            }
        } catch (IllegalStateException e) {
            v = false;
            Log.e(TAG, "updateBookmark", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return v;
    }

    /**
     * Returns false when the provider reports zero rows deleted, for example when the id was
     * already removed.
     */
    public boolean deleteBookmark(int id) {
        boolean v = true;
        try {
            int result = mResolver.delete(mBaseUri, "_id = " + id, null);
            if (result <= 0) {
                Log.e(TAG, "deleteBookmark fail");
                v = false;
            }
        } catch (IllegalStateException e) {
            v = false;
            Log.e(TAG, "deleteBookmark", e);
        }
        return v;
    }

    public Cursor getHistoryLike(String title, String url) {
        return mResolver.query(mBaseUri, null, "title = ? AND url = ? AND bookmark = 0",
                new String[] { title, url }, null);
    }

    /**
     * A repeat visit moves date to now and adds one to visits, for example 3 becomes 4, while
     * created keeps its first value. A first visit sets created and date to the same time and
     * visits to 1. Any exception here yields false.
     */
    public boolean addHistory(String title, String url) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return false;
        }
        boolean v = true;
        Date d = new Date();
        long time = d.getTime();
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        try {
            cursor = getHistoryLike(title, url);
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                int visitColumn = cursor.getColumnIndex("visits");
                int visits = cursor.getInt(visitColumn);
                values.put("date", time);
                values.put("visits", visits + 1);
                mResolver.update(mBaseUri, values, "_id = " + cursor.getInt(idColumn), null);
            } else {
                values.put("title", title);
                values.put("url", url);
                values.put("created", time);
                values.put("date", time);
                values.put("visits", 1);
                values.put("bookmark", 0);
                mResolver.insert(mBaseUri, values);
            }
        } catch (Exception e) {
            v = false;
            Log.e(TAG, "addBookmark", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return v;
    }

    /**
     * Deletes every history row matching the pair and returns true whether or not any row existed.
     */
    public boolean deleteHistory(String title, String url) {
        boolean v = true;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return false;
        }
        Cursor cursor = null;
        try {
            mResolver.delete(mBaseUri, "title = ? AND url = ? AND bookmark = 0", new String[] {
                    title, url
            });
        } catch (IllegalStateException e) {
            v = false;
            Log.e(TAG, "addBookmark", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return v;
    }

    /**
     * Removes all history rows in one delete and leaves bookmarks untouched.
     */
    public boolean clearHistory() {
        Cursor cursor = null;
        try {
            mResolver.delete(mBaseUri, "bookmark = 0", null);
        } catch (Exception e) {
            Log.e(TAG, "clear history", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

}
