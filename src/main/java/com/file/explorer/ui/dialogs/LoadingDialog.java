/*
 * A loading popup with its own title and message views, styled and filled from a layout in the
 * constructor.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.et.easy.download.R;

public class LoadingDialog extends Dialog{

	public LoadingDialog(Context context) {
		super(context, R.style.MoboDialog);
		getWindow().setBackgroundDrawableResource(R.drawable.menu_bg);
		// Setting the content view here means setTitle and setMessage can find their TextViews
		// straight after construction.
		setContentView(R.layout.dialog_loading);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Writes into the layout's title view instead of the window title that Dialog would
		// normally use.
		TextView tv = (TextView) findViewById(R.id.dialog_title);
		tv.setText(title);
	}
	
	public void setMessage(CharSequence msg) {
		TextView tv = (TextView) findViewById(R.id.dialog_message);
		tv.setText(msg);
	}
}
