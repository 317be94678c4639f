/*
 * Drives the download tab in two ways. In one, rows are written straight into the downloads
 * provider with control set to paused, so their status stays as given. In the other, the engine
 * fetches real tasks from a local FileServer. Each test opens the activity through open(), then
 * writes rows or taps rows and dialogs, and asserts on the downloading list, the expandable
 * finished list and the provider rows. Provider changes reach the views only after idle() runs the
 * main looper, so every write is followed by idle() or by a polling helper. setUp must run before
 * DownloadManager is used, and tearDown stops the server and unregisters the network watcher that
 * setUp registered.
 */
package com.easy.downloader.ui.activies;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;

import android.content.Intent;
import android.database.Cursor;

import android.net.Uri;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easy.downloader.application.Config;
import com.easy.downloader.application.DownloaderApplication;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.downloads.Downloads;
import com.easy.downloader.downloads.FileServer;
import com.easy.downloader.ui.dialog.DeleteAllDownloadDialog;
import com.easy.downloader.ui.dialog.DeleteDownloadDialog;
import com.easy.downloader.ui.dialog.DownloadDetails;
import com.easy.downloader.ui.dialog.DownloadFinishedDialog;
import com.easy.downloader.ui.dialog.DownloadingDialog;
import com.et.easy.download.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowLooper;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download tab against rows written through the provider as the engine writes them (control
 * paused, so that the engine leaves them alone), and with the engine downloading from a local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabActivityTest {
	private Application app;
	private DownloadTabActivity activity;

	/**
	 * Local HTTP server the live test downloads from; put() registers bytes under a path and
	 * returns the URL for it.
	 */
	private FileServer server;
	/**
	 * Payload served under every name the test registers and compared byte for byte with the
	 * downloaded files.
	 */
	private final byte[] data = new byte[300000];

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		FileServer.mountStorageOnWifi(app);
		Config.init(app);
		// Wi-Fi network type, up to three running tasks and no prompt, so the picture and the two
		// gated files can run together without a dialog from the engine.
		Config.getInstance().setNetworkType(Config.NETWORK_TYPE_WIFI_2G);
		Config.getInstance().setMaxRunningTask(3);
		Config.getInstance().setPrompt(Config.NOTIFY_NO_PROMPT);
		// Registered for each test and unregistered in tearDown, so no test leaves the watcher
		// behind.
		DownloaderApplication.sNetworkStatusWatcher.register(app);
		DownloadManager.init(app);

		// A fixed seed, so every run serves and compares the same bytes.
		new Random(3).nextBytes(data);
		server = new FileServer();
	}

	@After
	public void tearDown() {
		server.stop();
		DownloaderApplication.sNetworkStatusWatcher.unregister(app);
	}

	@Test
	public void liveDownloadsPauseStartFinishResumeAndDownloadAgain() throws Exception {
		DownloadManager manager = DownloadManager.getInstance();
		// The picture goes in with category 4 and must reach status 200 before the tab opens, so
		// the finished page starts with one child in group 4.
		long pic = manager.insertDownload(app, url("pic.jpg"), "pic.jpg", 4, 1);
		waitFor(pic, 200);
		open();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ExpandableListView finished = (ExpandableListView) activity.findViewById(R.id.file_list);
		ExpandableListAdapter done = finished.getExpandableListAdapter();
		assertEquals(1, done.getChildrenCount(4));

		// two tasks in progress, newest first, with their progress as the engine writes it
		long movie = manager.insertDownload(app, url("gated/movie.mp4"), "movie.mp4", 2, 1);
		// Inserted after the movie, so as the newest task it is expected at row 0.
		long song = manager.insertDownload(app, url("gated/song.mp3"), "song.mp3", 1, 1);
		// Polls for up to 30 s until both rows are listed and each progress bar has left 0, idling
		// the looper on each turn so that the adapter sees the engine's writes.
		long end = System.currentTimeMillis() + 30000;
		while ((list.getAdapter().getCount() != 2 || progress(list, 0) == 0 || progress(list, 1) == 0)
				&& System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(100);
		}
		assertEquals("song.mp3", text(row(list, 0), R.id.download_title));
		assertEquals("movie.mp4", text(row(list, 1), R.id.download_title));
		// Both values must be strictly between 0 and 100, which shows that each file is partly
		// sent and neither has finished.
		assertTrue(progress(list, 0) > 0 && progress(list, 0) < 100);
		assertTrue(progress(list, 1) > 0 && progress(list, 1) < 100);

		// pause the movie (the server gives no ETag, so the dialog asks first)
		Dialog menu = tap(list, 1);
		// While the task runs, the menu's pause item reads Pause.
		assertEquals("Pause", text(menu, R.id.menu_pause));
		menu.findViewById(R.id.menu_pause).performClick();
		// The confirmation dialog that opens after the pause item has to be accepted before the
		// pause takes effect.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// The server is opened only after the pause is confirmed; the song is then expected to
		// finish while the movie stays at 193.
		server.open();
		waitFor(movie, 193);
		waitFor(song, 200);
		// Only the paused movie remains listed, and the finished song now counts under group 1.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, done.getChildrenCount(1));

		// start it again: it finishes and moves to the finished page under Videos
		menu = tap(list, 0);
		// Once the task is paused, the same item reads Start, and clicking it restarts the movie.
		assertEquals("Start", text(menu, R.id.menu_pause));
		menu.findViewById(R.id.menu_pause).performClick();
		waitFor(movie, 200);
		// With no task left, the empty view shows; the movie counts under group 2, and its file in
		// the Videos folder must match the served bytes.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(1, done.getChildrenCount(2));
		assertArrayEquals(data, Files.readAllBytes(new File(Config.getDownloadDir("Videos"), "movie.mp4").toPath()));

		// download the picture again
		File picFile = new File(Config.getDownloadDir("Images"), "pic.jpg");
		// The re-download button in the picture's long-press menu removes the old file at once,
		// which the next line checks before the engine writes it again.
		longPress(finished, 4, 0).findViewById(R.id.btn_redown).performClick();
		assertFalse(picFile.exists());
		waitFor(pic, 200);
		assertArrayEquals(data, Files.readAllBytes(picFile.toPath()));
		// Still one child in group 4, because the re-download finishes on the same row id instead
		// of adding a row.
		assertEquals(1, done.getChildrenCount(4));

		// a task for a missing file fails, and is resumed once the file is there
		long book = manager.insertDownload(app, server.url("/missing/book.pdf"), "book.pdf", 3, 1);
		waitFor(book, 400);
		menu = tap(list, 0);
		assertEquals("Resume", text(menu, R.id.menu_pause));
		// Registers the data under the missing path, so the resumed request finds the file.
		url("missing/book.pdf");
		menu.findViewById(R.id.menu_pause).performClick();
		waitFor(book, 200);
		assertEquals(1, done.getChildrenCount(3));
	}

	private static int progress(ListView list, int position) {
		// Builds a row view for the position through the adapter and reads its bar, so the value
		// comes from the adapter's current data.
		return ((ProgressBar) row(list, position).findViewById(R.id.download_progress)).getProgress();
	}

	/** Serves the data under this name, and gives its URL. */
	private String url(String name) {
		return server.put("/" + name, data);
	}

	/** Waits (30 s at most) for the row's internal status once the engine has let it go. */
	private void waitFor(long id, int status) throws InterruptedException {
		// Checks every 100 ms with the looper idled in between; after the deadline it idles once
		// more and asserts, so a timeout fails with the status actually found.
		long end = System.currentTimeMillis() + 30000;
		while (!ended(id, status) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(100);
		}
		idle();
		assertEquals(status, status(id));
	}

	private boolean ended(long id, int status) {
		Cursor c = app.getContentResolver().query(rowUri(id), new String[] { "status", "download_time" }, null,
				null, null);
		try {
			// A row counts only when its status matches and download_time is -1; a missing row
			// never matches, and the cursor is closed in every case.
			return c.moveToFirst() && c.getInt(0) == status && c.getLong(1) == -1;
		} finally {
			c.close();
		}
	}

	@Test
	public void downloadingPageFollowsTheRowsAndItsDialogsActOnThem() throws Exception {
		// Opened before any row exists, so the empty view shows at first and the list must react
		// to the later inserts.
		open();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

		File failedFile = file("gone.zip");
		// Three rows, all with control paused: finished (200), in progress (192) with an empty
		// ETag, and failed (404), in categories 1, 2 and 5.
		long finished = insert("done.mp3", 200, 100, 100, 1, file("done.mp3"), null);
		long running = insert("run.mp4", 192, 256, 1024, 2, file("run.mp4"), "");
		long failed = insert("gone.zip", 404, 0, 1024, 5, failedFile, null);
		// Idling lets the list pick up the inserted rows.
		idle();
		assertEquals(View.GONE, list.getEmptyView().getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// newest first, the finished one left out
		assertEquals("gone.zip", text(row(list, 0), R.id.download_title));
		assertEquals("run.mp4", text(row(list, 1), R.id.download_title));
		// 256 of 1024 bytes shows as 256Byte/1.00KB, and the bar reads 25, that is 256 * 100 /
		// 1024.
		assertEquals("256Byte/1.00KB", text(row(list, 1), R.id.downloading_text));
		assertEquals(25, ((ProgressBar) row(list, 1).findViewById(R.id.download_progress)).getProgress());

		// the row follows the engine's writes
		ContentValues progress = new ContentValues();
		// Current bytes rise to 768 while the total stays 1024, which gives 75 on the bar;
		// DOWNLOAD_SIZE 2048 with DOWNLOAD_TIME 1000 yields the 2KB/s speed text.
		progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 768);
		progress.put(Downloads.Impl.COLUMN_DOWNLOAD_SIZE, 2048);
		progress.put(Downloads.Impl.COLUMN_DOWNLOAD_TIME, 1000);
		app.getContentResolver().update(rowUri(running), progress, null, null);
		idle();
		assertEquals("768Byte/1.00KB", text(row(list, 1), R.id.downloading_text));
		assertEquals(75, ((ProgressBar) row(list, 1).findViewById(R.id.download_progress)).getProgress());
		assertEquals("2KB/s", text(row(list, 1), R.id.download_speed));

		// paused: its menu and details
		DownloadManager.getInstance().pauseDownload(running);
		idle();
		Dialog menu = tap(list, 1);
		assertTrue(menu instanceof DownloadingDialog);
		assertEquals("Start all", text(menu, R.id.menu_pauseall));
		// Counted while the menu is still showing, so the drop by one below is the menu's own
		// observer.
		int watching = shadowOf(app.getContentResolver()).getContentObservers(rowUri(running)).size();
		menu.findViewById(R.id.menu_details).performClick();
		// a closed menu no longer watches its row
		assertEquals(watching - 1, shadowOf(app.getContentResolver()).getContentObservers(rowUri(running)).size());
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details instanceof DownloadDetails);
		assertEquals("run.mp4", text(details, R.id.detail_title));
		// The total of 1024 shows as 1.00KB, the format comes from the extension, category 2 shows
		// as Videos, and the address is the URI that insert() built.
		assertEquals("1.00KB", text(details, R.id.detail_size));
		assertEquals("MP4", text(details, R.id.detail_format));
		assertEquals("Videos", text(details, R.id.detail_type));
		assertEquals("http://127.0.0.1:9/run.mp4", text(details, R.id.detail_address));
		assertEquals("Paused", text(details, R.id.detail_status));
		assertEquals(View.GONE, details.findViewById(R.id.detail_error_ly).getVisibility());

		// failed: resume and delete, and its reason in the details
		menu = tap(list, 0);
		// For a failed row the same item reads Delete, and the layout that holds the pause item is
		// hidden.
		assertEquals("Delete", text(menu, R.id.menu_pauseall));
		assertEquals(View.GONE, menu.findViewById(R.id.downloading_menu_lydown).getVisibility());
		menu.findViewById(R.id.menu_details).performClick();
		details = ShadowDialog.getLatestDialog();
		assertEquals("Failed", text(details, R.id.detail_status));
		assertEquals(View.VISIBLE, details.findViewById(R.id.detail_error_ly).getVisibility());
		assertEquals("Cannot connect to the server", text(details, R.id.detail_error_reason));
		// A fresh tap is needed because the earlier menu closed when details opened.
		tap(list, 0).findViewById(R.id.menu_pauseall).performClick();
		Dialog delete = ShadowDialog.getLatestDialog();
		assertTrue(delete instanceof DeleteDownloadDialog);
		((CheckBox) delete.findViewById(R.id.delete_file_checkBox)).setChecked(true);
		delete.findViewById(R.id.ok_button).performClick();
		idle();
		// status() gives -1 once the row is gone; the finished row is untouched and only the
		// paused task stays listed.
		assertEquals(-1, status(failed));
		assertFalse(failedFile.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(200, status(finished));

		// the menu of a download closes when it finishes
		menu = tap(list, 0);
		// Writing status 200, as the engine does when a task completes, makes the open menu close
		// itself and leaves the list empty.
		ContentValues success = new ContentValues();
		success.put(Downloads.Impl.COLUMN_STATUS, 200);
		app.getContentResolver().update(rowUri(running), success, null, null);
		idle();
		assertFalse(menu.isShowing());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void finishedPageGroupsByCategoryOpensAndDeletes() throws Exception {
		// Each file holds 10 bytes; the rows below are four finished files in categories 0, 1, 3
		// and 3, and one in progress in category 2 that the finished page must leave out.
		File apk = file("app.apk");
		File song = file("song.mp3");
		File text = file("notes.txt");
		File other = file("notes2.txt");
		long apkId = insert("app.apk", 200, 10, 10, 0, apk, null);
		long songId = insert("song.mp3", 200, 2048, 2048, 1, song, null);
		insert("notes.txt", 200, 10, 10, 3, text, null);
		insert("notes2.txt", 200, 10, 10, 3, other, null);
		long running = insert("part.mp4", 192, 1, 10, 2, file("part.mp4"), null);
		open();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.file_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(6, adapter.getGroupCount());
		// One group per category from 0 to 5; group 2 stays empty because part.mp4 is still at
		// 192, and group 3 holds both text files.
		int[] counts = { 1, 1, 0, 2, 0, 0 };
		for (int group = 0; group < 6; group++) {
			assertEquals(counts[group], adapter.getChildrenCount(group));
		}
		// The group view is a TextView whose label adds the child count in brackets.
		View group = adapter.getGroupView(3, false, null, list);
		assertEquals("Documents (2)", ((TextView) group).getText().toString());

		// one group open at a time; openDownloadedTab opens the category's group
		list.expandGroup(0);
		activity.openDownloadedTab(1);
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));

		// tapping a file opens it with its type
		View songRow = adapter.getChildView(1, 0, true, null, list);
		assertEquals("song.mp3", text(songRow, R.id.finished_item_title));
		clickChild(list, 1, 0, songRow);
		// The started VIEW intent carries the file URI and the MIME type stored in the row,
		// audio/mpeg as insert() set it for .mp3.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(song), view.getData());
		assertEquals("audio/mpeg", view.getType());
		// nothing that opens it: a message
		shadowOf(app).checkActivities(true);
		clickChild(list, 1, 0, songRow);
		assertEquals(app.getString(R.string.open_file_failed), ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		// long press: the menu by category, details without an error row
		Dialog menu = longPress(list, 0, 0);
		assertTrue(menu instanceof DownloadFinishedDialog);
		assertEquals("Install", text(menu, R.id.btn_open));
		assertEquals("Play", text(longPress(list, 1, 0), R.id.btn_open));
		menu = longPress(list, 3, 0);
		assertEquals("Open", text(menu, R.id.btn_open));
		menu.findViewById(R.id.btn_detail).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("Finished", text(details, R.id.detail_status));
		assertEquals("Documents", text(details, R.id.detail_type));
		assertEquals(View.GONE, details.findViewById(R.id.detail_error_ly).getVisibility());

		// delete one with its file
		longPress(list, 1, 0).findViewById(R.id.btn_delete).performClick();
		Dialog delete = ShadowDialog.getLatestDialog();
		((CheckBox) delete.findViewById(R.id.delete_file_checkBox)).setChecked(true);
		delete.findViewById(R.id.ok_button).performClick();
		idle();
		assertEquals(-1, status(songId));
		assertFalse(song.exists());
		// Group 1 empties while group 3 keeps both text files.
		assertEquals(0, adapter.getChildrenCount(1));
		assertEquals(2, adapter.getChildrenCount(3));

		// delete all: the finished ones go, with their files; the download in progress stays
		longPress(list, 3, 1).findViewById(R.id.btn_deleteall).performClick();
		Dialog deleteAll = ShadowDialog.getLatestDialog();
		assertTrue(deleteAll instanceof DeleteAllDownloadDialog);
		((CheckBox) deleteAll.findViewById(R.id.delete_file_checkBox)).setChecked(true);
		deleteAll.findViewById(R.id.ok_button).performClick();
		idle();
		for (int g = 0; g < 6; g++) {
			assertEquals(0, adapter.getChildrenCount(g));
		}
		assertEquals(-1, status(apkId));
		assertFalse(apk.exists() || text.exists() || other.exists());
		// The row in progress keeps status 192, and the dialog closes after the delete.
		assertEquals(192, status(running));
		assertFalse(deleteAll.isShowing());
	}

	private void open() {
		// setup() takes the activity through create, start and resume, and idle() then runs the
		// work they posted.
		activity = Robolectric.buildActivity(DownloadTabActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		// Runs pending main-looper work; provider changes and posted UI updates reach the views
		// only through it.
		ShadowLooper.idleMainLooper();
	}

	private File file(String name) throws Exception {
		// Writes 10 zero bytes under the app's files directory, so delete tests can check that the
		// file goes away.
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[10]);
		out.close();
		return f;
	}

	private long insert(String title, int status, long current, long total, int category, File path, String etag) {
		ContentValues v = new ContentValues();
		v.put(Downloads.Impl.COLUMN_URI, "http://127.0.0.1:9/" + title);
		v.put(Downloads.Impl.COLUMN_TITLE, title);
		v.put(Downloads.Impl._DATA, path.getAbsolutePath());
		v.put(Downloads.Impl.COLUMN_FILE_NAME_HINT, path.getAbsolutePath());
		v.put(Downloads.Impl.COLUMN_MIME_TYPE, title.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
		// etag may be null or empty, and either is stored as given.
		v.put(Downloads.Impl.COLUMN_ETAG, etag);
		v.put(Downloads.Impl.COLUMN_STATUS, status);
		v.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
		v.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
		v.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
		v.put(Downloads.Impl.COLUMN_FILE_CATEGORY, category);
		v.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		return ContentUris.parseId(app.getContentResolver().insert(Downloads.Impl.CONTENT_URI, v));
	}

	private static Uri rowUri(long id) {
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
	}

	/** The row's internal status, or -1 once it is gone. */
	private int status(long id) {
		Cursor c = app.getContentResolver().query(rowUri(id), new String[] { "status" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	private static View row(ListView list, int position) {
		// getView with no view to reuse builds a row from the adapter's current data on each call.
		return list.getAdapter().getView(position, null, list);
	}

	private static Dialog tap(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Goes through performItemClick with the adapter's id, so the list's item click listener
		// runs as it would for a real tap.
		list.performItemClick(row(list, position), position, adapter.getItemId(position));
		return ShadowDialog.getLatestDialog();
	}

	private static void clickChild(ExpandableListView list, int group, int child, View row) {
		// The group must be expanded first, or the packed child position has no flat position in
		// the list.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(row, flat, 0);
	}

	private static Dialog longPress(ExpandableListView list, int group, int child) {
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// Position and id are 0 for every row, so the listener can only tell rows apart by the
		// view it gets, as the different menus per group show.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Dialog and View share no findViewById type, hence this second overload.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
