package com.easy.platform.business.download;

/**
 * 
 * 后台下载状态监听器
 *
 */

public interface DownloadStateListener {
	
	/**
	 * 下载开始
	 * @param filePath
	 */
	public void onDownloadStart(String filePath);
	/**
	 * 下载结束
	 * @param status 下载结果
	 * @param filePath
	 */
	public void onDownloadFinish(boolean status,String filePath);
}
