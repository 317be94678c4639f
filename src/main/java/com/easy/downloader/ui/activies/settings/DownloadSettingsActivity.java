/*
 * Shows the five current values from the Config singleton and binds each row to its dialog. When a
 * dialog is confirmed, its listener writes the new value to Config and then calls refreshValues,
 * so the screen always shows what Config holds. onResume also refreshes, which covers changes made
 * elsewhere while the screen was hidden.
 */
package com.easy.downloader.ui.activies.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easy.downloader.application.Config;
import com.easy.downloader.ui.dialog.NetWorkSetting;
import com.easy.downloader.ui.dialog.SettingHomePageDialog;
import com.easy.downloader.ui.dialog.SettingMaxTasksDialog;
import com.easy.downloader.ui.dialog.SettingPromptModes;
import com.easy.downloader.ui.dialog.SettingRetryNumberDialog;
import com.et.easy.download.R;

/**
 * Settings screen: lists the five settings with their current values, and a tap on a row opens its
 * dialog, whose choice is stored in Config.
 */
public class DownloadSettingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The five row layouts share this activity as their click listener; onClick tells them
		// apart by view id.
		setContentView(R.layout.download_settings);
		findViewById(R.id.settings_network_ly).setOnClickListener(this);
		findViewById(R.id.settings_max_tasks_ly).setOnClickListener(this);
		findViewById(R.id.settings_retry_number_ly).setOnClickListener(this);
		findViewById(R.id.settings_prompt_mode_ly).setOnClickListener(this);
		findViewById(R.id.settings_home_page_ly).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the values here rather than in onCreate means the labels are current every time
		// the screen returns to the front.
		refreshValues();
	}

	private void refreshValues() {
		Config config = Config.getInstance();
		// Any network type other than NETWORK_TYPE_WIFI is shown with the second label.
		setValue(R.id.settings_network_value,
				getString(config.getNetworkType() == Config.NETWORK_TYPE_WIFI ? R.string.setting_network_wifi
						: R.string.setting_network_wifi_2g));
		setValue(R.id.settings_max_tasks_value, String.valueOf(config.getMaxRunningTask()));
		setValue(R.id.settings_retry_number_value, String.valueOf(config.getRetryNum()));
		int prompt;
		// A prompt value outside the three known modes is shown as "none".
		switch (config.getPrompt()) {
		case Config.NOTIFY_RINGS:
			prompt = R.string.setting_prompt_ring;
			break;
		case Config.NOTIFY_VIBRATION:
			prompt = R.string.setting_prompt_vibrate;
			break;
		case Config.NOTIFY_RING_VIBRATION:
			prompt = R.string.setting_prompt_ring_vibrate;
			break;
		default:
			prompt = R.string.setting_prompt_none;
			break;
		}
		setValue(R.id.settings_prompt_mode_value, getString(prompt));
		setValue(R.id.settings_home_page_value, config.getHomePage());
	}

	private void setValue(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	@Override
	public void onClick(View v) {
		// Declared final so the anonymous listeners below can capture it.
		final Config config = Config.getInstance();
		switch (v.getId()) {
		case R.id.settings_network_ly:
			NetWorkSetting.showDialog(this, config.getNetworkType(), new NetWorkSetting.OnNetWorkSettingListener() {

				@Override
				public boolean onClickConfirm(int type) {
					config.setNetworkType(type);
					// Refreshing right after the write updates the row at once, without waiting
					// for onResume.
					refreshValues();
					return true;
				}
			});
			break;
		case R.id.settings_max_tasks_ly:
			SettingMaxTasksDialog.showDialog(this, config.getMaxRunningTask(),
					new SettingMaxTasksDialog.OnMaxNumSetListener() {

						@Override
						public boolean onClickConfirm(int num) {
							config.setMaxRunningTask(num);
							refreshValues();
							return true;
						}
					});
			break;
		case R.id.settings_retry_number_ly:
			SettingRetryNumberDialog.showDialog(this, config.getRetryNum(),
					new SettingRetryNumberDialog.OnRetryNumSetListener() {

						@Override
						public boolean onClickConfirm(int retryNum) {
							config.setRetryNum(retryNum);
							refreshValues();
							return true;
						}
					});
			break;
		case R.id.settings_prompt_mode_ly:
			SettingPromptModes.showDialog(this, config.getPrompt(), new SettingPromptModes.OnPromptModeListener() {

				@Override
				public boolean onClickConfirm(int type) {
					config.setPrompt(type);
					refreshValues();
					return true;
				}
			});
			break;
		case R.id.settings_home_page_ly:
			SettingHomePageDialog.showDialog(this, config.getHomePage(),
					new SettingHomePageDialog.OnNewHomePageListener() {

						@Override
						public boolean onClickConfirm(String address) {
							// An empty address keeps the default home page.
							config.setHomePage(TextUtils.isEmpty(address.trim()) ? config.getDefaultHomePage()
									: address.trim());
							refreshValues();
							return true;
						}
					});
			break;
		}
	}
}
