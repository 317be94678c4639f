/*
 * Serves images for the plugin list from a single shared instance. retrieveImageDrawable returns a
 * Drawable straight from the on-disk cache when the file exists; otherwise it returns null and
 * starts a background AsyncTask for that URL. Running tasks are kept in a concurrent map keyed by
 * the URL's hashCode, so a second request for the same URL does not start another task, and each
 * task removes its own entry when it ends. The listener hears onDownloadStart and onDownloadFinish
 * on the UI thread, and a caller can then ask again to get the newly cached image.
 */
package com.easy.platform.business.download;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.easy.platform.util.log.LogHelper;
import com.easy.platform.util.net.UrlUtil;
import com.easy.platform.util.sdcard.CacheFileHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 下载服务,目前用于下载图片，用于插件列表中图片下载
 * 调用时把下载的url置入队列等待，有下载完成的会通过dwonloadStateListener监听器通知
 * 下载在后台线程中进行，监听回调在UI线程中完成，请保证监听器中的工作尽可能简单
 *
 */

public class DownloadService {
	private static DownloadService sIntance;
	private DownloadStateListener mDownloadStateListener = null;
	

	// Concurrent, since a finished task removes its entry on its background thread.
	private Map<Integer,DownloadAsyncTask> mThreadMap = new ConcurrentHashMap<Integer,DownloadAsyncTask>();
	
	/**
	 * Later calls keep the first instance. getInstance returns null until this has run.
	 */
	public static void init(){
		if (sIntance == null) {
			sIntance = new DownloadService();
		}
	}
	
	public static DownloadService getInstance(){
		return sIntance;
	}
	
	private DownloadService(){
		
	}
	
	/**
	 * There is one listener slot: a new listener replaces the old one, and null turns the
	 * callbacks off. Tasks read this field when they call back, so a task already running reports
	 * to whatever is set at that moment.
	 */
	public void setDwonloadStateListener(DownloadStateListener dwonloadListener){
		this.mDownloadStateListener = dwonloadListener;
	}
	
	/**
	 * Returns null for an empty or illegal URL and on every cache miss. A miss only queues a
	 * download, so the caller gets no image on this call.
	 */
	public Drawable retrieveImageDrawable(String imageUrl){
		Drawable imageDrawable = null;
		if (TextUtils.isEmpty(imageUrl) || UrlUtil.isUrlLegal(imageUrl) == false) {
			LogHelper.e("TagForPlugin", "param imageUrl string is null OR illegal...FILE_URL_PARAM_ERROR");
			return imageDrawable;
		}
		if(CacheFileHelper.isCacheFileExist(imageUrl)){//缓存文件存在，读取缓存文件
			imageDrawable = Drawable.createFromPath(CacheFileHelper.getCacheFileAbsolutePath(imageUrl));
		} else {//缓存不存在，异步后台下载缓存
			retrieveImageDrawableAsync(imageUrl);
		}
		
		
		return imageDrawable;
	}
	
	private void retrieveImageDrawableAsync(String imageUrl) {
		if(mThreadMap.containsKey(buildDownloadThreadKey(imageUrl))){//当前url已经在下载中
			LogHelper.i("TagForPlugin", "Is downloading image: " + "url = " + imageUrl);
		} else{
			// The entry goes into the map before execute(), so a repeat call made before the task
			// starts is still seen as in progress.
			DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(imageUrl);
			mThreadMap.put(buildDownloadThreadKey(imageUrl), downloadAsyncTask);
			downloadAsyncTask.execute();
		}
		
	}
	
	private int buildDownloadThreadKey(String imageUrl){
		return imageUrl.hashCode();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread.
	 */
	private class DownloadAsyncTask extends AsyncTask<Void, Void, Boolean>{
		private static final long SLEEP_TIME = 5 * 1000;
		private static final int MAX_DOWNLOAD_RETRY_TIMES = 3;
		private String imageUrl = null;
		
		public DownloadAsyncTask(String imageUrl){
			this.imageUrl = imageUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mDownloadStateListener != null){
				mDownloadStateListener.onDownloadStart(imageUrl);
			}
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			// Each pass sleeps 5 s first and then tries once. Trace: fail at 1, 2 and 3, each
			// followed by retryTimes++; fail at 4, and 4 > 3 stops the loop. That is at most four
			// attempts, with at least 20 s spent sleeping.
			int retryTimes = 1;
			while (true) {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (Exception e) {
					// An interrupted sleep ends the loop with the last result. Because a success
					// breaks out at once, that result is false here.
					LogHelper.e("TagForPlugin", "Thread.sleep() cause EXCEPTION, break while loop.");
					break;
				}
				LogHelper.v("TagForPlugin", "begin load image time :" + System.currentTimeMillis());
				LogHelper.i("TagForPlugin", "download image url:" + imageUrl);
				result = FileDownloadManager.downloadFile(imageUrl);

				if (result) {
					LogHelper.v("TagForPlugin", "bitmap download...SUCCESS::" + imageUrl);
					LogHelper.d("TagForPlugin", "current image download retry times = " + retryTimes);
					break;
				} else {
					LogHelper.w("TagForPlugin", "bitmap download...FAILED::" + imageUrl);
				}
				
				if (retryTimes > MAX_DOWNLOAD_RETRY_TIMES) {
					LogHelper.d("TagForPlugin", "retry times = " + retryTimes + " HAS OVER MAX times: "
							+ MAX_DOWNLOAD_RETRY_TIMES + "stop retry download");
					break;
				}
				
				LogHelper.d("TagForPlugin", "retry times = " + retryTimes + ", will try again"
						+ " after " + SLEEP_TIME + "(ms)");
				retryTimes++;
			}

			// The entry is removed after both success and failure, before onPostExecute runs.
			// After a failure, the next retrieveImageDrawable call can therefore start a fresh
			// download.
			mThreadMap.remove(buildDownloadThreadKey(imageUrl));
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mDownloadStateListener != null) {
				mDownloadStateListener.onDownloadFinish(result,imageUrl);
			}
		}
		
		
		
	}
	

}
