/*
 * Shows browsing history in an expandable list fed by a cursor from BookmarkManager, which is
 * opened in onCreate and closed in onDestroy. A tap on a child row opens its address in MainTab. A
 * long press on a row tagged 1 opens HistoryDialog, whose choice opens the URL, offers to save it
 * as a bookmark, or asks to delete it from history. The three listener fields chain those dialogs
 * together, and each result is reported with a toast.
 */
package com.easy.downloader.ui.activies.browser;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.easy.downloader.ui.fragment.BaseFragment;
import com.et.easy.download.R;

public class BrowserHistoryFragment extends BaseFragment {

	private BrowserHistoryAdapter mAdapter;

	private ExpandableListView mBroswerHistoryListView;

	/**
	 * Obtained in onCreate, before any view exists, so setupViews can build the adapter from it.
	 * It stays open for the fragment's whole life. If getHistoryCursor returns null, no adapter is
	 * built and the list is given a null adapter.
	 */
	private Cursor mCursor;

	/**
	 * Returns true whether or not deleteHistory succeeded; only the toast text differs between the
	 * two outcomes.
	 */
	private HistoryDeleteConfirmDialog.OnDeleteHistoryListener mDeleteListener = new HistoryDeleteConfirmDialog.OnDeleteHistoryListener() {

		@Override
		public boolean onClickConfirm(String title, String url) {
			BookmarkManager manager = BookmarkManager.getInstance();
			if (manager.deleteHistory(title, url)) {
				Toast.makeText(getActivity(), R.string.removed_from_history, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), R.string.removed_from_history_fail, Toast.LENGTH_LONG).show();
			}
			return true;
		}

	};
	/**
	 * The label is checked before the address, so when both are empty only the label message
	 * shows. It returns true only when addBookmark succeeds and false in every other case.
	 */
	private SaveToBookmarkDialog.OnNewBookmarkListener mAddBookmarkListener = new SaveToBookmarkDialog.OnNewBookmarkListener() {

		@Override
		public boolean onClickConfirm(String label, String address) {
			boolean result = false;
			if (TextUtils.isEmpty(label)) {
				Toast.makeText(getActivity(), getText(R.string.label_is_empty), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(getActivity(), getText(R.string.address_is_empty), Toast.LENGTH_SHORT).show();
			} else if (BookmarkManager.getInstance().addBookmark(label, address)) {
				Toast.makeText(getActivity(), R.string.added_to_bookmarks, Toast.LENGTH_LONG).show();
				result = true;
			} else {
				Toast.makeText(getActivity(), R.string.added_to_bookmarks_fail, Toast.LENGTH_LONG).show();
			}
			return result;
		}
	};
	/**
	 * A selected value of 1 opens the URL in MainTab as a new task, 2 shows the bookmark dialog
	 * prefilled with the title and URL, and 3 asks to confirm deletion. Any other value does
	 * nothing.
	 */
	HistoryDialog.OnHistoryItemSelectedListener mListener = new HistoryDialog.OnHistoryItemSelectedListener() {

		@Override
		public void onSelected(String title, String url, int selected) {
			switch (selected) {
			case 1:
				Intent intent = new Intent(getActivity(), MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
			case 2:
				SaveToBookmarkDialog.showDialog(getActivity(), title, url, mAddBookmarkListener);
				break;
			case 3:
				HistoryDeleteConfirmDialog.showDialog(getActivity(), R.style.main_menu, title, url, mDeleteListener);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCursor = BookmarkManager.getInstance().getHistoryCursor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.browser_history, container, false);
		setupViews(content);
		return content;
	}

	private void setupViews(View content) {
		mBroswerHistoryListView = (ExpandableListView) content.findViewById(R.id.history_list);
		// A null group indicator removes the default expand arrow drawn beside each group.
		mBroswerHistoryListView.setGroupIndicator(null);
		if (mCursor != null) {
			mAdapter = new BrowserHistoryAdapter(getActivity(), mCursor, 3);
		}
		mBroswerHistoryListView.setAdapter(mAdapter);
		mBroswerHistoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The URL is read back from the row's text view rather than from the cursor, so
				// the child layout must contain history_address.
				TextView address = (TextView) v.findViewById(R.id.history_address);
				Intent intent = new Intent(getActivity(), MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, address.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				return true;
			}
		});
		mBroswerHistoryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter must have set the row's tag to a non-null Integer. Tag 0 returns
				// false, so the long press is not consumed, and tag 1 opens HistoryDialog with the
				// row's title and address. Any other value also returns false.
				int type = (Integer) view.getTag();
				boolean ret = false;
				switch (type) {
				case 0:
					ret = false;
					break;
				case 1:
					TextView title = (TextView) view.findViewById(R.id.history_title);
					TextView address = (TextView) view.findViewById(R.id.history_address);
					HistoryDialog.showDialog(getActivity(), title.getText().toString(), address.getText().toString(), mListener);
					ret = true;
					break;
				}
				return ret;
			}
		});
	}

	@Override
	public void onDestroy() {
		// The isClosed check keeps a cursor that is already closed from being closed a second
		// time.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		super.onDestroy();
	}

}
