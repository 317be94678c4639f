/*
 * A single-line text prompt in a MoboAlertDialog whose EditText is inflated once in the
 * constructor, so text, hint, input type and selection set before show remain when it appears.
 * Confirm hands the dialog and the current text to OnInputListener, and the dialog stays open so
 * the listener can check the text and dismiss it itself. Cancel closes it directly.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.et.easy.download.R;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.util.DisplayManager;

public class InputDialog {

	private MoboAlertDialog mDialog;
	private Context mContext;
	private OnInputListener mInputListener;
	private EditText mEditInput;
	private CharSequence mTitle;

	public InputDialog(Context context, OnInputListener listener) {
		mContext = context;
		mInputListener = listener;
		mEditInput = (EditText) View.inflate(mContext, R.layout.mobo_alert_dialog_edittext, null);
	}

	public void show() {
		MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(mContext);
		// The title is read only here; setTitle after show does not change a visible dialog.
		builder.setTitle(mTitle);
		builder.setIsClickButtonDismiss(false);
		builder.setView(mEditInput, DisplayManager.dipToPixel(20),
				DisplayManager.dipToPixel(13),
				DisplayManager.dipToPixel(20), DisplayManager.dipToPixel(17));
		builder.setPositiveButton(mContext.getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mInputListener != null) {
							// The dialog is passed along so the listener can close it once the
							// input is accepted.
							mInputListener.onConfirm((Dialog) dialog, mEditInput.getText().toString());
						}
					}
				});

		builder.setNegativeButton(mContext.getText(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		mDialog =  builder.create();
		mDialog.show();
	}

	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	
	public void setInputContent(String inputContent) {
		mEditInput.setText(inputContent);
	}

	public void setInputType() {
		// Masks the typed characters as a password field.
		mEditInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void setInputContentHint(CharSequence hint) {
		mEditInput.setHint(hint);
	}
	
	/**
	 * 设置Edit选中文件名编辑
	 * @param iFileObject
	 */
	public void setInputContent(IFileObject iFileObject) {
		// Preselects the editable part of a name for renaming. For a file the selection stops
		// before the last dot, so report.tar.gz selects report.tar and leaves the extension
		// outside the selection. A name with no dot, or a folder, is selected in full. A file
		// named .bashrc has its last dot at index 0, giving an empty selection.
		mEditInput.requestFocus();
		String name = iFileObject.getName();
		if(iFileObject.isDirectory()) {
			mEditInput.setText(name);
			mEditInput.setSelection(0, name.length());
		} else {
			mEditInput.setText(name);
			if(name.contains(".")) {
				mEditInput.setSelection(0, name.lastIndexOf("."));
			} else {
				mEditInput.setSelection(0, name.length());
			}
		}
	}

	public interface OnInputListener {
		public void onConfirm(Dialog dialog, String content);
	}

}
