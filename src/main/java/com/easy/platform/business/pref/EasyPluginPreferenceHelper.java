/*
 * Persists plugin configuration and sync bookkeeping in one private SharedPreferences file. The
 * spec setters and getters write and read raw fields, including the group content as unparsed
 * text, so getSpec returns only what setSpec stored. Last sync time, last sync date and a daily
 * retry counter live in the same file, so clear wipes them along with the spec. Every write here
 * uses commit, which writes synchronously and returns whether it succeeded.
 */
package com.easy.platform.business.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.easy.platform.model.spec.EasyPluginGroupSpec;
import com.easy.platform.model.spec.EasyPluginSpec;
import com.easy.platform.util.log.LogHelper;

public class EasyPluginPreferenceHelper {
    private static final String TAG = EasyPluginPreferenceHelper.class.getSimpleName();
	
	private static final String PREF_FILE_NAME = "EasyPluginConfig";
	
	private static final String KEY_LAST_SYNC_TIME = "lastSyncTime";
	private static final String KEY_LAST_SYNC_SPEC_DATE = "syncSpecDate";
	private static final String KEY_TODAY_RETRY_TIMES = "todayRetryTimes";
	
	private static final long DEFAULT_LAST_SYNC_TIME = 0;
	private static final String DEFAULT_LAST_SYNC_SPEC_DATE = "";
	/**
	 * Read when no counter is stored, and also what reset writes, so the counter starts at 1
	 * rather than 0.
	 */
	public static final int DEFAULT_TODAY_RETRY_TIMES_FOR_SYNC_SPEC = 1;
	public static final int DEFAULT_MAX_TODAY_RETRY_TIMES_FOR_SYNC_SPEC = 5;
	
	/**
	 * Returns null for a null context, so every caller needs a non-null context before using the
	 * result.
	 */
	public static SharedPreferences getPreferences(Context context) {
		if(context == null) {
			return null;
		}
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	public static boolean setSpec(Context context, EasyPluginSpec spec)
	{
		boolean result = false;
		
		// Both arguments must be non-null; otherwise nothing is written and false is returned.
		if(context != null && spec != null)
		{
			SharedPreferences preferences = getPreferences(context);
			
			SharedPreferences.Editor editor = preferences.edit();
			
			editor.putInt(EasyPluginSpec.KEY_SPEC_VERSION, spec.getVersion());
			editor.putBoolean(EasyPluginSpec.KEY_SPEC_ENABLE, spec.isEnable());
			// Stores the group as its raw JSON text rather than the parsed group, so a reader has
			// to parse it again.
			editor.putString(EasyPluginSpec.KEY_SPEC_CONTENT, spec.getGroupSpecContent());
			
			result = editor.commit();
		}else
		{
			result = false;
			LogHelper.e(TAG, "setPluginListSpec::param context OR spec is null");
		}
		return result;
	}

	/**
	 * For a non-null context this never returns null. With nothing stored, it gives a spec holding
	 * DEFAULT_SPEC_VERSION and DEFAULT_SPEC_CONTENT.
	 */
	public static EasyPluginSpec getSpec(Context context)
	{
		EasyPluginSpec result = null;	
		
		if(context == null)
		{
			LogHelper.e(TAG, "getPluginListSpec::param context is null");
			return null;
		}else
		{
			result = new EasyPluginSpec();
		}
		
		SharedPreferences preferences = getPreferences(context);
		
		// An absent enable flag reads as true here, while parseAdSpec treats an absent flag as
		// false.
		result.setEnable(preferences.getBoolean(EasyPluginSpec.KEY_SPEC_ENABLE, true));
		result.setVersion(preferences.getInt(EasyPluginSpec.KEY_SPEC_VERSION,
				EasyPluginSpec.DEFAULT_SPEC_VERSION));
		
		// Only the raw group text is restored; no parsed group is set on the returned spec.
		String groupSpecContent = preferences.getString(EasyPluginSpec.KEY_SPEC_CONTENT,
				EasyPluginSpec.DEFAULT_SPEC_CONTENT);
		result.setGroupSpecContent(groupSpecContent);
		
		return result;
	}
	
	/**
	 * 存储插件分组配置
	 * @param context
	 * @param groupSpec
	 * @return
	 */
	public static boolean setGroupSpec(Context context, EasyPluginGroupSpec groupSpec)
	{
		boolean result = false;
		
		if(context != null && groupSpec != null)
		{
			SharedPreferences preferences = getPreferences(context);
			
			SharedPreferences.Editor editor = preferences.edit();
			
			// Writes id, request frequency, expired time and the raw plugin list text; the
			// show-new-mark flag and the parsed list are not written.
			editor.putInt(EasyPluginGroupSpec.KEY_ID, groupSpec.getId());
			editor.putLong(EasyPluginGroupSpec.KEY_REQUEST_FREQUENCY,
					groupSpec.getRequestFrequency());
			editor.putLong(EasyPluginGroupSpec.KEY_EXPIRED_TIME, groupSpec.getExpiredTime());
			editor.putString(EasyPluginGroupSpec.KEY_PLUGIN_LIST_CONTENT,
					groupSpec.getPluginListContent());
			
			result = editor.commit();
		}else
		{
			LogHelper.e(TAG, "setSplashWindowGroupSpec::param Context OR spec should not be null");
		}
		
		return result;
	}
	
	public static EasyPluginGroupSpec getSplashWindowGroupSpec(Context context)
	{
		EasyPluginGroupSpec result = null;
		if(context == null)
		{
			LogHelper.e(TAG, "getSplashWindowGroupSpec::param Context should not be null");
			return null;
		}else
		{
			result = new EasyPluginGroupSpec();
		}
		
		SharedPreferences preferences = getPreferences(context);
		result.setId(preferences.getInt(EasyPluginGroupSpec.KEY_ID,
				EasyPluginGroupSpec.DEFAULT_ID));
		result.setRequestFrequency(preferences.getLong(EasyPluginGroupSpec.KEY_REQUEST_FREQUENCY,
				EasyPluginGroupSpec.DEFAULT_REQUEST_FREQUENCY));
		// Holds whatever setGroupSpec stored, which for a group from parseGroupSpec is the value
		// already converted by DateUtil.
		result.setExpiredTime(preferences.getLong(EasyPluginGroupSpec.KEY_EXPIRED_TIME,
				EasyPluginGroupSpec.DEFAULT_EXPIRED_TIME));
		result.setPluginListContent(preferences.getString(EasyPluginGroupSpec.KEY_PLUGIN_LIST_CONTENT,
				EasyPluginGroupSpec.DEFAULT_PLUGIN_LIST_CONTENT));
		
		return result;
	}
	
	/**
	 * Removes every key in the file, including last sync time, sync date and retry count, not only
	 * the spec fields.
	 */
	public static boolean clear(Context context)
	{
		if(context == null)
		{
			LogHelper.e(TAG, "clear::param Context should not be null");
			return false;
		}
		
		SharedPreferences preferences = getPreferences(context);
		
		return preferences.edit().clear().commit();
	}
	
	/**
	 * Returns 0 when no sync time has been recorded.
	 */
	public static long getLastSyncTime(Context context)
    {
    	SharedPreferences pref = getPreferences(context);
    	
    	return pref.getLong(KEY_LAST_SYNC_TIME, DEFAULT_LAST_SYNC_TIME);
    }
	
	public static void setLastSyncTime(Context context, long lastSyncTimeValue)
    {
    	SharedPreferences pref = getPreferences(context);
    	pref.edit().putLong(KEY_LAST_SYNC_TIME, lastSyncTimeValue).commit();
    }
	
	public static String getLastSyncSpecDate(Context context)
    {
    	SharedPreferences pref = getPreferences(context);
    	
    	return pref.getString(KEY_LAST_SYNC_SPEC_DATE, DEFAULT_LAST_SYNC_SPEC_DATE);
    }
	
	public static boolean setLastSyncSpecDate(Context context, String nowDate)
    {
    	SharedPreferences pref = getPreferences(context);
    	return pref.edit().putString(KEY_LAST_SYNC_SPEC_DATE, nowDate).commit();
    }
	
	public static int getTodayRetryTimesForSyncSpec(Context context)
    {
    	SharedPreferences pref = getPreferences(context);
    	return pref.getInt(KEY_TODAY_RETRY_TIMES, DEFAULT_TODAY_RETRY_TIMES_FOR_SYNC_SPEC);
    }
	
	private static boolean setTodayRetryTimesForSyncSpec(Context context, int nowTimes)
    {
    	SharedPreferences pref = getPreferences(context);
    	return pref.edit().putInt(KEY_TODAY_RETRY_TIMES, nowTimes).commit();
    }
	
	public static boolean resetTodayRetryTimesForSyncSpec(Context context)
    {
    	return setTodayRetryTimesForSyncSpec(context, DEFAULT_TODAY_RETRY_TIMES_FOR_SYNC_SPEC);
    }
	
	/**
	 * Reads, adds one and writes back. With no stored value the default 1 is read, so the first
	 * call stores 2. The returned flag is the commit result.
	 */
	public static boolean incTodayRetryTimesForSyncSpec(Context context)
    {
    	int current = getTodayRetryTimesForSyncSpec(context);
    	current++;
    	return setTodayRetryTimesForSyncSpec(context, current);
    }
}
