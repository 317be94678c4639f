/*
 * Shows a two-choice dialog for the network setting, marks the current choice, and reports the
 * user's pick through OnNetWorkSettingListener. showDialog stores the type and listener before
 * show, so onCreate can read mType when it paints the two indicator images. A tap on either row
 * stores the new type, repaints, notifies the listener and closes the dialog.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.easy.downloader.application.Config;
import com.et.easy.download.R;

public class NetWorkSetting extends Dialog implements android.view.View.OnClickListener{

	public interface OnNetWorkSettingListener {
		boolean onClickConfirm(int type);
	}
	
	private OnNetWorkSettingListener mListener;
	// 0: Wi-Fi only, 1: Wi-Fi and 2G
	private int mType;
	private ImageView mWifiView;
	private ImageView mWifi2GView;
	
	public static void showDialog(Context context, int type,
			OnNetWorkSettingListener l) {
		NetWorkSetting dlg = new NetWorkSetting(context);
		// The type is set before show because onCreate, which runs during the first show, reads
		// it.
		dlg.setType(type);
		dlg.setOnNetWorkListener(l);
		dlg.show();
	}
	
	public void setOnNetWorkListener(OnNetWorkSettingListener l) {
		mListener = l;
	}
	
	public NetWorkSetting(Context context) {
		super(context, R.style.main_menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_network);
		findViewById(R.id.ly_wifi).setOnClickListener(this);
		findViewById(R.id.ly_wap).setOnClickListener(this);
		mWifiView  = (ImageView) findViewById(R.id.modes_0);
		mWifi2GView = (ImageView) findViewById(R.id.modes_1);
		// Only the two Config constants are matched, so any other stored type leaves both images
		// with their layout backgrounds.
		if(mType == Config.NETWORK_TYPE_WIFI){
			setImageViewByWifi();
		}else if(mType == Config.NETWORK_TYPE_WIFI_2G){
			setImageViewByWifi2G();
		}
	}
	
	private void setImageViewByWifi(){
		mWifiView.setBackgroundResource(R.drawable.status_slected);
		mWifi2GView.setBackgroundResource(R.drawable.status_bg);
	}
	
	private void setImageViewByWifi2G(){
		mWifiView.setBackgroundResource(R.drawable.status_bg);
		mWifi2GView.setBackgroundResource(R.drawable.status_slected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_wifi:
			mType = Config.NETWORK_TYPE_WIFI;
			setImageViewByWifi();
			break;
		case R.id.ly_wap:
			mType = Config.NETWORK_TYPE_WIFI_2G;
			setImageViewByWifi2G();
			break;

		default:
			break;
		}
		// The listener's boolean result is not read here, so the dialog closes on every tap
		// whatever the listener returns.
		if(mListener != null){
			mListener.onClickConfirm(mType);
		}
		super.dismiss();
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
	
}
