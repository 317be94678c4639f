/*
 * Holds one process-wide clipboard for the file browser: the files picked for a pending copy or
 * cut, whether the paste should copy or move them, and a source flag. The instance is made lazily
 * in a synchronized getter, and the constructor is private, so every caller shares it.
 */
package com.file.explorer.datastructs;

import java.util.ArrayList;
import java.util.List;

public class ClipBoard {

	public static final int FLAG_LOCAL = 0;
	public static final int FLAG_DROPBOX = 1;
	
	public enum CopyCutDistinguisher {
		COPY, CUT
	}
	
	private static ClipBoard sInstance;
	
	public synchronized static ClipBoard getClipBoard() {
		if(sInstance == null) {
			sInstance = new ClipBoard();
		}
		return sInstance;
	}
	
	private List<? extends IFileObject> mFileList = new ArrayList<IFileObject>();
	private boolean mIsCopy;
	
	private CopyCutDistinguisher mCopyCutDistinguisher;
	public void setCopyCutState(CopyCutDistinguisher copyCutDistinguisher) {
		mCopyCutDistinguisher = copyCutDistinguisher;
	}
	public CopyCutDistinguisher getCopyCutState() {
		return mCopyCutDistinguisher;
	}
	
	private ClipBoard() {}
	
	/**
	 * Empties the previous list, then keeps the given list by reference rather than copying it.
	 */
	public void addFiles(List<? extends IFileObject> fileList) {
		mFileList.clear();
		mFileList = fileList;
	}
	
	public List<? extends IFileObject> getFiles(){
		return mFileList;
	}
	public boolean isFilesEmpty() {
		return mFileList.isEmpty();
	}
	public void clearFiles() {
		mFileList.clear();
	}
	/**
	 * Returns false while no state has been set, not only after a cut.
	 */
	public boolean isCopy() {
		return mCopyCutDistinguisher == CopyCutDistinguisher.COPY;
	}
	private int mSrcFlag;
	public void setSrcFlag(int flag) {
		mSrcFlag = flag;
	}
	public int getSrcFlag() {
		return mSrcFlag;
	}
}
