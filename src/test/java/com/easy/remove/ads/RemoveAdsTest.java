/*
 * Checks the remove-ads flow against a local StubServer under Robolectric. serve writes the JSON
 * list the server answers with. The request URL reaches RemoveAdsAsyncTask through a system
 * property. The test then calls ShowRemoveAdsDialog repeatedly and polls or idles the main looper,
 * because the spec is fetched in the background.
 */
package com.easy.remove.ads;

import static com.easy.platform.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.easy.platform.StubServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The remove-ads spec synced on launch, and the reward dialog for its partner package. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
	/**
	 * Properties file read by the stub server; the test relies on each request seeing its current
	 * content, so serve can change the answer between launches.
	 */
	private File mData;
	/**
	 * Set only inside the test, which is why tearDown checks it for null before stopping it.
	 */
	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mData = File.createTempFile("stub-data", ".properties");
	}

	@After
	public void tearDown() throws Exception {
		if (mServer != null) {
			mServer.stop();
		}
		mData.delete();
	}

	/**
	 * FileWriter truncates, so each call replaces the previous list with one noads line holding
	 * the raw JSON array.
	 */
	private void serve(String noads) throws IOException {
		FileWriter writer = new FileWriter(mData);
		writer.write("noads=" + noads + "\n");
		writer.close();
	}

	@Test
	public void launchSyncsThePartnerAndTheDialogOffersIt() throws Exception {
		serve("[\"com.example.partner\"]");
		mServer = StubServer.start(mData);
		// Must be set before the activity is built and the first launch runs.
		System.setProperty(RemoveAdsAsyncTask.PROPERTY_REQUEST_URL, mServer.url("/api/noads/"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The first launch shows no dialog; the spec arrives asynchronously, hence the two polls
		// below.
		assertFalse(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		waitFor("the synced spec", () -> "com.example.partner".equals(RemoveAdsInterface.getPromotePackageName()));
		// A sync time less than 60000 ms old can only have been stored during this run.
		waitFor("the sync time", () -> SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime() > System.currentTimeMillis() - 60000);

		// within the day a launch fetches nothing; the third launch with a partner shows the dialog
		serve("[\"com.example.other\"]");
		assertFalse(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(RemoveAdsAsyncTask.isTopAppAsyncTaskRunning());
		assertFalse(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		assertTrue(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		// Still the first partner, so the rewritten list was not fetched within the day.
		assertEquals("com.example.partner", RemoveAdsInterface.getPromotePackageName());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// "OK" opens the partner's market page; no ads removed while it is not installed
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.partner",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// The click alone removes no ads; the package must also be installed.
		assertFalse(RemoveAdsUtil.isRemoveAds(activity));

		assertTrue(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Once shown, each further launch builds a fresh dialog.
		assertNotSame(dialog, second);
		second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the neutral button no further dialog appears, and the latest dialog is still the
		// second one.
		assertFalse(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		assertSame(second, ShadowAlertDialog.getLatestDialog());

		PackageInfo partner = new PackageInfo();
		partner.packageName = "com.example.partner";
		shadowOf(activity.getPackageManager()).installPackage(partner);
		assertTrue(RemoveAdsUtil.isRemoveAds(activity));

		// a day later the server's [] clears the record
		serve("[]");
		// Backdating by 25 hours (25 × 3600 × 1000 = 90,000,000 ms) puts the sync past one day, so
		// this launch fetches again; its return value is ignored.
		SdcardRemoveAdStore.setSyncRemoveAdsSpecTime(System.currentTimeMillis() - 25L * 3600 * 1000);
		RemoveAdsUtil.ShowRemoveAdsDialog(activity);
		// Also waits for the task to finish, so nothing is still running when tearDown stops the
		// server.
		waitFor("the cleared record", () -> RemoveAdsInterface.getPromotePackageName().length() == 0
				&& !RemoveAdsAsyncTask.isTopAppAsyncTaskRunning());
	}
}
