package com.easy.downloader.ui.activies;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.ui.adapters.DownloadingAdapter;
import com.easy.downloader.ui.dialog.DownloadingDialog;
import com.et.easy.download.R;

/**
 * Lists downloads that are still in progress. Tapping a row opens the action dialog for that
 * download.
 */
public class DownloadingActivity extends ListActivity {
	private DownloadingAdapter mAdapter;
	private DownloadManager mDownloadManager;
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

		setContentView(R.layout.downloading_list);

		View v = getLayoutInflater().inflate(R.layout.no_downloads, null);
		// The inflated no_downloads view is laid over the list layout and fills the whole window.
		addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		mDownloadManager = DownloadManager.getInstance();

		DownloadManager.Query baseQuery = new DownloadManager.Query();
		// Rows come out ordered by _id, using the sort mode given here.
		baseQuery.orderBy("_id", DownloadManager.Query.ORDER_DESCENDING);
		baseQuery.setFilterByStatus(0x17);// Down status

		mCursor = mDownloadManager.query(baseQuery);
		// A null cursor leaves the list without an adapter, so nothing is shown.
		if (mCursor != null) {
			mAdapter = new DownloadingAdapter(this, mCursor);
		}
		setListAdapter(mAdapter);
	}

	/**
	 * Called after {@link #onCreate} &mdash; or after {@link #onRestart} when
	 * the activity had been stopped, but is now again being displayed to the
	 * user.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called when the user clicks on one of list items.
	 * 
	 * @param l
	 *            the ListView containing the item that was selected
	 * @param v
	 *            the View representing the selected item
	 * @param position
	 *            the position of the selected item
	 * @param id
	 *            the row Id of the selected item
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		DownloadInfo info = mAdapter.getDownloadInfo(position);

		DownloadingDialog.handDownloadingItem(this.getParent(), info);
	}

	/**
	 * Called just before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// Close the Cursor
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
