package com.file.explorer;

import com.file.explorer.util.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Creates folders and text files on the local disk. The return codes are the ones the explorer
 * tests: 1 when the name is taken, 3 for a new text file, 4 for a new folder, 2 on failure.
 */
public class LocalFileService extends FileService {

	public static final String SDCARD = StorageUtil.getExternalStorageDirectory()
			.getAbsolutePath();

	public static final int FILE_EXISTS = 1;
	public static final int CREATE_FAILED = 2;
	public static final int CREATE_FILE_SUCCESS = 3;
	public static final int CREATE_FOLDER_SUCCESS = 4;

	public int newFolder(String parentPath, String name) {
		File folder = new File(parentPath, name);
		if (folder.exists())
			return FILE_EXISTS;
		return folder.mkdir() ? CREATE_FOLDER_SUCCESS : CREATE_FAILED;
	}

	public int newTextFile(String parentPath, String name) {
		File file = new File(parentPath, name);
		if (file.exists())
			return FILE_EXISTS;
		try {
			return file.createNewFile() ? CREATE_FILE_SUCCESS : CREATE_FAILED;
		} catch (IOException e) {
			return CREATE_FAILED;
		}
	}
}
