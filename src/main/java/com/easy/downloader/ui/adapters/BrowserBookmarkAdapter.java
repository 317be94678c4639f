package com.easy.downloader.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.downloader.model.Bookmarks;
import com.et.easy.download.R;

import java.util.List;

/**
 * Rows of the bookmark list: icon, title and address. It shows the list object it is given, which
 * the caller refills in place before notifyDataSetChanged.
 */
public class BrowserBookmarkAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<Bookmarks> mBookmarks;

	public BrowserBookmarkAdapter(Context context, List<Bookmarks> bookmarks) {
		mInflater = LayoutInflater.from(context);
		mBookmarks = bookmarks;
	}

	@Override
	public int getCount() {
		return mBookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookmarks.get(position);
	}

	/**
	 * The position: callers use the id as the index into their list.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.browser_bookmark_item, parent, false);
		}
		Bookmarks bookmark = mBookmarks.get(position);
		((ImageView) view.findViewById(R.id.bookmark_icon)).setImageResource(bookmark.getIcoId());
		((TextView) view.findViewById(R.id.bookmark_title)).setText(bookmark.getTitle());
		((TextView) view.findViewById(R.id.bookmark_url)).setText(bookmark.getUrl());
		return view;
	}
}
