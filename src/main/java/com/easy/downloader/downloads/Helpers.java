package com.easy.downloader.downloads;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.easy.downloader.application.Config;
import com.easy.downloader.model.FileCategory;

import java.io.File;
import java.io.IOException;

/**
 * File name rules of the download engine.
 */
public class Helpers {

	/**
	 * Whether the path lies in external storage or in the app's download data folder.
	 */
	public static boolean isFilenameValid(String filename, File downloadsDataDir) {
		try {
			String path = new File(filename).getCanonicalPath();
			return isUnder(path, Environment.getExternalStorageDirectory())
					|| isUnder(path, downloadsDataDir);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean isUnder(String path, File dir) throws IOException {
		return dir != null && path.startsWith(dir.getCanonicalPath() + File.separator);
	}

	/**
	 * The full path the download is saved to: the path chosen when it was added (hint), else a name
	 * from the URL in the Others folder. Its folder is created.
	 * 
	 * @throws StopRequestException when storage is missing or has no room for contentLength bytes
	 */
	public static String generateSaveFile(Context context, String url, String hint, String contentDisposition,
			String contentLocation, String mimeType, int destination, long contentLength,
			StorageManager storageManager) throws StopRequestException {
		String path = hint;
		if (TextUtils.isEmpty(path)) {
			path = new File(Config.getDownloadDir(FileCategory.OTHERS_TITLE), URLUtil.guessFileName(url,
					contentDisposition, mimeType)).getAbsolutePath();
		}
		Config.ensureDir(new File(path).getParentFile());
		storageManager.verifySpace(destination, path, contentLength);
		return path;
	}
}
