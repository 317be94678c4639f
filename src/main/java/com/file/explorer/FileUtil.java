package com.file.explorer;

/**
 * Name checks for the explorer's rename and new-folder dialogs.
 */
public class FileUtil {

	/**
	 * True when the name is not empty and holds none of the reserved characters.
	 */
	public static boolean checkFileName(String name) {
		return name.length() > 0
				&& com.easy.downloader.util.FileUtil.isFilenameValid(name);
	}
}
