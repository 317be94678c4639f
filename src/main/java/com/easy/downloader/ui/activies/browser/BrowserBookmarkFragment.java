/*
 * Lists saved bookmarks and keeps the list current while its view exists. onCreate registers a
 * ContentObserver on the browser content URI. On each change it reloads rows from
 * BookmarkManager's cursor into mBookMarkList and notifies the adapter. The adapter holds that
 * same list instance, so refreashData clears and refills it in place instead of replacing it. A
 * tap opens the bookmark's URL in MainTab. A long press opens an action dialog that leads to open,
 * edit or delete, each backed by a listener that calls BookmarkManager and shows a toast.
 */
package com.easy.downloader.ui.activies.browser;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.easy.downloader.ui.fragment.BaseFragment;
import com.easy.downloader.util.Log;
import com.et.easy.download.R;

import java.util.ArrayList;
import java.util.List;

public class BrowserBookmarkFragment extends BaseFragment {
	// Main View
	private ListView mBookmarksListView;

	// Data Info
	private List<Bookmarks> mBookMarkList = new ArrayList<Bookmarks>();
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private BookmarkContentObserver mContentObserver = null;

	private BrowserBookmarkAdapter mBookmarkAdapter;
	private static final String TAG = BrowserBookmarkFragment.class
			.getSimpleName();

	public static final int REFREASH_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContentObserver = new BookmarkContentObserver();
		// With notifyForDescendants set to true, changes to any URI under the browser content URI
		// also trigger onChange.
		getActivity().getContentResolver().registerContentObserver(
				Downloads.Impl.BROWSER_CONTENT_URI, true, mContentObserver);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.browser_bookmarks_list,
				container, false);
		InitListData(mainView);
		return mainView;
	}

	/**
	 * Returns true when the edit succeeded or nothing changed; an unchanged edit writes nothing
	 * and shows no toast. An empty new label is checked before an empty new address.
	 */
	private EditBookmarksDialog.OnEditBookmarkListener mEditBookmarkListener = new EditBookmarksDialog.OnEditBookmarkListener() {

		@Override
		public boolean onClickConfirm(String oldLabel, String oldAddress,
				String newLabel, String newAddress) {
			Log.d(TAG, "onClickConfirm click, label: " + newLabel
					+ " address: " + newAddress);
			boolean ret = false;
			if (TextUtils.isEmpty(newLabel)) {
				Toast.makeText(getActivity(), getText(R.string.label_is_empty),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newAddress)) {
				Toast.makeText(getActivity(),
						getText(R.string.address_is_empty), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Matching keeps case, so changing only the case, such as "Home" to "home", is
				// written too.
				if (oldLabel.compareTo(newLabel) == 0
						&& oldAddress.compareTo(newAddress) == 0) {
					// 修改前修改后一样，那么认为修改成功
					ret = true;
				} else {
					boolean updated = BookmarkManager.getInstance().updateBookmark(
							oldLabel, oldAddress, newLabel, newAddress);
					if (updated) {
						ret = true;
						Toast.makeText(getActivity(),
								R.string.edited_bookmarks_success,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),
								R.string.edited_bookmarks_fail,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			return ret;
		}
	};

	private void InitListData(View mainView) {
		// The list is filled before the adapter is created, so the first draw already shows the
		// rows.
		refreashData();
		mBookmarksListView = (ListView) mainView.findViewById(R.id.bookmarklist);
		mBookmarkAdapter = new BrowserBookmarkAdapter(getActivity(),
				mBookMarkList);
		mBookmarksListView.setAdapter(mBookmarkAdapter);

		mBookmarksListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The item is looked up by the adapter's item id cast to int, so that id
						// must equal the bookmark's index in mBookMarkList. The tap handler below
						// depends on this too.
						BookmarksDialog.showDialog(getActivity(),
								mBookMarkList.get((int) id), mListener);
						return true;
					}
				});

		mBookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bookmarks temp = mBookMarkList.get((int) id);
				Intent intent = new Intent(getActivity(), MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, temp.getUrl());
				startActivity(intent);
			}
		});

	}

	/**
	 * Handles menu choices 1 (open), 2 (edit) and 3 (delete); any other index does nothing.
	 */
	BookmarksDialog.OnBookmarkItemSelectedListener mListener = new BookmarksDialog.OnBookmarkItemSelectedListener() {
		@Override
		public void onSelected(Bookmarks bookmark, int index) {
			switch (index) {
			case 1:
				Intent intent = new Intent(getActivity(), MainTab.class);
				intent.putExtra(MainTab.TAG_BROWSER_URL, bookmark.getUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 2:				
				EditBookmarksDialog.showDialog(getActivity(), bookmark.getTitle(),
						bookmark.getUrl(), mEditBookmarkListener);
				break;
			case 3:
				BookmarkDeleteConfirmDialog.showDialog(getActivity(),
						R.style.main_menu, bookmark.getId(), mDeleteListener);
				break;
			}
		}
	};

	/**
	 * Returns true whether or not the delete succeeded; a failure only changes which toast is
	 * shown.
	 */
	private BookmarkDeleteConfirmDialog.OnDeleteListener mDeleteListener = new BookmarkDeleteConfirmDialog.OnDeleteListener() {

		@Override
		public boolean onClickConfirm(int bookmarkId) {
			BookmarkManager bookmarkManager = BookmarkManager.getInstance();
			if (bookmarkManager.deleteBookmark(bookmarkId)) {
				Toast.makeText(getActivity(), R.string.removed_from_bookmarks,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(),
						R.string.removed_from_bookmarks_fail, Toast.LENGTH_LONG)
						.show();
			}
			return true;
		}
	};

	/**
	 * Clears the list first, so a null cursor leaves it empty rather than stale. On an empty
	 * cursor, moveToFirst leaves isAfterLast true and the loop is skipped. Column indexes are
	 * looked up again for each row.
	 */
	private void refreashData() {
		mBookMarkList.clear();
		Cursor cursor = BookmarkManager.getInstance().getBookmarkCursor();

		// 数据库ok
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Bookmarks bookMarks;
					int idIndex = cursor.getColumnIndex("_id");
					int titleIndex = cursor.getColumnIndex("title");
					int urlIndex = cursor.getColumnIndex("url");

					int id = cursor.getInt(idIndex);
					String title = cursor.getString(titleIndex);
					String url = cursor.getString(urlIndex);

					bookMarks = new Bookmarks();
					bookMarks.setId(id);
					bookMarks.setIcoId(R.drawable.icon_bookmark);
					bookMarks.setTitle(title);
					bookMarks.setUrl(url);

					mBookMarkList.add(bookMarks);
					cursor.moveToNext();
				}
			} finally {
				// The finally block closes the cursor even if reading a row throws.
				cursor.close();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Destory the info
		mBookmarksListView = null;
		mBookmarkAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		getActivity().getContentResolver().unregisterContentObserver(
				mContentObserver);
		super.onDestroy();
	}

	private class BookmarkContentObserver extends ContentObserver {

		public BookmarkContentObserver() {
			// A Handler created on the main thread, where onCreate runs, makes onChange run there
			// too, so touching the adapter is allowed.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Changes that arrive between onDestroyView and onDestroy are ignored here; the list
			// is rebuilt when the view is created again.
			if (mBookmarksListView != null && mBookmarkAdapter != null) {
				refreashData();
				mBookmarkAdapter.notifyDataSetChanged();
			}
		}
	}
}
