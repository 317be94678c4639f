package com.easy.downloader.downloads;

/**
 * A download worker (HTTP or FTP) with its own Looper, driven by DownloadThreadsManager through
 * sendCommand: 1 reads the file info, 3 downloads a block, 4 pauses, 8 quits.
 */
public abstract class DownloadThread extends Thread {

	/**
	 * The byte range a worker is to fetch next: the absolute start and the byte count (zero or less
	 * when the length is unknown).
	 */
	public static class DownloadThreadBlock {
		public long mStartAddress;
		public long mTotalBytes;
	}

	public abstract void setConfig(String uri);

	public abstract void resetTotalBytes(long totalBytes);

	public abstract void setHeaderETag(String etag);

	public abstract void sendCommand(int cmd, Object extra1, Object extra2);
}
