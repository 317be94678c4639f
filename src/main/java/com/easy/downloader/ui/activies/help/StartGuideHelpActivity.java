/*
 * A start screen that waits 1500 ms. It then goes straight to MainTab when Config reports this is
 * not the first run. On the first run it shows the guide page instead, whose next button leads to
 * StartGuideSettingActivity.
 */
package com.easy.downloader.ui.activies.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.easy.downloader.application.Config;
import com.easy.downloader.ui.activies.MainTab;
import com.et.easy.download.R;

public class StartGuideHelpActivity extends Activity implements View.OnClickListener {
	private static final int LOADING_SHOW_TIME = 1500;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Waits LOADING_SHOW_TIME (1500 ms) before any layout is set, without holding up the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return; // left during the wait
				}
				// finish is called before startActivity; both still take effect, and back from
				// MainTab will not return to this screen.
				if (!Config.getInstance().isFirstTimeRunAPP()) {
					finish();
					Intent intent = new Intent(StartGuideHelpActivity.this, MainTab.class);
					startActivity(intent);
				} else {
					// The layout is set only on the first run, and initEditText must follow it so
					// that findViewById can find the text views.
					setContentView(R.layout.start_help_page);
					initEditText();
				}
			}
		}, LOADING_SHOW_TIME);
	}

	/**
	 * init text of view
	 */
	private void initEditText() {
		TextView howToText1 = (TextView) findViewById(R.id.how_to_text_1);
		String text1 = getResources().getString(R.string.how_to_text_1);
		howToText1.setText(Html.fromHtml(text1));
		TextView howToText2 = (TextView) findViewById(R.id.how_to_text_2);
		String text2 = getResources().getString(R.string.how_to_text_2);
		howToText2.setText(Html.fromHtml(text2));
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		Intent intent;
		switch (index) {
		case R.id.btn_next:
			// This screen is finished before the settings screen opens, so back from settings
			// leaves the guide rather than returning to it.
			finish();
			intent = new Intent(this, StartGuideSettingActivity.class);
			startActivity(intent);
			break;
		}
	}
}
