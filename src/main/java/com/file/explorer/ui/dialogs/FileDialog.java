/*
 * A long-press context menu of six buttons for a file. Each button click is mapped to one of the
 * ITEM_ constants, passed as the which argument to the listener from setOnItemClickListener, and
 * then the menu closes. Views are wired in onCreate, so the buttons exist only once the dialog is
 * shown.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.et.easy.download.R;

public class FileDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values handed to the item listener as which; they are fixed by the switch in onClick, not by
	 * button order in the layout.
	 */
	public static final int ITEM_COPY = 0;
	public static final int ITEM_CUT = 1;
	public static final int ITEM_DETAILS = 2;
	public static final int ITEM_RENAME = 3;
	public static final int ITEM_SHARE = 4;
	public static final int ITEM_DELETE = 5;
	private DialogInterface.OnClickListener mListener;

	public FileDialog(Context context, View parent, View v) {
		super(context, R.style.long_pressed_menu);
	}

	public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_context_dialog);
		setupViews();
	}

	private void setupViews() {
		findViewById(R.id.btn_copy).setOnClickListener(this);
		findViewById(R.id.btn_cut).setOnClickListener(this);
		findViewById(R.id.btn_details).setOnClickListener(this);
		findViewById(R.id.btn_rename).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id not covered by the switch leaves -1, which is still passed to the listener.
		int itemSelected = -1;
		switch (v.getId()) {
		case R.id.btn_copy:
			itemSelected = FileDialog.ITEM_COPY;
			break;
		case R.id.btn_cut:
			itemSelected = FileDialog.ITEM_CUT;
			break;
		case R.id.btn_details:
			itemSelected = FileDialog.ITEM_DETAILS;
			break;
		case R.id.btn_rename:
			itemSelected = FileDialog.ITEM_RENAME;
			break;
		case R.id.btn_delete:
			itemSelected = FileDialog.ITEM_DELETE;
			break;
		case R.id.btn_share:
			itemSelected = FileDialog.ITEM_SHARE;
			break;
		}
		// Without a listener the click only closes the menu.
		if (mListener != null) {
			mListener.onClick(this, itemSelected);
		}
		// Dismissed after the listener runs, so the listener sees the dialog still open.
		dismiss();
	}

	public interface OnFileListener {
		void onSelected(int index);
	}
}
