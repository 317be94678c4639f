/*
 * Runs deletion, copy or move, and folder-size counting on worker threads, with one Task per run
 * holding its abort flag and the user's answer to a name clash. Each start method calls the begin
 * callback on the calling thread and stores the task, so the abort and choice methods reach the
 * latest run of that kind. It then starts a thread that walks the files depth-first. The worker
 * hands its later listener calls, all but the size cancel, to post(). A copy that meets an
 * existing destination blocks in waitChoice until choiceReplaceCopy, choiceSkipCopy or an abort.
 */
package com.file.explorer;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Renames, deletes, copies and moves local files and computes folder sizes. The long tasks run on
 * a worker thread; their listeners are called on the main thread, begin first, and no callback
 * follows an abort.
 */
public class FileClient {

	/**
	 * Codes passed to onCopyFileError: ERROR_INVALID_DEST when the destination lies inside the
	 * source or holds it, ERROR_IO when a delete, folder creation or byte copy fails.
	 */
	public static final int ERROR_INVALID_DEST = 1;
	public static final int ERROR_IO = 2;

	private static final int CHOICE_NONE = 0;
	private static final int CHOICE_REPLACE = 1;
	private static final int CHOICE_SKIP = 2;

	private static FileClient sInstance;

	/**
	 * Bound to the main looper, so posted listener calls run on the main thread whichever thread
	 * posts them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * A new start replaces the stored task, so abort and choice calls only reach the newest run of
	 * each kind.
	 */
	private Task mCopyTask;
	private Task mDeleteTask;
	private Task mComputeTask;

	public static synchronized FileClient getInstance() {
		if (sInstance == null)
			sInstance = new FileClient();
		return sInstance;
	}

	private FileClient() {
	}

	public boolean renameFile(File file, String newName) {
		return file.renameTo(new File(file.getParentFile(), newName));
	}

	/** A running task: the abort flag, and the user's answer to a name clash. */
	private static class Task {
		/**
		 * Volatile because the worker reads it in its loops while abort() sets it from another
		 * thread.
		 */
		volatile boolean mAborted;
		int mChoice = CHOICE_NONE;

		synchronized void abort() {
			mAborted = true;
			// Wakes a worker blocked in waitChoice so it can see the abort.
			notifyAll();
		}

		synchronized void choose(int choice) {
			mChoice = choice;
			notifyAll();
		}

		/** Waits for choose() or abort(); returns the choice, or CHOICE_NONE after an abort. */
		synchronized int waitChoice() {
			// The loop survives spurious wake-ups, and an interrupt counts as an abort.
			while (mChoice == CHOICE_NONE && !mAborted) {
				try {
					wait();
				} catch (InterruptedException e) {
					mAborted = true;
				}
			}
			// The choice is cleared after it is read, so the next clash waits for a fresh answer;
			// an abort wins over any pending choice.
			int choice = mAborted ? CHOICE_NONE : mChoice;
			mChoice = CHOICE_NONE;
			return choice;
		}
	}

	/** Runs r on the main thread unless the task has been aborted by then. */
	private void post(final Task task, final Runnable r) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread when the call runs, so an abort made there after
				// posting still drops the call.
				if (!task.mAborted)
					r.run();
			}
		});
	}

	// ---------------------------------------------------------------- delete

	public interface OnDeleteFileListener {
		void onDeleteFileBegin(List<File> files);

		void onDeleteFileProgress(List<File> files, File current);

		void onDeleteFileError(List<File> files, File failed);

		void onDeleteFileCompleted(List<File> files);
	}

	public void deleteFiles(final List<File> files, final OnDeleteFileListener l) {
		final Task task = new Task();
		mDeleteTask = task;
		// Called on the calling thread before the worker starts.
		l.onDeleteFileBegin(files);
		new Thread("delete-files") {
			@Override
			public void run() {
				// The run stops at the first failure and reports one error; e.g. for [a, b], a
				// failed child of a ends the run before b is touched.
				for (File f : files) {
					final File failed = delete(task, files, f, l);
					if (task.mAborted)
						return;
					if (failed != null) {
						post(task, new Runnable() {
							public void run() {
								l.onDeleteFileError(files, failed);
							}
						});
						return;
					}
				}
				post(task, new Runnable() {
					public void run() {
						l.onDeleteFileCompleted(files);
					}
				});
			}
		}.start();
	}

	/** Deletes f and all it holds; returns the file that could not be deleted, or null. */
	private File delete(Task task, final List<File> files, final File f, final OnDeleteFileListener l) {
		// An unreadable folder lists as null and is treated as empty, so its own delete fails and
		// that folder is reported.
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				if (task.mAborted)
					return null;
				File failed = delete(task, files, child, l);
				if (failed != null)
					return failed;
			}
		}
		// Children go first because a folder must be empty before it can be deleted.
		if (!f.delete())
			return f;
		// Progress is reported for each deleted entry, nested ones included.
		post(task, new Runnable() {
			public void run() {
				l.onDeleteFileProgress(files, f);
			}
		});
		return null;
	}

	public void abortDeleteFileTask() {
		if (mDeleteTask != null)
			mDeleteTask.abort();
	}

	// ---------------------------------------------------------------- copy and move

	public interface OnCopyFileListener {
		void onCopyFileBegin(List<File> files, File outDir);

		void onCopyFileProgress(List<File> files, File outDir, File src, File dest, long bytes, long total);

		void onCopyFileCompleted(List<File> files, File outDir);

		void onCopyFileError(List<File> files, File outDir, File src, File dest, int errorCode);

		/** dest exists: the task waits for choiceReplaceCopy or choiceSkipCopy. */
		void onCopyFileUserChoice(List<File> files, File outDir, File src, File dest);
	}

	public void copyFiles(List<File> files, File destDir, OnCopyFileListener l) {
		startCopy(files, destDir, l, false);
	}

	public void cutFiles(List<File> files, File destDir, OnCopyFileListener l) {
		startCopy(files, destDir, l, true);
	}

	public void abortCopyFileTask() {
		if (mCopyTask != null)
			mCopyTask.abort();
	}

	public void choiceReplaceCopy() {
		if (mCopyTask != null)
			mCopyTask.choose(CHOICE_REPLACE);
	}

	public void choiceSkipCopy() {
		if (mCopyTask != null)
			mCopyTask.choose(CHOICE_SKIP);
	}

	private void startCopy(final List<File> files, final File destDir, final OnCopyFileListener l,
			final boolean move) {
		final Task task = new Task();
		mCopyTask = task;
		l.onCopyFileBegin(files, destDir);
		new Thread(move ? "move-files" : "copy-files") {
			@Override
			public void run() {
				for (final File src : files) {
					final File dest = new File(destDir, src.getName());
					int error = transfer(task, files, destDir, src, dest, l, move);
					// Abort is checked before the error, so an aborted run ends silently whatever
					// transfer returned.
					if (task.mAborted)
						return;
					if (error != 0) {
						final int code = error;
						post(task, new Runnable() {
							public void run() {
								l.onCopyFileError(files, destDir, src, dest, code);
							}
						});
						return;
					}
				}
				post(task, new Runnable() {
					public void run() {
						l.onCopyFileCompleted(files, destDir);
					}
				});
			}
		}.start();
	}

	/** Copies or moves one top-level entry; returns 0 or an error code. */
	private int transfer(final Task task, final List<File> files, final File destDir, final File src,
			final File dest, final OnCopyFileListener l, boolean move) {
		// Paths are compared as absolute strings, not canonical ones; e.g. src /sd/a with destDir
		// /sd/a gives dest /sd/a/a, which starts with "/sd/a/" and is refused.
		String srcPath = src.getAbsolutePath();
		String destPath = dest.getAbsolutePath();
		// Pasting into the folder the entry is already in leaves it as it is.
		if (srcPath.equals(destPath))
			return 0;
		// A folder cannot go into itself, nor an entry replace a folder that holds it.
		if (destPath.startsWith(srcPath + File.separator)
				|| srcPath.startsWith(destPath + File.separator))
			return ERROR_INVALID_DEST;
		// The clash question goes to the main thread, and the worker blocks until
		// choiceReplaceCopy, choiceSkipCopy or an abort arrives; without one the thread waits
		// forever.
		if (dest.exists()) {
			post(task, new Runnable() {
				public void run() {
					l.onCopyFileUserChoice(files, destDir, src, dest);
				}
			});
			int choice = task.waitChoice();
			// Skip and abort both return 0, and the caller tells them apart by mAborted.
			if (choice != CHOICE_REPLACE)
				return 0;
			// The old entry, a whole tree if it is a folder, is removed so the copy does not merge
			// into it.
			if (!deleteAll(dest))
				return ERROR_IO;
		}
		// A move tries a rename first and falls back to copy-then-delete when the rename fails.
		if (move && src.renameTo(dest))
			return 0;
		// A failed or aborted copy leaves whatever was already written in place.
		if (!copy(task, files, destDir, src, dest, l))
			return task.mAborted ? 0 : ERROR_IO;
		// The source is deleted only after the whole copy has succeeded.
		if (move && !deleteAll(src))
			return ERROR_IO;
		return 0;
	}

	private boolean copy(final Task task, final List<File> files, final File destDir, final File src,
			final File dest, final OnCopyFileListener l) {
		// Checked for each entry, so an abort stops a deep walk early.
		if (task.mAborted)
			return false;
		if (src.isDirectory()) {
			File[] children = src.listFiles();
			// Fails if the source folder cannot be listed or the destination folder cannot be
			// made; an existing destination folder is reused.
			if (children == null || !(dest.isDirectory() || dest.mkdirs()))
				return false;
			for (File child : children) {
				if (!copy(task, files, destDir, child, new File(dest, child.getName()), l))
					return false;
			}
			return true;
		}
		final long total = src.length();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[64 * 1024];
			long bytes = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Checked before each write, so an abort leaves a partial destination file.
				if (task.mAborted)
					return false;
				out.write(buffer, 0, n);
				bytes += n;
				final long done = bytes;
				// One report per read, with the running count and the file size, e.g. 65536 of
				// 153600 after a first full 64 KiB read.
				post(task, new Runnable() {
					public void run() {
						l.onCopyFileProgress(files, destDir, src, dest, done, total);
					}
				});
			}
			return true;
		} catch (IOException e) {
			// Becomes ERROR_IO in transfer unless the task was aborted.
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Uses the same depth-first walk as delete(), but without progress or abort; it returns false
	 * as soon as one entry remains.
	 */
	private static boolean deleteAll(File f) {
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				if (!deleteAll(child))
					return false;
			}
		}
		return f.delete();
	}

	// ---------------------------------------------------------------- folder size

	public static class FileHolder {
		public long mFileSize;
		public int mFolderCount;
		public int mFileCount;

		/**
		 * Gives the main thread a snapshot, so the worker's later counting does not change what a
		 * listener already got.
		 */
		FileHolder copy() {
			FileHolder h = new FileHolder();
			h.mFileSize = mFileSize;
			h.mFolderCount = mFolderCount;
			h.mFileCount = mFileCount;
			return h;
		}
	}

	public interface ComputeFileSizeListener {
		void onComputeFileSizeBegin(List<File> folders);

		/** h holds the totals counted so far. */
		void onComputeFileSizeProgress(List<File> folders, FileHolder h);

		void onComputeFileSizeCompleted(List<File> folders, FileHolder h);

		void onComputeFileSizeCancel(List<File> folders);
	}

	public void computeFolderSize(File folder, final ComputeFileSizeListener l) {
		final Task task = new Task();
		mComputeTask = task;
		final List<File> folders = new ArrayList<File>();
		folders.add(folder);
		l.onComputeFileSizeBegin(folders);
		new Thread("compute-size") {
			@Override
			public void run() {
				FileHolder holder = new FileHolder();
				count(task, folders, folders.get(0), holder, l);
				if (task.mAborted) {
					// Posted straight to the handler, not through post(), so the cancel is
					// delivered even though the task is aborted.
					mHandler.post(new Runnable() {
						public void run() {
							l.onComputeFileSizeCancel(folders);
						}
					});
					return;
				}
				final FileHolder result = holder.copy();
				post(task, new Runnable() {
					public void run() {
						// The final totals go out as a last progress call and then as the result,
						// in one main-thread run.
						l.onComputeFileSizeProgress(folders, result);
						l.onComputeFileSizeCompleted(folders, result);
					}
				});
			}
		}.start();
	}

	/** Adds what folder holds to holder, reporting the totals after each subfolder. */
	private void count(Task task, final List<File> folders, File folder, FileHolder holder,
			final ComputeFileSizeListener l) {
		// An unreadable folder lists as null and adds nothing.
		File[] children = folder.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (task.mAborted)
				return;
			// The given folder is not counted itself; e.g. one holding x (10 bytes) and subfolder
			// s with y (5 bytes) totals 15 bytes, 1 folder, 2 files.
			if (child.isDirectory()) {
				holder.mFolderCount++;
				count(task, folders, child, holder, l);
				// Totals are reported after the whole content of each subfolder has been counted.
				final FileHolder progress = holder.copy();
				post(task, new Runnable() {
					public void run() {
						l.onComputeFileSizeProgress(folders, progress);
					}
				});
			} else {
				holder.mFileCount++;
				holder.mFileSize += child.length();
			}
		}
	}

	public void abortComputeFileSizeTask() {
		if (mComputeTask != null)
			mComputeTask.abort();
	}
}
