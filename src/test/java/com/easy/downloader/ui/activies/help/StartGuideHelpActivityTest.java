/*
 * Walks the first-run flow over two launches of StartGuideHelpActivity. The first launch waits 1.5
 * s on the main looper, shows the guide, and goes on to StartGuideSettingActivity, where the
 * network choice is stored in Config, the first-run flag is cleared and MainTab is started. The
 * second launch, after the same delay, finishes straight away and starts MainTab.
 */
package com.easy.downloader.ui.activies.help;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easy.downloader.application.Config;
import com.easy.downloader.ui.activies.MainTab;
import com.easy.downloader.ui.activies.settings.DownloadSettingsActivityTest;
import com.et.easy.download.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGuideHelpActivityTest {

	@Test
	public void firstStartShowsGuideAndStoresChoiceSecondStartGoesToMainTab() throws Exception {
		// Resets the Config singleton so the first-run flag and network type start from their
		// defaults, Wi-Fi only as asserted next.
		Config config = DownloadSettingsActivityTest.freshConfig();
		assertEquals(Config.NETWORK_TYPE_WIFI, config.getNetworkType());

		Activity guide = Robolectric.buildActivity(StartGuideHelpActivity.class).setup().get();
		// the first screen waits 1.5 s without holding up the UI thread
		assertNull(guide.findViewById(R.id.how_to_text_1));
		// Advances the paused main looper by 1500 ms, which runs the delayed task that puts up the
		// guide.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertFalse(guide.isFinishing());
		assertTrue(((TextView) guide.findViewById(R.id.how_to_text_1)).getText().length() > 0);
		guide.findViewById(R.id.btn_next).performClick();
		assertTrue(guide.isFinishing());
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(StartGuideSettingActivity.class.getName(), next.getComponent().getClassName());

		Activity setting = Robolectric.buildActivity(StartGuideSettingActivity.class, next).setup().get();
		CheckBox wifi = (CheckBox) setting.findViewById(R.id.wifi_checkbox);
		CheckBox wifi2g = (CheckBox) setting.findViewById(R.id.wifi_2g_checkbox);
		assertTrue(wifi.isChecked());
		// The two checkboxes behave as one choice: checking Wi-Fi and 2G unchecks Wi-Fi.
		wifi2g.performClick();
		assertFalse(wifi.isChecked());
		assertTrue(wifi2g.isChecked());
		setting.findViewById(R.id.btn_done).performClick();
		assertEquals(Config.NETWORK_TYPE_WIFI_2G, config.getNetworkType());
		assertFalse(config.isFirstTimeRunAPP());
		assertEquals(MainTab.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent()
				.getClassName());

		// second start: straight to MainTab
		Activity again = Robolectric.buildActivity(StartGuideHelpActivity.class).setup().get();
		// With the flag now cleared, the delayed task finishes the activity without ever inflating
		// the guide with its btn_next.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(again.isFinishing());
		assertNull(again.findViewById(R.id.btn_next));
		assertEquals(MainTab.class.getName(), shadowOf(again).getNextStartedActivity().getComponent()
				.getClassName());
	}
}
