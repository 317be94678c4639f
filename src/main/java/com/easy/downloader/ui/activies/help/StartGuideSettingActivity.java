/*
 * A first-run settings screen with two checkboxes that act as a pair: clicking either one checks
 * it and unchecks the other. Done stores the chosen network type in Config, calls
 * changeAppRunTimeState, and replaces this screen with MainTab.
 */
package com.easy.downloader.ui.activies.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.easy.downloader.application.Config;
import com.easy.downloader.ui.activies.MainTab;
import com.et.easy.download.R;

public class StartGuideSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Both boxes stay null until initEditText runs after setContentView, and onClick relies on
	 * that having happened.
	 */
	private CheckBox wifiCheckBox = null;
	private CheckBox wapCheckBox = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_setting_page);
		initEditText();
	}

	/**
	 * init text of view
	 */
	private void initEditText() {
		wifiCheckBox = (CheckBox) findViewById(R.id.wifi_checkbox);
		wapCheckBox = (CheckBox) findViewById(R.id.wifi_2g_checkbox);
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		switch (index) {
		case R.id.wifi_checkbox:
			// Forcing the clicked box to true means clicking an already checked box leaves it
			// checked rather than clearing it.
			wifiCheckBox.setChecked(true);
			wapCheckBox.setChecked(false);
			break;
		case R.id.wifi_2g_checkbox:
			wifiCheckBox.setChecked(false);
			wapCheckBox.setChecked(true);
			break;
		case R.id.btn_done:
			// NETWORK_TYPE_WIFI when the Wi-Fi box is checked, otherwise NETWORK_TYPE_WIFI_2G,
			// including when neither box is checked.
			if (wifiCheckBox.isChecked())
				Config.getInstance().setNetworkType(Config.NETWORK_TYPE_WIFI);
			else
				Config.getInstance().setNetworkType(Config.NETWORK_TYPE_WIFI_2G);
			Config.getInstance().changeAppRunTimeState();
			// Finishing before MainTab starts means back from MainTab will not return to this
			// screen.
			finish();
			Intent intent = new Intent(this, MainTab.class);
			startActivity(intent);
			break;
		}
	}
}
