package com.easy.downloader.campaign;

import static com.easy.platform.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.easy.platform.StubServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 10: the referrer upload. */
@RunWith(RobolectricTestRunner.class)
public class CampaignManagerTest {
	private StubServer mServer;

	@After
	public void tearDown() throws Exception {
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void referrerStaysStoredUntilTheServerTakesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		final CampaignManager manager = CampaignManager.getInstance();
		final Field task = CampaignManager.class.getDeclaredField("mUploadTask");
		task.setAccessible(true);

		// no server answers: the referrer is kept
		System.setProperty(CampaignManager.PROPERTY_UPLOAD_API, "http://127.0.0.1:" + StubServer.freePort() + "/upload/");
		manager.receiveReferrer(app, "utm_source=test");
		waitFor("the first upload", () -> task.get(manager) == null);
		assertEquals("utm_source=test", prefs.getString("key_referrer", null));

		// next launch: the server answers 1 and the referrer is removed
		mServer = StubServer.start(new File("stubs/server/stub-data.properties"));
		System.setProperty(CampaignManager.PROPERTY_UPLOAD_API, mServer.url("/upload/"));
		manager.tryUploadReferrer(app);
		waitFor("the second upload", () -> task.get(manager) == null);
		assertNull(prefs.getString("key_referrer", null));
		assertTrue(prefs.getBoolean("key_referrer_uploaded", false));
	}
}
