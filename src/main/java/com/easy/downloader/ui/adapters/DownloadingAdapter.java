package com.easy.downloader.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.ui.views.DownloadingItem;
import com.easy.downloader.util.Format;
import com.et.easy.download.R;

/**
 * The rows of the downloading list, one DownloadingItem per download of a DownloadManager query:
 * title, progress, done/total, speed, time left and status icon. The cursor is requeried whenever
 * the downloads change, so the rows follow the engine.
 */
public class DownloadingAdapter extends CursorAdapter {

	public DownloadingAdapter(Context context, Cursor cursor) {
		super(context, cursor, true);
	}

	public DownloadInfo getDownloadInfo(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return DownloadInfo.fromCursor(mContext, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new DownloadingItem(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		DownloadingItem item = (DownloadingItem) view;
		DownloadInfo info = DownloadInfo.fromCursor(context, cursor);
		long total = info.mTotalBytes;
		long current = info.mCurrentBytes;

		item.setTitle(info.mTitle);
		item.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
		item.setDownloadingText(Format.FileSizeFormateUtil.formateFileSize(current) + "/"
				+ (total > 0 ? Format.FileSizeFormateUtil.formateFileSize(total) : "--"));

		// download_size bytes arrived in the last download_time ms (-1 once the engine stops)
		String speed = "";
		String time = "";
		if (info.mStatus == DownloadManager.STATUS_RUNNING && info.mDownloadTime > 0) {
			long bytesPerSecond = info.mDownloadSize * 1000 / info.mDownloadTime;
			speed = Format.SpeedFormatUtil.formatSpeed((int) bytesPerSecond);
			if (bytesPerSecond > 0 && total > current) {
				time = new Format.TimeFormatter.Time((total - current) * 1000 / bytesPerSecond).formatHHMMSS();
			}
		}
		item.setSpeedText(speed);
		item.setDownloadTime(time);
		item.setDownloadIcon(getStatusIcon(info.mStatus));
	}

	private static int getStatusIcon(int status) {
		switch (status) {
			case DownloadManager.STATUS_RUNNING:
				return R.drawable.download_status_running;
			case DownloadManager.STATUS_PAUSED:
				return R.drawable.download_status_paused;
			case DownloadManager.STATUS_FAILED:
				return R.drawable.download_status_failed;
			default:
				return R.drawable.download_status_pending;
		}
	}
}
