package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file operations behind paste, delete and details, as the explorer's listeners see them. */
@RunWith(RobolectricTestRunner.class)
public class FileClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File a, b, sub;
	private final FileClient client = FileClient.getInstance();
	private final Recorder rec = new Recorder();

	@Before
	public void setUp() throws IOException {
		a = write(new File(tmp.getRoot(), "a.txt"), "aaa");
		b = write(new File(tmp.getRoot(), "b.txt"), "bbbbb");
		sub = tmp.newFolder("sub");
	}

	static File write(File f, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Runs the main looper until the recorder has seen an event starting with prefix. */
	void await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String e : rec.events)
				if (e.startsWith(prefix))
					return;
			Thread.sleep(5);
		}
		throw new AssertionError("no " + prefix + " in " + rec.events);
	}

	@Test
	public void copyIntoSubfolderThenSkipAndReplaceOnClash() throws Exception {
		client.copyFiles(Arrays.asList(a, b), sub, rec);
		assertEquals("begin", rec.events.get(0));
		await("completed");
		assertEquals("aaa", read(new File(sub, "a.txt")));
		assertEquals("bbbbb", read(new File(sub, "b.txt")));
		assertEquals("aaa", read(a));

		write(a, "new");
		rec.events.clear();
		client.copyFiles(Arrays.asList(a), sub, rec);
		await("choice a.txt");
		client.choiceSkipCopy();
		await("completed");
		assertEquals("aaa", read(new File(sub, "a.txt")));

		rec.events.clear();
		client.copyFiles(Arrays.asList(a), sub, rec);
		await("choice a.txt");
		client.choiceReplaceCopy();
		await("completed");
		assertEquals("new", read(new File(sub, "a.txt")));

		// pasting into the folder the files are in keeps them
		rec.events.clear();
		client.copyFiles(Arrays.asList(a, sub), tmp.getRoot(), rec);
		await("completed");
		assertEquals("new", read(a));
		assertEquals("new", read(new File(sub, "a.txt")));
	}

	@Test
	public void cutMovesAndAFolderCannotGoIntoItself() throws Exception {
		client.cutFiles(Arrays.asList(a), sub, rec);
		await("completed");
		assertFalse(a.exists());
		assertEquals("aaa", read(new File(sub, "a.txt")));

		rec.events.clear();
		client.cutFiles(Arrays.asList(sub), sub, rec);
		await("error");
		File nested = new File(sub, "deeper");
		assertTrue(nested.mkdir());
		rec.events.remove("error");
		client.copyFiles(Arrays.asList(sub), nested, rec);
		await("error");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rec.events.contains("completed"));
		assertTrue(new File(sub, "a.txt").exists());
		assertEquals(0, nested.listFiles().length);
	}

	@Test
	public void deleteRemovesFoldersWithTheirContents() throws Exception {
		write(new File(sub, "c.txt"), "c");
		new File(sub, "inner").mkdir();
		write(new File(sub, "inner/d.txt"), "d");
		client.deleteFiles(new ArrayList<File>(Arrays.asList(sub, b)), rec);
		assertEquals("begin", rec.events.get(0));
		await("completed");
		assertFalse(sub.exists());
		assertFalse(b.exists());
		assertTrue(a.exists());
	}

	@Test
	public void folderSizeCountsNestedFoldersAndFiles() throws Exception {
		write(new File(sub, "c.txt"), "ccc");
		new File(sub, "inner").mkdir();
		write(new File(sub, "inner/d.txt"), "ddddddd");
		new File(sub, "empty").mkdir();
		client.computeFolderSize(sub, rec);
		await("completed");
		FileClient.FileHolder h = rec.lastHolder;
		assertEquals(10, h.mFileSize);
		assertEquals(2, h.mFolderCount);
		assertEquals(2, h.mFileCount);
		assertTrue(rec.events.contains("progress"));
	}

	static class Recorder implements FileClient.OnCopyFileListener, FileClient.OnDeleteFileListener,
			FileClient.ComputeFileSizeListener {
		final List<String> events = new ArrayList<String>();
		FileClient.FileHolder lastHolder;

		public void onCopyFileBegin(List<File> files, File outDir) {
			events.add("begin");
		}

		public void onCopyFileProgress(List<File> files, File outDir, File src, File dest, long bytes, long total) {
		}

		public void onCopyFileCompleted(List<File> files, File outDir) {
			events.add("completed");
		}

		public void onCopyFileError(List<File> files, File outDir, File src, File dest, int errorCode) {
			events.add("error");
		}

		public void onCopyFileUserChoice(List<File> files, File outDir, File src, File dest) {
			events.add("choice " + dest.getName());
		}

		public void onDeleteFileBegin(List<File> files) {
			events.add("begin");
		}

		public void onDeleteFileProgress(List<File> files, File current) {
		}

		public void onDeleteFileError(List<File> files, File failed) {
			events.add("error");
		}

		public void onDeleteFileCompleted(List<File> files) {
			events.add("completed");
		}

		public void onComputeFileSizeBegin(List<File> folders) {
		}

		public void onComputeFileSizeProgress(List<File> folders, FileClient.FileHolder h) {
			events.add("progress");
			lastHolder = h;
		}

		public void onComputeFileSizeCompleted(List<File> folders, FileClient.FileHolder h) {
			events.add("completed");
		}

		public void onComputeFileSizeCancel(List<File> folders) {
		}
	}
}
