/*
 * Runs the app's main screen: a TabHost that embeds four child activities (browser, download list,
 * file explorer and plugin tools) and opens on the download tab. A cursor over in-progress
 * downloads is watched by a content observer, which keeps a count badge on the download tab
 * current. A successful plugin-list update posts to the handler, which shows a "new" mark on the
 * tools tab until that tab is opened. Incoming intents pick a tab and may open the new-task
 * dialog, whose listener validates the file name before inserting a download. Back and menu keys
 * go to the current child activity or to per-tab menu dialogs. onDestroy pauses downloads unless
 * background downloading was chosen, then releases the cursor and the plugin listener.
 */
package com.easy.downloader.ui.activies;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.downloader.ads.PSSCenter;
import com.easy.downloader.application.ApplicationUtil;
import com.easy.downloader.application.Config;
import com.easy.downloader.campaign.CampaignManager;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.downloads.handler.DownloadHandler;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.ui.activies.browser.BrowserActivity;
import com.easy.downloader.ui.activies.browser.BrowserTabActivity;
import com.easy.downloader.ui.activies.help.DownloadHelpActivity;
import com.easy.downloader.ui.activies.help.StartGuideHelpActivity;
import com.easy.downloader.ui.activies.settings.DownloadSettingsActivity;
import com.easy.downloader.ui.dialog.BrowserMenuDialog;
import com.easy.downloader.ui.dialog.DownloadExitDialog;
import com.easy.downloader.ui.dialog.DownloadMenuDialog;
import com.easy.downloader.ui.dialog.FileMenuDialog;
import com.easy.downloader.ui.dialog.NewTaskDialog;
import com.easy.downloader.ui.views.EditView;
import com.easy.downloader.util.FileUtil;
import com.easy.platform.EasyPluginCenter;
import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.model.EasyPluginProxy;
import com.easy.platform.util.apk.ApkUtil;
import com.easy.plugin.EasyPluginConfig;
import com.easy.plugin.PluginActivity;
import com.et.easy.download.R;
import com.file.explorer.ui.activities.SDcardFileExplorerActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.utils.NetworkUtil;
import com.service.promotion.service.PSServicesHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Tab host activity that also answers tab changes, key events and the menu dialogs' callbacks for
 * all of its child tabs.
 */
public class MainTab extends TabActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener {
	private static final String KEY_WHERE = "where";
	private static final String VALUE_MP3 = "mp3download";
	/**
	 * These indices must match the order in which setupViews adds the tabs; the tools tab is index
	 * 3 and has no constant here.
	 */
	private static final int INDEX_TAB_BROWSER = 0;
	private static final int INDEX_TAB_DOWNLOAD = 1;
	private static final int INDEX_TAB_FILE = 2;
	/**
	 * Intent extra read by handleIntent for any action; a non-empty value switches to the browser
	 * tab and loads that URL.
	 */
	public static final String TAG_BROWSER_URL = "browser_url";
	public static final String TAB_INDEX = "tab_index";
	private static final String TAG_BROWSER = "browser";
	private static final String TAG_DOWNLOAD = "download";
	private static final String TAG_FILE_MANAGER = "file_manager";
	private static final String TAG_TOOLS = "tools";

	private TabHost tabHost;
	private LayoutInflater inflater;

	/**
	 * Badge on the download tab, assigned while setupViews builds the indicator;
	 * setDownloadingText and the observer need setupViews to have run first.
	 */
	private TextView mDownloadingView;
	/**
	 * "New" mark on the tools tab, also assigned in setupViews; showNewMark and onTabChanged
	 * toggle its visibility.
	 */
	private ImageView mtoolsButtonNew;
	/**
	 * Cursor over in-progress downloads; stays null if the query returns null, in which case no
	 * observer is registered and the badge is never updated.
	 */
	private Cursor mDownloadingCursor;
	private FrameLayout container;
	/**
	 * Read in onDestroy: when true, running downloads are left alone instead of paused. Set by the
	 * exit dialog and by finishMain.
	 */
	private boolean mDownloadInBackground = false;
	/**
	 * Built during field initialization, so its Handler is bound to the thread creating the
	 * activity and onChange runs there.
	 */
	private final ContentObserver mContentObserver = new MyContentObserver();
	private EasyPluginCenter mCenter;
	private final PluginListener mPluginListener = new PluginListener();
	private GoogleAnalyticsTracker mTracker;
	private final int MSG_PLUGIN_NEW = 1;
	/**
	 * Lets the plugin callback reach showNewMark through this handler's message queue instead of
	 * touching the view directly from the callback.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLUGIN_NEW:
				showNewMark();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared by every NewTaskDialog opened here (menus and shared or viewed links).
	 */
	private final NewTaskDialog.OnNewTaskListener mNewTaskListener = new NewTaskDialog.OnNewTaskListener() {

		@Override
		public boolean onClickConfirm(String url, String fileName,
				int fileCategory, int maxThread) {
			boolean result = false;
			if (TextUtils.isEmpty(url)) {
				toastMsg(getText(R.string.url_is_empty).toString());
				return result;
			}

			int errorCode = FileUtil.checkFileName(fileName,
					FileCategory.getFileCategory(fileCategory));
			// FILE_NAME_VALID inserts the name as given, and FILE_NAME_ERROR_EXIST first passes
			// it through getNextFileName. FILE_NAME_EMPTY and FILE_NAME_INVALID only show a toast,
			// and any other code returns false silently. The result is true only when a download
			// was actually inserted; a failed SD card check also gives false.
			if (errorCode == FileUtil.FILE_NAME_VALID) {
				if (DownloadHandler.checkSDCard(MainTab.this, fileName)) {
					DownloadManager.getInstance().insertDownload(MainTab.this,
							url, fileName, fileCategory, maxThread);
					result = true;
				}
			} else if (errorCode == FileUtil.FILE_NAME_ERROR_EXIST) {
				// The SD card check uses the original name; the renamed one is only computed after
				// the check passes.
				if (DownloadHandler.checkSDCard(MainTab.this, fileName)) {
					// Example: if "song.mp3" exists, the name becomes "song(1).mp3", or a higher
					// number if that is also taken.
					fileName = getNextFileName(
							fileName,
							FileCategory.getFileCategory(fileCategory));
					DownloadManager.getInstance().insertDownload(MainTab.this,
							url, fileName, fileCategory, maxThread);
					result = true;
				}
			} else if (errorCode == FileUtil.FILE_NAME_EMPTY) {
				toastMsg(getText(R.string.file_name_error_empty));
			} else if (errorCode == FileUtil.FILE_NAME_INVALID) {
				toastMsg(getText(R.string.file_name_invaild));
			}

			return result;
		}
	};

	/**
	 * Receives the position chosen in a menu dialog; every implementation here returns false.
	 */
	public interface OnMenuListener {
		boolean onClickConfirm(int index);
	}

	/**
	 * Time of the last "click to exit" toast, used by showSystemExitDialog to require a second
	 * back press within 2000 ms.
	 */
	private long exitTime = 0;

	private final DownloadExitDialog.OnExitDownloadFileListener mExitDialogListener = new DownloadExitDialog.OnExitDownloadFileListener() {

		@Override
		public void onClickConfirm(boolean checked) {
			// Must be set before finish so that onDestroy sees the user's choice about keeping
			// downloads running.
			mDownloadInBackground = checked;
			finish();
		}

	};

	/**
	 * Download-tab menu: 0 new task prefilled from the clipboard, 1 settings, 2 help, 3 exit, 4
	 * rating; other indices do nothing.
	 */
	private final OnMenuListener mDownloadMenuListener = new OnMenuListener() {

		@Override
		public boolean onClickConfirm(int index) {
			switch (index) {
			case 0: {
				String url = ApplicationUtil.getClipboardText(MainTab.this);
				NewTaskDialog.showDialog(MainTab.this, url, null, 0,
						mNewTaskListener);
			}
				break;
			case 1:
				openSettings();
				break;
			case 2:
				openHelperDocument();
				break;
			case 3:
				showExitDialog(false);
				break;
			case 4:
				ApplicationUtil.doRating(MainTab.this);
				break;
			}
			return false;
		}
	};

	/**
	 * Browser-tab menu: 0 new task from the clipboard, 1 settings, 2 BrowserTabActivity, 3 help, 4
	 * exit, 5 rating.
	 */
	private final OnMenuListener mBrowserMenuListener = new OnMenuListener() {

		@Override
		public boolean onClickConfirm(int index) {
			switch (index) {
			case 0: {
				String url = ApplicationUtil.getClipboardText(MainTab.this);
				NewTaskDialog.showDialog(MainTab.this, url, null, 0,
						mNewTaskListener);
			}
				break;
			case 1:
				openSettings();
				break;
			case 2: {
				Intent intent = new Intent(MainTab.this,
						BrowserTabActivity.class);
				startActivity(intent);
			}
				break;
			case 3:
				openHelperDocument();
				break;
			case 4:
				showExitDialog(false);
				break;
			case 5:
				ApplicationUtil.doRating(MainTab.this);
				break;
			}
			return false;
		}
	};

	private final OnMenuListener mFileMenuListener = new OnMenuListener() {

		@Override
		public boolean onClickConfirm(int index) {
			// Null unless the file tab is current, in which case the explorer actions below do
			// nothing.
			SDcardFileExplorerActivity explorer = getSDcardFileExplorerActivity();
			switch (index) {
			case 0:
				if (explorer != null) {
					explorer.doCreateNew();
				}
				break;
			case 1:
				if (explorer != null) {
					explorer.doSort();
				}
				break;
			case 2:
				ApplicationUtil.doRating(MainTab.this);
				break;
			case 3:
				if (explorer != null) {
					explorer.refresh();
				}
				break;
			case 4:
				showExitDialog(false);
				break;
			}
			return false;
		}
	};

	/**
	 * Fires when the in-progress cursor's data changes, and refreshes the badge count.
	 */
	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mDownloadingView.requestFocus();
			// Requery refreshes getCount before setDownloadingText reads it.
			mDownloadingCursor.requery();
			setDownloadingText();
		}

	}

	/**
	 * Only a successful plugin-list update acts; the other callbacks are no-ops.
	 */
	private class PluginListener implements EasyPluginServiceListener {
		@Override
		public void onLoadPluginListStart() {

		}

		@Override
		public void onLoadPluginListCompleted(boolean success,
				ArrayList<EasyPluginProxy> pluginList) {

		}

		@Override
		public void onLoadPluginListCanceled() {

		}

		@Override
		public void onUpdatePluginListCompleted(boolean success,
				ArrayList<EasyPluginProxy> pluginList) {
			if (success) {
				// Persisting the flag keeps the mark across restarts until onTabChanged clears it
				// when the tools tab is opened.
				EasyPluginConfig.SetShowNewMark(getApplicationContext(), true);
				mHandler.sendEmptyMessage(MSG_PLUGIN_NEW);
			}
		}
		
		@Override
		public void onDownloadIconStart() {
			
		}
		
		@Override
		public void onDownloadIconCompleted() {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab indicator builders called from setupViews inflate through this, so it must be
		// set before setupViews.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.main_tab);
		// Views come first because setDownloadingText writes to the badge and handleIntent
		// switches tabs.
		setupViews();

		DownloadManager.Query baseQuery = new DownloadManager.Query();
		// status mask for downloads still in progress
		baseQuery.setFilterByStatus(23);
		mDownloadingCursor = DownloadManager.getInstance().query(baseQuery);
		if (mDownloadingCursor != null) {
			mDownloadingCursor.registerContentObserver(mContentObserver);
		}
		setDownloadingText();
		handleIntent(getIntent());
		initGA();

		// Starts these services one second after creation, skipped if the activity is already
		// finishing by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					PSSCenter.startPSService(MainTab.this);
					CampaignManager.getInstance().tryUploadReferrer(getApplicationContext());
				}
			}
		}, 1000);

		mCenter = EasyPluginCenter.getInstance();
		// Registering before the async update ensures its completion callback reaches this
		// activity.
		mCenter.addEasyPluginServiceListener(mPluginListener);
		mCenter.updatePluginListAsync();
		// Shows at once any mark persisted by an earlier run, before the update completes.
		showNewMark();

		Config.checkShowRateDiaog(this);
		NetworkUtil.init(this);
	}

	protected void setupViews() {
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		container = tabHost.getTabContentView();
		// Shared edit bar, shown and hidden through the public showEidtView, showFileCancelLayout
		// and dismissEditView methods.
		mFileEditView = (EditView) findViewById(R.id.edit_view);
		tabHost.addTab(tabHost
				.newTabSpec(TAG_BROWSER)
				.setIndicator(getBrowserTabItemView())
				.setContent(new Intent(MainTab.this, BrowserActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAG_DOWNLOAD)
				.setIndicator(getDownloadTabItemView())
				.setContent(
						new Intent(MainTab.this, DownloadTabActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAG_FILE_MANAGER)
				.setIndicator(getFileTabItemView())
				.setContent(
						new Intent(MainTab.this,
								SDcardFileExplorerActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAG_TOOLS)
				.setIndicator(getToolsTabItemView())
				.setContent(new Intent(MainTab.this, PluginActivity.class)));
		// The app opens on the download tab.
		tabHost.setCurrentTabByTag(TAG_DOWNLOAD);
	}

	private View getBrowserTabItemView() {
		ImageView view = (ImageView) inflater.inflate(
				R.layout.main_tab_item_normal, tabHost.getTabWidget(), false);
		view.setImageResource(R.drawable.btn_browser);
		return view;
	}

	/**
	 * Download indicator with a text mark; that mark becomes the downloading-count badge.
	 */
	private View getDownloadTabItemView() {
		View view = (View) inflater.inflate(R.layout.main_tab_item_text,
				tabHost.getTabWidget(), false);
		ImageView btnView = (ImageView) view.findViewById(R.id.tab_item_btn);
		btnView.setImageResource(R.drawable.btn_downloader);
		TextView textView = (TextView) view
				.findViewById(R.id.tab_item_text_mark);
		mDownloadingView = textView;
		return view;
	}

	private View getFileTabItemView() {
		ImageView view = (ImageView) inflater.inflate(
				R.layout.main_tab_item_normal, tabHost.getTabWidget(), false);
		view.setImageResource(R.drawable.btn_file);
		return view;
	}

	/**
	 * Tools indicator with an image mark; that image becomes the "new" mark, hidden or shown by
	 * showNewMark.
	 */
	private View getToolsTabItemView() {
		View view = (View) inflater.inflate(R.layout.main_tab_item_image,
				tabHost.getTabWidget(), false);
		ImageView btnView = (ImageView) view.findViewById(R.id.tab_item_btn);
		btnView.setImageResource(R.drawable.btn_tools);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.tab_item_image_mark);
		imageView.setBackgroundResource(R.drawable.easy_downloader_pro_new_mark);
		mtoolsButtonNew = imageView;
		return view;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * Used for both the launching intent and later ones delivered through onNewIntent.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SEND.equals(action)) {
			String url = null;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				url = bundle.getString(Intent.EXTRA_TEXT);
			}
			// The tab is selected first because openDownloadingTab finds the download child
			// through the current activity and does nothing otherwise.
			setSelectedIndex(INDEX_TAB_DOWNLOAD);
			openDownloadingTab();
			NewTaskDialog.showDialog(this, url, null, 0, mNewTaskListener);
		} else if (Intent.ACTION_VIEW.equals(action)) {
			String url = null;
			Uri uri = intent.getData();
			if (uri != null) {
				url = uri.toString();
			}
			setSelectedIndex(INDEX_TAB_DOWNLOAD);
			openDownloadingTab();
			NewTaskDialog.showDialog(this, url, null, 0, mNewTaskListener);
		} else if ("android.intent.action.DOWNLOAD_OPEN".equals(action)) {
			// When the extra is missing, category 6 is passed to the download list.
			int fileCategory = intent.getIntExtra("file_category", 6);
			setSelectedIndex(INDEX_TAB_DOWNLOAD);
			openDownloadedTab(fileCategory);
		} else if ("android.intent.action.DOWNLOAD_LIST".equals(action)) {
			setSelectedIndex(INDEX_TAB_DOWNLOAD);
			openDownloadingTab();
		}

		// Checked after the action branches, so a browser URL extra on any intent leaves the
		// browser tab selected.
		String browerUrl = null;
		// Any exception while reading the extra is swallowed and the URL stays null.
		try {
			browerUrl = intent.getStringExtra(TAG_BROWSER_URL);
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(browerUrl)) {
			setSelectedIndex(INDEX_TAB_BROWSER);
			BrowserActivity browser = getBrowserActivity();
			if (browser != null) {
				browser.loadUrl(browerUrl);
			}
		}
	}

	/**
	 * Shows the number of rows in the in-progress cursor and hides the badge when it is zero.
	 */
	private void setDownloadingText() {
		if (mDownloadingCursor != null) {
			int downloadingCount = mDownloadingCursor.getCount();
			mDownloadingView.setText(downloadingCount + "");
			mDownloadingView.setVisibility((downloadingCount == 0) ? View.GONE
					: View.VISIBLE);
		}
	}

	/**
	 * The mark shows only when the plugin center allows it and the persisted flag is set.
	 */
	private void showNewMark() {
		boolean isEnableShow = mCenter.isEnableShowNewmark();
		boolean isShow = EasyPluginConfig
				.isShowNewMark(getApplicationContext());
		if (isEnableShow && isShow) {
			mtoolsButtonNew.setVisibility(View.VISIBLE);
		} else {
			mtoolsButtonNew.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds "(i)" before the last dot, or at the end if there is none, trying i = 1, 2, ... until
	 * no file, no ".tmp" partial file and no database entry uses the name. Example: "a.tar.gz"
	 * gives "a.tar(1).gz", "readme" gives "readme(1)". The search has no upper bound on i.
	 */
	public static String getNextFileName(String fileName, String pathPrefix) {
		int i = 1;
		int pos = fileName.lastIndexOf(".");
		while (true) {
			String tempName = fileName;
			if (pos < 0) {
				tempName = tempName + "(" + i + ")";
			} else {
				tempName = tempName.substring(0, pos) + "(" + i + ")"
						+ tempName.substring(pos, tempName.length());
			}
			File file = new File(Config.getDownloadDir(pathPrefix), tempName);
			File tempFile = new File(Config.getDownloadDir(pathPrefix), tempName
					+ ".tmp");
			if (file.exists() || tempFile.exists()
					|| DownloadManager.getInstance().isFileNameExistInDatebase(tempName)) {
				i++;
			} else {
				return tempName;
			}
		}
	}

	private void toastMsg(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Index follows the INDEX_TAB constants; 3 selects the tools tab.
	 */
	public void setSelectedIndex(int index) {
		tabHost.setCurrentTab(index);
	}

	public int getSelectedIndex() {
		return tabHost.getCurrentTab();
	}

	/**
	 * Each of these lookups returns the current tab's child activity only when it has the expected
	 * type, otherwise null.
	 */
	private SDcardFileExplorerActivity getSDcardFileExplorerActivity() {
		Activity activity = getCurrentActivity();
		if (activity != null && (activity instanceof SDcardFileExplorerActivity)) {
			return (SDcardFileExplorerActivity) activity;
		}
		return null;
	}

	private PluginActivity getToolsActivity() {
		Activity activity = getCurrentActivity();
		if (activity != null && (activity instanceof PluginActivity)) {
			return (PluginActivity) activity;
		}
		return null;
	}

	private BrowserActivity getBrowserActivity() {
		Activity activity = getCurrentActivity();
		if (activity != null && (activity instanceof BrowserActivity)) {
			return (BrowserActivity) activity;
		}
		return null;
	}

	private DownloadTabActivity getDownloadTabActivity() {
		Activity activity = getCurrentActivity();
		if (activity != null && (activity instanceof DownloadTabActivity)) {
			return (DownloadTabActivity) activity;
		}
		return null;
	}

	private void openDownloadedTab(int fileCategory) {
		DownloadTabActivity activity = getDownloadTabActivity();
		if (activity != null) {
			activity.openDownloadedTab(fileCategory);
		}
	}

	private void openDownloadingTab() {
		DownloadTabActivity activity = getDownloadTabActivity();
		if (activity != null) {
			activity.openDownloadingTab();
		}
	}

	private void openHelperDocument() {
		Intent intent = new Intent(this, DownloadHelpActivity.class);
		startActivity(intent);
	}

	private void openStartGuide() {
		Intent intent = new Intent(this, StartGuideHelpActivity.class);
		startActivity(intent);
	}

	/**
	 * Only ACTION_DOWN of back and menu is consumed here; their key-up events and all other keys
	 * go to super. Back falls through to the download tab when the browser or explorer does not
	 * handle it or the tools tab is open, and on any other tab (the download tab) it opens the
	 * exit dialog.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		int keyCode = event.getKeyCode();
		boolean keyDown = (event.getAction() == KeyEvent.ACTION_DOWN);
		if (keyCode == KeyEvent.KEYCODE_BACK && keyDown) {
			BrowserActivity browser = getBrowserActivity();
			if (browser != null) {
				if (!browser.onKeyDown(keyCode, event)) {
					setSelectedIndex(INDEX_TAB_DOWNLOAD);
				}
			} else {
				PluginActivity toolsActivity = getToolsActivity();
				if (toolsActivity != null) {
					setSelectedIndex(INDEX_TAB_DOWNLOAD);
				} else {
					SDcardFileExplorerActivity explorerActivity = getSDcardFileExplorerActivity();
					if (explorerActivity != null) {
						if (!explorerActivity.onKeyDown(keyCode, event)) {
							setSelectedIndex(INDEX_TAB_DOWNLOAD);
						}
					} else {
						showExitDialog(true);
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && keyDown) {
			showMenu();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Both the back key and the menu exit entries end up in this quit dialog.
	 */
	private void showExitDialog(boolean fromBackMenu) {
		PSSCenter.showPSQuitDialog(MainTab.this);
	}

	/**
	 * With downloads running, the exit dialog asks whether to keep them going. Otherwise a back
	 * press more than 2000 ms after the last toast shows a toast and records the time, and a press
	 * within 2000 ms finishes. Example: press at t, toast; press at t+1500 ms, finish; press at
	 * t+2500 ms instead, toast again.
	 */
	private void showSystemExitDialog(boolean fromBackMenu) {
		if (DownloadManager.getInstance().isDownloadRunning()) {
			DownloadExitDialog.showDialog(this, mExitDialogListener);
		} else {
			if (fromBackMenu
					&& (System.currentTimeMillis() - exitTime > 2000l)) {
				Toast.makeText(this, R.string.click_to_exit, Toast.LENGTH_SHORT)
						.show();
				toastMsg(getText(R.string.click_to_exit).toString());
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
	}

	/**
	 * Menu dialogs are created on first use and then reused.
	 */
	private BrowserMenuDialog mBrowserMenuDialog;
	private DownloadMenuDialog mDownlaodMenuDialog;
	private FileMenuDialog mFileMenuDialog;
	private EditView mFileEditView;

	private void showMenu() {
		// Pressing menu while any menu dialog is open just closes it; the tools tab has no case
		// and gets no menu.
		if (!hideMenu()) {
			int where = getSelectedIndex();
			switch (where) {
			case INDEX_TAB_BROWSER:
				if (mBrowserMenuDialog == null) {
					mBrowserMenuDialog = new BrowserMenuDialog(this, 0,
							mBrowserMenuListener);
				}
				mBrowserMenuDialog.show();
				break;
			case INDEX_TAB_DOWNLOAD:
				if (mDownlaodMenuDialog == null) {
					mDownlaodMenuDialog = new DownloadMenuDialog(this, 0,
							mDownloadMenuListener);
				}
				mDownlaodMenuDialog.show();
				break;
			case INDEX_TAB_FILE:
				if (mFileMenuDialog == null) {
					mFileMenuDialog = new FileMenuDialog(this, 0,
							mFileMenuListener);
				}
				mFileMenuDialog.show();
				break;
			}
		}
	}

	/**
	 * Checks all three dialogs and returns true if any of them was dismissed.
	 */
	private boolean hideMenu() {
		boolean result = false;
		if (mDownlaodMenuDialog != null && mDownlaodMenuDialog.isShowing()) {
			mDownlaodMenuDialog.dismiss();
			result = true;
		}

		if (mBrowserMenuDialog != null && mBrowserMenuDialog.isShowing()) {
			mBrowserMenuDialog.dismiss();
			result = true;
		}

		if (mFileMenuDialog != null && mFileMenuDialog.isShowing()) {
			mFileMenuDialog.dismiss();
			result = true;
		}
		return result;
	}

	private void openSettings() {
		Intent intent = new Intent(this, DownloadSettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		PSServicesHelper.refreshNewIconVisibility();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		stopGA();
		// Pauses downloads unless the user asked to keep them running in the background.
		if (!mDownloadInBackground) {
			DownloadManager.getInstance().pauseAllDownloading();
		}
		if (mDownloadingCursor != null) {
			// The observer is unregistered before the cursor is closed.
			mDownloadingCursor.unregisterContentObserver(mContentObserver);
			mDownloadingCursor.close();
		}
		// Removes this listener so later plugin-list updates no longer post to this activity's
		// handler.
		mCenter.removeEasyPluginServiceListener(mPluginListener);
		super.onDestroy();
	}

	/**
	 * Failures are only printed to the log; stopGA skips the tracker when it is null.
	 */
	private void initGA() {
		try {
			mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.startNewSession("UA-00000000-0", this);
			mTracker.trackPageView("/main");
			mTracker.setDebug(false);
			mTracker.dispatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopGA() {
		if (mTracker != null) {
			// Pending events are sent before the session stops.
			mTracker.dispatch();
			mTracker.stopSession();
		}
	}

	public void setOnEditSelectedListener(EditView.OnEditSelectedListener l) {
		mFileEditView.setOnEditSelectedListener(l);
	}

	public void showEidtView() {
		mFileEditView.setVisibility(View.VISIBLE);
		mFileEditView.showEditLayout();
	}

	public void showFileCancelLayout() {
		mFileEditView.setVisibility(View.VISIBLE);
		mFileEditView.showCancelLayout();
	}

	public void dismissEditView() {
		mFileEditView.setVisibility(View.GONE);
	}

	/**
	 * With true, the flag is set and the app is minimized without finishing, so a later onDestroy
	 * leaves downloads running; with false, finish runs and onDestroy pauses them unless the flag
	 * was set before.
	 */
	public void finishMain(boolean isInBackground) {
		if (isInBackground) {
			mDownloadInBackground = isInBackground;
			ApkUtil.minimizeApplication(this);
		} else {
			finish();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Opening the tools tab hides the mark and clears the persisted flag, so it stays hidden
		// until the next successful plugin-list update.
		if (TAG_TOOLS.equals(tabId)) {
			mtoolsButtonNew.setVisibility(View.GONE);
			EasyPluginConfig.SetShowNewMark(getApplicationContext(), false);
		}
	}
}
