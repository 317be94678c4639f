package com.easy.downloader.downloads;

/**
 * The clock and thread start the download engine uses.
 */
public class SystemFacade {

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public void startThread(Thread thread) {
		thread.start();
	}
}
