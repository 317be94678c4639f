/*
 * Lets the user pick a retry count from 1 to 5 on a seek bar and hands the chosen value to a
 * listener when OK is pressed. showDialog builds the dialog, stores the starting count and the
 * listener, then shows it. Views are looked up and filled in onCreate, which Dialog runs when the
 * dialog is first shown, so setMaxNum has to be called before show for the bar to start at that
 * value. The bar's progress 0..4 is always shown and returned as progress plus one.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.et.easy.download.R;

public class SettingRetryNumberDialog extends Dialog implements android.view.View.OnClickListener{
	private SeekBar mSeekBar;
	private TextView mMinTextView;
	private TextView mMaxtTextView;
	private TextView mNowTextView;
	private OnRetryNumSetListener mListener;
	private int mMaxNum;
	public static void showDialog(Context context, int maxnum,OnRetryNumSetListener listener){
		SettingRetryNumberDialog dialog = new SettingRetryNumberDialog(context);
		dialog.setMaxNum(maxnum);
		dialog.setOnMaxNumListener(listener);
		dialog.show();
	}
	
	public void setOnMaxNumListener(OnRetryNumSetListener listener){
		mListener = listener;
	}
	
	public SettingRetryNumberDialog(Context context) {
		super(context, R.style.main_menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_retrynumber_dialog);
		mSeekBar = (SeekBar) this.findViewById(R.id.max_tasks);
		mMaxtTextView =(TextView) this.findViewById(R.id.max_task);
		mMinTextView = (TextView) this.findViewById(R.id.min_task);
		mNowTextView =(TextView) this.findViewById(R.id.now_task);
		mMinTextView.setText("1");
		mMaxtTextView.setText("5");
		mNowTextView.setText(String.valueOf(mMaxNum));
		// Seek bar progress 0..4 maps to retry numbers 1..5
		mSeekBar.setMax(4);
		// Converts the stored count back to a bar position, e.g. 3 retries gives progress 2;
		// ProgressBar clamps any value outside 0..4.
		mSeekBar.setProgress(mMaxNum-1);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Refreshes the label when a drag starts, so it matches the bar even if it still
				// showed the initial count.
				mNowTextView.setText(String.valueOf(seekBar.getProgress()+1));
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mNowTextView.setText(String.valueOf(progress+1));
			}
		});
		
		initBtn();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.ok_button:
			// Same progress-plus-one mapping as the label, e.g. progress 4 confirms 5 retries.
			int max =mSeekBar.getProgress()+1;
			// The listener is optional; without one OK only closes the dialog, and the boolean it
			// returns is not used here.
			if(mListener!=null){
				mListener.onClickConfirm(max);
			}
			dismiss();
			break;
		}
	}

	
	private void initBtn(){
		Button okBtn = (Button) this.findViewById(R.id.ok_button);
		Button cancleBtn =(Button) this.findViewById(R.id.cancel_button);
		okBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}
	
	private void setMaxNum(int maxNum) {
		mMaxNum = maxNum;
	} 
	
	public interface OnRetryNumSetListener{
		public boolean onClickConfirm(int retryNum);
	}
}
