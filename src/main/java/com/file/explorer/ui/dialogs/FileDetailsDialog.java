/*
 * Shows a file's properties in a MoboAlertDialog whose content is filled in the constructor,
 * before show is called. Name, type and parent folder go in the header text, and the modified time
 * and read, write and hidden flags go in the tail text. A plain file's size is written once from
 * its length. For a writable folder the size is computed through FileClient, and
 * computeFileSizeListener rewrites the size and item-count rows on each progress report. Pressing
 * confirm asks FileClient to abort that computation.
 */
package com.file.explorer.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.et.easy.download.R;
import com.file.explorer.FileClient;
import com.file.explorer.util.DisplayManager;
import com.file.explorer.util.FileSizeFormateUtil;
import com.file.explorer.util.TimeFormateUtil;

import java.io.File;
import java.util.List;

public class FileDetailsDialog {

	private MoboAlertDialog mDialog;
	private TextView txtDetailHeader;
	private TextView txtInclude;
	private TextView txtDetailTail;
	private TextView txtDetailSize;
	private Context mContext;
	private View mContentView;
	private File mFile;

	public FileDetailsDialog(Context context, File file) {
		mFile = file;
		mContext = context;
		mContentView = View.inflate(context, R.layout.dialog_file_details, null);
		// The views must be looked up before initContentData writes into them.
		initContentView();
		initContentData();
	}

	private void initContentView() {
		txtDetailHeader = (TextView) mContentView.findViewById(R.id.detailHeader);
		txtInclude = (TextView) mContentView.findViewById(R.id.detailInclude);
		txtDetailTail = (TextView) mContentView.findViewById(R.id.detailTail);
		txtDetailSize = (TextView) mContentView.findViewById(R.id.detailSize);
	}

	public void show() {
		MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(mContext);
		builder.setTitle(mFile.getName());
		builder.setView(mContentView, DisplayManager.dipToPixel(15),
				DisplayManager.dipToPixel(10), DisplayManager.dipToPixel(15),
				DisplayManager.dipToPixel(12));
		builder.setPositiveButton(mContext.getText(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stops a folder size computation that may still be reporting into this dialog's
				// views.
				FileClient.getInstance().abortComputeFileSizeTask();
			}
		});

		mDialog = builder.create();
		mDialog.show();
	}

	private void initContentData() {
		initFileDetailDeader();
		initFileDetailsTail();
		initFileSize();
	}

	private void initFileDetailDeader() {
		Resources res = mContext.getResources();
		StringBuilder sb = new StringBuilder();
		// Each line is a localized label, a space and the value.
		sb.append(res.getString(R.string.file_name)).append(" ")
				.append(mFile.getName()).append("\n");
		sb.append(res.getString(R.string.file_type)).append(" ")
				.append(mFile.isDirectory() ? res.getString(R.string.folder) : res.getString(R.string.file))
				.append("\n");
		sb.append(res.getString(R.string.file_location)).append(" ")
				.append(mFile.getParent());
		txtDetailHeader.setText(sb.toString());
	}

	private void initFileDetailsTail() {
		Resources res = mContext.getResources();
		StringBuilder sb = new StringBuilder();
		File file = mFile;
		sb.append(res.getString(R.string.modify_time)).append(" ")
				.append(TimeFormateUtil.formatTime(file.lastModified()))
				.append("\n");
		sb.append(res.getString(R.string.is_read)).append(" ")
				.append(file.canRead()).append("\n");
		sb.append(res.getString(R.string.is_write)).append(" ")
				.append(file.canWrite()).append("\n");
		sb.append(res.getString(R.string.is_hide)).append(" ")
				.append(file.isHidden());
		txtDetailTail.setText(sb.toString());
	}

	private void initFileSize() {
		File file =  mFile;
		// Folders that are not writable get no size or count rows at all; writable ones show both
		// rows and fill them as progress arrives.
		if (file.isDirectory()) {
			if (file.canWrite()) {
				// The listener field is already set here, because field initializers run before
				// the constructor body even though it is declared further down.
				FileClient.getInstance().computeFolderSize(mFile,
						computeFileSizeListener);
				txtDetailSize.setVisibility(View.VISIBLE);
				txtInclude.setVisibility(View.VISIBLE);
			} else {
				txtDetailSize.setVisibility(View.GONE);
				txtInclude.setVisibility(View.GONE);
			}
		} else {
			// A plain file's size comes straight from File.length, so no listener is involved and
			// the include row stays hidden.
			txtDetailSize.setText(new StringBuilder(mContext.getString(R.string.size))
					.append(FileSizeFormateUtil.formateFileSize(file.length())).toString());
			txtInclude.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the progress callback updates the views; begin, completed and cancel leave them as the
	 * last progress report left them.
	 */
	FileClient.ComputeFileSizeListener computeFileSizeListener = new FileClient.ComputeFileSizeListener() {
		@Override
		public void onComputeFileSizeProgress(List<File> folders, FileClient.FileHolder fileHolder) {
			// fileHolder carries running totals, so each call overwrites the previous text rather
			// than adding to it.
			txtDetailSize.setText(new StringBuilder(mContext.getString(R.string.size)).append(" ")
							.append(FileSizeFormateUtil.formateFileSize(fileHolder.mFileSize)).toString());
			txtInclude.setText(new StringBuilder(mContext.getString(R.string.include)).append(" ")
							.append(mContext.getString(R.string.include_details, fileHolder.mFolderCount, fileHolder.mFileCount))
							.toString());
		}

		@Override
		public void onComputeFileSizeCompleted(List<File> folders, FileClient.FileHolder fileHolder) {

		}

		@Override
		public void onComputeFileSizeCancel(List<File> folders) {

		}

		@Override
		public void onComputeFileSizeBegin(List<File> folders) {

		}
	};

}
