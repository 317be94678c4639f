/*
 * Covers DownloadSettingsActivity and Config's rate prompt. Each settings row opens a dialog. The
 * tests change a value there, then check both the Config getter and the summary text on the row,
 * including after the activity is destroyed and built again. freshConfig is public and static so
 * StartGuideHelpActivityTest can reset the singleton the same way.
 */
package com.easy.downloader.ui.activies.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easy.downloader.application.Config;
import com.et.easy.download.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsActivityTest {
	/**
	 * Differs from the default home page, so the dialog's reset button has something to undo.
	 */
	private static final String NEW_HOME = "http://127.0.0.1:8080/home.html";

	/** Config keeps its first instance in a static field: each test starts from a fresh one. */
	public static Config freshConfig() throws Exception {
		// Clears the private static sInstance through reflection. A static field is set with a
		// null receiver.
		Field f = Config.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		Config.init(RuntimeEnvironment.getApplication());
		return Config.getInstance();
	}

	private Config mConfig;

	@Before
	public void setUp() throws Exception {
		mConfig = freshConfig();
	}

	/**
	 * Returns the summary text a settings row currently shows.
	 */
	private static String value(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a settings row and returns the dialog it opened, failing at once if that dialog is
	 * not showing.
	 */
	private static Dialog open(Activity a, int rowId) {
		a.findViewById(rowId).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * The retry dialog uses the same max_tasks and ok_button ids, so this one helper serves both
	 * dialogs. The stored value is the progress plus one: progress 1 gives 2 tasks and progress 2
	 * gives 3 retries, as asserted below.
	 */
	private static void seek(Dialog d, int progress) {
		((SeekBar) d.findViewById(R.id.max_tasks)).setProgress(progress);
		d.findViewById(R.id.ok_button).performClick();
		assertFalse(d.isShowing());
	}

	private static Dialog openHomePage(Activity a) {
		return open(a, R.id.settings_home_page_ly);
	}

	@Test
	public void eachSettingIsChangedStoredAndShownAgain() {
		// Starting from Wi-Fi and 2G makes the later switch to Wi-Fi only a visible change.
		mConfig.setNetworkType(Config.NETWORK_TYPE_WIFI_2G);
		ActivityController<DownloadSettingsActivity> c = Robolectric.buildActivity(DownloadSettingsActivity.class)
				.setup();
		Activity a = c.get();
		assertEquals("Wi-Fi and 2G", value(a, R.id.settings_network_value));
		assertEquals("3", value(a, R.id.settings_max_tasks_value));
		assertEquals("5", value(a, R.id.settings_retry_number_value));
		assertEquals("Ring", value(a, R.id.settings_prompt_mode_value));
		assertEquals(mConfig.getDefaultHomePage(), value(a, R.id.settings_home_page_value));

		Dialog d = open(a, R.id.settings_max_tasks_ly);
		assertEquals("3", ((TextView) d.findViewById(R.id.now_task)).getText().toString());
		seek(d, 1);
		seek(open(a, R.id.settings_retry_number_ly), 2);
		// Tapping an option row stores the choice at once with no OK step. ly_mode_1 gives
		// NOTIFY_VIBRATION and ly_wifi gives NETWORK_TYPE_WIFI.
		open(a, R.id.settings_prompt_mode_ly).findViewById(R.id.ly_mode_1).performClick();
		open(a, R.id.settings_network_ly).findViewById(R.id.ly_wifi).performClick();
		d = openHomePage(a);
		EditText home = (EditText) d.findViewById(R.id.home_page);
		assertEquals(mConfig.getDefaultHomePage(), home.getText().toString());
		// Reset is disabled while the field holds the default.
		assertFalse(d.findViewById(R.id.homepage_reset_button).isEnabled());
		home.setText(NEW_HOME);
		d.findViewById(R.id.homepage_ok_button).performClick();
		assertFalse(d.isShowing());

		assertEquals(2, mConfig.getMaxRunningTask());
		assertEquals(3, mConfig.getRetryNum());
		assertEquals(Config.NOTIFY_VIBRATION, mConfig.getPrompt());
		assertEquals(Config.NETWORK_TYPE_WIFI, mConfig.getNetworkType());
		assertEquals(NEW_HOME, mConfig.getHomePage());

		// leave and come back
		c.pause().stop().destroy();
		a = Robolectric.buildActivity(DownloadSettingsActivity.class).setup().get();
		assertEquals("Wi-Fi only", value(a, R.id.settings_network_value));
		assertEquals("2", value(a, R.id.settings_max_tasks_value));
		assertEquals("3", value(a, R.id.settings_retry_number_value));
		assertEquals("Vibrate", value(a, R.id.settings_prompt_mode_value));
		assertEquals(NEW_HOME, value(a, R.id.settings_home_page_value));
	}

	@Test
	public void homePageResetsAndAnEmptyOneKeepsTheDefault() {
		String def = mConfig.getDefaultHomePage();
		mConfig.setHomePage(NEW_HOME);
		Activity a = Robolectric.buildActivity(DownloadSettingsActivity.class).setup().get();

		Dialog d = openHomePage(a);
		Button reset = (Button) d.findViewById(R.id.homepage_reset_button);
		// Reset is enabled because the stored page differs from the default. After a reset the
		// field holds the default and the button disables itself.
		assertTrue(reset.isEnabled());
		reset.performClick();
		assertEquals(def, ((EditText) d.findViewById(R.id.home_page)).getText().toString());
		assertFalse(reset.isEnabled());
		d.findViewById(R.id.homepage_ok_button).performClick();
		assertEquals(def, mConfig.getHomePage());

		mConfig.setHomePage(NEW_HOME);
		d = openHomePage(a);
		((EditText) d.findViewById(R.id.home_page)).setText("");
		d.findViewById(R.id.homepage_ok_button).performClick();
		assertEquals(def, mConfig.getHomePage());
		assertEquals(def, value(a, R.id.settings_home_page_value));

		// cancel keeps what is stored
		d = openHomePage(a);
		((EditText) d.findViewById(R.id.home_page)).setText(NEW_HOME);
		d.findViewById(R.id.homepage_cancel_button).performClick();
		assertEquals(def, mConfig.getHomePage());
	}

	@Test
	public void rateDialogAfterEnoughLaunchesOpensMarket() {
		// A bare Activity is enough as the host, because the check is a static Config method.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Calls one to four show nothing, and the fifth is the first to show the dialog.
		for (int launch = 1; launch <= 4; launch++) {
			Config.checkShowRateDiaog(a);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		Config.checkShowRateDiaog(a);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		assertEquals(a.getString(R.string.rate_dialog_title), shadowOf(rate).getTitle().toString());
		// asked at most once a day
		ShadowAlertDialog.reset();
		Config.checkShowRateDiaog(a);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The rate action is the dialog's negative button. Clicking it opens the market page for
		// this package and marks the app as rated.
		Button ok = rate.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(a.getString(R.string.rate_dialog_btn_ok), ok.getText().toString());
		ok.performClick();
		// Lets any work posted by the click run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + a.getPackageName(), market.getDataString());
		assertTrue(mConfig.isRate());
	}
}
