/*
 * Checks the install-referrer path end to end: a store broadcast hands the referrer to the
 * CampaignManager singleton, which keeps it in default shared preferences and uploads it from a
 * task held in the private mUploadTask field. Three steps run in order on that one instance.
 * First, an upload to a port with no listener must leave the referrer stored. Next, a retry
 * against StubServer must clear it and set the uploaded flag. Last, a later broadcast must start
 * no task and add no upload to the stub's log.
 */
package com.easy.downloader.campaign;

import static com.easy.platform.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.easy.platform.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer: received from the store's broadcast, kept until uploaded, uploaded once. */
@RunWith(RobolectricTestRunner.class)
public class CampaignManagerTest {
	/**
	 * Started only in the second step, so it is still null if the test fails earlier; hence the
	 * null check in tearDown.
	 */
	private StubServer mServer;

	@After
	public void tearDown() throws Exception {
		if (mServer != null) {
			mServer.stop();
		}
	}

	private static Intent installReferrer(String referrer) {
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
	}

	/**
	 * Keeps the trimmed log lines that start with "upload ", in log order, so a List.of comparison
	 * fixes both what was sent and how many times.
	 */
	private List<String> uploads() throws Exception {
		List<String> uploads = new ArrayList<String>();
		for (String line : mServer.log().split("\n")) {
			if (line.startsWith("upload ")) {
				uploads.add(line.trim());
			}
		}
		return uploads;
	}

	@Test
	public void referrerFromTheStoreStaysStoredUntilTheServerTakesItOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID makes the did field of the expected upload line known in advance.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		final CampaignManager manager = CampaignManager.getInstance();
		// Read by reflection: a null task means no upload is running, which is what each waitFor
		// polls for.
		final Field task = CampaignManager.class.getDeclaredField("mUploadTask");
		task.setAccessible(true);

		// no server answers: the referrer is kept
		System.setProperty(CampaignManager.PROPERTY_UPLOAD_API, "http://127.0.0.1:" + StubServer.freePort() + "/upload/");
		app.sendBroadcast(installReferrer("utm_source=x&utm_medium=y"));
		// Returns once the task has cleared itself after the failed attempt; only then is the kept
		// referrer checked.
		waitFor("the first upload", () -> task.get(manager) == null);
		assertEquals("utm_source=x&utm_medium=y", prefs.getString("key_referrer", null));

		// next launch: the server answers 1 and the referrer is removed
		mServer = StubServer.start(new File("stubs/server/stub-data.properties"));
		System.setProperty(CampaignManager.PROPERTY_UPLOAD_API, mServer.url("/upload/"));
		manager.tryUploadReferrer(app);
		waitFor("the second upload", () -> task.get(manager) == null);
		assertNull(prefs.getString("key_referrer", null));
		assertTrue(prefs.getBoolean("key_referrer_uploaded", false));
		String upload = "upload {did=0123456789abcdef, lc=" + Locale.getDefault().getCountry() + ", pn="
				+ app.getPackageName() + ", ref=utm_source=x&utm_medium=y}";
		// Exactly one request, with the device id, country, package name and the stored referrer.
		assertEquals(List.of(upload), uploads());

		// a later referrer is not uploaded again
		app.sendBroadcast(installReferrer("utm_source=other"));
		// Runs the broadcast's work on the main looper, so a task started by it would already be
		// set here.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(task.get(manager));
		assertNull(prefs.getString("key_referrer", null));
		assertEquals(List.of(upload), uploads());
	}
}
