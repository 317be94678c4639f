/*
 * Shows a small popup with open, edit and delete actions for one bookmark. The static showDialog
 * creates the dialog, stores the bookmark and the listener, then shows it. onCreate inflates the
 * layout and makes the dialog the click handler for all three buttons. A click maps the button to
 * an ITEM_ code, passes the stored bookmark and that code to the listener, and closes the dialog.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easy.downloader.model.Bookmarks;
import com.et.easy.download.R;

public class BookmarksDialog extends Dialog implements View.OnClickListener {
	public static final int ITEM_OPEN = 1;
	public static final int ITEM_EDIT = 2;
	public static final int ITEM_DELETE = 3;

	public interface OnBookmarkItemSelectedListener {
		public void onSelected(Bookmarks bookmark, int selected);
	}

	/**
	 * Each dialog keeps its own listener, so it goes with the dialog.
	 */
	private OnBookmarkItemSelectedListener mListener;
	private Bookmarks mbookmark = null;

	public static void showDialog(Context context, Bookmarks bookmark,
			OnBookmarkItemSelectedListener l) {
		BookmarksDialog dialog = new BookmarksDialog(context);
		dialog.setBookmark(bookmark);
		dialog.setOnBookmarkItemSelectedListener(l);
		dialog.show();
	}

	public void setOnBookmarkItemSelectedListener(
			OnBookmarkItemSelectedListener l) {
		mListener = l;
	}

	public void setBookmark(Bookmarks bookmark) {
		mbookmark = bookmark;
	};

	public BookmarksDialog(Context context) {
		super(context, R.style.main_menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_bookmarks_dialog);
		initBtn();
	}

	@Override
	public void onClick(View v) {
		// -1 is the code passed on when the clicked view is none of the three buttons, and the
		// listener is still called with it.
		int selected = -1;
		switch (v.getId()) {
		case R.id.btn_bookmark_open:
			selected = ITEM_OPEN;
			break;
		case R.id.btn_bookmark_edit:
			selected = ITEM_EDIT;
			break;
		case R.id.btn_bookmark_delete:
			selected = ITEM_DELETE;
			break;
		default:
			break;

		}
		// With no listener, a click only closes the dialog.
		if (mListener != null)
			mListener.onSelected(mbookmark, selected);
		dismiss();
	}

	private void initBtn() {
		TextView btn_open = (TextView) findViewById(R.id.btn_bookmark_open);
		TextView btn_edit = (TextView) findViewById(R.id.btn_bookmark_edit);
		TextView btn_delete = (TextView) findViewById(R.id.btn_bookmark_delete);
		// All three buttons share one handler, which tells them apart by view id.
		btn_open.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}
}
