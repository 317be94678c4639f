/*
 * Derives cache file names for a download from its URL: the saved name is the decimal text of the
 * URL's hashCode, and a file still being downloaded uses that name plus ".tmp". Subclasses supply
 * the URLs to fetch through getDownloadUrls.
 */
package com.easy.platform.business.download;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载的抽象类，封装下载相关共用处理代码
 */
public abstract class AbstractDownloadItem {
	
	/**
	 *正在下载中临时文件后缀
	 */
	private static final String FILE_SUFFIX_OF_DOWNLOADING = ".tmp";
	
	protected String getCachedFileNameInDownloading(String download_url){
		// For example, a URL whose hashCode is -42 gives "-42.tmp".
		return getCachedFileName(download_url)+FILE_SUFFIX_OF_DOWNLOADING;
	}
	
	/**
	 * 保存的文件名称为：url的hashcode
	 * @param download_url
	 * @return String
	 */
	protected String getCachedFileName(String download_url){
		return String.valueOf(download_url.hashCode());
	}
	
	protected String getCacheFilePath(String download_url){
		return null;
	}
	
	protected boolean isDownloading(String download_url){
		return false;
	}
	
	/**
	 *缓存文件是否存在
	 */
	protected boolean isCacheFileExist(String download_url){
		return false;
	}
	
	protected File getCacheFile(String download_url){
		return null;
	}
	
	abstract ArrayList<String> getDownloadUrls();
}
