/*
 * Drives MainTab's file tab through its UI under Robolectric, with the DeviceTabHost classes
 * registered as shadows. setUp resets the sort mode and recreates the EasyDownloader folder under
 * LocalFileService.SDCARD: a.txt (3 bytes), b.txt (8 bytes) and an empty sub. It then selects tab
 * index 2, whose current activity is the explorer. The helpers find rows by name through the
 * adapter, click rows and buttons, and idle the main looper after each click. await keeps idling
 * until background copy, delete or details work has posted its result.
 */
package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.downloader.application.Config;
import com.easy.downloader.host.DeviceTabHost;
import com.easy.downloader.ui.activies.MainTab;
import com.et.easy.download.R;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.ui.activities.FileAdapter;
import com.file.explorer.ui.activities.SDcardFileExplorerActivity;
import com.file.explorer.ui.views.FileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file tab as a user drives it: a folder with a.txt, b.txt and sub/. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = { DeviceTabHost.class, DeviceTabHost.DeviceTabActivity.class })
public class ExplorerTest {

	// Fixed paths shared by every test, so setUp rebuilds them each time.
	private File root, a, b, sub;
	private MainTab mainTab;
	private SDcardFileExplorerActivity explorer;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Config keeps the sort mode and the sort test sets it to 1; the expected orders elsewhere
		// assume mode 0, folders before files.
		Config.getInstance().saveSortMode(0);
		root = new File(LocalFileService.SDCARD, "EasyDownloader");
		// Clears renamed, copied and new entries left by an earlier test, so that sub.mkdirs can
		// succeed.
		deleteAll(root);
		sub = new File(root, "sub");
		assertTrue(sub.mkdirs());
		a = FileClientTest.write(new File(root, "a.txt"), "aaa");
		b = FileClientTest.write(new File(root, "b.txt"), "bbbbbbbb");
		mainTab = Robolectric.buildActivity(MainTab.class).setup().get();
		mainTab.setSelectedIndex(2);
		explorer = (SDcardFileExplorerActivity) mainTab.getCurrentActivity();
		list = (ListView) explorer.findViewById(R.id.fileList);
	}

	// listFiles gives null for a plain or missing file, which ends the recursion; children go
	// first because File.delete fails on a non-empty folder. Failures are ignored.
	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}

	// Reads the adapter's items, not laid-out views, so the result follows the adapter's data
	// after a refresh.
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((IFileObject) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private void click(String name) {
		int pos = names().indexOf(name);
		list.performItemClick(null, pos, pos);
	}

	// Binds a fresh FileView with no convertView on each call; the tests rely on its check box
	// changing the adapter's selection.
	private FileView row(String name) {
		int pos = names().indexOf(name);
		return (FileView) list.getAdapter().getView(pos, null, list);
	}

	/** Long-presses the row and clicks one button of the context menu. */
	private void menu(String name, int buttonId) {
		int pos = names().indexOf(name);
		// Calls the long-click handler directly; the context menu it opens is then the latest
		// dialog.
		explorer.onItemLongClick(list, row(name), pos, pos);
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	private void back() {
		// Back steps up a folder; at the SD card root it leaves the file tab (see the browse
		// test).
		mainTab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Opens the Menu key's file menu and clicks one entry. */
	private void fileMenu(int id) {
		mainTab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	private void bar(int id) {
		mainTab.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog alert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	private static void type(AlertDialog d, String text) {
		// Toasts are reset first, so toast() reports only this submission; the EditText is the
		// first child of the dialog's custom frame.
		ShadowToast.reset();
		((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id) {
		return explorer.getString(id);
	}

	/** Runs the main looper until the worker's result arrives. */
	private void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			Thread.sleep(5);
		}
	}

	private void awaitToast(final int id) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return str(id).equals(toast());
			}
		});
		// Resetting keeps a later awaitToast for the same string, as in the replace loop, from
		// passing on this toast.
		ShadowToast.reset();
	}

	/** Waits for the yes/no question about a name clash. */
	private void awaitReplaceQuestion() throws Exception {
		// The clash question is told from the other alerts by its negative button reading the
		// app's no string.
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && d.isShowing()
						&& str(R.string.no).equals(alert().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			}
		});
	}

	@Test
	public void browseOpenFolderBackAndOpenFile() throws Exception {
		assertEquals(root.getAbsolutePath(), ((TextView) explorer.findViewById(R.id.up)).getText().toString());
		// Mode 0 puts sub ahead of the files, then orders by name.
		assertEquals("[sub, a.txt, b.txt]", names().toString());
		click("sub");
		assertEquals(sub.getAbsolutePath(), ((TextView) explorer.findViewById(R.id.up)).getText().toString());
		assertEquals(str(R.string.folder_is_empty), toast());
		back();
		assertEquals("[sub, a.txt, b.txt]", names().toString());
		// up stops at the root
		explorer.findViewById(R.id.up).performClick();
		assertEquals(new File(LocalFileService.SDCARD).getAbsolutePath(),
				((TextView) explorer.findViewById(R.id.up)).getText().toString());
		explorer.findViewById(R.id.up).performClick();
		assertEquals(new File(LocalFileService.SDCARD).getAbsolutePath(),
				((TextView) explorer.findViewById(R.id.up)).getText().toString());
		// From the SD card root, back switches MainTab to tab 1.
		back();
		assertEquals(1, mainTab.getSelectedIndex());
		mainTab.setSelectedIndex(2);
		// The explorer still shows the SD card root, so the test walks back into the folder.
		click("EasyDownloader");

		// Robolectric's MimeTypeMap knows only the mappings added to it, so txt is registered
		// before opening a file.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		click("a.txt");
		Intent view = shadowOf(explorer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(a), view.getData());
		// From here startActivity throws when no activity resolves the intent, so opening b.txt
		// fails with the open_file_failed toast.
		shadowOf(explorer.getApplication()).checkActivities(true);
		click("b.txt");
		assertEquals(str(R.string.open_file_failed), toast());
		// a file deleted since the list was drawn
		assertTrue(a.delete());
		click("a.txt");
		assertEquals(str(R.string.file_not_exist), toast());
		// The failed open also drops the missing file from the list.
		assertEquals("[sub, b.txt]", names().toString());
	}

	@Test
	public void renameChecksTheName() throws Exception {
		menu("a.txt", R.id.btn_rename);
		AlertDialog d = alert();
		type(d, "");
		assertEquals(str(R.string.wrong_file_name), toast());
		type(d, "a:b");
		assertEquals(str(R.string.wrong_file_name), toast());
		type(d, "b.txt");
		assertEquals(str(R.string.file_name_already_exists), toast());
		assertTrue(d.isShowing());
		// Empty text, a colon and an existing name are refused with a toast and keep the dialog
		// open; the padded name is trimmed to c.txt and accepted.
		type(d, " c.txt ");
		assertFalse(d.isShowing());
		assertTrue(new File(root, "c.txt").exists());
		assertFalse(a.exists());
		assertEquals("[sub, b.txt, c.txt]", names().toString());
	}

	@Test
	public void editBarCopyPasteClashCutAndDelete() throws Exception {
		View editView = mainTab.findViewById(R.id.edit_view);
		assertEquals(View.GONE, editView.getVisibility());
		row("a.txt").getCheckBox().setChecked(true);
		row("b.txt").getCheckBox().setChecked(true);
		// The edit bar stays GONE until some row is checked.
		assertEquals(View.VISIBLE, editView.getVisibility());
		// select all, and again to clear the selection
		bar(R.id.select_all_view);
		assertTrue(row("sub").getCheckBox().isChecked());
		bar(R.id.select_all_view);
		assertFalse(row("a.txt").getCheckBox().isChecked());
		// cut, then cancel: back to normal mode with the bar gone
		row("a.txt").getCheckBox().setChecked(true);
		bar(R.id.cut_view);
		bar(R.id.cancel_view);
		assertEquals(View.GONE, editView.getVisibility());
		assertEquals(FileAdapter.MODE_NORMAL, explorer.getAdapter().getMode());
		row("a.txt").getCheckBox().setChecked(true);
		row("b.txt").getCheckBox().setChecked(true);
		bar(R.id.copy_view);
		// After copy the bar enters the paste stage, with cancel_layout shown while the user walks
		// to the target folder.
		assertEquals(View.VISIBLE, mainTab.findViewById(R.id.cancel_layout).getVisibility());
		click("sub");
		bar(R.id.paste_view);
		// The paste finishes off the main thread, so the test waits for its toast; after it the
		// list shows sub's contents and the bar is gone.
		awaitToast(R.string.copy_file_successfully);
		assertEquals("[a.txt, b.txt]", names().toString());
		assertEquals(View.GONE, editView.getVisibility());

		// the same file again: skip keeps the old copy, replace takes the new one
		FileClientTest.write(a, "new");
		back();
		// The order matters: skip first leaves the earlier "aaa" copy, then replace overwrites it
		// with "new".
		for (int answer : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			menu("a.txt", R.id.btn_copy);
			click("sub");
			bar(R.id.paste_view);
			awaitReplaceQuestion();
			press(alert(), answer);
			awaitToast(R.string.copy_file_successfully);
			assertEquals(answer == DialogInterface.BUTTON_NEGATIVE ? "aaa" : "new",
					FileClientTest.read(new File(sub, "a.txt")));
			back();
		}

		// b.txt was already copied into sub, so cutting it there asks again; after replace the
		// source is gone.
		menu("b.txt", R.id.btn_cut);
		click("sub");
		bar(R.id.paste_view);
		awaitReplaceQuestion();
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		awaitToast(R.string.cut_file_successfully);
		assertFalse(b.exists());
		back();
		assertEquals("[sub, a.txt]", names().toString());

		menu("sub", R.id.btn_delete);
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		// sub still holds a.txt and b.txt, so this deletes a non-empty folder; only a.txt remains
		// listed.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !sub.exists() && names().size() == 1;
			}
		});
	}

	@Test
	public void newFolderSortDetailsAndShare() throws Exception {
		fileMenu(R.id.file_menu_new_folder);
		AlertDialog d = alert();
		type(d, "new");
		assertEquals(str(R.string.create_directory_succees), toast());
		assertFalse(d.isShowing());
		fileMenu(R.id.file_menu_new_folder);
		d = alert();
		type(d, "new");
		assertEquals(str(R.string.file_name_already_exists), toast());
		// A duplicate name keeps the dialog open, so it is dismissed before the sort menu is
		// opened.
		assertTrue(d.isShowing());

		d.dismiss();
		fileMenu(R.id.file_menu_sort);
		// The sort choices are the first child of the alert's custom frame; item 1 selects sort
		// mode 1.
		ListView items = (ListView) ((ViewGroup) alert().findViewById(android.R.id.custom)).getChildAt(0);
		items.performItemClick(null, 1, 1);
		idle();
		assertEquals(1, Config.getInstance().getSortMode());
		assertEquals("[new, sub, a.txt, b.txt]", names().toString());
		FileClientTest.write(a, "aaaaaaaaaaaa");
		fileMenu(R.id.file_menu_refresh);
		// Mode 1 orders files by size: a.txt (3) came before b.txt (8); rewritten to 12 bytes and
		// refreshed, it follows b.txt. Folders stay first.
		assertEquals("[new, sub, b.txt, a.txt]", names().toString());

		new File(sub, "inner").mkdir();
		FileClientTest.write(new File(sub, "inner/c.txt"), "cc");
		FileClientTest.write(new File(sub, "d.txt"), "ddd");
		menu("sub", R.id.btn_details);
		final TextView include = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detailInclude);
		// Counting runs in the background: sub holds inner/ with c.txt (2 bytes) and d.txt (3
		// bytes), giving counts 1 and 2 and 2 + 3 = 5 bytes.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return include.getText().toString().contains(explorer.getString(R.string.include_details, 1, 2));
			}
		});
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detailSize)).getText().toString()
				.endsWith("5Byte"));

		menu("a.txt", R.id.btn_share);
		Intent chooser = shadowOf(explorer).getNextStartedActivity();
		// Share starts a chooser whose EXTRA_INTENT carries the send intent, with the file URI as
		// its stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
