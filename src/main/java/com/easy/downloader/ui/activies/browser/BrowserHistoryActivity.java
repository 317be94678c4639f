/*
 * Shows browsing history in an expandable list backed by a cursor from BookmarkManager; the cursor
 * stays open for the adapter and is closed in onDestroy. Tapping a child entry opens its address
 * in MainTab. A long press on an entry shows a menu dialog, and the choice passed back to
 * mListener opens the address, offers to save it as a bookmark, or asks to delete it. Title and
 * address are read from the row's TextViews, not from the cursor.
 */
package com.easy.downloader.ui.activies.browser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.downloader.model.BookmarkManager;
import com.easy.downloader.ui.activies.MainTab;
import com.easy.downloader.ui.adapters.BrowserHistoryAdapter;
import com.easy.downloader.ui.dialog.HistoryDeleteConfirmDialog;
import com.easy.downloader.ui.dialog.HistoryDialog;
import com.easy.downloader.ui.dialog.SaveToBookmarkDialog;
import com.et.easy.download.R;

public class BrowserHistoryActivity extends Activity {
	private BrowserHistoryAdapter mAdapter;
	private ExpandableListView mBroswerHistoryListView;
	private Cursor mCursor;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param icicle
	 *            the saved state of this activity
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.browser_history);
		setupViews();
	}

	/**
	 * Sets up the history list, its data adapter, and its click listeners.
	 */
	private void setupViews() {
		mBroswerHistoryListView = (ExpandableListView) findViewById(R.id.history_list);
		mBroswerHistoryListView.setGroupIndicator(null);
		// Kept in a field because the adapter reads from it until onDestroy. If it is null the
		// list gets a null adapter and shows nothing.
		mCursor = BookmarkManager.getInstance().getHistoryCursor();
		if (mCursor != null) {
			mAdapter = new BrowserHistoryAdapter(this, mCursor, 3);
		}
		mBroswerHistoryListView.setAdapter(mAdapter);

		mBroswerHistoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The address comes from the text already shown in the child row.
				TextView history_address = (TextView) v.findViewById(R.id.history_address);

				Intent intent = new Intent(BrowserHistoryActivity.this, MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, history_address.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Returns false, so the click is not reported as handled.
				return false;
			}
		});

		mBroswerHistoryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Group and child rows are told apart by the Integer stored in the row view's tag.
				int type = (Integer) view.getTag();
				// Only child rows carry a history entry
				if (type == 1) {
					TextView history_title = (TextView) view.findViewById(R.id.history_title);
					TextView history_address = (TextView) view.findViewById(R.id.history_address);

					// This menu is shown on the embedding activity from getParent(), while the
					// follow-up dialogs use this activity.
					HistoryDialog.showDialog(getParent(), history_title.getText().toString(), history_address
							.getText().toString(), mListener);
				}

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Called just before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// Closed only here, after the adapter's last use. The isClosed check avoids closing it
		// twice.
		if (mCursor != null && !mCursor.isClosed())
			mCursor.close();

		super.onDestroy();
	}

	/**
	 * Checks the label, then the address, and returns true only when BookmarkManager adds the
	 * bookmark. Each false path shows its own toast.
	 */
	private SaveToBookmarkDialog.OnNewBookmarkListener mAddBookmarkListener = new SaveToBookmarkDialog.OnNewBookmarkListener() {
		@Override
		public boolean onClickConfirm(String label, String address) {
			if (TextUtils.isEmpty(label)) {
				Toast.makeText(BrowserHistoryActivity.this, getText(R.string.label_is_empty), Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(BrowserHistoryActivity.this, getText(R.string.address_is_empty), Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				// insert into database.
				BookmarkManager bookmarkManager = BookmarkManager.getInstance();
				if (bookmarkManager.addBookmark(label, address)) {
					Toast.makeText(BrowserHistoryActivity.this, R.string.added_to_bookmarks, Toast.LENGTH_LONG).show();
					return true;
				} else {
					Toast.makeText(BrowserHistoryActivity.this, R.string.added_to_bookmarks_fail, Toast.LENGTH_LONG)
							.show();
					return false;
				}
			}
		}
	};

	HistoryDialog.OnHistoryItemSelectedListener mListener = new HistoryDialog.OnHistoryItemSelectedListener() {
		@Override
		public void onSelected(String title, String address, int selectedNum) {
			BookmarkManager.getInstance();

			// 1 opens the address in a new task, 2 offers to save it as a bookmark and 3 asks to
			// confirm deletion; other numbers do nothing.
			switch (selectedNum) {
			case 1: {
				// open
				Intent intent = new Intent(BrowserHistoryActivity.this, MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, address);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
			case 2: {
				// add to bookmarks
				SaveToBookmarkDialog.showDialog(BrowserHistoryActivity.this, title, address, mAddBookmarkListener);
				break;
			}
			case 3: {
				// delete from history
				HistoryDeleteConfirmDialog.showDialog(BrowserHistoryActivity.this, R.style.main_menu, title, address,
						mDeleteListener);
				break;
			}
			default:
				break;
			}

		}
	};

	private HistoryDeleteConfirmDialog.OnDeleteHistoryListener mDeleteListener = new HistoryDeleteConfirmDialog.OnDeleteHistoryListener() {
		@Override
		public boolean onClickConfirm(String title, String address) {
			// Deletes by title and address together and returns true whether or not that worked;
			// only the toast tells the two apart.
			if (BookmarkManager.getInstance().deleteHistory(title, address)) {
				Toast.makeText(BrowserHistoryActivity.this, R.string.removed_from_history, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(BrowserHistoryActivity.this, R.string.removed_from_history_fail, Toast.LENGTH_LONG)
						.show();
			}
			return true;
		}
	};

}
