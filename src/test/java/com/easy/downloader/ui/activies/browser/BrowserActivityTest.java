package com.easy.downloader.ui.activies.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.easy.downloader.application.Config;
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
		ReflectionHelpers.setStaticField(BookmarkManager.class, "sInstance", null);
		BookmarkManager.init(app);
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		web = shadowOf((WebView) activity.findViewById(R.id.webview));
		address = (EditText) activity.findViewById(R.id.url_edit);
	}

	private void type(String text) {
		address.setText(text);
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadsHomeAndTypedAddressesAndKeepsHistory() {
		assertEquals(HOME, web.getLastLoadedUrl());
		web.performSuccessfulPageLoadClientCallbacks();

		type("example.org");
		assertEquals("http://example.org", web.getLastLoadedUrl());
		assertEquals("http://example.org", address.getText().toString());
		type("HTTPS:/example.org/a?b=1");
		assertEquals("https://example.org/a?b=1", web.getLastLoadedUrl());
		type("not an address");
		assertEquals("https://example.org/a?b=1", web.getLastLoadedUrl());

		// both finished pages are in history (the shadow's title is the url)
		Cursor c = BookmarkManager.getInstance().getHistoryCursor();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("https://example.org/a?b=1", c.getString(c.getColumnIndex("url")));
		c.close();

		View back = activity.findViewById(R.id.browser_btn_back);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(1, web.getGoBackInvocations());
		activity.findViewById(R.id.browser_btn_home).performClick();
		assertEquals(HOME, web.getLastLoadedUrl());
	}

	@Test
	public void addsBookmarkOfThePageButNotWithoutLabel() {
		web.performSuccessfulPageLoadClientCallbacks();
		type("example.org");
		activity.findViewById(R.id.browser_btn_addbookmark).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText label = (EditText) dialog.findViewById(R.id.new_bookmark_label);
		assertEquals("http://example.org",
				((EditText) dialog.findViewById(R.id.new_bookmark_address)).getText().toString());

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
}
