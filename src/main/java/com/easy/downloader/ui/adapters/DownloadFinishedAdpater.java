/*
 * Sorts the rows of a finished-downloads cursor into one list of cursor positions per file
 * category and serves them to an ExpandableListView as groups and children. buildGroups fills
 * those lists from the category column. Every child lookup moves the shared cursor to the stored
 * position and builds a DownloadInfo from it. A content observer requeries the cursor and rebuilds
 * the lists before notifying the view, so stored positions keep matching the cursor.
 */
package com.easy.downloader.ui.adapters;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.util.Format;
import com.et.easy.download.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished downloads grouped by category: one group per category, in id order, so that a
 * group's position is its category id. Each file row carries its DownloadInfo as its tag. The
 * cursor stays the caller's to close, and is requeried whenever its content changes.
 */
public class DownloadFinishedAdpater extends BaseExpandableListAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final Cursor mCursor;
	/**
	 * Column read as each row's category id.
	 */
	private final int mCategoryIndex;

	/** For each category, the cursor positions of its rows. */
	private final List<List<Integer>> mChildren = new ArrayList<List<Integer>>();

	public DownloadFinishedAdpater(Context context, Cursor cursor, int fileCategoryColumnIndex) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCursor = cursor;
		mCategoryIndex = fileCategoryColumnIndex;
		// One list is made per category up front, so getGroupCount is always FILE_CATEGORY_NUM,
		// empty categories included.
		for (int i = 0; i < FileCategory.FILE_CATEGORY_NUM; i++) {
			mChildren.add(new ArrayList<Integer>());
		}
		// The Handler posts change callbacks to the looper of the constructing thread, so that
		// thread must have one.
		mCursor.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// A closed cursor or a failed requery leaves the old lists in place; rebuilding
				// before the notify makes the view read the new positions.
				if (!mCursor.isClosed() && mCursor.requery()) {
					buildGroups();
					notifyDataSetChanged();
				}
			}
		});
		buildGroups();
	}

	private void buildGroups() {
		for (List<Integer> children : mChildren) {
			children.clear();
		}
		// Walks rows until moveToPosition fails, so an empty cursor leaves every group empty.
		for (int pos = 0; mCursor.moveToPosition(pos); pos++) {
			int category = mCursor.getInt(mCategoryIndex);
			// An id outside 0 to FILE_CATEGORY_NUM-1 would index past mChildren, so such rows fall
			// into OTHERS.
			if (category < 0 || category >= FileCategory.FILE_CATEGORY_NUM) {
				category = FileCategory.OTHERS;
			}
			mChildren.get(category).add(pos);
		}
	}

	public DownloadInfo getDownloadInfo(int group, int child) {
		// Moves the shared cursor, so any other reader must reposition it before use.
		mCursor.moveToPosition(mChildren.get(group).get(child));
		return DownloadInfo.fromCursor(mContext, mCursor);
	}

	@Override
	public int getGroupCount() {
		return mChildren.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return FileCategory.getFileCategory(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getDownloadInfo(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the download's own id, read by building a full DownloadInfo on each call.
		return getDownloadInfo(groupPosition, childPosition).mId;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: mInflater.inflate(R.layout.download_finished_group, parent, false));
		// A category holding 3 rows shows its text followed by " (3)".
		view.setText(getGroup(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView != null ? convertView
				: mInflater.inflate(R.layout.download_finished_item, parent, false);
		DownloadInfo info = getDownloadInfo(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.finished_item_title)).setText(info.mTitle);
		((TextView) view.findViewById(R.id.finished_item_size)).setText(
				Format.FileSizeFormateUtil.formateFileSize(info.mTotalBytes));
		// Click handlers can take the DownloadInfo straight from the row view.
		view.setTag(info);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
