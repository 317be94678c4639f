/*
 * Adapts java.io.File to IFileObject for local storage. Children are wrapped as new LocalFile
 * objects built from absolute paths, and equality compares absolute paths, so objects from
 * separate listings of one location are equal.
 */
package com.file.explorer.datastructs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFile extends File implements IFileObject {

	private static final long serialVersionUID = 1L;

	public LocalFile(String path) {
		super(path);
	}

	@Override
	public IFileObject getParentFileObject() {
		String path = null;
		// Null at the top of the path, which is where upward navigation stops.
		return (path = getParent()) == null ? null : new LocalFile(path);
	}

	@Override
	public List<? extends IFileObject> listFileObjects() {
		File[] files = listFiles();
		List<IFileObject> fileInfos = null;
		// listFiles gives null when this is not a directory or cannot be read; null is passed on
		// so callers can tell that apart from an empty folder.
		if(files == null) {
			fileInfos = null;
		} 
		else {
			fileInfos = new ArrayList<IFileObject>(files.length);
			for(int i = 0; i < files.length; i++) {
				fileInfos.add(new LocalFile(files[i].getAbsolutePath()));
			}
		}
		return fileInfos;
	}
	
	@Override
	public List<? extends IFileObject> listFileObjects(IFileObjectFilter filter) {
		// A null filter or a null listing returns the listing unchanged; null entries are skipped.
		List<? extends IFileObject> fileInfos = listFileObjects();
		if(filter != null && fileInfos != null) {
			List<IFileObject> retFileObjects = new ArrayList<IFileObject>();
			IFileObject f;
			for(int i = 0; i < fileInfos.size(); i++) {
				f = fileInfos.get(i);
				if(f != null && filter.accept(f)) {
					retFileObjects.add(f);
				}
			}
			fileInfos = retFileObjects;
		}
		return fileInfos;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if(obj == null) {
			ret = false;
		}
		else if(this == obj) {
			ret = true;
		}
		else if(obj instanceof LocalFile) {
			// Relative and absolute forms of one location compare equal, e.g. "a" with working
			// directory /x equals "/x/a".
			ret = getAbsolutePath().equals(((LocalFile)obj).getAbsolutePath());
		}
		return ret;
	}
	
	
	
	
}
