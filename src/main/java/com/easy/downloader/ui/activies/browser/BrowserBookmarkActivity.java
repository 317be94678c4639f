/*
 * Shows the saved bookmarks in a list, opens a tapped bookmark in MainTab, and offers open, edit
 * and delete through dialogs on a long press. The rows are copied out of BookmarkManager's cursor
 * into mBookMarkList, which the adapter reads directly. A content observer registered in onCreate
 * reloads that same list and notifies the adapter whenever the watched URI changes. The edit and
 * delete listeners never touch the list themselves; only the observer refreshes it, and it is
 * unregistered in onDestroy.
 */
package com.easy.downloader.ui.activies.browser;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easy.downloader.downloads.Downloads;
import com.easy.downloader.model.BookmarkManager;
import com.easy.downloader.model.Bookmarks;
import com.easy.downloader.ui.activies.MainTab;
import com.easy.downloader.ui.adapters.BrowserBookmarkAdapter;
import com.easy.downloader.ui.dialog.BookmarkDeleteConfirmDialog;
import com.easy.downloader.ui.dialog.BookmarksDialog;
import com.easy.downloader.ui.dialog.EditBookmarksDialog;
import com.easy.downloader.util.Log;
import com.et.easy.download.R;

import java.util.ArrayList;
import java.util.List;

public class BrowserBookmarkActivity extends Activity {

	private static final String TAG = BrowserBookmarkActivity.class.getSimpleName();
	public static final int REFREASH_LIST = 1;

	/**
	 * The adapter holds this object. refreashData clears and refills it in place, so reassigning
	 * the field would leave the adapter showing the old list.
	 */
	private List<Bookmarks> mBookMarkList = new ArrayList<Bookmarks>();
	private ListView mBookmarksListView;
	private BrowserBookmarkAdapter mBookmarkAdapter;
	private BookmarkContentObserver mContentObserver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_bookmarks_list);

		// The Handler is created here, on the thread running onCreate, so onChange is delivered on
		// that thread, where the adapter may be touched.
		mContentObserver = new BookmarkContentObserver();
		// Passing true also reports changes to URIs below this one.
		getContentResolver().registerContentObserver(Downloads.Impl.BROWSER_CONTENT_URI, true, mContentObserver);

		InitListData();
	}

	/**
	 * Checks that label and address are not empty and skips the update when nothing changed.
	 * Otherwise it asks BookmarkManager to update. It returns true for an unchanged or saved
	 * bookmark and false for empty input or a failed update.
	 */
	private EditBookmarksDialog.OnEditBookmarkListener mEditBookmarkListener = new EditBookmarksDialog.OnEditBookmarkListener() {

		@Override
		public boolean onClickConfirm(String oldLabel, String oldAddress, String label, String address) {
			Log.d(TAG, "onClickConfirm click, label: " + label + " address: " + address);
			if (TextUtils.isEmpty(label)) {
				Toast.makeText(BrowserBookmarkActivity.this, getText(R.string.label_is_empty), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(BrowserBookmarkActivity.this, getText(R.string.address_is_empty), Toast.LENGTH_SHORT)
						.show();
			} else {

				// If neither the label nor the address differs from the old pair, this returns
				// true without calling BookmarkManager.
				if ((oldLabel.compareTo(label) == 0) && (oldAddress.compareTo(address) == 0)) {
					return true;
				}

				BookmarkManager bookmarkManager = BookmarkManager.getInstance();
				if (bookmarkManager.updateBookmark(oldLabel, oldAddress, label, address)) {
					Toast.makeText(BrowserBookmarkActivity.this, R.string.edited_bookmarks_success, Toast.LENGTH_LONG)
							.show();
					return true;
				} else {
					Toast.makeText(BrowserBookmarkActivity.this, R.string.edited_bookmarks_fail, Toast.LENGTH_LONG)
							.show();
					return false;
				}
			}
			return false;
		}
	};

	private void InitListData() {

		// The list is filled before the adapter is created, so the first draw already has the
		// rows.
		refreashData();
		mBookmarksListView = (ListView) findViewById(R.id.bookmarklist);
		mBookmarkAdapter = new BrowserBookmarkAdapter(this, mBookMarkList);
		mBookmarksListView.setAdapter(mBookmarkAdapter);
		mBookmarksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, cast to int, is used as the index into mBookMarkList. The dialog is
				// shown on the embedding activity from getParent().
				BookmarksDialog.showDialog(getParent(), mBookMarkList.get((int) id), mListener);
				return true;
			}
		});
		mBookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// open this site on broswer
				Bookmarks item = mBookMarkList.get((int) id);

				// Unlike the menu's open action, this intent sets no FLAG_ACTIVITY_NEW_TASK.
				Intent intent = new Intent(BrowserBookmarkActivity.this, MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, item.getUrl());
				startActivity(intent);
			}
		});
	}

	BookmarksDialog.OnBookmarkItemSelectedListener mListener = new BookmarksDialog.OnBookmarkItemSelectedListener() {
		@Override
		public void onSelected(Bookmarks item, int selectedNum) {
			// 1 opens, 2 edits and 3 asks to confirm deletion; any other number does nothing.
			switch (selectedNum) {
			case 1: {
				// open
				Intent intent = new Intent(BrowserBookmarkActivity.this, MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, item.getUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
			case 2: {
				// edit
				EditBookmarksDialog.showDialog(BrowserBookmarkActivity.this, item.getTitle(), item.getUrl(),
						mEditBookmarkListener);
				break;
			}
			case 3: {
				// delete from bookmarks
				BookmarkDeleteConfirmDialog.showDialog(BrowserBookmarkActivity.this, R.style.main_menu, item.getId(),
						mDeleteListener);
				break;
			}
			default:
				break;
			}

		}
	};

	private BookmarkDeleteConfirmDialog.OnDeleteListener mDeleteListener = new BookmarkDeleteConfirmDialog.OnDeleteListener() {

		@Override
		public boolean onClickConfirm(int bookmarkId) {
			BookmarkManager bookmarkManager = BookmarkManager.getInstance();
			if (bookmarkManager.deleteBookmark(bookmarkId)) {
				Toast.makeText(BrowserBookmarkActivity.this, R.string.removed_from_bookmarks, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(BrowserBookmarkActivity.this, R.string.removed_from_bookmarks_fail, Toast.LENGTH_LONG)
						.show();
			}
			// Returns true whether or not the delete succeeded; only the toast differs.
			return true;
		}

	};

	private void refreashData() {

		// The list is cleared first, so repeated refreshes (one per observer change) do not append
		// duplicates.
		mBookMarkList.clear();
		Cursor cursor = BookmarkManager.getInstance().getBookmarkCursor();
		if (cursor != null) {
			try {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop is
				// skipped and the list stays empty; a null cursor also leaves it empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					// Get the column indexes
					int colIndex_ID = cursor.getColumnIndex("_id");
					int colIndex_TITLE = cursor.getColumnIndex("title");
					int colIndex_URL = cursor.getColumnIndex("url");

					// Extract the fields from the cursor for each column
					int id = cursor.getInt(colIndex_ID);
					String title = cursor.getString(colIndex_TITLE);
					String url = cursor.getString(colIndex_URL);

					Bookmarks bookMarks = new Bookmarks();
					bookMarks.setId(id);
					bookMarks.setIcoId(R.drawable.icon_bookmark);
					bookMarks.setTitle(title);
					bookMarks.setUrl(url);
					mBookMarkList.add(bookMarks);

					// Move to the next row in the cursor
					cursor.moveToNext();
				}
			} finally {
				// Closed in finally because every row has been copied into Bookmarks objects, and
				// the adapter never holds this cursor.
				cursor.close();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered so the observer stops reloading the list of a destroyed activity.
		getContentResolver().unregisterContentObserver(mContentObserver);
	}

	private class BookmarkContentObserver extends ContentObserver {
		public BookmarkContentObserver() {
			super(new Handler());
		}

		/**
		 * Reloads every bookmark from the database, then redraws the list.
		 */
		public void onChange(boolean selfChange) {
			refreashData();
			mBookmarkAdapter.notifyDataSetChanged();
		}
	}

}
