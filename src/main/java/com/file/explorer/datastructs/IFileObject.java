/*
 * Describes a file-system entry so the browser can climb to parents, list children with an
 * optional filter, and read name, paths, size, time and type without knowing where the entry is
 * stored.
 */
package com.file.explorer.datastructs;

import java.util.List;

public interface IFileObject {
	public IFileObject getParentFileObject();
	public String getName();
	public String getPath();
	public String getAbsolutePath();
	public long length();
	public long lastModified();
	public boolean isFile();
	public boolean isDirectory();
	public List<? extends IFileObject> listFileObjects();
	public List<? extends IFileObject> listFileObjects(IFileObjectFilter filter);
	public static interface IFileObjectFilter {
		public boolean accept(IFileObject f);
	}
}
