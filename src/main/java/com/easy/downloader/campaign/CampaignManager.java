/*
 * Records an install referrer string in the default shared preferences and reports it once to a
 * server by HTTP POST. receiveReferrer stores the value only while the uploaded flag is unset,
 * then calls tryUploadReferrer. tryUploadReferrer starts one background task if a referrer is
 * stored, no task is running and some network is connected. The task posts package name, referrer,
 * Android ID and country code as form fields, and a 200 reply whose trimmed body is "1" counts as
 * success. On success, or when no Android ID can be read, the referrer is cleared and the uploaded
 * flag set, so later calls do nothing; other failures keep the referrer for a later try.
 */
package com.easy.downloader.campaign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.easy.downloader.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 应用渠道和推广相关管理，主要是upload Referrer信息给服务器端.
 */
public class CampaignManager {

	private static final String TAG = "CampaignManager";
	/**
	 * Default endpoint, used when the system property named by PROPERTY_UPLOAD_API is unset; the
	 * property is read each time a task runs, not at class load.
	 */
	private static final String UPLOAD_API = "http://upload.example/";
	/**
	 * Setting (Java system property) that points the upload at another server, such as the
	 * stand-in in stubs/server: -Deasy.upload.url=http://127.0.0.1:8014/upload/
	 */
	public static final String PROPERTY_UPLOAD_API = "easy.upload.url";

	/**
	 * Both keys live in the default shared preferences; once the uploaded flag is true,
	 * receiveReferrer no longer stores new referrers.
	 */
	private static final String PREF_KEY_REFERRER = "key_referrer";
	private static final String PREF_KEY_REFERRER_UPLOADED = "key_referrer_uploaded";

	/**
	 * Non-null while an upload task is in flight and reset in onPostExecute, which runs on the
	 * main thread; this field is the only guard against starting two uploads.
	 */
	private ReferrerUploadTask mUploadTask;

	private static final CampaignManager sInstance = new CampaignManager();

	public static CampaignManager getInstance() {
		return sInstance;
	}

	private CampaignManager() {
	}

	/**
	 * 将广播新传送过来的进行记录，并进行一次检查看是否要upload referrer
	 */
	public void receiveReferrer(final Context context, final String referrer) {
		// Once a referrer has been uploaded or given up on, new ones are dropped instead of
		// overwriting the stored value.
		if (!isRefferUploaded(context)) {
			Log.d(TAG, "new referrer:%s", referrer);
			// A newer referrer replaces an older unsent one, but a task that is already running
			// keeps the value it was built with.
			setReferrer(context, referrer);
			tryUploadReferrer(context);
		} else {
			Log.d(TAG, "already upload referrer before, abandon.");
		}
	}

	private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.8) Gecko/20100202 Firefox/3.5.8 GTB6";

	@SuppressLint("NewApi")
	private void setReferrer(final Context context, final String referrer) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_KEY_REFERRER, referrer);
		// apply writes asynchronously and exists from API 9 on; older platforms fall back to the
		// blocking commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	private String getReffer(final Context context) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Null when nothing was stored or after drainUploadChance removed the value.
		return sp.getString(PREF_KEY_REFERRER, null);
	}

	@SuppressLint("NewApi")
	private void setReferrerUploaded(final Context context,
			final boolean uploaded) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_KEY_REFERRER_UPLOADED, uploaded);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	private boolean isRefferUploaded(final Context context) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(PREF_KEY_REFERRER_UPLOADED, false);
	}

	/** 尝试upload,如果当前没有在上传 */
	public void tryUploadReferrer(final Context context) {
		// A call while a task runs is ignored, not queued; the stored referrer waits for a later
		// call.
		if (mUploadTask == null) {
			final String referrer = getReffer(context);
			// After drainUploadChance the stored referrer is gone, so this check stops any further
			// upload.
			if (!TextUtils.isEmpty(referrer)) {
				if (!isNetworkAvailable(context)) {
					Log.d(TAG, "network unavailable, upload next time");
				} else {
					mUploadTask = new ReferrerUploadTask(context, referrer);
					mUploadTask.execute();
				}
			}
		}
	}

	/** Upload过了之类的操作，抛弃下次上传的机会 */
	private void drainUploadChance(final Context context) {
		// Storing null removes the key, and setting the flag makes receiveReferrer drop every
		// later referrer.
		setReferrer(context, null);
		setReferrerUploaded(context, true);
	}

	/** 是否网络可访问 */
	private static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infoes = null;
			try {
				// Without the network-state permission this throws SecurityException, which leaves
				// infoes null and counts as no network.
				infoes = cm.getAllNetworkInfo();
			} catch (final SecurityException e) {
			}
			if (infoes != null) {
				for (int i = 0; i < infoes.length; i++) {
					// Any single connected interface is enough; whether the upload host can be
					// reached is not checked.
					if (infoes[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static String getAndroidId(final Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	static String getDeviceId(final Context context) {
		String deviceID = null;
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service or permission makes this throw, and the caller then gets
			// null.
			deviceID = tm.getDeviceId();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return deviceID;
	}

	static HttpClient newHttpClient() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Connect and read timeouts are both 20 seconds, so a dead server fails the task after
		// about 20 s per phase.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpClientParams.setRedirecting(params, true);

		HttpProtocolParams.setUserAgent(params, DEFAULT_USER_AGENT);

		// Register standard protocols.
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Both default ports are registered, so an http or https URL from the system property both
		// work.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	private class ReferrerUploadTask extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;
		private String mReferrer;

		public ReferrerUploadTask(final Context context, final String referrer) {
			super();
			mContext = context;
			mReferrer = referrer;
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			// locale holds only the country code, e.g. "US" for en_US, or an empty string when the
			// default locale has no country.
			final String android_id = getAndroidId(mContext);
			final String locale = Locale.getDefault().getCountry();
			// Without an Android ID no request is sent, and the chance is drained at once so no
			// later attempt is made.
			if (TextUtils.isEmpty(android_id)) {
				drainUploadChance(mContext);
				Log.d(TAG, "can't get android id, cancel upload referrer");
				return false;
			} else {
				return doUpload(System.getProperty(PROPERTY_UPLOAD_API, UPLOAD_API), mReferrer, android_id, locale);
			}
		}

		private boolean doUpload(final String host, final String referrer,
				final String android_id, final String locale) {
			String status = null;
			try {
				final HttpClient client = newHttpClient();
				final HttpPost post = new HttpPost(host);
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pn", mContext
						.getPackageName()));
				params.add(new BasicNameValuePair("ref", referrer));
				params.add(new BasicNameValuePair("did", android_id));
				params.add(new BasicNameValuePair("lc", locale));
				// Fields go URL-encoded in the body, e.g.
				// pn=<package>&ref=<referrer>&did=<id>&lc=US.
				post.setEntity(new UrlEncodedFormEntity(params));
				final HttpResponse resp = client.execute(post);
				Log.d(TAG,
						"begin upload host:%s, referrer: %s, android-id: %s, locale: %s",
						post.getURI().toString(), referrer, android_id, locale);
				final int statusCode = resp.getStatusLine().getStatusCode();
				Log.d(TAG, "statusCode: %d", statusCode);
				// Only status 200 with a body of "1" succeeds; trimming lets "1\n" pass, and any
				// other status, body or exception returns false and keeps the referrer stored.
				switch (statusCode) {
				case 200:
					status = EntityUtils.toString(resp.getEntity());
					if (status != null) {
						status = status.trim();
					}
					Log.d(TAG, "upload result: %s", status);
					return "1".equals(status);
				default:
					break;
				}
			} catch (final ClientProtocolException e) {
				Log.w(TAG, e);
			} catch (final Exception e) {
				Log.w(TAG, e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Only success drains the chance; a false result leaves the referrer for the next
			// tryUploadReferrer.
			if (success) {
				drainUploadChance(mContext);
				Log.d(TAG, "referrer upload success");
			} else {
				Log.d(TAG, "referrer upload failed.");
			}
			// Cleared on both paths, so a later tryUploadReferrer can start a fresh task.
			mUploadTask = null;
		}

	}
}
