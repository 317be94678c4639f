/*
 * Shows the crash dialog that CrashReportingApplication's uncaught-exception handler starts,
 * reading the texts bundle, report address and stack trace from the intent extras that handler
 * set. Every button ends the activity: report first hands an e-mail with the trace to a mail app,
 * and restart first calls BaseActivity.switchToAppLauncher.
 */
package com.easy.downloader.crashreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Shown after a crash: asks the user to send the report by e-mail, with the texts handed over by
 * {@link CrashReportingApplication#getCrashResources()}.
 */
public class CrashReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is keyed by the RES_ constants: RES_DIALOG_ICON is read as an int resource id
		// and the others as strings.
		final Bundle res = getIntent().getBundleExtra(CrashReportingApplication.EXTRA_RESOURCES);
		final String email = getIntent().getStringExtra(CrashReportingApplication.EXTRA_EMAIL);
		final String trace = getIntent().getStringExtra(CrashReportingApplication.EXTRA_TRACE);

		// Not cancelable, so back or an outside tap cannot dismiss it and the activity ends only
		// through a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(res.getString(CrashReportingApplication.RES_DIALOG_TITLE))
				.setMessage(res.getString(CrashReportingApplication.RES_DIALOG_TEXT))
				.setIcon(res.getInt(CrashReportingApplication.RES_DIALOG_ICON))
				.setCancelable(false)
				.setPositiveButton(res.getString(CrashReportingApplication.RES_BUTTON_REPORT),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_SEND);
								// The rfc822 MIME type narrows the chooser to apps that send
								// e-mail.
								intent.setType("message/rfc822");
								// EXTRA_EMAIL takes an array of recipients, here the single report
								// address.
								intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
								intent.putExtra(Intent.EXTRA_SUBJECT,
										res.getString(CrashReportingApplication.RES_EMAIL_SUBJECT));
								// The blank line keeps the app's text apart from the trace, for
								// example "text\n\ntrace".
								intent.putExtra(Intent.EXTRA_TEXT,
										res.getString(CrashReportingApplication.RES_EMAIL_TEXT) + "\n\n" + trace);
								// When no app can send mail, the error is only printed and the
								// activity still finishes.
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
								finish();
							}
						})
				.setNegativeButton(res.getString(CrashReportingApplication.RES_BUTTON_CANCEL),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
		// An empty restart label hides the restart button.
		String restart = res.getString(CrashReportingApplication.RES_BUTTON_RESTART);
		if (!TextUtils.isEmpty(restart)) {
			builder.setNeutralButton(restart, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseActivity.switchToAppLauncher(CrashReportActivity.this, getPackageName());
					finish();
				}
			});
		}
		builder.show();
	}
}
