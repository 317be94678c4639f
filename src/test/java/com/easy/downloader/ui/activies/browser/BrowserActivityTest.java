/*
 * Tests the browser tab's activity against ShadowWebView. It covers the home page and typed
 * addresses, the back, home and bookmark buttons, link handling, history and bookmarks stored
 * through BookmarkManager, and a download offered by a page that goes through the new-task dialog
 * to DownloadManager. setUp sets HOME as the home page and resets BookmarkManager's singleton
 * before starting the activity, so each test starts on HOME with a bookmark manager bound to its
 * own application. type() enters text, presses Enter and idles the main looper, so the load
 * happens before the assertions run.
 */
package com.easy.downloader.ui.activies.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;

import android.content.Intent;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.easy.downloader.application.Config;
import com.easy.downloader.application.DownloaderApplication;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.downloads.FileServer;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.model.BookmarkManager;
import com.et.easy.download.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	/** The default home page has a space in it; this one too, on this machine. */
	private static final String HOME = "http://127.0.0.1:9/list.aspx?currentpn=x &itemid=0";

	private Application app;
	private BrowserActivity activity;
	private ShadowWebView web;
	private EditText address;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Config.init(app);
		Config.getInstance().setHomePage(HOME);
		// The singleton is cleared so that init binds a new instance to this test's application.
		ReflectionHelpers.setStaticField(BookmarkManager.class, "sInstance", null);
		BookmarkManager.init(app);
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		web = shadowOf((WebView) activity.findViewById(R.id.webview));
		address = (EditText) activity.findViewById(R.id.url_edit);
	}

	private void type(String text) {
		address.setText(text);
		// Enter goes down and then up on the address field, and the idle that follows lets the
		// load it starts run.
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadsHomeAndTypedAddressesAndKeepsHistory() {
		assertEquals(HOME, web.getLastLoadedUrl());
		// passwords typed into pages are not saved
		assertFalse(((WebView) activity.findViewById(R.id.webview)).getSettings().getSavePassword());
		// a styleable is found by its name
		assertArrayEquals(R.styleable.CirclePageIndicator, activity.findStyleableIdByName("CirclePageIndicator"));
		// Fires the page-finished callbacks for the home page before any typing.
		web.performSuccessfulPageLoadClientCallbacks();

		type("example.org");
		assertEquals("http://example.org", web.getLastLoadedUrl());
		assertEquals("http://example.org", address.getText().toString());
		// Back stays hidden while the WebView has no history.
		assertEquals(View.GONE, activity.findViewById(R.id.browser_btn_back).getVisibility());
		// the shadow keeps no history of its own
		web.pushEntryToHistory("http://example.org");
		web.pushEntryToHistory("https://example.org/a?b=1");
		type("HTTPS:/example.org/a?b=1");
		assertEquals("https://example.org/a?b=1", web.getLastLoadedUrl());
		type("not an address");
		assertEquals("https://example.org/a?b=1", web.getLastLoadedUrl());

		// both finished pages are in history (the shadow's title is the url)
		Cursor c = BookmarkManager.getInstance().getHistoryCursor();
		// History holds both pages, with the later https page first.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("https://example.org/a?b=1", c.getString(c.getColumnIndex("url")));
		c.close();

		View back = activity.findViewById(R.id.browser_btn_back);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		// Back calls goBack once, home reloads HOME, and the bookmark button starts
		// BrowserTabActivity.
		assertEquals(1, web.getGoBackInvocations());
		activity.findViewById(R.id.browser_btn_home).performClick();
		assertEquals(HOME, web.getLastLoadedUrl());
		activity.findViewById(R.id.browser_btn_gobookmark).performClick();
		assertEquals(BrowserTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a tapped link loads in the view, a market link goes to the store
		WebView view = (WebView) activity.findViewById(R.id.webview);
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/b"));
		assertEquals("http://example.org/b", web.getLastLoadedUrl());
		// The market link is handled by starting a VIEW activity and loads nothing in the view.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("http://example.org/b", web.getLastLoadedUrl());
	}

	@Test
	public void addsBookmarkOfThePageButNotWithoutLabel() {
		web.performSuccessfulPageLoadClientCallbacks();
		type("example.org");
		// After a page load and a typed address, the bookmark dialog is filled with the current
		// URL.
		activity.findViewById(R.id.browser_btn_addbookmark).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText label = (EditText) dialog.findViewById(R.id.new_bookmark_label);
		assertEquals("http://example.org",
				((EditText) dialog.findViewById(R.id.new_bookmark_address)).getText().toString());

		// An empty label shows label_is_empty and keeps the dialog open.
		label.setText("");
		dialog.findViewById(R.id.newbookmark_ok_button).performClick();
		assertEquals(app.getString(R.string.label_is_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		label.setText("Example");
		dialog.findViewById(R.id.newbookmark_ok_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(app.getString(R.string.added_to_bookmarks), ShadowToast.getTextOfLatestToast());
		Cursor c = BookmarkManager.getInstance().getBookmarkCursor();
		assertTrue(c.moveToFirst());
		assertEquals("Example", c.getString(c.getColumnIndex("title")));
		assertEquals("http://example.org", c.getString(c.getColumnIndex("url")));
		c.close();
	}

	@Test
	public void downloadOfferedByAPageEndsInItsCategoryFolder() throws Exception {
		// Storage, the Wi-Fi type, the watcher and the manager are set up here, and the finally
		// block stops the server and unregisters the watcher.
		FileServer.mountStorageOnWifi(app);
		Config.getInstance().setNetworkType(Config.NETWORK_TYPE_WIFI_2G);
		DownloaderApplication.sNetworkStatusWatcher.register(app);
		DownloadManager.init(app);
		final byte[] data = new byte[200000];
		new Random(3).nextBytes(data);
		FileServer server = new FileServer();
		try {
			String url = server.put("/files/song.mp3", data);
			// The WebView's download listener gets the URL and the audio/mpeg type, and the dialog
			// offers the name from the URL.
			web.getDownloadListener().onDownloadStart(url, "Robolectric", null, "audio/mpeg", data.length);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(url, ((EditText) dialog.findViewById(R.id.new_task_address)).getText().toString());
			assertEquals("song.mp3", ((EditText) dialog.findViewById(R.id.new_task_filename)).getText().toString());
			dialog.findViewById(R.id.ok_button).performClick();
			assertFalse(dialog.isShowing());

			File file = new File(Config.getDownloadDir(FileCategory.getFileCategory(FileCategory.MUSIC)), "song.mp3");
			long end = System.currentTimeMillis() + 30000;
			// Polls for up to 30 s until a row is finished, then checks that the file in the Music
			// folder matches the served bytes.
			while (System.currentTimeMillis() < end && finishedCount() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			assertEquals(1, finishedCount());
			assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop();
			DownloaderApplication.sNetworkStatusWatcher.unregister(app);
		}
	}

	private static int finishedCount() {
		// Counts the rows in the finished-file cursor and closes it.
		Cursor c = DownloadManager.getInstance().getFinishedFileCursor();
		int n = c.getCount();
		c.close();
		return n;
	}
}
