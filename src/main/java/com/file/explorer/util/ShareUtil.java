package com.file.explorer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.file.explorer.FileService;
import com.file.explorer.datastructs.IFileObject;

import java.io.File;

public class ShareUtil {

	/**
	 * Offers the file to the apps that take ACTION_SEND, with the MIME type of its extension.
	 */
	public static void shareAttachment(Context context, IFileObject file) {
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				FileService.getFileExtension(file).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType == null ? "*/*" : mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile((File) file));
		context.startActivity(Intent.createChooser(intent, file.getName()));
	}
}
