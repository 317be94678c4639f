/*
 * Drives the bookmark and history lists of BrowserTabActivity with clicks, long-click menus and
 * confirmation dialogs, then checks the started intent, the toast and the rows stored through
 * BookmarkManager. Each test seeds rows through the manager before start() builds the activity, so
 * the lists see them when they are first filled. Every dialog action is followed by idling the
 * main looper, so work posted by a handler has run before the next assert. The helpers click,
 * count and position bundle those steps.
 */
package com.easy.downloader.ui.activies.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.downloader.application.Config;
import com.easy.downloader.downloads.Downloads;
import com.easy.downloader.model.BookmarkManager;
import com.easy.downloader.ui.activies.MainTab;
import com.et.easy.download.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabActivityTest {
	private Application app;
	/**
	 * Rebuilt in setUp. Both tests seed rows and read them back through it.
	 */
	private BookmarkManager bookmarks;
	/**
	 * Set only by start(), so it is null until a test calls that.
	 */
	private BrowserTabActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Config.init(app);
		// BookmarkManager keeps its singleton in the static sInstance. Clearing it before init
		// stops a manager left over from an earlier test from being reused with this test's
		// application.
		ReflectionHelpers.setStaticField(BookmarkManager.class, "sInstance", null);
		BookmarkManager.init(app);
		bookmarks = BookmarkManager.getInstance();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible. The idle afterwards
	 * runs anything posted during startup before a test reads views.
	 */
	private void start() {
		activity = Robolectric.buildActivity(BrowserTabActivity.class).setup().get();
		idle();
	}

	/**
	 * Runs the tasks queued so far on the main looper, so posted work takes effect before the next
	 * assert.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a view inside a showing dialog and then idles, so any follow-up dialog or toast is in
	 * place when the caller next asks ShadowDialog for the latest one.
	 */
	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/**
	 * Reads the row count and then closes the cursor, so callers can pass a query result inline
	 * without keeping it open.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Inflates each row fresh, with no convert view, and compares its bookmark_title text. Tests
	 * look rows up by title instead of assuming an index, and a missing title fails with an
	 * AssertionError naming it.
	 */
	private static int position(ListAdapter adapter, ListView list, String title) {
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.bookmark_title)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void opensEditsAndDeletesBookmarks() {
		assertTrue(bookmarks.addBookmark("One", "http://one.example/"));
		assertTrue(bookmarks.addBookmark("Two", "http://two.example/"));
		start();
		ListView list = (ListView) activity.findViewById(R.id.bookmarklist);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());

		int one = position(adapter, list, "One");
		list.performItemClick(adapter.getView(one, null, list), one, adapter.getItemId(one));
		// getNextStartedActivity removes the intent it returns, so later checks only see intents
		// started after this one.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), open.getComponent().getClassName());
		assertEquals("http://one.example/", open.getStringExtra("browser_url"));

		// The listener is called directly with a null row view; only the position and row id of
		// "One" identify the entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, one, adapter.getItemId(one));
		// The first dialog is the action menu. Clicking edit makes the edit form the latest
		// dialog, and that form is read next.
		click(ShadowDialog.getLatestDialog(), R.id.btn_bookmark_edit);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("One", ((EditText) edit.findViewById(R.id.edit_bookmark_label)).getText().toString());
		// a change of case alone is saved too
		((EditText) edit.findViewById(R.id.edit_bookmark_label)).setText("one");
		click(edit, R.id.edit_bookmark_ok);
		assertFalse(edit.isShowing());
		assertEquals(app.getString(R.string.edited_bookmarks_success), ShadowToast.getTextOfLatestToast());
		// Exactly one stored row matches the edited title together with the unchanged URL.
		assertEquals(1, count(bookmarks.getBookmarkLike("one", "http://one.example/")));

		int two = position(adapter, list, "Two");
		list.getOnItemLongClickListener().onItemLongClick(list, null, two, adapter.getItemId(two));
		// Delete opens a confirmation dialog, and only its ok_button performs the removal.
		click(ShadowDialog.getLatestDialog(), R.id.btn_bookmark_delete);
		click(ShadowDialog.getLatestDialog(), R.id.ok_button);
		assertEquals(app.getString(R.string.removed_from_bookmarks), ShadowToast.getTextOfLatestToast());
		// the list follows the table
		assertEquals(1, adapter.getCount());
		// The single remaining row shows the edited title, so the earlier rename survived the
		// reload of the list.
		assertEquals("one", ((TextView) adapter.getView(0, null, list).findViewById(R.id.bookmark_title)).getText());
	}

	@Test
	public void historyIsGroupedAndCanBeBookmarkedDeletedAndCleared() {
		assertTrue(bookmarks.addHistory("Old", "http://old.example/"));
		// first seen three days ago, visited again today: it belongs to today
		ContentValues old = new ContentValues();
		// 3 * 86400000 ms is 259,200,000 ms, which is 72 hours. Only the created column of the
		// "Old" row is rewritten, through the content resolver and matched by title.
		old.put("created", System.currentTimeMillis() - 3 * 86400000L);
		app.getContentResolver().update(Downloads.Impl.BROWSER_CONTENT_URI, old, "title = ?", new String[] { "Old" });
		assertTrue(bookmarks.addHistory("New", "http://new.example/"));
		// The bookmark lets the final clear step show that bookmarks are left untouched.
		assertTrue(bookmarks.addBookmark("Kept", "http://kept.example/"));
		start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Page 1 of the pager holds the history list. Idling lets the page change settle before
		// the list is looked up.
		pager.setCurrentItem(1);
		idle();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.history_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		list.expandGroup(0);

		// an entry opens in the browser tab
		View newest = adapter.getChildView(0, 0, false, null, list);
		// The order of children inside the group is not assumed: the second child is taken when
		// the first is not "New".
		if (!"New".equals(((TextView) newest.findViewById(R.id.history_title)).getText().toString())) {
			newest = adapter.getChildView(0, 1, false, null, list);
		}
		list.performItemClick(newest, 1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), open.getComponent().getClassName());
		assertEquals("http://new.example/", open.getStringExtra("browser_url"));

		// add it to bookmarks
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, newest, 1, 0));
		click(ShadowDialog.getLatestDialog(), R.id.btn_history_add);
		Dialog save = ShadowDialog.getLatestDialog();
		// The add dialog is prefilled with the entry's URL. The lookup below shows that OK also
		// stores the entry's title.
		assertEquals("http://new.example/",
				((EditText) save.findViewById(R.id.new_bookmark_address)).getText().toString());
		click(save, R.id.newbookmark_ok_button);
		assertEquals(app.getString(R.string.added_to_bookmarks), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(bookmarks.getBookmarkLike("New", "http://new.example/")));

		// delete it after confirming
		list.getOnItemLongClickListener().onItemLongClick(list, newest, 1, 0);
		click(ShadowDialog.getLatestDialog(), R.id.btn_history_delete);
		click(ShadowDialog.getLatestDialog(), R.id.ok_button);
		assertEquals(app.getString(R.string.removed_from_history), ShadowToast.getTextOfLatestToast());
		// The same adapter reports the deletion without being looked up again, so the group now
		// holds just one child.
		assertEquals(1, adapter.getChildrenCount(0));

		// Menu clears what is left, after confirming; bookmarks stay
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(ShadowDialog.getLatestDialog(), R.id.menu_clear_history);
		click(ShadowDialog.getLatestDialog(), R.id.ok_button);
		assertEquals(0, adapter.getGroupCount());
		assertEquals(0, count(bookmarks.getHistoryCursor()));
		// Two bookmarks remain: "Kept" and the one added from history.
		assertEquals(2, count(bookmarks.getBookmarkCursor()));
	}
}
