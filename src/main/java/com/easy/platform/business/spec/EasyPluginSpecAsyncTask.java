/*
 * Runs one background sync of the plugin spec and reports the outcome to an optional listener on
 * the main thread. doInBackground counts the run, then builds query text from the package name and
 * stored spec version. It retries the request up to SYNC_CONFIG_MAX_TIMES times while the network
 * is available. Each request encrypts the query into a URL and fetches it; on HTTP 200 the
 * extracted JSON goes to EasyPluginAdStore to replace the stored spec. A static flag marks a task
 * as running from onPreExecute until onPostExecute or onCancelled, and isUpdateToNewSpec carries
 * whether a new spec was stored from the worker thread to onPostExecute.
 */
package com.easy.platform.business.spec;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.easy.platform.business.encry.EncryptionManager;
import com.easy.platform.business.pref.EasyPluginPreferenceHelper;
import com.easy.platform.model.spec.EasyPluginSpec;
import com.easy.platform.util.NetworkHelper;
import com.easy.platform.util.PSHttpClient;
import com.easy.platform.util.Response;
import com.easy.platform.util.apk.ApkUtil;
import com.easy.platform.util.date.DateUtil;
import com.easy.platform.util.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;

/**
 * 后台从服务器同步插件配置
 */
public class EasyPluginSpecAsyncTask extends AsyncTask<Void, Void, Boolean> {


	private static final String TAG = "TagForPlugin";
	
	/**
	 * Evaluates to 0 ms, so a failed request is retried immediately.
	 */
	private static final long SYNC_CONFIG_DELAY_TIME = 0 * 1;
	
	private static final long SYNC_CONFIG_MAX_TIMES = 5;
	/**
	 * Static, so it is shared by every instance and reflects the most recent start or finish of
	 * any task.
	 */
	private static boolean sAsyncTaskRunning = false;
	
	public static boolean isAsyncTaskRunning(){
		return sAsyncTaskRunning;
	}
	
	public static void resetRunningFlag(){
		sAsyncTaskRunning = false;
	}
	
	
	// 定义接口
	public interface PluginAsyncTaskListener{
		public void onUpdatePluginFailed();
		public void onUpdatePluginSuccess();
	}

	private boolean DEFAULT_UPDATE_TO_NEW_SPEC  = false;
	/**
	 * Written by requestServer on the worker thread and read in onPostExecute; AsyncTask makes
	 * values written in doInBackground visible to onPostExecute.
	 */
	private boolean isUpdateToNewSpec = DEFAULT_UPDATE_TO_NEW_SPEC;
	
	private Context mContext;
	EasyPluginAdStore mEasyPluginAdStore;
	
	public EasyPluginSpecAsyncTask(Context context) {
		mEasyPluginAdStore = new EasyPluginAdStore();
		mContext = context;
	}
	
	private PluginAsyncTaskListener mListener = null;
	
	public void setAsyncTaskListener(PluginAsyncTaskListener listener){
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		sAsyncTaskRunning = true;
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		//保存重试次数
		EasyPluginPreferenceHelper.incTodayRetryTimesForSyncSpec(mContext);
		
		// The daily counter goes up once per task run, before the loop, not once per HTTP request:
		// a run with five failed requests still adds only one.
		return loopUpdatePlugins(mContext);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		resetRunningFlag();
		// A 304 gives result true but isUpdateToNewSpec false, so it reaches the failed callback;
		// only a newly stored spec reports success. With no listener set, neither callback is
		// made.
		if(result && isUpdateToNewSpec)
		{//需要通知promote update
			if(mListener != null)
			{//更新成功
				mListener.onUpdatePluginSuccess();	
			}
		}else //不更新promote
		{
			if(mListener != null)
			{
				mListener.onUpdatePluginFailed();	
			}
		}
		// Resets the flag so a later read on this object starts from false.
		isUpdateToNewSpec = DEFAULT_UPDATE_TO_NEW_SPEC;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		// Cancellation clears the running flag but calls neither listener method.
		resetRunningFlag();
	}
	
	/**
	 * 循环访问服务器更新广告信息
	 * @param context
	 * @return true for update, false for NOT
	 */
	private boolean loopUpdatePlugins(Context context) {
		long now = System.currentTimeMillis();
		LogHelper.i(TAG, "Now : " + now);	
		boolean result = true;
		int syncRetryTimes = 0;
		
		String requestParams = buildRequestParams(context);
		
		// The format always yields at least its literal text, so this check passes whenever
		// buildRequestParams returns.
		if(!TextUtils.isEmpty(requestParams)) {
			//return false when network is unavailible
			if(!NetworkHelper.isNetworkAvailable(context)) {
				LogHelper.i(TAG, "network is unavailible...STOP LOOP");
				return (result = false);
			}
			
			// Stamps the time before any request, so even a run where every request fails records
			// a sync time. requestServer stamps it again after a stored spec or a 304.
			EasyPluginPreferenceHelper.setLastSyncTime(context, System.currentTimeMillis());
			
			while(true) {
				//return false when network is unavailible
				if(!NetworkHelper.isNetworkAvailable(context)) {
					LogHelper.i(TAG, "network is unavailible...STOP LOOP");
					result = false;
					break;
				}
				//increase the synchronization times
				syncRetryTimes++;
				LogHelper.i(TAG, "current request times : " + syncRetryTimes);
				// True means either a 200 whose spec was parsed and stored, or a 304. Any other
				// status, an empty encrypted URL or a thrown exception gives false.
				result = syncPluginListSpec(requestParams);//成功则保存本次spec的各项参数，如果不成功，则不保存
				
				if(result) {
					LogHelper.i(TAG, "###SYNC Splash Window [OR] Quit Promote from Server...SUCCESS");
					break;	
				}else {
					LogHelper.w(TAG, "###SYNC Splash Window [OR] Quit Promote from Server...FAILED");
					if(syncRetryTimes > SYNC_CONFIG_MAX_TIMES) {
						LogHelper.d(TAG, "requestDelay::has over MAX sync config times: " + syncRetryTimes);
						break;
					}
					LogHelper.i(TAG, "will request after " + SYNC_CONFIG_DELAY_TIME + " ms");
					try {
						Thread.sleep(SYNC_CONFIG_DELAY_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Caps the loop: if the fifth request fails, syncRetryTimes is 5 here and the loop
				// ends, so at most five requests are made per run.
				if(syncRetryTimes >= SYNC_CONFIG_MAX_TIMES)
				{
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 请求参数
	 * 	{
	 * 		“pn” : <用户的包名>, //string
	 * 		“piv” : <用户手机里promote_group的版本号(本地存储)>, //integer
	 * 	}
	 * 
	 * @param context
	 * @return
	 */
	private String buildRequestParams(Context context) {
		//获取应用包名
		String packageName = ApkUtil.getPackageName(context);
		// Stays 0 only when getSpec returns null, which happens for a null context; otherwise the
		// stored version or DEFAULT_SPEC_VERSION is sent.
		int version = 0;
		//获得promote_group的版本号:拿到存储的对象spec，获取里面的pi_version，如果对象为null，那么就是默认值，也就是0
		EasyPluginSpec spec =  EasyPluginPreferenceHelper.getSpec(context);
		if(spec != null) {
			version = spec.getVersion();
		}
		
		// For example, package com.example.app with stored version 3 gives
		// pn=com.example.app&piv=3.
		return String.format(FORMAT_PLUGIN_PARAM, packageName, version);
	}
	
	/**
	 * This instance field is initialized at construction, so it is set before doInBackground
	 * reaches buildRequestParams, even though it is declared after the method.
	 */
	private final String FORMAT_PLUGIN_PARAM = "pn=%s&piv=%d";
	
	private boolean syncPluginListSpec(String requestParams) {
		boolean result = false;
		
		try {
			//获取并封装请求的url
			String requestUrl = EncryptionManager.getEncryUrlString(mContext, requestParams);
			if(TextUtils.isEmpty(requestUrl)) {
				LogHelper.e(TAG, "get encrypt url should not be null");
				return result;
			}
			
			LogHelper.i(TAG, "request url after encrypt is:" + requestUrl);
			result = requestServer(mContext, requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * @param context
	 * @param requestUrl
	 * @return
	 * @throws Exception 
	 * @throws JSONException 
	 * @throws UnsupportedEncodingException 
	 */
	private boolean requestServer(Context context, String requestUrl) throws Exception, JSONException, UnsupportedEncodingException {
		boolean result = false;
		PSHttpClient client = new PSHttpClient();
		Response response = client.get(requestUrl);
		int httpCode = response.getStatusCode();
		switch (httpCode) {
		case HttpURLConnection.HTTP_OK:
			LogHelper.i(TAG, "Server response: request ok.(" + HttpURLConnection.HTTP_OK + " OK)");
			
			String json = response.asString();
			result = handleResponse(context, json);
			// Only a 200 whose JSON was parsed and stored counts as a new spec; a 200 with
			// unparsable JSON sets the flag false.
			isUpdateToNewSpec = result;
			if(result)
			{
				LogHelper.d(TAG, "[requestAdsFromServer]Sync Splash window [OR] Quit promote spec...SUCCESS, update sync server time...FINISH");
				long newTime = System.currentTimeMillis();
				LogHelper.d(TAG, "[requestAdsFromServer]Update sync top app time = "+DateUtil.getDateAsString(newTime));
				// Written after upgradeAdSpec has cleared the whole preference file, so the sync
				// time is restored after the replacement.
				EasyPluginPreferenceHelper.setLastSyncTime(context, newTime);
			}
			break;
		case HttpURLConnection.HTTP_NOT_MODIFIED:
			LogHelper.d(TAG, "Server response: has be last spec version(" + HttpURLConnection.HTTP_NOT_MODIFIED + " NOT MODIFIED).");
			LogHelper.d(TAG, "[requestAdsFromServer]Sync Splash window [OR] Quit promote spec...SUCCESS, update sync server time...FINISH");
			long newTime = System.currentTimeMillis();
			LogHelper.d(TAG, "[requestAdsFromServer]Update sync top app time = "+DateUtil.getDateAsString(newTime));
			EasyPluginPreferenceHelper.setLastSyncTime(context, newTime);
			//if there has been no new spec arising from server, we will not update the spec
			this.isUpdateToNewSpec = (result = false);
			//we regard it still successed, although we do not get any new spec now.
			result = true;
			break;
		// Bad request, server error and any other status leave result false, so the loop may try
		// again.
		case HttpURLConnection.HTTP_BAD_REQUEST:	
			LogHelper.e(TAG, "Server response: has be error request param, please check it(" + HttpURLConnection.HTTP_BAD_REQUEST + " BAD REQUEST).");
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			LogHelper.e(TAG, "Server response: please check it(" + HttpURLConnection.HTTP_INTERNAL_ERROR + " HTTP_INTERNAL_ERROR).");
			break;

		default :
			LogHelper.e(TAG, "Server response: (" + httpCode + " unexpectable)");
			break;
		}
		
		return result;
    }
	
	private boolean handleResponse(Context context, String requiredResult) throws Exception, JSONException, UnsupportedEncodingException {
		boolean isUpdate = false;
		
		LogHelper.i(TAG, "required result :" + requiredResult);
		if(TextUtils.isEmpty(requiredResult)) {
			LogHelper.i(TAG, "required result is null");
			// An empty body counts as a failed request.
			return (isUpdate = false);
		}
		
		//从返回的数据中取出json文本
		String mainJsonString = EncryptionManager.getJson(requiredResult);
		boolean updateSpecSuccess = false;
		// An empty extraction is treated like an empty body. Otherwise upgradeAdSpec parses the
		// text and, on success, replaces the stored spec.
		if(!TextUtils.isEmpty(mainJsonString)) {
			updateSpecSuccess = mEasyPluginAdStore.upgradeAdSpec(context, mainJsonString);//解析新数据并存储
			LogHelper.v(TAG, "parse config successed : " + updateSpecSuccess);
			
			isUpdate = updateSpecSuccess;
		}else {//新的spec json is null
			LogHelper.e(TAG, "Receive new spec json is null...ERROR");
			return (isUpdate = false);
		}
		
		return isUpdate;
	}

	
	
}
