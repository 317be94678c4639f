/*
 * A local explorer rooted at the path in LocalFileService.SDCARD, which initRootFile returns as
 * the same LocalFile for the activity's lifetime. Edit-bar requests are forwarded to the hosting
 * MainTab when there is one, and the analytics session follows onStart and onStop.
 */
package com.file.explorer.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.easy.downloader.ui.activies.MainTab;
import com.easy.downloader.util.FlurryUtils;
import com.file.explorer.LocalFileService;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;

public class SDcardFileExplorerActivity extends LocalFileExplorerActivity {
	public static final String ROOT_NAME = "SD Card";
	private IFileObject mRootFile = new LocalFile(LocalFileService.SDCARD);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected IFileObject initRootFile() {
		return mRootFile;
	}
	
	@Override
	public void showEidtView() {
		MainTab mainTab = getParentActivity();
		if (mainTab != null) {
			mainTab.showEidtView();
		}
	}
	@Override
	public void showFileCancelLayout() {
		MainTab mainTab = getParentActivity();
		if (mainTab != null) {
			mainTab.showFileCancelLayout();
		}
	}
	@Override
	public void dismissEditView() {
		MainTab mainTab = getParentActivity();
		if (mainTab != null) {
			mainTab.dismissEditView();
		}
	}
	@Override
	protected MainTab getParentActivity() {
		// getParent() is null for an activity that is not embedded, so the forwarding methods then
		// do nothing.
		Activity parent = getParent();
		if (parent instanceof MainTab) {
			return (MainTab) parent;
		}
		return null;
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryUtils.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}
}
