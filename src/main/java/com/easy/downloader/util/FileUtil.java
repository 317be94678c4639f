/*
 * Opens a file with an outside app, vets a name for a new download, and takes extensions from
 * names. openFile sends a view intent and falls back to FileService when no activity takes it.
 * checkFileName tests emptiness, then reserved characters, then clashes in the download folder and
 * with DownloadManager, and returns one of the FILE_NAME_ codes.
 */
package com.easy.downloader.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.easy.downloader.application.Config;
import com.easy.downloader.downloads.DownloadManager;
import com.file.explorer.FileService;

import java.io.File;

public class FileUtil {
	/**
	 * Result codes of checkFileName, in the order it tests for them.
	 */
	public static final int FILE_NAME_EMPTY = 0;
	public static final int FILE_NAME_ERROR_EXIST = 1;
	public static final int FILE_NAME_VALID = 2;
	public static final int FILE_NAME_INVALID =3;
	
	/**
	 * A name is rejected if it contains any of these anywhere.
	 */
	static final String[] ReservedChars = {"|","\\","?","*","<","\"",":",">","/"};

	public static boolean openFile(Context context, String filePath,
			String mimeType) {
		Uri uri = Uri.parse(filePath);
		// A plain path has no scheme, so it becomes a file URI; a string that already has a scheme
		// is used as is.
		if (uri.getScheme() == null) {
		    uri = Uri.fromFile(new File(filePath));
		}

		// Overrides the given type for apk files so the intent carries the Android package type.
		if ("apk".equalsIgnoreCase(getFileStringExtension(filePath)))
			mimeType = "application/vnd.android.package-archive";

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean result = false;
		try {
			context.startActivity(intent);
			result = true;
		} catch (ActivityNotFoundException ex) {
			// With no activity for the intent, the result is whatever FileService reports.
			result = FileService.openFile(context, new File(filePath));
		}
		return result;
	}
	
	public static int checkFileName(String fileName,String fileType){
		if(TextUtils.isEmpty(fileName))
			return FileUtil.FILE_NAME_EMPTY;
		if(!isFilenameValid(fileName))
			return FILE_NAME_INVALID;
		File file = new File(Config.getDownloadDir(fileType), fileName);
		// A pending temporary sibling also counts as taken, e.g. "a.mp3" is refused while
		// "a.mp3.tmp" exists.
		File fileTmp = new File(Config.getDownloadDir(fileType), fileName+".tmp");
		if(file.exists() || fileTmp.exists() || DownloadManager.getInstance().checkFilename(file.getAbsolutePath()))
			return FileUtil.FILE_NAME_ERROR_EXIST;
	
		return FileUtil.FILE_NAME_VALID;
	}
	
	public  static boolean isFilenameValid(String filename) {
		for(String str : ReservedChars)
			if(filename.contains(str))
				return false;
		return true;
	}
	
	public static String getFileExtension(File file) {
		if (file == null || file.isDirectory()) {
			return null;
		}
		String extension = "";
		// The last dot wins, e.g. "a.tar.gz" gives "gz"; a name with no dot, or ending in a dot,
		// gives "".
		int index = file.getName().lastIndexOf(".");
		if (index != -1) {
			extension = file.getName().substring(index + 1);
		}
		return extension;
	}


	/**
	 * Same rule on a plain string, without the directory check; null in gives null out.
	 */
	public static String getFileStringExtension(String str) {
		if (str == null) {
			return null;
		}
		String extension = "";
		int index = str.lastIndexOf(".");
		if (index != -1) {
			extension = str.substring(index + 1);
		}
		return extension;
	}


}
