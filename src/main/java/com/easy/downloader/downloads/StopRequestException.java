package com.easy.downloader.downloads;

/**
 * Stops a download with the internal status (Downloads.Impl) it should end with.
 */
public class StopRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int mFinalStatus;

	public StopRequestException(int finalStatus, String message) {
		super(message);
		mFinalStatus = finalStatus;
	}

	public StopRequestException(int finalStatus, String message, Throwable throwable) {
		super(message, throwable);
		mFinalStatus = finalStatus;
	}
}
