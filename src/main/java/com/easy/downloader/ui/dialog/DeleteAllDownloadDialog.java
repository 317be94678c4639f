package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.et.easy.download.R;

/**
 * Delete all downloads dialog
 */
public class DeleteAllDownloadDialog extends Dialog {
	Context context;

	// to notify related feature
	private OnDeleteAllListener mListener;

	public static void showDialog(Context context, int theme, OnDeleteAllListener l) {
		DeleteAllDownloadDialog dialog = new DeleteAllDownloadDialog(context, theme);
		dialog.setOnDeleteAllListener(l);
		dialog.show();
	}

	public void setOnDeleteAllListener(OnDeleteAllListener l) {
		mListener = l;
	}

	public DeleteAllDownloadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_all_download_dialog);
		initBtn();
	}

	private CheckBox mDeleteFileCheckBox;

	/**
	 * OK closes the dialog only when the listener returns true or no listener is set.
	 */
	private void initBtn() {
		mDeleteFileCheckBox = (CheckBox) findViewById(R.id.delete_file_checkBox);

		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The checkbox tells the listener whether to remove the files as well.
					if (mListener.onClickConfirm(mDeleteFileCheckBox.isChecked())) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});

		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnDeleteAllListener {
		public boolean onClickConfirm(boolean delete);
	}
}
