/*
 * Shows an exit prompt with three choices: minimize, exit and cancel. showDialog builds the prompt
 * with the main_menu theme, attaches the listener and shows it. Minimize reports true and exit
 * reports false through onClickConfirm, and each then closes the dialog. Cancel, or either button
 * when no listener is set, only closes it.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.et.easy.download.R;

public class DownloadExitDialog extends Dialog {
	Context context;

	// to notify related feature
	private OnExitDownloadFileListener mListener;

	public static void showDialog(Context context, OnExitDownloadFileListener l) {
		DownloadExitDialog dialog = new DownloadExitDialog(context, R.style.main_menu);
		dialog.setOnExitDownloadFileListener(l);
		dialog.show();
	}

	public void setOnExitDownloadFileListener(OnExitDownloadFileListener l) {
		mListener = l;
	}

	public DownloadExitDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DownloadExitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_downlaod_dialog);
		initBtn();
	}
	
	private void initBtn() {
		View instell = findViewById(R.id.minimize_button);
		instell.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickConfirm(true);
					dismiss();
				} else {
					dismiss();
				}
			}
		});

		// Exit takes the same path as minimize with the flag inverted. The false value is the only
		// thing that tells the listener it was exit.
		View exit = findViewById(R.id.exit_button);
		exit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickConfirm(false);
					dismiss();
				} else {
					dismiss();
				}
			}
		});

		// Cancel never calls the listener, so the caller is not told that the prompt closed.
		findViewById(R.id.cancel_button).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnExitDownloadFileListener {
		public void onClickConfirm(boolean minimize);
	}
}
