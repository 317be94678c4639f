/*
 * Edits the browser home page address and reports it through OnNewHomePageListener. The reset
 * button fills the field with Config's default home page, and a text watcher keeps that button
 * enabled only while the text differs from the default. OK passes the field text on and closes the
 * dialog when the listener returns true or none is set, while cancel always closes it.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easy.downloader.application.Config;
import com.et.easy.download.R;

public class SettingHomePageDialog extends Dialog {

public static interface OnNewHomePageListener {
	boolean onClickConfirm(String address);
}

private OnNewHomePageListener mListener;

private String mAddress;
private EditText mTextAddress;
private Button mResetBtn;
	
public static void showDialog(Context context,String address,
	OnNewHomePageListener l) {
	SettingHomePageDialog dlg = new SettingHomePageDialog(context);
	dlg.setAddress(address);
	dlg.setOnNewHomePageListener(l);
	dlg.show();
}

public void setOnNewHomePageListener(OnNewHomePageListener l) {
	mListener = l;
}

public SettingHomePageDialog(Context context) {
	super(context, R.style.new_task_dialog);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.setting_home_page_dialog);
	setupViews();
 }
	
public void setAddress(String address) {
	mAddress = address;
}

private void setupViews() {
	// The reset button is looked up first because refreshResetBtnEnableState, called just below,
	// uses it.
	mResetBtn = (Button) findViewById(R.id.homepage_reset_button);
	
	mTextAddress = (EditText) findViewById(R.id.home_page);
	mTextAddress.setText(mAddress);
	
	// Sets the starting state for the preset address, and the watcher handles later edits.
	refreshResetBtnEnableState(mAddress);
	
	mTextAddress.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			refreshResetBtnEnableState(s.toString());
		}
	});
	
	findViewById(R.id.homepage_ok_button).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mAddress = mTextAddress.getText().toString();
			if(mListener != null){
				if(mListener.onClickConfirm(mAddress)){
					dismiss();
				}
			}else{
				dismiss();
			}
		}
	});
	
	mResetBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Setting the text fires afterTextChanged, which disables this button because the
			// field now holds the default.
			mTextAddress.setText(Config.getInstance().getDefaultHomePage());
		}
	});
	
	findViewById(R.id.homepage_cancel_button).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	});
}

	// The reset button is disabled while the address already is the default home page
	private void refreshResetBtnEnableState(String url) {
		String homeUrl = Config.getInstance().getDefaultHomePage();

		if (!TextUtils.isEmpty(url)
				&& !TextUtils.isEmpty(homeUrl)
				&& (homeUrl.equals(url) || url.equals(homeUrl + "/"))) {
			mResetBtn.setEnabled(false);
		} else {
			mResetBtn.setEnabled(true);
		}
	}
}
