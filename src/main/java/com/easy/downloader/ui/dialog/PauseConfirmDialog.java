/*
 * Asks the user to confirm pausing a download, shows the download's title in a formatted prompt,
 * and passes the DownloadInfo to OnPauseConfirmListener on OK. showDialog sets the listener and
 * info before show, because onCreate builds the prompt from info. Cancel always closes the dialog,
 * while OK closes it only when the listener returns true or none is set.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easy.downloader.downloads.DownloadInfo;
import com.et.easy.download.R;

public class PauseConfirmDialog extends Dialog {
	
	public interface OnPauseConfirmListener{
		boolean onClickConfirm(DownloadInfo info);
	}
	
	private OnPauseConfirmListener mListener;
	private DownloadInfo info;
	
	public static void showDialog(Context context,int theme,DownloadInfo info,
			OnPauseConfirmListener l){
		PauseConfirmDialog dlg = new PauseConfirmDialog(context,theme);
		dlg.setOnPauseConfirmListener(l);
		dlg.setInfo(info);
		dlg.show();
	}
	
	public void setOnPauseConfirmListener(OnPauseConfirmListener l){
		mListener = l;
	}

	public PauseConfirmDialog(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Used for the string lookup in initBtn, and both constructors fill it.
	 */
	Context context;
	public PauseConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause_comfirm_dialog);
		initBtn();
	}
	
	private void initBtn() {
		TextView confirmText = (TextView)findViewById(R.id.text_pasue_confirm);
		String temp = context.getResources().getString(R.string.pause_confirm_text);
		// info must be set before the dialog is created, because pause_confirm_text is used as a
		// format string with mTitle as its argument.
		String confirm = String.format(temp,info.mTitle);
		confirmText.setText(confirm);
		
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					if(mListener.onClickConfirm(info)){
						// A false return keeps the dialog open.
						dismiss();
					}
				}else{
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
	
	public void setInfo(DownloadInfo info) {
		this.info = info;
	}
	
}
