/*
 * Groups the history cursor with buildGroups, which scans every row once and starts a new group
 * each time the DateSorter bin of the date column changes. The three group arrays record, for each
 * group, its bin, the position of its first row and its row count. Child positions are mapped back
 * to cursor positions as start plus child index. The adapter has no row copies, so getChild moves
 * the shared cursor. After a content change, the observer requeries the cursor and rebuilds the
 * groups before notifying the list.
 */
package com.easy.downloader.ui.adapters;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.et.easy.download.R;

/**
 * History grouped by the day of its visit (today, yesterday, ..., older), newest first. Group rows
 * are tagged 0 and entry rows 1; an entry row shows the stored title and address unchanged. The
 * cursor must be sorted by the date column, newest first; it stays the caller's to close, and is
 * requeried whenever its content changes.
 */
public class BrowserHistoryAdapter extends BaseExpandableListAdapter {

	/**
	 * These tags, set on every view, let a click handler tell a day header from an entry.
	 */
	private static final Integer TAG_GROUP = Integer.valueOf(0);
	private static final Integer TAG_CHILD = Integer.valueOf(1);

	private final LayoutInflater mInflater;
	private final Cursor mCursor;
	private final int mDateIndex;
	private final DateSorter mDateSorter;

	/** For each shown group: its DateSorter bin, first cursor position and row count. */
	private int[] mGroupBin = new int[0];
	private int[] mGroupStart = new int[0];
	private int[] mGroupCount = new int[0];

	public BrowserHistoryAdapter(Context context, Cursor cursor, int dateIndex) {
		mInflater = LayoutInflater.from(context);
		mCursor = cursor;
		mDateIndex = dateIndex;
		mDateSorter = new DateSorter(context);
		// new Handler() binds to the looper of the constructing thread, so onChange runs there;
		// the constructor therefore has to run on a looper thread such as the UI thread.
		mCursor.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// A closed cursor, or a failed requery, leaves the old groups in place.
				if (!mCursor.isClosed() && mCursor.requery()) {
					buildGroups();
					notifyDataSetChanged();
				}
			}
		});
		buildGroups();
	}

	private void buildGroups() {
		// Because the cursor is sorted newest first, each bin forms one unbroken run, so there are
		// at most DAY_COUNT groups.
		int[] bins = new int[DateSorter.DAY_COUNT];
		int[] starts = new int[DateSorter.DAY_COUNT];
		int[] counts = new int[DateSorter.DAY_COUNT];
		int groups = 0;
		int lastBin = -1;
		// moveToPosition returns false past the last row, which ends the loop; an empty cursor
		// yields zero groups.
		for (int pos = 0; mCursor.moveToPosition(pos); pos++) {
			int bin = mDateSorter.getIndex(mCursor.getLong(mDateIndex));
			// lastBin starts at -1, which getIndex never returns, so the first row always opens a
			// group and counts[groups - 1] is always valid. For example, bins 0, 0, 1 give starts
			// [0, 2] and counts [2, 1].
			if (bin != lastBin) {
				bins[groups] = bin;
				starts[groups] = pos;
				groups++;
				lastBin = bin;
			}
			counts[groups - 1]++;
		}
		// The arrays are trimmed to the group count, because getGroupCount reports
		// mGroupBin.length.
		mGroupBin = new int[groups];
		mGroupStart = new int[groups];
		mGroupCount = new int[groups];
		System.arraycopy(bins, 0, mGroupBin, 0, groups);
		System.arraycopy(starts, 0, mGroupStart, 0, groups);
		System.arraycopy(counts, 0, mGroupCount, 0, groups);
	}

	@Override
	public int getGroupCount() {
		return mGroupBin.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupCount[groupPosition];
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDateSorter.getLabel(mGroupBin[groupPosition]);
	}

	/**
	 * The cursor, moved to the entry.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This moves the one shared cursor, so a caller must read the row before another getChild
		// call moves the cursor again.
		mCursor.moveToPosition(mGroupStart[groupPosition] + childPosition);
		return mCursor;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A bin appears in only one group, so the bin doubles as a unique group id.
		return mGroupBin[groupPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the cursor position, which changes when a requery inserts newer rows;
		// hasStableIds returns false accordingly.
		return mGroupStart[groupPosition] + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.browser_history_group, parent, false);
		}
		((TextView) view.findViewById(R.id.history_group_title)).setText((String) getGroup(groupPosition));
		// Convert views are reused, so the tag is set on every bind, not just when the view is
		// inflated.
		view.setTag(TAG_GROUP);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.browser_history_item, parent, false);
		}
		Cursor cursor = (Cursor) getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.history_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
		((TextView) view.findViewById(R.id.history_address)).setText(cursor.getString(cursor.getColumnIndex("url")));
		view.setTag(TAG_CHILD);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
