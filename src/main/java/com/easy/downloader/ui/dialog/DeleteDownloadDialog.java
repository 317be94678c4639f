/*
 * Asks the user to confirm deleting one download, with a checkbox for whether the file goes too.
 * showDialog creates the dialog with the given theme, attaches the listener and the DownloadInfo,
 * then shows it. OK passes the info and the checkbox state to onClickConfirm and closes the dialog
 * only when that returns true. Cancel just closes it.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.easy.downloader.downloads.DownloadInfo;
import com.et.easy.download.R;

/**
 * Delete dowload dialog
 */
public class DeleteDownloadDialog extends Dialog {
	Context context;

	// to notify related feature
	private OnDeleteDownloadFileListener mListener;

	public static void showDialog(Context context, int theme, DownloadInfo info, OnDeleteDownloadFileListener l) {
		DeleteDownloadDialog dialog = new DeleteDownloadDialog(context, theme);
		dialog.setOnDeleteDownloadFileListener(l);
		dialog.setInfo(info);
		dialog.show();
	}

	public void setOnDeleteDownloadFileListener(OnDeleteDownloadFileListener l) {
		mListener = l;
	}

	public DeleteDownloadDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DeleteDownloadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_downlaod_dialog);
		initBtn();
	}

	/**
	 * Looked up in initBtn and read only when OK is pressed, so the listener gets the checkbox
	 * state at the moment of confirmation.
	 */
	private CheckBox mDeleteFileCheckBox;

	private void initBtn() {
		mDeleteFileCheckBox = (CheckBox) findViewById(R.id.delete_file_checkBox);

		View instell = findViewById(R.id.ok_button);
		instell.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// A false return leaves the dialog open. With no listener set, OK simply
					// dismisses.
					if (mListener.onClickConfirm(info, mDeleteFileCheckBox.isChecked())) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});

		findViewById(R.id.cancel_button).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public interface OnDeleteDownloadFileListener {
		public boolean onClickConfirm(DownloadInfo info, boolean delete);
	}

	/**
	 * Stored by setInfo and handed unchanged to the listener. It is null if setInfo was never
	 * called.
	 */
	private DownloadInfo info;

	public DownloadInfo getInfo() {
		return info;
	}

	public void setInfo(DownloadInfo info) {
		this.info = info;
	}
}
