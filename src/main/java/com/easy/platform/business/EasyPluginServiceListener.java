package com.easy.platform.business;

import com.easy.platform.model.EasyPluginProxy;

import java.util.ArrayList;

/**
 * 
 * 插件服务监听器
 *
 */

public interface EasyPluginServiceListener {
	/**
	 * 启动下载图片文件
	 */
	public void onDownloadIconStart();
	
	/**
	 * 下载图片文件完成
	 */
	public void onDownloadIconCompleted();
	
	/**
	 * 启动加载插件列表
	 */
	public void onLoadPluginListStart();
	
	/**
	 * 加载插件列表取消
	 */
	public void onLoadPluginListCanceled();
	
	/**
	 * 加载插件列表结束
	 * @param status 结果，true 成功，false 失败
	 * @param plugins 插件列表
	 */
	public void onLoadPluginListCompleted(boolean status,ArrayList<EasyPluginProxy> plugins);
	
	/**
	 * 更新插件列表结束
	 * @param status 结果，true 成功，false 失败
     * @param plugins 插件列表
     */
	public void onUpdatePluginListCompleted(boolean status,ArrayList<EasyPluginProxy> plugins);
	
}
