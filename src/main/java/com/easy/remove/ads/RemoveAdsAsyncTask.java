/*
 * Fetches a remove-ads spec from an HTTP server on a background thread and keeps it through
 * SdcardRemoveAdStore. doInBackground runs loopSyncTopAppSpec, which repeats syncTopAppSpec, then
 * requestAdsFromServer, then handleResponse until one attempt succeeds, the network is lost, or
 * the attempt cap is reached. A 200 body is decoded by EncryptionManager.getJson and its first
 * JSON array element saved before the sync time is stamped; a 304 stamps the time with no new
 * data. A static flag set in onPreExecute and cleared in onPostExecute or onCancelled lets callers
 * avoid overlapping tasks.
 */
package com.easy.remove.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.easy.platform.business.encry.EncryptionManager;
import com.easy.platform.util.NetworkHelper;
import com.easy.platform.util.PSHttpClient;
import com.easy.platform.util.Response;
import com.easy.platform.util.date.DateUtil;
import com.easy.platform.util.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoveAdsAsyncTask extends
		AsyncTask<Void, Void, Boolean> {
	
	private static final String TAG = RemoveAdsAsyncTask.class.getSimpleName();
	
	/**
	 * The maximum retry times if required for next time with delayTime.
	 */
	private static final long SYNC_CONFIG_MAX_TIMES = 5;
	/**
	 * The delay interval time for least request.
	 */
	private static final long SYNC_CONFIG_DELAY_TIME = 0;
	/**
	 * A flag whether AsyncTask is running.
	 */
	private static boolean sTopAppAsyncTaskRunning = false;

	/**
	 * When false, doInBackground makes no request and returns false.
	 */
	boolean isTimeToSync = false;
	/**
	 * A decoded payload equal to this text means the server sent an empty list; the old record is
	 * cleared and the attempt counts as a success.
	 */
	private final String EMPTY_JSON = "[]";

	private static final String REQUEST_URL = "http://plugin.example/api/noads/";
	/**
	 * Setting (Java system property) that points the request at another server, such as the
	 * stand-in in stubs/server: -Deasy.noads.url=http://127.0.0.1:8014/api/noads/
	 */
	public static final String PROPERTY_REQUEST_URL = "easy.noads.url";

	private Context mContext;

	/**
	 * Construction method for passing Context and isTimeToSync flag.
	 * 
	 * @param context
	 * @param isTimeToSync
	 */
	public RemoveAdsAsyncTask(Context context, boolean isTimeToSync) {
		mContext = context;
		this.isTimeToSync = isTimeToSync;
	}

	@Override
	protected void onPreExecute() {
		LogHelper.i(TAG, "[onPreExecute]...START");
		sTopAppAsyncTaskRunning = true;
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		LogHelper.i(TAG, "[doInBackground]...START");

		boolean result = false;
		if (isTimeToSync) {
			LogHelper.i("TagForNotify", "Sync Spec with server...START");
			result = loopSyncTopAppSpec(mContext);
			LogHelper.i("TagForNotify", "Sync Spec with server...FINISH");
		} else {
			LogHelper.i("TagForNotify", "Sync Spec with server...SKIP");
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		resetTopAppAsyncTaskRunningFlag();
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		resetTopAppAsyncTaskRunningFlag();
	}

	/**
	 * Reset the Top App AsyncTask running flag.
	 */
	public static void resetTopAppAsyncTaskRunningFlag() {
		sTopAppAsyncTaskRunning = false;
	}

	/**
	 * Get current state of Top App AsyncTask flag.
	 * 
	 * @return whether the task is running
	 */
	public static boolean isTopAppAsyncTaskRunning() {
		return sTopAppAsyncTaskRunning;
	}

	/**
	 * Set Top App AsyncTask running flag.
	 */
	public static void setTopAppAsyncTaskRunningFlag(boolean isRunning) {
		sTopAppAsyncTaskRunning = isRunning;
	}

	/**
	 * Loop to sync spec with server.
	 * 
	 * @param context
	 * @return whether the sync succeeded
	 */
	private boolean loopSyncTopAppSpec(Context context) {
		long now = System.currentTimeMillis();
		LogHelper.i(TAG, "Now:" + now);
		int syncRetryTimes = 0;
		// A system property overrides the built-in URL; if it resolves to an empty string, the
		// else branch returns true without any request.
		String requestUrl = System.getProperty(PROPERTY_REQUEST_URL, REQUEST_URL);
		if (!TextUtils.isEmpty(requestUrl)) {
			boolean syncSuccess = false;
			LogHelper.d("TagForNotify",
					"[loopSyncTopAppSpec]It's time to SYNC Ads from Server...START");
			// At most five attempts run: after a fifth failure the counter is 5, and the test 5 <
			// 5 ends the loop.
			do {
				boolean isNetworkAvailible = NetworkHelper
						.isNetworkAvailable(context);
				// The network is checked before every attempt; losing it ends the loop with false
				// and no further requests.
				if (!isNetworkAvailible) {
					LogHelper
							.i(TAG,
									"[loopSyncTopAppSpec]network is unavailible...STOP LOOP");
					syncSuccess = false;
					break;
				}
				syncRetryTimes++;
				LogHelper.i("TagForNotify",
						"[loopSyncTopAppSpec]current request times : "
								+ syncRetryTimes);
				LogHelper.i(TAG,
						"[loopSyncTopAppSpec]Refresh last sync splash window time...DONE");
				// Any exception from the request or parsing is caught inside syncTopAppSpec and
				// becomes a false result here, so it is retried like any other failure.
				syncSuccess = syncTopAppSpec(requestUrl);
				if (syncSuccess) {
					LogHelper.i(TAG,
							"[loopSyncTopAppSpec]SYNC Ads from Server...SUCCESS");
					break;
				} else {
					LogHelper.w(TAG,
							"[loopSyncTopAppSpec]SYNC Ads from Server...FAILED");
				}
				LogHelper.d(TAG,
						"[loopSyncTopAppSpec]It's time to SYNC Ads from Server...FINISH");

				if (syncRetryTimes > SYNC_CONFIG_MAX_TIMES) {
					LogHelper
							.d(TAG,
									"[loopSyncTopAppSpec]requestDelay::has over MAX sync config times: "
											+ syncRetryTimes);
					break;
				}

				LogHelper.i(TAG, "[loopSyncTopAppSpec]will request after "
						+ SYNC_CONFIG_DELAY_TIME + " ms");
				try {
					// With a delay of 0 the next attempt follows at once; an interrupt is only
					// printed and the loop continues.
					Thread.sleep(SYNC_CONFIG_DELAY_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (syncRetryTimes < SYNC_CONFIG_MAX_TIMES);
			// Reports only the outcome of the last attempt made.
			return syncSuccess;
		} else {
			LogHelper
					.d(TAG,
							"[loopSyncTopAppSpec]No reach time to do next Sync Ads!");
			LogHelper.d(TAG,
					"[loopSyncTopAppSpec]Just apply local exist old spec.");
			// An empty URL counts as success, leaving whatever spec is already stored.
			return true;
		}
	}

	/**
	 * Send request to sync Ad spec with server.
	 * 
	 * @param requestUrl
	 * @return whether the request succeeded
	 */
	private boolean syncTopAppSpec(String requestUrl) {
		boolean success = false;
		try {
			LogHelper.e("TagForNotify", "[syncTopAppSpec]Sig param is "
					+ requestUrl);
			if (TextUtils.isEmpty(requestUrl)) {
				LogHelper.e("TagForNotify",
						"[syncTopAppSpec]get encrypt url should not be null");
			} else {
				LogHelper.i("TagForNotify",
						"[syncTopAppSpec]Sig after encrypt is:" + requestUrl);
				success = requestAdsFromServer(mContext, requestUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Request spec info from server.
	 * 
	 * @param context
	 * @param requestUrl
	 * @return whether the spec was synced
	 * @throws Exception
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private boolean requestAdsFromServer(Context context, String requestUrl)
			throws Exception, JSONException, UnsupportedEncodingException {
		boolean success = false;
		PSHttpClient client = new PSHttpClient();
		Response response = client.get(requestUrl);
		final int statusCode = response.getStatusCode();

		// Only a 200 with a handled body or a 304 returns true; 400, 500 and all other codes
		// return false, and the loop retries them.
		switch (statusCode) {
		case HttpURLConnection.HTTP_OK: {
			String ecrjson = response.asString();
			LogHelper
					.i("TagForNotify",
							"[requestAdsFromServer]Server response: (200 OK)Server response: request ok.");
			/*
			 * Get encrypt json, decrypt it and save it to the sdcard store.
			 */
			success = handleResponse(context, ecrjson);
			if (success) {
				LogHelper
						.d("TagForNotify",
								"[requestAdsFromServer] Sync TopApp spec...SUCCESS, update sync server time...FINISH");
				long newTime = System.currentTimeMillis();
				LogHelper
						.d("TagForNotify",
								"[requestAdsFromServer]Update sync top app time = "
										+ DateUtil.getDateAsString(newTime));
				// The time is stamped only when the body was handled, so a failed parse keeps the
				// old time and the next launch broadcast can retry.
				SdcardRemoveAdStore.setSyncRemoveAdsSpecTime(newTime);
			}
		}
			break;
		case HttpURLConnection.HTTP_NOT_MODIFIED: {
			LogHelper
					.d("TagForNotify",
							"[requestAdsFromServer]Server response: (304 NOT MODIFIED)has be last spec version");

			LogHelper
					.d("TagForNotify",
							"[requestAdsFromServer] Sync TopApp spec...SUCCESS, update sync server time...FINISH");
			long newTime = System.currentTimeMillis();
			LogHelper
					.d("TagForNotify",
							"[requestAdsFromServer]Update sync top app time = "
									+ DateUtil.getDateAsString(newTime));
			// A 304 keeps the stored spec but refreshes the time, so the next sync waits a full
			// interval from now.
			SdcardRemoveAdStore.setSyncRemoveAdsSpecTime(newTime);

			success = true;
		}
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST: {
			LogHelper
					.e("TagForNotify",
							"[requestAdsFromServer]Server response: (400 BAD REQUEST)has be error request param, please check it.");
		}
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR: {
			LogHelper
					.e("TagForNotify",
							"[requestAdsFromServer]Server response: (500 HTTP_INTERNAL_ERROR)please check it");
		}
			break;
		default:
			LogHelper.e("TagForNotify",
					"[requestAdsFromServer]Server response: (" + statusCode
							+ " unexpectable)");
			break;
		}
		return success;
	}

	/**
	 * Handle response result from server.
	 * 
	 * @param context
	 * @param ecrjson
	 * @return whether the response was handled
	 * @throws Exception
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private boolean handleResponse(Context context, String ecrjson)
			throws Exception, JSONException, UnsupportedEncodingException {
		boolean success = false;
		LogHelper.i("TagForNotify", "[handleResponse]required result :"
				+ ecrjson);

		// An empty or null body is a failure and the loop tries again.
		if (TextUtils.isEmpty(ecrjson)) {
			LogHelper.d(TAG, "[handleResponse]required result is null");
		} else {
			// Preset to true, then overwritten by every branch below that needs a different
			// result.
			success = true;

			// An empty or null decode result is treated as a failure.
			String mainJsonString = EncryptionManager.getJson(ecrjson);
			if (!TextUtils.isEmpty(mainJsonString)) {
				if (!EMPTY_JSON.equals(mainJsonString)) {
					// cleanOldRecord runs before parsing, whatever the outcome of the parse and
					// save that follow.
					SdcardRemoveAdStore.cleanOldRecord();
					try {
						// Only the first array element is saved, as a string; e.g. ["abc"] saves
						// abc, while a payload that is not a JSON array throws and yields false.
						String result = new JSONArray(mainJsonString)
								.getString(0);
						success = SdcardRemoveAdStore
								.saveCachedRemoveAdsSpec(result);
					} catch (JSONException e) {
						success = false;
						LogHelper.e(TAG, "parseAdInfoList...JSONException");
					}
					LogHelper.v("TagForNotify",
							"[handleResponse]parse config successed : "
									+ success);
				} else {
					// An empty list is a final answer, so success is set to stop the retry loop.
					SdcardRemoveAdStore.cleanOldRecord();
					success = true;
					LogHelper
							.v("TagForNotify",
									"[handleResponse]Receive new spec json is '[]', NOT need to try again.");
				}

			} else {
				LogHelper
						.e(TAG,
								"[handleResponse]Receive new spec json is null...ERROR");
				success = false;
			}
		}
		return success;
	}
	}
