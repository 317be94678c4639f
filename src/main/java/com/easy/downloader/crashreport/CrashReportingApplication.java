package com.easy.downloader.crashreport;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Application that offers to send a crash report by e-mail. On an uncaught exception it starts
 * {@link CrashReportActivity} with the texts from {@link #getCrashResources()}, the address from
 * {@link #getReportEmail()} and the stack trace, then ends the crashed process.
 */
public abstract class CrashReportingApplication extends Application {

	public static final String RES_EMAIL_SUBJECT = "RES_EMAIL_SUBJECT";
	public static final String RES_EMAIL_TEXT = "RES_EMAIL_TEXT";
	public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE";
	public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT";
	public static final String RES_BUTTON_REPORT = "RES_BUTTON_REPORT";
	public static final String RES_BUTTON_CANCEL = "RES_BUTTON_CANCEL";
	public static final String RES_BUTTON_RESTART = "RES_BUTTON_RESTART";
	public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON";

	static final String EXTRA_RESOURCES = "crash_resources";
	static final String EXTRA_EMAIL = "crash_email";
	static final String EXTRA_TRACE = "crash_trace";

	public abstract String getReportEmail();

	public abstract Bundle getCrashResources();

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				Intent intent = new Intent(CrashReportingApplication.this, CrashReportActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_RESOURCES, getCrashResources());
				intent.putExtra(EXTRA_EMAIL, getReportEmail());
				intent.putExtra(EXTRA_TRACE, trace.toString());
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
}
