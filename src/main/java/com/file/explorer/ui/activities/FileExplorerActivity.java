/*
 * Drives a file-browser screen: it starts in the EasyDownloader folder under the storage root,
 * lists the current directory into a FileAdapter, and routes taps, long presses, the up bar and
 * the back key to navigation or to abstract hooks that subclasses fill in for opening, creating,
 * renaming, deleting and pasting. Selection lives in the adapter, whose mode gates what taps do,
 * while copied or cut files wait in the shared ClipBoard until a paste. Loading a directory
 * updates mCurrentFile only when its listing succeeds, and isRootDir compares it with the root the
 * subclass supplies.
 */
package com.file.explorer.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.downloader.application.Config;
import com.easy.downloader.ui.activies.MainTab;
import com.easy.downloader.ui.views.EditView;
import com.easy.downloader.util.Log;
import com.et.easy.download.R;
import com.file.explorer.FileService;
import com.file.explorer.FileUtil;
import com.file.explorer.LocalFileService;
import com.file.explorer.datastructs.ClipBoard;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;
import com.file.explorer.ui.dialogs.FunctionNewDialog;
import com.file.explorer.ui.dialogs.InputDialog;
import com.file.explorer.ui.dialogs.MoboAlertDialog;
import com.file.explorer.ui.dialogs.SortDialog;
import com.file.explorer.ui.views.FileExplorerToast;
import com.file.explorer.ui.views.FileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FileExplorerActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = FileExplorerActivity.class
			.getSimpleName();

	/**
	 * Reaching this directory stops upward navigation and hides the up arrow.
	 */
	protected IFileObject mRootFile;
	protected IFileObject mCurrentFile;
	private FileAdapter mAdapter;
	protected ListView mListView;
	private TextView mUpTextView;
	/**
	 * Shared process-wide singleton, so a pending copy or cut is not tied to this activity
	 * instance.
	 */
	protected final ClipBoard mClipBoard = ClipBoard.getClipBoard();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);
		// Views must exist first: initContentData attaches the adapter to mListView and loading
		// writes the path into mUpTextView.
		initContentView();
		initContentData();
	}

	private void initContentView() {
		initEditView();
		mUpTextView = (TextView) findViewById(R.id.up);
		mUpTextView.setOnClickListener(mUpClickListener);
		mListView = (ListView) findViewById(R.id.fileList);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	private void initEditView() {
		MainTab activiey = getParentActivity();
		// When no hosting tab is returned, the edit-bar callbacks are not registered.
		if (null != activiey)
			activiey.setOnEditSelectedListener(mOnEditSelectedListener);
	}

	protected void initContentData() {
		mRootFile = initRootFile();
		File file = new File(LocalFileService.SDCARD + "/EasyDownloader");
		// mkdir makes only the last level and its result is ignored; an unreadable folder then
		// shows the access-error toast.
		if (!file.exists())
			file.mkdir();

		// Set before the first load so refresh and isRootDir have a directory even if that listing
		// fails.
		mCurrentFile = new LocalFile(LocalFileService.SDCARD
				+ "/EasyDownloader");
		// Starts empty so getCount works before the first listing arrives.
		mAdapter = new FileAdapter(this, new ArrayList<IFileObject>());
		mListView.setAdapter(mAdapter);
		openDir(mCurrentFile);
	}

	protected abstract IFileObject initRootFile();

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	protected void openDir(IFileObject dir) {
		loadFile(dir);
	}

	protected boolean isRootDir() {
		// initRootFile must not return null, since this dereferences mRootFile.
		return mRootFile.equals(mCurrentFile);
	}

	public void refresh() {
		if (mCurrentFile != null)
			loadFile(mCurrentFile);
	}

	/**
	 * Lists on the calling thread; a null result means the directory could not be read.
	 */
	private void loadFile(IFileObject file) {
		List<? extends IFileObject> result = file.listFileObjects();
		onLoadFileCompleted(file, result);
	}

	protected void onLoadFileCompleted(IFileObject f,
			List<? extends IFileObject> result) {
		if (result == null) {
			// The old listing and mCurrentFile stay, so a failed open leaves the user in the
			// previous directory.
			FileExplorerToast.showToast(this,
					getResources().getString(R.string.error_cannot_access_file), Toast.LENGTH_SHORT);
		} else {
			if (result.size() == 0) {
				// An empty folder is still shown, clearing the old rows, after the toast.
				FileExplorerToast.showToast(this,
						getResources().getString(R.string.folder_is_empty), Toast.LENGTH_SHORT);
			}
			// sortBy runs first, then sortFiles applies the sort mode saved in Config.
			FileService.sortBy(result);
			this.mCurrentFile = f;
			sortFiles(Config.getInstance().getSortMode(), result);
			mAdapter.setFiles(result);
			mAdapter.notifyDataSetChanged();
			mUpTextView.setText(mCurrentFile.getAbsolutePath());
			// The arrow is drawn only below the root, matching where the up bar and back key can
			// climb.
			if (!isRootDir())
				mUpTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.btn_file_up, 0);
			else
				mUpTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IFileObject file = mAdapter.getItem(position);
		int mode = getAdapterMode();
		// Files open only in normal mode; tapping a file in edit or copy mode does nothing. An entry
		// gone since the listing was drawn goes to openFile, which tells so and reloads.
		if (!file.isDirectory()) {
			if (mode == FileAdapter.MODE_NORMAL)
				openFile(file);

		} else
		// open folder
		{
			// Leaving a directory drops the edit selection, which belongs to the old listing; copy
			// mode is kept so the user can browse to a destination and paste.
			if (mode == FileAdapter.MODE_EDIT) {
				// if the state is edit, change to normal
				mAdapter.setMode(FileAdapter.MODE_NORMAL);
				dismissEditView();
				mAdapter.unSelecteAllItems();
			}
			openDir(file);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		int mode = getAdapterMode();
		// The context menu appears only in normal mode; returning true still consumes the press in
		// other modes so no click follows it.
		if (mode == FileAdapter.MODE_NORMAL) {
			FileView targetView = ((FileView) view);
			Log.d("FileExplorer", "position" + position);
			IFileObject selectedFile = mAdapter.getItem(position);
			onCreteContextMenuDialog(parent, targetView, selectedFile);
		}
		return true;
	}

	protected abstract void openFile(IFileObject f);

	/**
	 * Both callbacks reject blank names or ones checkFileName refuses, with a toast and the dialog
	 * left open; the dialog closes only when newFolder or newTextFile reports success, so a failed
	 * create lets the user change the name.
	 */
	public void doCreateNew() {
		final FunctionNewDialog mNewFolderDialog = new FunctionNewDialog(this);
		mNewFolderDialog
				.setOnNewClickListener(new FunctionNewDialog.OnNewClickListener() {
					@Override
					public void onNewFolder(String path) {
						Log.d(TAG, " [onNewFolder] ");
						if (path.trim().length() == 0
								|| !FileUtil.checkFileName(path)) {
							toastMsg(getText(R.string.wrong_file_name));
							return;
						}
						if (newFolder(mCurrentFile, path)) {
							mNewFolderDialog.dismiss();
						}
					}

					@Override
					public void onNewFile(String path) {
						Log.d(TAG, " [onNewFile] ");
						if (path.trim().length() == 0
								|| !FileUtil.checkFileName(path)) {
							toastMsg(getText(R.string.wrong_file_name));
							return;
						}
						if (newTextFile(mCurrentFile, path)) {
							mNewFolderDialog.dismiss();
						}
					}
				});
		mNewFolderDialog.show();
	}

	public FileAdapter getAdapter() {
		return mAdapter;
	}

	public void doSort() {
		new SortDialog(this, getResources().getStringArray(R.array.sort_arrary),
				mSortOrderClickListener).show();
	}

	private final SortDialog.OnSortOrderClickListener mSortOrderClickListener = new SortDialog.OnSortOrderClickListener() {

		@Override
		public void onSortOrderClick(SortDialog dialog, String sortOrder,
				int position) {
			// The chosen position serves as the sort mode: it re-sorts the visible list and is
			// saved so later listings use it too.
			mAdapter.refreshBySort(position);
			Config.getInstance().saveSortMode(position);
		}
	};

	private void sortFiles(int sortMode, List<? extends IFileObject> iFileObjects) {
		FileService.refreshBySort(iFileObjects, sortMode);
		
	}

	
	protected abstract boolean newFolder(IFileObject dir, String name);
	protected abstract boolean newTextFile(IFileObject dir, String name);
	protected int getAdapterMode() {
		return mAdapter.getMode();
	}

	protected abstract void onCreteContextMenuDialog(View parent,
			FileView targetView, IFileObject selectedFile);

	protected void onRenameFileContextMenuItemSelected(IFileObject selectedFile) {
		showDialogForRenameFile(selectedFile);
	}

	/**
	 * The trimmed input must pass checkFileName; an unchanged name closes the dialog without
	 * calling renameFileInfo, otherwise the dialog stays open until the rename succeeds.
	 */
	protected void showDialogForRenameFile(final IFileObject file) {
		InputDialog inputDialog = new InputDialog(this,
				new InputDialog.OnInputListener() {
					@Override
					public void onConfirm(Dialog dialog, String content) {
						Log.d(TAG, " [rename] ");
						String name = content.trim();
						if (!FileUtil.checkFileName(name)) {
							toastMsg(getText(R.string.wrong_file_name));
							return;
						}
						if (file.getName().equals(name)) {
							dialog.dismiss();
							return;
						}
						if (renameFileInfo(file, name)) {
							dialog.dismiss();
						}
					}
				});
		inputDialog.setTitle(getText(R.string.rename));
		inputDialog.setInputContent(file);
		inputDialog.show();
	}

	protected abstract boolean renameFileInfo(IFileObject file, String name);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below the root, back climbs one level and keeps the mode; at the root it first leaves
		// edit or copy mode and clears the selection; only at the root in normal mode does it
		// return false so the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isRootDir()) {
				openParentFile();
				return true;
			} else {
				int mode = getAdapterMode();
				if (mode != FileAdapter.MODE_NORMAL) {
					mAdapter.unSelecteAllItems();
					mAdapter.setMode(FileAdapter.MODE_NORMAL);
					mAdapter.notifyDataSetChanged();
					dismissEditView();
					return true;
				}
			}
		}
		return false;
	}

	protected abstract MainTab getParentActivity();

	protected abstract void dismissEditView();

	private View.OnClickListener mUpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored at the root, so the up bar never climbs above it.
			if (!FileExplorerActivity.this.isRootDir())
				openParentFile();
		}
	};

	private EditView.OnEditSelectedListener mOnEditSelectedListener = new EditView.OnEditSelectedListener() {

		@Override
		public void onCopy() {
			onCopyItemSelected();
		}

		@Override
		public void onCut() {
			onCutItemSelected();
		}

		@Override
		public void onSelectAll() {
			mAdapter.getSelecteItemCount();
			// Works as a toggle: when every listed item is selected it clears them but keeps the
			// edit bar up through showEidtView; otherwise it selects all.
			if (mAdapter.isSelecteAll()) {
				mAdapter.unSelecteAllItems();
				showEidtView();
			} else
				mAdapter.selectAllItems();

		}

		@Override
		public void onDelete() {

			// Taken before the selection is cleared; getSelectedFiles builds a new list, so the
			// clearing below leaves these files intact for the confirmation.
			final List<IFileObject> files = mAdapter.getSelectedFiles();
			mAdapter.unSelecteAllItems();
			mAdapter.setMode(FileAdapter.MODE_NORMAL);
			mAdapter.notifyDataSetChanged();
			onDeleteFiles(files);
			dismissEditView();
		}

		@Override
		public void onPaste() {
			dismissEditView();
			// Pastes into the directory now shown, with isCopy choosing copy or move, then returns
			// the adapter to normal with nothing selected.
			pasteFile(mClipBoard.getFiles(), mCurrentFile,
					mClipBoard.isCopy());
			mAdapter.unSelecteAllItems();
			mAdapter.setMode(FileAdapter.MODE_NORMAL);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCancel() {
			dismissEditView();
			mAdapter.unSelecteAllItems();
			mAdapter.setMode(FileAdapter.MODE_NORMAL);
			mAdapter.notifyDataSetChanged();
		}
	};

	protected abstract void pasteFile(List<? extends IFileObject> files,
			IFileObject destDir, boolean isCopy);

	private void openParentFile() {
		// At a filesystem root the parent is null and nothing happens.
		IFileObject parentFile = mCurrentFile.getParentFileObject();
		if (parentFile != null) {
			// Only edit mode is reset; copy mode survives so a pending paste can target the
			// parent.
			if (getAdapterMode() == FileAdapter.MODE_EDIT) {
				mAdapter.setMode(FileAdapter.MODE_NORMAL);
				dismissEditView();
				mAdapter.unSelecteAllItems();
			}
			openDir(parentFile);
		}
	}

	protected abstract IFileObject createFileObject(String absolutePath);

	protected void toastMsg(CharSequence msg) {
		FileExplorerToast.showToast(this, msg, Toast.LENGTH_SHORT);
	}

	protected void onCopyItemSelected() {

		// Copy mode hides the row checkboxes; the clipboard gets a fresh list from
		// getSelectedFiles, so later selection changes do not alter it.
		mAdapter.setMode(FileAdapter.MODE_COPY);
		mClipBoard.setCopyCutState(ClipBoard.CopyCutDistinguisher.COPY);
		mClipBoard.addFiles(mAdapter.getSelectedFiles());
		mAdapter.notifyDataSetChanged();
		showFileCancelLayout();
	}

	protected void onCopyFileContextMenuItemSelected(IFileObject selectedFile) {
		// The selection becomes just this file, then the regular copy flow runs.
		mAdapter.setSelectFile(selectedFile);
		onCopyItemSelected();
	}

	protected void onCutItemSelected() {
		mAdapter.setMode(FileAdapter.MODE_COPY);
		mClipBoard.setCopyCutState(ClipBoard.CopyCutDistinguisher.CUT);
		mClipBoard.addFiles(mAdapter.getSelectedFiles());
		mAdapter.notifyDataSetChanged();
		showFileCancelLayout();
	}

	protected void onCutFileContextMenuItemSelected(IFileObject selectedFile) {
		// The selection becomes just this file, then the regular cut flow runs.
		mAdapter.setSelectFile(selectedFile);
		onCutItemSelected();
	}

	protected void onDeleteFileContextMenuItemSelected(IFileObject selectedFile) {
		deleteFileInfo(selectedFile);
	}

	/**
	 * Wraps one file in a list so single and multiple deletes share the same confirmation.
	 */
	private void deleteFileInfo(IFileObject fileInfo) {
		List<IFileObject> files = new ArrayList<IFileObject>();
		files.add(fileInfo);
		onDeleteFiles(files);
	}

	private void onDeleteFiles(final List<IFileObject> files) {
		// Nothing is deleted until the user confirms; the cancel button has no listener, so only
		// OK reaches deleteFiles.
		MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(this);
		builder.setTitle(getText(R.string.delete));
		builder.setMessage(getText(R.string.delete_confirm_message));
		builder.setPositiveButton(getText(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFiles(files);
					}
				});
		builder.setNegativeButton(getText(R.string.dialog_cancel), null);
		Dialog dialog = builder.create();
		dialog.show();
	}

	protected abstract void deleteFiles(List<IFileObject> files);

	protected abstract void showFileCancelLayout();

	protected abstract void showEidtView();
}
