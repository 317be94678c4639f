/*
 * Shows a toast with the given text and duration on the given context.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.widget.Toast;

public class FileExplorerToast {

	public static void showToast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
