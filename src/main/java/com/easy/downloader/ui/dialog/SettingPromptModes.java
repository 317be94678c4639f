/*
 * Offers four notification prompt modes, marks the current one, and reports a new pick through
 * OnPromptModeListener. showDialog stores the mode before show. onCreate then wires the four rows
 * as click targets, finds their indicator images and marks the matching one. Tapping any row
 * stores its mode, repaints, notifies the listener and closes the dialog, without reading the
 * listener's result.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.easy.downloader.application.Config;
import com.et.easy.download.R;

public class SettingPromptModes extends Dialog implements android.view.View.OnClickListener{

	public interface OnPromptModeListener {
		boolean onClickConfirm(int type);
	}
	
	private OnPromptModeListener mListener;
	// 1: rings, 2: vibration, 3: rings and vibration, 4: no prompt
	private int mType;
	private ImageView mRingsView;
	private ImageView mVibrationView;
	private ImageView mRingsVibrationView;
	private ImageView mNoPromptView;
	
	public static void showDialog(Context context, int type,
			OnPromptModeListener l) {
		SettingPromptModes dlg = new SettingPromptModes(context);
		dlg.setType(type);
		dlg.setOnPromptModeListener(l);
		dlg.show();
	}
	
	public void setOnPromptModeListener(OnPromptModeListener l) {
		mListener = l;
	}
	
	public SettingPromptModes(Context context) {
		super(context, R.style.main_menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_promptmodes);
		initBtn();
		initImageView();
		// Must follow initImageView, because setImageView writes to the four image views that
		// method finds.
		setImageView(mType);
	}
	
	private void initImageView() {
		mRingsView = (ImageView) findViewById(R.id.modes_0);
		mVibrationView = (ImageView) findViewById(R.id.modes_1);
		mRingsVibrationView = (ImageView) findViewById(R.id.modes_2);
		mNoPromptView = (ImageView) findViewById(R.id.modes_3);
	}
	
	private void setImageView(int type){
		// Every indicator is cleared before one is marked, so at most one shows as selected, and a
		// type that matches no Config constant leaves all four cleared.
		mRingsView.setBackgroundResource(R.drawable.status_bg);
		mVibrationView.setBackgroundResource(R.drawable.status_bg);
		mRingsVibrationView.setBackgroundResource(R.drawable.status_bg);
		mNoPromptView.setBackgroundResource(R.drawable.status_bg);
		
		switch (type) {
		case Config.NOTIFY_RINGS:
			mRingsView.setBackgroundResource(R.drawable.status_slected);
			break;
		case Config.NOTIFY_VIBRATION:
			mVibrationView.setBackgroundResource(R.drawable.status_slected);
			break;
		case Config.NOTIFY_RING_VIBRATION:
			mRingsVibrationView.setBackgroundResource(R.drawable.status_slected);
			break;
		case Config.NOTIFY_NO_PROMPT:
			mNoPromptView.setBackgroundResource(R.drawable.status_slected);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// A click from any other view keeps the previous mType, which is still reported, and the
		// dialog still closes.
		switch (v.getId()) {
		case R.id.ly_mode_0:
			mType = Config.NOTIFY_RINGS;
			break;
		case R.id.ly_mode_1:
			mType = Config.NOTIFY_VIBRATION;
			break;
		case R.id.ly_mode_2:
			mType = Config.NOTIFY_RING_VIBRATION;
			break;
		case R.id.ly_mode_3:
			mType = Config.NOTIFY_NO_PROMPT;
			break;

		default:
			break;
		}
		setImageView(mType);
		if(mListener != null){
			mListener.onClickConfirm(mType);
		}
		
		super.dismiss();
	}
	
	private void initBtn() {
		// Each row layout receives the clicks rather than its image, with this dialog as the
		// shared handler, and onClick tells the rows apart by id.
		LinearLayout ly_ring = (LinearLayout) findViewById(R.id.ly_mode_0);
		LinearLayout ly_vibration = (LinearLayout) findViewById(R.id.ly_mode_1);
		LinearLayout ly_ring_vibration = (LinearLayout) findViewById(R.id.ly_mode_2);
		LinearLayout ly_no_prompt = (LinearLayout) findViewById(R.id.ly_mode_3);
		ly_ring.setOnClickListener(this);
		ly_vibration.setOnClickListener(this);
		ly_ring_vibration.setOnClickListener(this);
		ly_no_prompt.setOnClickListener(this);
	}
	
	/**
	 * Returns the stored mode, which onClick updates on each tap.
	 */
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		// Call before show, because onCreate reads mType once to choose the marked row.
		mType = type;
	}
	
}
