/*
 * Implements the local-disk side of the explorer screen on top of FileExplorerActivity: creating
 * folders and text files, renaming, deleting, opening, and pasting copied or cut files. Rename,
 * delete, open, paste and details treat each IFileObject as a java.io.File. Long-running delete,
 * copy and move work goes to the FileClient singleton, which reports back through listener
 * callbacks; these callbacks drive a progress dialog, and a finished or cancelled task ends in
 * refresh(). Every local copy and cut entry point first tags the shared mClipBoard with
 * FLAG_LOCAL, which pasteFile checks. Long-press menus are FileDialog popups whose clicked index
 * is dispatched to per-action handlers.
 */
package com.file.explorer.ui.activities;

import android.content.DialogInterface;
import android.view.View;

import com.et.easy.download.R;
import com.file.explorer.FileClient;
import com.file.explorer.FileService;
import com.file.explorer.LocalFileService;
import com.file.explorer.datastructs.ClipBoard;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;
import com.file.explorer.ui.dialogs.CopyFileDialog;
import com.file.explorer.ui.dialogs.ErrorDialog;
import com.file.explorer.ui.dialogs.FileDetailsDialog;
import com.file.explorer.ui.dialogs.FileDialog;
import com.file.explorer.ui.dialogs.LoadingDialog;
import com.file.explorer.ui.dialogs.MoboAlertDialog;
import com.file.explorer.ui.views.FileView;
import com.file.explorer.util.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class LocalFileExplorerActivity extends FileExplorerActivity {
	private static final String TAG = LocalFileExplorerActivity.class.getSimpleName();
	/**
	 * Returns false only when the service answers FILE_EXISTS, shown as an existing name. Success
	 * (CREATE_FOLDER_SUCCESS) and every other code return true after their toast, and only
	 * success reloads the listing.
	 */
	@Override
	protected boolean newFolder(IFileObject parent, String folderName) {
		boolean result = true;
		// The service takes the parent's absolute path plus the bare folder name and reports the
		// outcome as an int code.
		int ret = FileService.getLocalFileService().newFolder(parent.getAbsolutePath(), folderName);
		if(ret == LocalFileService.FILE_EXISTS) {
			toastMsg(getText(R.string.file_name_already_exists));
			result = false;
		}
		else if(ret == LocalFileService.CREATE_FOLDER_SUCCESS) {
			toastMsg(getText(R.string.create_directory_succees));
			refresh();
		}
		else {
			toastMsg(getText(R.string.create_directory_failed));
		}
		return result;
	}
	/**
	 * Same contract as newFolder, except the text-file service signals success with
	 * CREATE_FILE_SUCCESS rather than CREATE_FOLDER_SUCCESS.
	 */
	@Override
	protected boolean newTextFile(IFileObject parent, String txtName) {
		boolean result = true;
		int ret = FileService.getLocalFileService().newTextFile(parent.getAbsolutePath(), txtName);
		if(ret == LocalFileService.FILE_EXISTS) {
			toastMsg(getText(R.string.file_name_already_exists));
			result = false;
		}
		else if(ret == LocalFileService.CREATE_FILE_SUCCESS) {
			toastMsg(getText(R.string.create_txt_file_succees));
			refresh();
		}
		else {
			toastMsg(getText(R.string.create_txt_file_failed));
		}
		return result;
	}
	@Override
	protected boolean renameFileInfo(IFileObject file, String name) {
		// The object must be a java.io.File; the new name is resolved against the same parent, so
		// renaming a.txt in /sdcard/docs to b.txt checks /sdcard/docs/b.txt.
		File f = (File)file;
		File newFile = new File(f.getParentFile(), name);
		boolean result = false;
		// A name clash is reported before any rename is attempted, and it is the only case that
		// returns false.
		if(newFile.exists()) {
			toastMsg(getText(R.string.file_name_already_exists));
			result = false;
		}
		else {
			// From here the result is true whether or not FileClient manages the rename; a failed
			// rename shows up only as a toast.
			result = true;
			if(FileClient.getInstance().renameFile(f, name)) {
				refresh();
			}
			else {
				toastMsg(getText(R.string.rename_file_failed));
			}
		}
		return result;
	}
	
	@Override
	protected void deleteFiles(List<IFileObject> fileObjects) {
		final FileClient.OnDeleteFileListener listener = new FileClient.OnDeleteFileListener() {
			// Kept per listener so the error and completion callbacks can dismiss the dialog that
			// onDeleteFileBegin created; those callbacks expect Begin to have run first.
			LoadingDialog mDialog = null;
			@Override
			public void onDeleteFileBegin(List<File> files) {
				mDialog = new LoadingDialog(LocalFileExplorerActivity.this);
				mDialog.setTitle(getText(R.string.delete_file));
				mDialog.setMessage(getText(R.string.delete_file_message));
				mDialog.setCancelable(true);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling aborts the FileClient delete task and reloads the listing so
						// it shows whatever was already removed.
						FileClient.getInstance().abortDeleteFileTask();
						refresh();
					}
				});
				mDialog.show();
			}
			@Override
			public void onDeleteFileProgress(List<File> files,File dest) {
			}
			@Override
			public void onDeleteFileError(List<File> files, final File dest) {
				// The progress dialog is replaced by an alert naming the path that could not be
				// deleted; the listing reloads only when the user confirms.
				mDialog.dismiss();
				new MoboAlertDialog.Builder(LocalFileExplorerActivity.this).setTitle(
						getText(R.string.error_title)).setMessage(
						getResources().getString(R.string.delete_error_message,dest.getAbsolutePath()))
						.setPositiveButton(
								getText(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										refresh();
									}
								}).create().show();
			}
			@Override
			public void onDeleteFileCompleted(List<File> files) {
				mDialog.dismiss();
				refresh();
			} 
		};
		// FileClient works on java.io.File, so each selected object is cast, and an IFileObject
		// that is not a File would throw ClassCastException here.
		List<File> files = new ArrayList<File>();
		for(IFileObject f : fileObjects) {
			files.add((File)f);
		}
		FileClient.getInstance().deleteFiles(files, listener); 
	}
	
	@Override
	protected void openFile(IFileObject file) {
		File f = (File)file;
		// A file that vanished since the listing was built is reported, and the listing is
		// reloaded so the stale entry disappears.
		if(!f.exists()) {
			toastMsg(getText(R.string.file_not_exist));
			refresh();
			return;
		}
		// FileService.openFile reports with false when it could not open the file, which turns
		// into a toast.
		boolean opened = FileService.openFile(LocalFileExplorerActivity.this, f);
		if(!opened) {
			toastMsg(getText(R.string.open_file_failed));
		}
	}
	/**
	 * Sends the selected LocalFile objects to FileClient.copyFiles with destFile as the output
	 * directory, driving a CopyFileDialog through the listener callbacks.
	 */
	private void copyLocalFile(List<? extends IFileObject> fileInfos, IFileObject destFile) {
		List<LocalFile> files = (List<LocalFile>)fileInfos;
		FileClient.OnCopyFileListener listener = new FileClient.OnCopyFileListener() {
			CopyFileDialog mDialog = null;			
			@Override
			public void onCopyFileBegin(List<File> files, File outDir) {
				mDialog = new CopyFileDialog(LocalFileExplorerActivity.this);
				mDialog.setTitle(getResources().getString(R.string.copy_file_title));
				mDialog.setMessage(getResources().getString(R.string.copy_file_message));
				mDialog.setCancelable(true);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						FileClient.getInstance().abortCopyFileTask();
						refresh();
					}
				});
				mDialog.show();
			}
			@Override
			public void onCopyFileProgress(List<File> files,File outDir, File src, File dest, long bytes,long total) {
				// Each progress callback names the current source and destination, so the message
				// follows the file being copied.
				mDialog.setMessage("copy file : " + src.getAbsolutePath()
						+ " to " + dest.getAbsolutePath());
				// in KB, so that sizes past 2 GB still fit an int
				mDialog.setMax((int) (total / 1024));
				mDialog.setProgress((int) (bytes / 1024));
			}
			@Override
			public void onCopyFileCompleted(List<File> files,File outDir) {
				mDialog.dismiss();
				// Clearing the clipboard after success keeps the same files from being pasted a
				// second time.
				mClipBoard.clearFiles();
				toastMsg(getText(R.string.copy_file_successfully));
				refresh();
			}
			@Override
			public void onCopyFileError(List<File> files,File outDir, File src, File dest,int errorCode ) {
				mDialog.dismiss();
				// The error dialog names both the source and the destination of the file being
				// copied when the task reported the error.
				ErrorDialog errorDialog = new ErrorDialog(LocalFileExplorerActivity.this,
						getText(R.string.copy_file_fialed) + " "
								+ src.getAbsolutePath() + " "
								+ getText(R.string.copy_file_to)
								+ dest.getAbsolutePath());
				errorDialog.show();
			}
			@Override
			public void onCopyFileUserChoice(List<File> files,File outDir, File src, File dest) {
				// When FileClient asks for a decision about src, the replace prompt is shown, and
				// its answer goes back through choiceReplaceCopy or choiceSkipCopy.
				showDialogForReplaceFile(src);
			}
		};
		List<File> list = new ArrayList<File>();
		for(LocalFile f : files) {
			list.add(f);
		}
		FileClient.getInstance().copyFiles(list, (File)destFile, listener);
	}
	/**
	 * Same flow as copyLocalFile but through FileClient.cutFiles, with cut titles and a "move
	 * file" progress message; the error dialog reuses the copy-failure strings.
	 */
	private void moveLocalFile(List<? extends IFileObject> fileInfos, IFileObject destFile) {
		List<LocalFile> files = (List<LocalFile>)fileInfos;
		FileClient.OnCopyFileListener listener = new FileClient.OnCopyFileListener() {
			CopyFileDialog mDialog = null;			
			@Override
			public void onCopyFileBegin(List<File> files, File outDir) {
				mDialog = new CopyFileDialog(LocalFileExplorerActivity.this);
				mDialog.setTitle(getResources().getString(R.string.cut_file_title));
				mDialog.setMessage(getResources().getString(R.string.cut_file_message));
				mDialog.setCancelable(true);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						FileClient.getInstance().abortCopyFileTask();
						refresh();
					}
				});
				mDialog.show();
			}
			@Override
			public void onCopyFileProgress(List<File> files,File outDir, File src, File dest, long bytes,long total) {
				mDialog.setMessage("move file : " + src.getAbsolutePath()
						+ " to " + dest.getAbsolutePath());
				// in KB, so that sizes past 2 GB still fit an int
				mDialog.setMax((int) (total / 1024));
				mDialog.setProgress((int) (bytes / 1024));
			}
			@Override
			public void onCopyFileCompleted(List<File> files,File outDir) {
				mDialog.dismiss();
				// Cut sources are cleared from the clipboard so a second paste cannot target the
				// moved paths.
				mClipBoard.clearFiles();
				toastMsg(getText(R.string.cut_file_successfully));
				refresh();
			}
			@Override
			public void onCopyFileError(List<File> files,File outDir, File src, File dest,int errorCode ) {
				mDialog.dismiss();
				ErrorDialog errorDialog = new ErrorDialog(LocalFileExplorerActivity.this,
						getText(R.string.copy_file_fialed) + " "
								+ src.getAbsolutePath() + " "
								+ getText(R.string.copy_file_to)
								+ dest.getAbsolutePath());
				errorDialog.show();
			}
			@Override
			public void onCopyFileUserChoice(List<File> files,File outDir, File src, File dest) {
				showDialogForReplaceFile(src);
			}
		};
		List<File> list = new ArrayList<File>();
		for(LocalFile f : files) {
			list.add(f);
		}
		FileClient.getInstance().cutFiles(list, (File)destFile, listener);
	}
	/**
	 * Asks whether to overwrite, using the folder wording when file is a directory; Yes answers
	 * FileClient with choiceReplaceCopy and No with choiceSkipCopy.
	 */
	private void showDialogForReplaceFile(File file) {
		String message;
       	if(file.isDirectory()) {
       		message = getString(R.string.folder_replace_message, file.getName() );
           }
       	else {
       		message = getString(R.string.file_replace_message, file.getName() );
           }
        MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FileClient.getInstance().choiceReplaceCopy();
			}
		});
		builder.setNegativeButton(getText(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileClient.getInstance().choiceSkipCopy();
					}
				});
        // Not cancelable, so the dialog closes only through one of its two buttons and the copy
        // task always gets an answer.
        builder.setCancelable(false);
        builder.create().show();
	}
	/**
	 * Only source flag FLAG_LOCAL is handled, and every local copy or cut entry point in this
	 * class sets it. Any other flag makes paste do nothing here.
	 */
	@Override
	protected void pasteFile(List<? extends IFileObject> fileInfos, IFileObject destFile, boolean isCopy) {
		int flag = mClipBoard.getSrcFlag();
		if(flag == ClipBoard.FLAG_LOCAL) {
			if(isCopy) {
				copyLocalFile(fileInfos, destFile);
			}
			else {
				moveLocalFile(fileInfos, destFile);
			}
		} 
	}
	
	@Override
	protected IFileObject createFileObject(String path) {
		String[] paths = path.split("/");
		String destpath = "/";
		for(String child:paths) {
			destpath = destpath+child;
		}
		// The LocalFile is built from path exactly as passed in.
		return new LocalFile(path);
	}
	
	@Override
	protected void onCopyItemSelected() {
		// The flag is set before delegating so the clipboard already carries the FLAG_LOCAL tag
		// that pasteFile checks.
		mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
		super.onCopyItemSelected();
	}
	
	@Override
	protected void onCutItemSelected() {
		mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
		super.onCutItemSelected();
	}

	

	@Override
	protected void onCreteContextMenuDialog(View parent,
			FileView targetView, IFileObject selectedFile) {
		// Directories get the directory menu; everything else goes through showDialogForFile to
		// the normal-file menu.
		if (selectedFile.isDirectory()) {
			showDialogForDir(parent, targetView, selectedFile);
		} else {
			showDialogForFile(parent, targetView, selectedFile);
		}
	}

	protected void showDialogForDir(View parent, FileView targetView,
			final IFileObject selectedFile) {
		// The popup is anchored on the row's icon view, and the clicked index is passed to the
		// directory handler together with the selected object.
		FileDialog popupDialog = new FileDialog(this,
				parent, targetView.getIconView());
		popupDialog
				.setOnItemClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCreteContextMenuDialogForDirSelected(which,
								selectedFile);
					}
				});
		popupDialog.show();

	}

	protected void showDialogForFile(View parent, FileView targetView,
			final IFileObject selectedFile) {
		showDialogForNormalFile(parent, targetView, selectedFile);
	}

	/**
	 * Uses fixed positions rather than FileDialog constants: 1 copy, 2 cut, 3 rename, 4 delete, 5
	 * details, 6 share; 0 and any other position take no action here.
	 */
	protected void onCreteContextMenuDialogForZipFileSelected(int which, IFileObject selectedFile, boolean isEncrypt) {
		switch (which) {
		case 0:
			break;
		case 1:
			onCopyFileContextMenuItemSelected(selectedFile);
			break;
		case 2:
			onCutFileContextMenuItemSelected(selectedFile);
			break;
		case 3:
			onRenameFileContextMenuItemSelected(selectedFile);
			break;
		case 4:
			onDeleteFileContextMenuItemSelected(selectedFile);
			break;
		case 5:
			onDetailsFileContextMenuItemSelected(selectedFile);
			break;
		case 6:
			onShareFileContextMenuItemSelected(selectedFile);
			break;
		}
	}
	protected void showDialogForNormalFile(View parent, FileView targetView,
			final IFileObject selectedFile) {
		// Same popup as for directories, but clicks go to onNormalFileSelected, whose cases
		// include sharing.
		FileDialog popupDialog = new FileDialog(this,
				parent, targetView.getIconView());
		popupDialog
				.setOnItemClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onNormalFileSelected(which, selectedFile);
					}
				});
		popupDialog.show();
	}
	
	@Override
	protected void onCopyFileContextMenuItemSelected(IFileObject selectedFile) {
		// Single-item copy from the context menu tags the clipboard as local before the base class
		// stores the selection.
		mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
		super.onCopyFileContextMenuItemSelected(selectedFile);
	}
	
	@Override
	protected void onCutFileContextMenuItemSelected(IFileObject selectedFile) {
		mClipBoard.setSrcFlag(ClipBoard.FLAG_LOCAL);
		super.onCutFileContextMenuItemSelected(selectedFile);
	}
	private void onDetailsFileContextMenuItemSelected(IFileObject selectedFile) {
		// The details dialog takes a java.io.File, so the selected object is cast.
		FileDetailsDialog fileDetailsDialog = new FileDetailsDialog(
				this, (File)selectedFile);
		fileDetailsDialog.show();
	}

	private void onShareFileContextMenuItemSelected(IFileObject selectedFile) {
		ShareUtil.shareAttachment(this, selectedFile);
	}
	protected void onNormalFileSelected(int which, IFileObject selectedFile) {
		// Indexes not matching one of the six FileDialog item constants are ignored.
		switch (which) {
		case FileDialog.ITEM_COPY:
			onCopyFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_CUT:
			onCutFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_DETAILS:
			onDetailsFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_RENAME:
			onRenameFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_SHARE:
			onShareFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_DELETE:
			onDeleteFileContextMenuItemSelected(selectedFile);
			break;
		}
	}

	protected void onCreteContextMenuDialogForDirSelected(int which,
			IFileObject selectedFile) {
		// Same mapping as onNormalFileSelected but without ITEM_SHARE, so choosing share on a
		// directory does nothing.
		switch (which) {
		case FileDialog.ITEM_COPY:
			onCopyFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_CUT:
			onCutFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_DETAILS:
			onDetailsFileContextMenuItemSelected(selectedFile);
			break;
		case FileDialog.ITEM_RENAME:
			onRenameFileContextMenuItemSelected(selectedFile);
			break;
			
		case FileDialog.ITEM_DELETE:
			onDeleteFileContextMenuItemSelected(selectedFile);
			break;
		}
	}
}
