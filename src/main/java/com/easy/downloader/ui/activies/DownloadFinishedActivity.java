package com.easy.downloader.ui.activies;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.ui.adapters.DownloadFinishedAdpater;
import com.easy.downloader.ui.dialog.DownloadFinishedDialog;
import com.easy.downloader.util.FileUtil;
import com.et.easy.download.R;

/**
 * Lists finished downloads grouped by file category. Tapping a child row opens its file, and
 * long-pressing a child row opens the action dialog for that download.
 */
public class DownloadFinishedActivity extends Activity implements ExpandableListView.OnChildClickListener {

	private DownloadFinishedAdpater mAdapter;
	private ExpandableListView mListView;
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
		setupViews();

		// When the cursor is null, no adapter is created and the list is given null, so it stays
		// empty.
		mCursor = DownloadManager.getInstance().getFinishedFileCursor();
		if (mCursor != null) {
			// The category column index is passed so the adapter can sort rows into groups.
			mAdapter = new DownloadFinishedAdpater(this, mCursor,
					mCursor.getColumnIndex("file_category"));
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Sets up the content view and the listeners of the expandable list.
	 */
	private void setupViews() {
		setContentView(R.layout.download_finished_list);

		mListView = (ExpandableListView) findViewById(R.id.file_list);
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(this);
		// This routes long-presses to onCreateContextMenu, which shows a dialog instead of adding
		// menu items.
		mListView.setOnCreateContextMenuListener(this);
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Keep only one group expanded at a time
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						mListView.collapseGroup(i);
					}
				}

			}
		});
	}

	/**
	 * Called when the user clicks on one of the child items.
	 * 
	 * @param parent
	 *            the ExpandableListView containing the item that was selected
	 * @param v
	 *            the View representing the selected item
	 * @param groupPosition
	 *            the group position of the selected item
	 * @param childPosition
	 *            the child position of the selected item
	 * @param id
	 *            the row Id of the selected item
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		boolean result = true;
		DownloadInfo info = mAdapter.getDownloadInfo(groupPosition, childPosition);
		// Returning false when the file cannot be opened reports the click as not handled.
		if (!FileUtil.openFile(this.getParent(), info.mFileName, info.mMimeType)) {
			Toast.makeText(this, getText(R.string.open_file_failed), Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because the menu listener is only registered on the ExpandableListView.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		long packedPosition = info.packedPosition;

		// Long-presses on group headers are ignored.
		if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
			int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
			DownloadInfo downloadInfo = mAdapter.getDownloadInfo(groupPosition, childPosition);

			DownloadFinishedDialog.handDownloadedItem(this.getParent(), downloadInfo);
		}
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

	/**
	 * Positions outside 0 to 5 are ignored. Expanding a group fires the listener, which collapses
	 * every other group.
	 */
	public void expendGroup(int groupPosition) {
		if (groupPosition >= 0 && groupPosition < FileCategory.FILE_CATEGORY_NUM)
			mListView.expandGroup(groupPosition);
	}
}
