package com.file.explorer.util;

import android.content.res.Resources;

public class DisplayManager {

	/**
	 * Converts density-independent pixels into pixels of the device screen.
	 */
	public static int dipToPixel(int dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
