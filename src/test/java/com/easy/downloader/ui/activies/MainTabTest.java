/*
 * Runs MainTab with its four tab activities started through the DeviceTabHost shadows. The tests
 * check each tab's menu, the tools tab's new mark, back-key navigation and the quit dialog, and
 * the intents that open pages or a new-task dialog. A local FileServer serves the files the
 * downloads fetch, and setUp points the platform's server properties at it. start() builds the
 * activity through mController, which the tests reuse to deliver later intents and to drive pause,
 * stop and destroy. Key presses and intents are followed by a one-second idle of the main looper,
 * so their effects are in place before the assertions.
 */
package com.easy.downloader.ui.activies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import android.net.Uri;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.easy.downloader.Start;
import com.easy.downloader.application.Config;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.downloads.FileServer;
import com.easy.downloader.host.DeviceTabHost;
import com.easy.downloader.ui.activies.settings.DownloadSettingsActivity;
import com.easy.downloader.ui.dialog.BrowserMenuDialog;
import com.easy.downloader.ui.dialog.DownloadMenuDialog;
import com.easy.downloader.ui.dialog.FileMenuDialog;
import com.easy.downloader.ui.dialog.NewTaskDialog;
import com.easy.platform.EasyPluginCenter;
import com.easy.platform.ServerConfig;
import com.easy.platform.StubServer;
import com.easy.plugin.EasyPluginConfig;
import com.et.easy.download.R;
import com.service.promotion.ui.quitpromote.NormalQuitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowLooper;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The main screen as a device runs it, its tabs' activities started by DeviceTabHost.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = { DeviceTabHost.class, DeviceTabHost.DeviceTabActivity.class })
public class MainTabTest {
	// Each of these system properties is set in setUp to the local server's /api/ address, so the
	// requests they drive stay on this machine.
	private static final String[] SERVER_PROPERTIES = { "easy.platform.host", "easy.noads.url", "easy.upload.url" };
	private Application mApp;
	private FileServer mServer;
	private ActivityController<MainTab> mController;

	@Before
	public void setUp() throws IOException {
		mApp = RuntimeEnvironment.getApplication();
		FileServer.mountStorageOnWifi(mApp);
		mServer = new FileServer();
		// Three files of 20000 zero bytes; /files/movie.mp4, /files/a.txt and /page.html are never
		// put and serve only as typed or loaded addresses.
		for (String path : new String[] { "/files/song.mp3", "/files/notes.txt", "/gated/big.zip" }) {
			mServer.put(path, new byte[20000]);
		}
		// the plug-in list, the remove-ads list and the referrer upload go to this server too (404)
		for (String property : SERVER_PROPERTIES) {
			System.setProperty(property, url("/api/"));
		}
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String url(String path) {
		return mServer.url(path);
	}

	private MainTab start(Intent intent) {
		mController = Robolectric.buildActivity(MainTab.class, intent).setup();
		// idleMainLooper with a duration also moves the clock on by one second, so posts delayed
		// within that time run too.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return mController.get();
	}

	private static void press(MainTab main, int keyCode) {
		// Only the ACTION_DOWN event is sent; every assertion after a press depends on the down
		// event alone.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	// Depth-first search that returns the first TextView whose text equals the given text, or
	// null; it finds the quit dialog's button by its label.
	private static View viewWithText(View view, CharSequence text) {
		if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int rows(int statusMask) {
		// Counts the download rows whose status falls in the mask, and try-with-resources closes
		// the cursor.
		try (Cursor c = DownloadManager.getInstance().query(new DownloadManager.Query().setFilterByStatus(statusMask))) {
			return c.getCount();
		}
	}

	// Polls for up to 20 s until some row matches, then requires exactly one.
	private static void waitFor(int statusMask) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (rows(statusMask) == 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertEquals(1, rows(statusMask));
		ShadowLooper.idleMainLooper();
	}

	private static ViewPager pager(MainTab main) {
		// The current tab activity's pager, in which these tests find the finished page at item 0
		// and the downloading page at item 1.
		return (ViewPager) main.getCurrentActivity().findViewById(R.id.pager);
	}

	@Test
	public void startReachesMainTabWithItsFourTabs() throws Exception {
		MainTab main = (MainTab) Start.launch(false).get();
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		// Index 1 is the download tab, which is selected at start.
		assertEquals(1, main.getSelectedIndex());
		assertTrue(main.getCurrentActivity() instanceof DownloadTabActivity);
	}

	@Test
	public void menuOnEachTabShowsItsMenuAndItsItemsWork() {
		MainTab main = start(new Intent());
		// Tabs 0, 1 and 2 each show their own menu dialog class, and a second menu press closes
		// it.
		Class<?>[] menus = { BrowserMenuDialog.class, DownloadMenuDialog.class, FileMenuDialog.class };
		for (int tab = 0; tab < menus.length; tab++) {
			main.setSelectedIndex(tab);
			press(main, KeyEvent.KEYCODE_MENU);
			Dialog menu = ShadowDialog.getLatestDialog();
			assertEquals(menus[tab], menu.getClass());
			assertTrue(menu.isShowing());
			press(main, KeyEvent.KEYCODE_MENU);
			assertFalse(menu.isShowing());
		}

		main.setSelectedIndex(1);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// A URL on the clipboard is copied into the new-task dialog's address field.
		clipboard.setPrimaryClip(ClipData.newPlainText("url", url("/files/movie.mp4")));
		press(main, KeyEvent.KEYCODE_MENU);
		ShadowDialog.getLatestDialog().findViewById(R.id.main_menu_newtask).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewTaskDialog && dialog.isShowing());
		assertEquals(url("/files/movie.mp4"), ((EditText) dialog.findViewById(R.id.new_task_address)).getText().toString());
		dialog.dismiss();

		press(main, KeyEvent.KEYCODE_MENU);
		ShadowDialog.getLatestDialog().findViewById(R.id.main_menu_settings).performClick();
		assertEquals(DownloadSettingsActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void toolsTabShowsTheNewMarkAfterAPluginUpdateUntilOpened() throws Exception {
		StubServer plugins = StubServer.start(new File("stubs/server/stub-data.properties"));
		try {
			// The platform host now points at the stub server, replacing the address that setUp
			// gave it.
			System.setProperty(ServerConfig.PROPERTY_HOST_NAME, plugins.url("/api/"));
			// the plug-in centre of this test's application, with no update tried today yet
			ReflectionHelpers.setStaticField(EasyPluginCenter.class, "sInstance", null);
			EasyPluginCenter.init(mApp);
			final MainTab main = start(new Intent());
			final View mark = main.findViewById(R.id.tab_item_image_mark);
			// Waits until the plug-in check shows the mark; selecting the tools tab, index 3,
			// hides it and clears the stored flag.
			StubServer.waitFor("the new mark", () -> mark.getVisibility() == View.VISIBLE);
			main.setSelectedIndex(3);
			assertEquals(View.GONE, mark.getVisibility());
			assertFalse(EasyPluginConfig.isShowNewMark(main));
		} finally {
			plugins.stop();
		}
	}

	@Test
	public void backOnDownloadTabQuitsThroughTheQuitDialogWithDownloadsPaused() throws Exception {
		MainTab main = start(new Intent());
		TextView badge = (TextView) main.findViewById(R.id.tab_item_text_mark);
		assertEquals(View.GONE, badge.getVisibility());
		// One running download makes the badge on the download tab read 1.
		DownloadManager.getInstance().insertDownload(main, url("/gated/big.zip"), "big.zip", 5, 1);
		waitFor(DownloadManager.STATUS_RUNNING);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// the explorer first goes up from the app's folder to its root
		main.setSelectedIndex(2);
		press(main, KeyEvent.KEYCODE_BACK);
		assertEquals(2, main.getSelectedIndex());
		// the explorer at its root, the browser without history and the tools tab return to downloads
		for (int tab : new int[] { 2, 0, 3 }) {
			main.setSelectedIndex(tab);
			press(main, KeyEvent.KEYCODE_BACK);
			assertEquals(1, main.getSelectedIndex());
		}

		// Back on the download tab shows the quit dialog, and its left button finishes the
		// activity.
		press(main, KeyEvent.KEYCODE_BACK);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit instanceof NormalQuitDialog && quit.isShowing());
		viewWithText(quit.getWindow().getDecorView(), main.getString(R.string.ps_left_btn_text)).performClick();
		assertTrue(main.isFinishing());
		// Taking the activity to destroy leaves the running download paused, as the count of
		// paused rows shows.
		mController.pause().stop().destroy();
		assertEquals(1, rows(DownloadManager.STATUS_PAUSED));
	}

	@Test
	public void viewIntentOpensNewTaskDialogAndOkAddsTheDownload() throws Exception {
		String url = url("/files/song.mp3");
		MainTab main = start(new Intent());
		// A VIEW intent delivered to the running activity moves the pager to item 1 and opens a
		// new-task dialog with the address and a name taken from its last path segment.
		mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pager(main).getCurrentItem());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewTaskDialog && dialog.isShowing());
		assertEquals(url, ((EditText) dialog.findViewById(R.id.new_task_address)).getText().toString());
		assertEquals("song.mp3", ((EditText) dialog.findViewById(R.id.new_task_filename)).getText().toString());

		dialog.findViewById(R.id.ok_button).performClick();
		assertFalse(dialog.isShowing());
		waitFor(DownloadManager.STATUS_SUCCESSFUL);
		// The .mp3 name puts the file in the Music folder, with all 20000 served bytes.
		assertEquals(20000, new File(Config.getDownloadDir("Music"), "song.mp3").length());
	}

	@Test
	public void sharedTextOpensNewTaskDialogWhoseNamesFollowTheRules() throws Exception {
		// Shared text that holds no address leaves both fields empty.
		MainTab main = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "no address here"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewTaskDialog && dialog.isShowing());
		EditText address = (EditText) dialog.findViewById(R.id.new_task_address);
		EditText name = (EditText) dialog.findViewById(R.id.new_task_filename);
		assertEquals("", address.getText().toString());
		assertEquals("", name.getText().toString());

		// Each case gives an address, a name and the expected toast; an empty address, an empty
		// name and a name with a question mark are refused, and the dialog stays open.
		String[][] cases = { { "", "a.txt", main.getString(R.string.url_is_empty) },
				{ url("/files/a.txt"), "", main.getString(R.string.file_name_error_empty) },
				{ url("/files/a.txt"), "a?.txt", main.getString(R.string.file_name_invaild) } };
		for (String[] c : cases) {
			address.setText(c[0]);
			name.setText(c[1]);
			dialog.findViewById(R.id.ok_button).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}

		// the category follows the name typed: the "documents" folder, where this name is in use
		File dir = Config.getDownloadDir("Documents");
		dir.mkdirs();
		// Because notes.txt already exists in the Documents folder, the task is stored as
		// notes(1).txt.
		assertTrue(new File(dir, "notes.txt").createNewFile());
		address.setText(url("/files/notes.txt"));
		name.setText("notes.txt");
		dialog.findViewById(R.id.ok_button).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(DownloadManager.getInstance().isFileNameExistInDatebase("notes(1).txt"));
	}

	@Test
	public void intentsOpenTheirPages() {
		MainTab main = start(new Intent());
		// file_category 1 selects the finished page and expands only group 1.
		mController.newIntent(new Intent("android.intent.action.DOWNLOAD_OPEN").putExtra("file_category", 1));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, pager(main).getCurrentItem());
		ExpandableListView groups = (ExpandableListView) main.getCurrentActivity().findViewById(R.id.file_list);
		assertTrue(groups.isGroupExpanded(1));
		assertFalse(groups.isGroupExpanded(0));

		mController.newIntent(new Intent("android.intent.action.DOWNLOAD_LIST"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pager(main).getCurrentItem());

		// TAG_BROWSER_URL switches to tab 0 and loads the URL in the browser's WebView.
		mController.newIntent(new Intent().putExtra(MainTab.TAG_BROWSER_URL, url("/page.html")));
		assertEquals(0, main.getSelectedIndex());
		WebView web = (WebView) main.getCurrentActivity().findViewById(R.id.webview);
		assertEquals(url("/page.html"), shadowOf(web).getLastLoadedUrl());
	}
}
