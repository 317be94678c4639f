/*
 * Shows an action menu for a finished download with open, details, delete, re-download and
 * delete-all buttons. handDownloadedItem builds a listener that turns each chosen action into a
 * call on the DownloadManager singleton, a toast or a follow-up dialog. It then calls showDialog,
 * which stores the DownloadInfo and the listener and shows the menu. onCreate wires the five
 * buttons and relabels the open button by file category. A click maps the view id to an ITEM_
 * code, hands the stored info and that code to the listener, and dismisses.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.util.FileUtil;
import com.easy.downloader.util.Log;
import com.et.easy.download.R;

public class DownloadFinishedDialog extends Dialog implements View.OnClickListener {
	public static final int ITEM_OPEN = 1;
	public static final int ITEM_DETAILS = 2;
	public static final int ITEM_DELETE_ALL = 3;
	public static final int ITEM_RE_DOWNLOAD = 4;
	public static final int ITEM_DELETE = 5;
	private static final String TAG = DownloadFinishedDialog.class.getSimpleName();

	private OnDownloadedItemSelectedListener mListener;

	/**
	 * Has no fields, so one static instance serves every delete confirmation. It deletes by the
	 * info's id, passes the checkbox flag on, and returns true so the confirmation closes.
	 */
	private static DeleteDownloadDialog.OnDeleteDownloadFileListener mDeleteListener = new DeleteDownloadDialog.OnDeleteDownloadFileListener() {

		@Override
		public boolean onClickConfirm(DownloadInfo info, boolean delete) {
			DownloadManager manager = DownloadManager.getInstance();
			manager.deleteDownload(delete, info.mId);
			return true;
		}
	};

	/**
	 * Works the same way for delete-all: the flag goes to deleteAllDownloading, and the true
	 * return closes the confirmation.
	 */
	private static DeleteAllDownloadDialog.OnDeleteAllListener mDeleteAllListener = new DeleteAllDownloadDialog.OnDeleteAllListener() {

		@Override
		public boolean onClickConfirm(boolean delete) {
			DownloadManager manager = DownloadManager.getInstance();
			manager.deleteAllDownloading(delete);
			return true;
		}
	};

	public interface OnDownloadedItemSelectedListener {
		public void onSelected(DownloadInfo info, int selected);
	}

	private DownloadInfo mInfo = null;

	/**
	 * context is final because the anonymous listener captures it to open files, show toasts and
	 * start follow-up dialogs.
	 */
	public static void handDownloadedItem(final Context context, DownloadInfo info) {
		OnDownloadedItemSelectedListener l = new OnDownloadedItemSelectedListener() {
			@Override
			public void onSelected(DownloadInfo info, int selected) {
				DownloadManager manager = DownloadManager.getInstance();
				Log.d(TAG, "id = " + info.mId + ", selected = " + selected);
				switch (selected) {
				case ITEM_OPEN:
					// If openFile returns false, the user sees a long toast instead of nothing
					// happening.
					if (!FileUtil.openFile(context, info.mFileName, info.mMimeType)) {
						Toast.makeText(context, R.string.open_file_failed, Toast.LENGTH_LONG).show();
					}
					break;
				case ITEM_DETAILS:
					// Passing false hides the error row in the details dialog, whatever error
					// reason the info carries.
					DownloadDetails.showDialog(context, info, false);
					break;
				case ITEM_DELETE_ALL:
					DeleteAllDownloadDialog.showDialog(context, R.style.main_menu, mDeleteAllListener);
					break;
				case ITEM_RE_DOWNLOAD:
					// Re-download asks for no confirmation and goes straight to the manager by id.
					manager.resartOneDownload(info.mId);
					break;
				case ITEM_DELETE:
					// Delete and delete-all open a confirmation first. The removal itself happens
					// in the static listeners above, once OK is pressed.
					DeleteDownloadDialog.showDialog(context, R.style.main_menu, info, mDeleteListener);
					break;
				default:
					break;
				}
			}
		};

		showDialog(context, info, l);
	}

	public static void showDialog(Context context, DownloadInfo info, OnDownloadedItemSelectedListener l) {
		DownloadFinishedDialog dialog = new DownloadFinishedDialog(context);
		dialog.setDownloadInfo(info);
		dialog.setOnDownloadedItemSelectedListener(l);
		dialog.show();
	}

	public DownloadFinishedDialog(Context context) {
		super(context, R.style.long_pressed_menu);
	}

	public void setOnDownloadedItemSelectedListener(OnDownloadedItemSelectedListener l) {
		mListener = l;
	}

	public void setDownloadInfo(DownloadInfo info) {
		this.mInfo = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_finished_dialog);
		initBtn();
	}

	private void initBtn() {
		TextView btn_open = (TextView) findViewById(R.id.btn_open);
		btn_open.setOnClickListener(this);
		findViewById(R.id.btn_detail).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_redown).setOnClickListener(this);
		// mInfo must be set before show, because the category switch below reads it during
		// onCreate.
		findViewById(R.id.btn_deleteall).setOnClickListener(this);

		// the open button's label and icon depend on the file category
		switch (mInfo.mFileCategory) {
		// APK files show install with the open icon, music and video show play with the play icon,
		// and every other category shows open.
		case FileCategory.APKS:
			btn_open.setText(R.string.menu_finished_install);
			btn_open.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_open, 0, 0);
			break;
		case FileCategory.MUSIC:
		case FileCategory.VIDEOS:
			btn_open.setText(R.string.menu_finished_play);
			btn_open.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_play, 0, 0);
			break;
		default:
			btn_open.setText(R.string.menu_finished_open);
			btn_open.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_open, 0, 0);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// -1 is passed on for an unrecognised id. The listener built in handDownloadedItem ignores
		// it in its default case.
		int selected = -1;
		switch (v.getId()) {
		case R.id.btn_open:
			Log.d(TAG, "btn_open Clicked");
			selected = ITEM_OPEN;
			break;
		case R.id.btn_detail:
			Log.d(TAG, "btn_detail Clicked");
			selected = ITEM_DETAILS;
			break;
		case R.id.btn_delete:
			selected = ITEM_DELETE;
			Log.d(TAG, "btn_delete Clicked");
			break;
		case R.id.btn_deleteall:
			Log.d(TAG, "btn_clear Clicked");
			selected = ITEM_DELETE_ALL;
			break;
		case R.id.btn_redown:
			Log.d(TAG, "btn_redown Clicked");
			selected = ITEM_RE_DOWNLOAD;
			break;
		default:
			break;
		}

		if (mListener != null)
			mListener.onSelected(mInfo, selected);
		dismiss();
	}
}
