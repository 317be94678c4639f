package com.easy.downloader.downloads;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Checks that a download's storage is there and has room for what is still to be written.
 */
public class StorageManager {
	private final Context mContext;

	public StorageManager(Context context) {
		mContext = context;
	}

	/**
	 * The app's own download data folder (the cache); downloads to it are valid too.
	 */
	public File getDownloadDataDirectory() {
		return mContext.getCacheDir();
	}

	/**
	 * @throws StopRequestException 199 when external storage is not mounted, 198 when the folder
	 *             of path has less than bytes free
	 */
	public void verifySpace(int destination, String path, long bytes) throws StopRequestException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new StopRequestException(Downloads.Impl.STATUS_DEVICE_NOT_FOUND_ERROR,
					"external media not mounted");
		}
		File dir = new File(path).getAbsoluteFile().getParentFile();
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		if (dir != null && dir.getUsableSpace() < bytes) {
			throw new StopRequestException(Downloads.Impl.STATUS_INSUFFICIENT_SPACE_ERROR,
					"insufficient space on external media");
		}
	}

	public void verifySpaceBeforeWritingToFile(int destination, String path, long length)
			throws StopRequestException {
		verifySpace(destination, path, length);
	}
}
