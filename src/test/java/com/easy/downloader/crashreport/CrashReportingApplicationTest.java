package com.easy.downloader.crashreport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.et.easy.download.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportingApplicationTest.App.class)
public class CrashReportingApplicationTest {

	/** The texts a real application hands over, as DownloaderApplication does. */
	public static class App extends CrashReportingApplication {
		@Override
		public String getReportEmail() {
			return "crash@mail.example";
		}

		@Override
		public Bundle getCrashResources() {
			Bundle b = new Bundle();
			b.putString(RES_EMAIL_SUBJECT, "App v1 crash report");
			b.putString(RES_EMAIL_TEXT, "What happened:");
			b.putString(RES_DIALOG_TITLE, "Sorry");
			b.putString(RES_DIALOG_TEXT, "Send a report?");
			b.putString(RES_BUTTON_REPORT, "Report");
			b.putString(RES_BUTTON_CANCEL, "Exit");
			b.putString(RES_BUTTON_RESTART, "");
			b.putInt(RES_DIALOG_ICON, R.drawable.ic_launcher);
			return b;
		}
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void exceptionOnMainThreadOffersEmailReportWithTrace() {
		App app = (App) RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertNotNull(handler);
		// what the runtime does with an exception that leaves the main looper
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException("boom in the main thread");
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException e) {
			handler.uncaughtException(Looper.getMainLooper().getThread(), e);
		}

		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), offer.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, offer).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
		assertEquals("Send a report?", shadowOf(dialog).getMessage().toString());
		assertEquals("Report", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// an empty restart label shows no restart button
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "crash@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("App v1 crash report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("What happened:"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom in the main thread"));
		assertTrue(text, text.contains("at " + getClass().getName()));
		assertTrue(activity.isFinishing());
	}
}
