/*
 * Lets the user enter or edit a bookmark label and address and returns both through
 * OnNewBookmarkListener. showDialog stores the starting values before show, so setupViews can put
 * them in the two fields when the dialog is created. OK reads the current field text back into
 * mLabel and mAddress and passes it on. The dialog then closes only if the listener returns true
 * or none is set, while cancel always closes it.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.et.easy.download.R;

public class SaveToBookmarkDialog extends Dialog {

	public static interface OnNewBookmarkListener {
		boolean onClickConfirm(String label, String address);
	}

	private OnNewBookmarkListener mListener;

	private String mLabel;
	private String mAddress;
	private EditText mTextLabel, mTextAddress;

	public static void showDialog(Context context, String label, String address, OnNewBookmarkListener l) {
		SaveToBookmarkDialog dlg = new SaveToBookmarkDialog(context);
		dlg.setLabel(label);
		dlg.setAddress(address);
		dlg.setOnNewBookmarkListener(l);
		dlg.show();
	}

	public void setOnNewBookmarkListener(OnNewBookmarkListener l) {
		mListener = l;
	}

	public SaveToBookmarkDialog(Context context) {
		super(context, R.style.new_task_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_bookmark_new_dialog);
		setupViews();
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	private void setupViews() {
		mTextLabel = (EditText) findViewById(R.id.new_bookmark_label);
		mTextLabel.setText(mLabel);

		mTextAddress = (EditText) findViewById(R.id.new_bookmark_address);
		mTextAddress.setText(mAddress);

		findViewById(R.id.newbookmark_ok_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On OK the fields are read, not the values given to setLabel and setAddress, so
				// the user's edits are what gets passed on.
				mLabel = mTextLabel.getText().toString();
				mAddress = mTextAddress.getText().toString();
				if(mListener != null){
					// Returning false leaves the dialog open with the entered text intact.
					if(mListener.onClickConfirm(mLabel, mAddress)){
						dismiss();
					}
				}else{
					dismiss();
				}
			}
		});

		findViewById(R.id.newbookmark_cancel_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
