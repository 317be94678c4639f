/*
 * Builds a fixed error popup at construction with a localized error title, the given text as the
 * message and one cancel-labelled button; show only displays it.
 */
package com.file.explorer.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.et.easy.download.R;

public class ErrorDialog {
	
	
	private MoboAlertDialog mDialog;

	public ErrorDialog(Context context, String errorInfo) {
		mDialog = new MoboAlertDialog(context);
		mDialog.setTitle(context.getText(R.string.error_title));
		mDialog.setMessage(errorInfo);
		// The null listener gives the button no action of its own beyond what the dialog does on a
		// button press.
		mDialog.setButton(context.getText(R.string.dialog_cancel), (DialogInterface.OnClickListener) null);
	}
	
	public void show() {
		mDialog.show();
	}
}
