/*
 * Calls FileClient's copyFiles and cutFiles directly on temporary files, and a Recorder keeps each
 * listener callback as a string. "begin" is recorded before the call returns. The later events
 * arrive through the main looper, so await idles it until a matching event appears. write and read
 * are also used by ExplorerTest.
 */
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
	/**
	 * A shared singleton, so every test drives the same client.
	 */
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
	public void pasteIntoItsOwnFolderKeepsItAndAFolderCannotGoIntoItself() throws Exception {
		write(new File(sub, "c.txt"), "ccc");
		// Copying a and sub into the folder that already holds them completes and leaves both
		// contents unchanged.
		client.copyFiles(Arrays.asList(a, sub), tmp.getRoot(), rec);
		assertEquals("begin", rec.events.get(0));
		await("completed");
		assertEquals("aaa", read(a));
		assertEquals("ccc", read(new File(sub, "c.txt")));
		client.cutFiles(Arrays.asList(a), tmp.getRoot(), rec);
		await("completed");
		assertEquals("aaa", read(a));

		// Clearing makes the next await and the final check see only events of the next call.
		rec.events.clear();
		client.cutFiles(Arrays.asList(sub), sub, rec);
		await("error");
		File nested = new File(sub, "deeper");
		assertTrue(nested.mkdir());
		rec.events.clear();
		// b.txt is copied before sub fails on going into itself, so nested ends with only b.txt.
		client.copyFiles(Arrays.asList(b, sub), nested, rec);
		await("error");
		// One more idle lets a late completed event arrive before its absence is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rec.events.contains("completed"));
		assertEquals("ccc", read(new File(sub, "c.txt")));
		assertEquals("[b.txt]", Arrays.toString(nested.list()));
	}

	static class Recorder implements FileClient.OnCopyFileListener {
		final List<String> events = new ArrayList<String>();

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
			// Records the destination's name, so a clash question can be matched per file.
			events.add("choice " + dest.getName());
		}
	}
}
