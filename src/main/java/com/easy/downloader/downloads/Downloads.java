package com.easy.downloader.downloads;

import android.net.Uri;

/**
 * The download provider's contract: its URIs, the columns of the downloads table and the internal
 * status codes the engine stores there. DownloadManager.query turns these into public statuses.
 */
public final class Downloads {
	public static final String AUTHORITY = "com.et.easy.download.downloads";

	private Downloads() {
	}

	public static final class Impl {
		private Impl() {
		}

		/** Download rows; one row is CONTENT_URI/_id. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");
		/** Block rows of the threads table (key column "id"); insert returns CONTENT_THREADS_URI/id. */
		public static final Uri CONTENT_THREADS_URI = Uri.parse("content://" + AUTHORITY + "/threads");
		/** Browser bookmarks (bookmark = 1) and history (bookmark = 0). */
		public static final Uri BROWSER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/browser");

		public static final String TABLE_DOWNLOADS = "downloads";
		public static final String TABLE_THREADS = "threads";
		public static final String TABLE_BROWSER = "browser";

		public static final String _ID = "_id";
		public static final String COLUMN_URI = "uri";
		public static final String _DATA = "_data";
		public static final String COLUMN_FILE_NAME_HINT = "hint";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_MIME_TYPE = "mimetype";
		public static final String COLUMN_ETAG = "etag";
		public static final String COLUMN_DESTINATION = "destination";
		public static final String COLUMN_CONTROL = "control";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_FAILED_CONNECTIONS = "numfailed";
		public static final String COLUMN_METHOD = "method";
		public static final String COLUMN_LAST_MODIFICATION = "lastmod";
		public static final String COLUMN_TOTAL_BYTES = "total_bytes";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";
		public static final String COLUMN_DOWNLOAD_SIZE = "download_size";
		public static final String COLUMN_DOWNLOAD_TIME = "download_time";
		public static final String COLUMN_ERROR_MSG = "errorMsg";
		public static final String COLUMN_FILE_CATEGORY = "file_category";
		/** How many threads the download may use, as insertDownload was given it. */
		public static final String COLUMN_THREADS = "threads";
		/** Public reason code, only in DownloadManager's query results. */
		public static final String COLUMN_REASON = "reason";

		/** Download to external storage (the only destination the app uses). */
		public static final int DESTINATION_EXTERNAL = 0;

		public static final int CONTROL_RUN = 0;
		public static final int CONTROL_PAUSED = 1;

		/**
		 * Internal statuses. The engine also ends downloads with 400 (HTTP or connection error), 489
		 * (cannot resume), 491 (unknown error), 492 (file error) and 498 (network blocked).
		 */
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_PAUSED_BY_APP = 193;
		public static final int STATUS_WAITING_FOR_NETWORK = 195;
		public static final int STATUS_QUEUED_FOR_WIFI = 196;
		public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 198;
		public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 199;
		public static final int STATUS_CANCELED = 490;
		public static final int STATUS_HTTP_DATA_ERROR = 495;

		public static boolean isStatusSuccess(int status) {
			return status >= 200 && status < 300;
		}

		public static boolean isStatusError(int status) {
			return status >= 400 && status < 600;
		}

		public static boolean isStatusCompleted(int status) {
			return isStatusSuccess(status) || isStatusError(status);
		}
	}
}
