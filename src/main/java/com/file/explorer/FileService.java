/*
 * Sorts explorer entries and opens files. Every sort mode builds a comparator that puts folders
 * before files, applies its own key, and breaks ties by name ignoring case. The given list is
 * sorted in place, and an unknown mode sorts by name. openFile derives a MIME type from the
 * lowercased extension and starts a view activity.
 */
package com.file.explorer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.file.explorer.datastructs.IFileObject;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting, opening and the local file service. The sort modes follow the items of
 * R.array.sort_arrary: name, size, time, type.
 */
public class FileService {

	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_SIZE = 1;
	public static final int SORT_BY_TIME = 2;
	public static final int SORT_BY_TYPE = 3;

	/**
	 * Created on the first call of the synchronized getLocalFileService.
	 */
	private static LocalFileService sLocalFileService;

	public static synchronized LocalFileService getLocalFileService() {
		if (sLocalFileService == null)
			sLocalFileService = new LocalFileService();
		return sLocalFileService;
	}

	/**
	 * Default order: folders before files, each by name ignoring case.
	 */
	public static void sortBy(List<? extends IFileObject> files) {
		refreshBySort(files, SORT_BY_NAME);
	}

	public static void refreshBySort(List<? extends IFileObject> files, int sortMode) {
		Comparator<IFileObject> comparator;
		switch (sortMode) {
		case SORT_BY_SIZE:
			comparator = new Comparator<IFileObject>() {
				public int compare(IFileObject a, IFileObject b) {
					int c = compareFolderFirst(a, b);
					if (c == 0)
						c = a.isDirectory() ? 0 : compareLong(a.length(), b.length());
					return c != 0 ? c : compareName(a, b);
				}
			};
			break;
		case SORT_BY_TIME:
			comparator = new Comparator<IFileObject>() {
				public int compare(IFileObject a, IFileObject b) {
					int c = compareFolderFirst(a, b);
					if (c == 0)
						c = compareLong(b.lastModified(), a.lastModified());
					return c != 0 ? c : compareName(a, b);
				}
			};
			break;
		case SORT_BY_TYPE:
			comparator = new Comparator<IFileObject>() {
				public int compare(IFileObject a, IFileObject b) {
					int c = compareFolderFirst(a, b);
					// compareFolderFirst returned 0, so both are files or both are folders; files
					// order by extension, then name, e.g. b.jpg before a.png.
					if (c == 0 && a.isFile())
						c = getFileExtension(a).compareToIgnoreCase(getFileExtension(b));
					return c != 0 ? c : compareName(a, b);
				}
			};
			break;
		default:
			comparator = new Comparator<IFileObject>() {
				public int compare(IFileObject a, IFileObject b) {
					int c = compareFolderFirst(a, b);
					return c != 0 ? c : compareName(a, b);
				}
			};
			break;
		}
		Collections.sort(files, comparator);
	}

	private static int compareFolderFirst(IFileObject a, IFileObject b) {
		if (a.isDirectory() == b.isDirectory())
			return 0;
		return a.isDirectory() ? -1 : 1;
	}

	private static int compareName(IFileObject a, IFileObject b) {
		return a.getName().compareToIgnoreCase(b.getName());
	}

	private static int compareLong(long a, long b) {
		// Compares without subtracting, since the difference of two longs can overflow.
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/**
	 * The text after the last dot of the name, "" when there is none; never null.
	 */
	public static String getFileExtension(IFileObject f) {
		return com.easy.downloader.util.FileUtil.getFileStringExtension(f.getName());
	}

	/**
	 * Views the file with the MIME type of its extension; false when no app can open it.
	 */
	public static boolean openFile(Context context, File file) {
		// Lowercased because MimeTypeMap lookups use lowercase extensions.
		String extension = com.easy.downloader.util.FileUtil.getFileStringExtension(file.getName()).toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		// APK files get the package-archive type so the installer can take them.
		if ("apk".equals(extension))
			mimeType = "application/vnd.android.package-archive";
		if (mimeType == null)
			mimeType = "*/*";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		// Needed when the context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
