/*
 * Backs the file ListView: each row is a FileView with name and icon, plus a checkbox except in
 * copy mode. Selection is a HashSet of file objects, so it survives scrolling and view recycling
 * and relies on the items' equality. The checkbox listener adds or removes items and moves the
 * activity between normal and edit mode. setMode, setSelectFile and addIntoSelected do not redraw,
 * so callers call notifyDataSetChanged themselves.
 */
package com.file.explorer.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.file.explorer.FileService;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.ui.views.FileIconManager;
import com.file.explorer.ui.views.FileView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FileAdapter extends BaseAdapter {

	public static final int MODE_NORMAL = 0;
	public static final int MODE_EDIT = 1;
	public static final int MODE_COPY = 2;

	private FileExplorerActivity mContext;
	/**
	 * Held by reference as given; getCount reads it directly, so it must not be null.
	 */
	private List<? extends IFileObject> mFiles = new ArrayList<IFileObject>();
	/**
	 * For LocalFile, equality and hash follow the path, so a new listing's object for the same
	 * absolute path still counts as selected.
	 */
	private HashSet<IFileObject> mSelectedFiles = new HashSet<IFileObject>();

	public FileAdapter(FileExplorerActivity context,
			List<? extends IFileObject> files) {
		mContext = context;
		mFiles = files;
	}

	/**
	 * One of the MODE_ constants; MODE_COPY hides checkboxes, and the checkbox listener flips
	 * between MODE_NORMAL and MODE_EDIT.
	 */
	private int mMdoe = MODE_NORMAL;

	public void setMode(int mode) {
		mMdoe = mode;
	}

	public int getMode() {
		return mMdoe;
	}

	public void setFiles(List<? extends IFileObject> files) {
		this.mFiles = files;
	}

	public List<? extends IFileObject> getFiles() {
		return mFiles;
	}

	public void refreshBySort(int mode) {
		FileService.refreshBySort(mFiles, mode);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public IFileObject getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the previous item's state, so every field is reset below for the
		// current item.
		if (convertView == null) {
			convertView = new FileView(mContext);
		}

		final IFileObject f = getItem(position);
		FileView fv = (FileView) convertView;
		fv.setTitle(f.getName());
		fv.setIcon(FileIconManager.getInstance().getDrawable(f));
		if (mMdoe == MODE_COPY) {
			fv.hideCheckBox();
		} else {
			fv.showCheckBox();
			CheckBox checkBox = fv.getCheckBox();
			// The tag lets the single shared listener find which item this box belongs to.
			checkBox.setTag(position);
			// State comes from the selection set, not the recycled view, so checks stay with their
			// items while scrolling.
			checkBox.setChecked(mSelectedFiles.contains(f));
			checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}

		return convertView;
	}

	public void selectAllItems() {
		for (int i = 0; i < getCount(); i++) {
			mSelectedFiles.add(getItem(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole selection with one file.
	 */
	public void setSelectFile(IFileObject file) {
		mSelectedFiles.clear();
		mSelectedFiles.add(file);
	}

	public void unSelecteAllItems() {
		mSelectedFiles.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * A new list in HashSet order, so later changes to the selection do not affect it.
	 */
	public List<IFileObject> getSelectedFiles() {
		List<IFileObject> iFileObjects = new ArrayList<IFileObject>(
				mSelectedFiles.size());
		Iterator<IFileObject> it = mSelectedFiles.iterator();
		while (it.hasNext()) {
			iFileObjects.add(it.next());
		}
		return iFileObjects;
	}

	/**
	 * Toggles membership; calling it twice for one position leaves the selection as it was.
	 */
	public void addIntoSelected(int position) {
		IFileObject file = getItem(position);
		if (mSelectedFiles.contains(file)) {
			mSelectedFiles.remove(file);
		} else {
			mSelectedFiles.add(file);
		}
	}

	public int getSelecteItemCount() {
		return mSelectedFiles.size();
	}

	/**
	 * Compares counts only, e.g. 3 selected of 3 listed gives true.
	 */
	public boolean isSelecteAll() {
		return mSelectedFiles.size() == mFiles.size();
	}

	private android.widget.CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			IFileObject f = getItem(position);
			// The first check enters edit mode and shows the edit bar; unchecking the last
			// selected item returns to normal and hides it.
			if (isChecked) {
				mSelectedFiles.add(f);
				mContext.showEidtView();
				mMdoe = MODE_EDIT;
			} else {
				mSelectedFiles.remove(f);
				if (mSelectedFiles.isEmpty()) {
					mMdoe = MODE_NORMAL;
					mContext.dismissEditView();
				}
			}
		}
	};
}
