/*
 * Checks the crash path from an uncaught exception to a mail report. The application installs a
 * default uncaught-exception handler. The test throws from a Runnable on the main looper, hands
 * the escaping exception to that handler as the runtime would, and expects CrashReportActivity to
 * be started and the process killed. It then checks the activity's dialog for its title, text and
 * buttons. The positive button must start an ACTION_SEND intent carrying the report address, a
 * subject of app name and version, and the stack trace, and must finish the activity.
 */
package com.easy.downloader.crashreport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.et.easy.download.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingApplicationTest {

	@After
	public void tearDown() {
		// Removes the handler the application installed, so it cannot catch exceptions in later
		// tests run in the same JVM.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void exceptionOnMainThreadOffersEmailReportWithTrace() {
		// the manifest's application, DownloaderApplication
		CrashReportingApplication app = (CrashReportingApplication) RuntimeEnvironment.getApplication();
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
			// idle runs the posted Runnable, and its exception surfaces here instead of reaching
			// the handler, so the catch passes it on by hand.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException e) {
			// The main looper's thread is given as the thread the exception left, as the runtime
			// would report it.
			handler.uncaughtException(Looper.getMainLooper().getThread(), e);
		}

		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), offer.getComponent().getClassName());
		// ShadowProcess only records the kill of this pid; the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The activity is built from the very intent the handler started, so it sees what the
		// handler put in it.
		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, offer).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.crash_report_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.crash_report_dialog_text), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.crash_report_btn_report),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(app.getString(R.string.crash_report_btn_exit),
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// an empty restart label shows no restart button
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the click run before the started mail intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { app.getString(R.string.report_email) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(app.getString(R.string.crash_report_email_subject, BaseActivity.getAppName(app, app.getPackageName()),
				"v" + BaseActivity.getVersionName(app)), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith(app.getString(R.string.crash_report_email_text)));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom in the main thread"));
		// The trace must name a frame of this test class, since the throwing Runnable is an
		// anonymous class declared inside it.
		assertTrue(text, text.contains("at " + getClass().getName()));
		assertTrue(activity.isFinishing());
	}
}
