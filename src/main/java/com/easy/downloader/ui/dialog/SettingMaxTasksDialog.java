/*
 * Lets the user pick a task count from 1 to 5 with a seek bar and reports it through
 * OnMaxNumSetListener. showDialog stores the current count before show, onCreate places the thumb
 * at the count minus one, and a label follows the thumb. OK and cancel share onClick: only OK
 * reports the count, and either button closes the dialog without reading the listener's result.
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

public class SettingMaxTasksDialog extends Dialog implements android.view.View.OnClickListener {
	
	public interface OnMaxNumSetListener {
		boolean onClickConfirm(int num);
	}
	
	private OnMaxNumSetListener mListener;
	private int mTasksNum;
	private SeekBar mSeekBar;
	private TextView mMaxtTextView;
	private TextView mMinTextView;
	private TextView mNowTextView;
	
	public static void showDialog(Context context, int num,
			OnMaxNumSetListener l) {
		SettingMaxTasksDialog dlg = new SettingMaxTasksDialog(context);
		dlg.setTasksNum(num);
		dlg.setOnMaxNumListener(l);
		dlg.show();
	}
	
	public void setOnMaxNumListener(OnMaxNumSetListener l) {
		mListener = l;
	}
	
	public SettingMaxTasksDialog(Context context) {
		super(context, R.style.main_menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_maxtasks_dialog);
		
		mSeekBar = (SeekBar) findViewById(R.id.max_tasks);
		
		mMaxtTextView = (TextView) findViewById(R.id.max_task);
		mMinTextView = (TextView) findViewById(R.id.min_task);
		mNowTextView = (TextView) findViewById(R.id.now_task);
		mMinTextView.setText("1");
		mMaxtTextView.setText("5");
		// Set directly because the change listener is attached only after setProgress, so the
		// starting position raises no callback to fill this label.
		mNowTextView.setText(String.valueOf(mTasksNum));
		
		// Progress 0..4 maps to 1..5 tasks
		mSeekBar.setMax(4);
		// For example, a stored count of 3 places the thumb at progress 2.
		mSeekBar.setProgress(mTasksNum - 1);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Shows the count as soon as the thumb is touched, using the same +1 offset.
				mNowTextView.setText(String.valueOf((seekBar.getProgress() + 1)));
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mNowTextView.setText(String.valueOf((progress + 1)));
			}
		});
		
		initBtn();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			// Progress is turned back into a count, so progress 4 reports 5.
			int maxNum = mSeekBar.getProgress() + 1;
			if(mListener != null){
				mListener.onClickConfirm(maxNum);
			}
			break;

		default:
			break;
		}
		// Runs for both buttons, so cancel closes the dialog without notifying the listener.
		super.dismiss();
	}
	
	private void initBtn() {
		Button mOkButton = (Button) findViewById(R.id.ok_button);
		Button mCanceButton = (Button) findViewById(R.id.cancel_button);
		mOkButton.setOnClickListener(this);
		mCanceButton.setOnClickListener(this);
	}
	
	private void setTasksNum(int num) {
		mTasksNum = num;
	}
	
}
