/*
 * Callbacks a download worker thread uses to report status, get its next byte range, hand over
 * received bytes and report file info.
 */
package com.easy.downloader.downloads;

public interface DownloadThreadNotify {
	void  nofityResult(int id,int statsMain,int statusSub,String msg);
	DownloadThread.DownloadThreadBlock getDownloadBlock(int id);
	/**
	 * startIndex is the absolute file offset; only the first len bytes of the reused buffer are
	 * valid.
	 */
	void notifyReceiveData(int id,long startIndex,byte[] data,int len)  throws StopRequestException;
	void notifyDestinationFileInfo(long totalBytes,String headerETag,String mimeType);
}
