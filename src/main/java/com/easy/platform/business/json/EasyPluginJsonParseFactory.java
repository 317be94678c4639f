/*
 * Turns the server's plugin configuration JSON into model objects in three nested levels.
 * parseAdSpec reads the outer object, whose content field is a string of group JSON passed to
 * parseGroupSpec. That group's plugin list field is a string of array JSON passed to
 * parseAdInfoList, which calls parseAdInfo once per element. Each level keeps its raw text on the
 * model beside the parsed result, so the text can be stored and parsed again later. A null from
 * any inner level climbs up, so the whole outer spec comes back null. Each String overload returns
 * null for null or empty input or when parsing throws.
 */
package com.easy.platform.business.json;

import android.text.TextUtils;

import com.easy.platform.model.EasyPlugin;
import com.easy.platform.model.spec.EasyPluginGroupSpec;
import com.easy.platform.model.spec.EasyPluginSpec;
import com.easy.platform.util.date.DateUtil;
import com.easy.platform.util.log.LogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析从服务器上下载的插件化广告的json文件
 * 
 */
public class EasyPluginJsonParseFactory {

	private static final String TAG = EasyPluginJsonParseFactory.class.getSimpleName();
	
	public static EasyPluginSpec parseAdSpec(String json)
	{
		EasyPluginSpec resulSpec = null;
		if(!TextUtils.isEmpty(json))
		{
			try {
				JSONObject object = new JSONObject(json);
				resulSpec = parseAdSpec(object);
			} catch (JSONException e) {
				LogHelper.e(TAG, "parseAdSpec...JSONException");
				resulSpec = null;
			}
		}else
		{
			resulSpec = null;
		}
		
		return resulSpec;
	}
	
	public static EasyPluginSpec parseAdSpec(JSONObject object)
	{
		EasyPluginSpec result = null;
		
		if(object != null)
		{
			result = new EasyPluginSpec();
			
			// optBoolean without a default gives false when the key is missing or not a boolean,
			// so a spec with no enable flag comes out disabled.
			boolean piEnable = object.optBoolean(EasyPluginSpec.KEY_SPEC_ENABLE);
			result.setEnable(piEnable);
			
			int piVersion = object.optInt(EasyPluginSpec.KEY_SPEC_VERSION,
					EasyPluginSpec.DEFAULT_SPEC_VERSION);
			result.setVersion(piVersion);
			
			// The content is a string holding group JSON, not a nested object. A missing key falls
			// back to DEFAULT_SPEC_CONTENT, which then goes through the same group parse below.
			String groupSpecContent = object.optString(EasyPluginSpec.KEY_SPEC_CONTENT,
					EasyPluginSpec.DEFAULT_SPEC_CONTENT);
			result.setGroupSpecContent(groupSpecContent);
			
			EasyPluginGroupSpec splashWindowGroupSpec = parseGroupSpec(groupSpecContent);
			// A group that fails to parse rejects the whole spec, so a caller storing the result
			// never keeps an enable flag and version without a valid group.
			if(splashWindowGroupSpec != null)
			{
				result.setGroupSpec(splashWindowGroupSpec);
			}else
			{
				result = null;
				LogHelper.e(TAG, "parseAdSpec...FAILED");
			}
		}
		
		return result;
	}
	
	//解析单个插件信息
	public static EasyPlugin parseAdInfo(String json)
	{
		EasyPlugin resuAdInfo = null;
		if(!TextUtils.isEmpty(json))
		{
			try {
				JSONObject object = new JSONObject(json);
				resuAdInfo = parseAdInfo(object);
			} catch (JSONException e) {
				LogHelper.e(TAG, "parseAdInfo...FAILED");
				resuAdInfo = null;
			}
		}else
		{
			resuAdInfo = null;
		}
		
		return resuAdInfo;
	}
	
	/**
	 * Copies each field by key. Id, label, series, order, priority, package name and version code
	 * fall back to the model's defaults. The URL, title and summary fields use optString without a
	 * default, which gives an empty string when absent. For a non-null object this never returns
	 * null, so an object with none of the keys still becomes a plugin made of defaults.
	 */
	public static EasyPlugin parseAdInfo(JSONObject object)
	{
		EasyPlugin result = null;
		if (object != null) 
		{
			result = new EasyPlugin();
			
			int id = object.optInt(EasyPlugin.KEY_ID, EasyPlugin.DEFAULT_ID);
			result.setId(id);
			
			String label = object.optString(EasyPlugin.KEY_LABEL, EasyPlugin.DEFAULT_LABEL);
			result.setLabel(label);
			
			int belongSeriesId = object.optInt(EasyPlugin.KEY_BELONG_SERIES_ID,
					EasyPlugin.DEFAULT_BELONG_SERIES_ID);
			result.setBelongSeriesId(belongSeriesId);
			
			int orderInSeries = object.optInt(EasyPlugin.KEY_ORDER_IN_SERIES,
					EasyPlugin.DEFAULT_ORDER_IN_SERIES);
			result.setOrderInSeries(orderInSeries);
			
			int priority = object.optInt(EasyPlugin.KEY_PRIORITY, EasyPlugin.DEFAULT_PRIORITY);
			result.setPriority(priority);
			
			String pluginPackageName = object.optString(EasyPlugin.KEY_PLUGIN_PACKAGE_NAME,
					EasyPlugin.DEFAULT_PLUGIN_PACKAGE_NAME);
			result.setPluginPackageName(pluginPackageName);
			
			int pluginVersionCode = object.optInt(EasyPlugin.KEY_PLUGIN_VERSION_CODE,
					EasyPlugin.DEFAULT_VERSION_CODE);
			result.setPluginVersionCode(pluginVersionCode);
			
			String marketUrl = object.optString(EasyPlugin.KEY_MARKET_URL);
			result.setMarketUrl(marketUrl);
			
			String apkUrl = object.optString(EasyPlugin.KEY_APK_URL);
			result.setApkUrl(apkUrl);
			
			String title = object.optString(EasyPlugin.KEY_TITLE);
			result.setTitle(title);
			
			String summary = object.optString(EasyPlugin.KEY_SUMMARY);
			result.setSummary(summary);
			
			String iconInstalledUrl = object.optString(EasyPlugin.KEY_ICON_INSTALLED_URL);
			result.setIconInstalledUrl(iconInstalledUrl);
			
			String iconUninstalledUrl = object.optString(EasyPlugin.KEY_ICON_UNINSTALLED_URL);
			result.setIconUninstalledUrl(iconUninstalledUrl);
			
		}else
		{
			result = null;
		}
		return result;
	}
	
	public static ArrayList<EasyPlugin> parseAdInfoList(String json)
	{
		ArrayList<EasyPlugin> result = null;
		if(!TextUtils.isEmpty(json))
		{
			try {
				JSONArray array = new JSONArray(json);
				result = parseAdInfoList(array);
			} catch (JSONException e) {
				LogHelper.e(TAG, "parseAdInfoList...JSONException");
				result = null;
			}
		}else
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Builds one EasyPlugin per element, in array order. An empty array gives an empty, non-null
	 * list, which parseGroupSpec accepts. If reading any element throws JSONException, the partial
	 * list is dropped and null is returned: for three elements where the second read throws, the
	 * result is null, not a one-item list.
	 */
	public static ArrayList<EasyPlugin> parseAdInfoList(JSONArray array)
	{
		if(array != null)
		{
			ArrayList<EasyPlugin> result = new ArrayList<EasyPlugin>();
			
			int N = array.length();
			
			JSONObject temp = null;
			
			for(int i = 0; i < N; ++i)
			{
				try {
					temp = (JSONObject)array.get(i);
					result.add(parseAdInfo(temp));
				} catch (JSONException e) 
				{
					LogHelper.e(TAG, "parseAdInfoList...JSONException");
					return null;
				}
			}
			
			return result;
		}else
		{
			return null;
		}
	}

	public static EasyPluginGroupSpec parseGroupSpec(String json)
	{
		EasyPluginGroupSpec result = null;
		if(!TextUtils.isEmpty(json))
		{
			try {
				JSONObject object = new JSONObject(json);
				result = parseGroupSpec(object);
			} catch (Exception e) {
				LogHelper.e(TAG, "parseGroupSpec...JSONException");
				result = null;
			}
		}else
		{
			result = null;
		}
		
		return result;
	}
	
	public static EasyPluginGroupSpec parseGroupSpec(JSONObject object)
	{
		EasyPluginGroupSpec result = null;
		if(object != null)
		{
			result = new EasyPluginGroupSpec();
			int id = object.optInt(EasyPluginGroupSpec.KEY_ID, EasyPluginGroupSpec.DEFAULT_ID);
			result.setId(id);
			
			// Falls back to DEFAULT_SHOW_NEWMARK when the key is missing or not a boolean.
			boolean isShowNew = object.optBoolean(EasyPluginGroupSpec.KEY_SHOW_NEWMARK,
					EasyPluginGroupSpec.DEFAULT_SHOW_NEWMARK);
			result.setShowNewmark(isShowNew);
			
			// DEFAULT_REQUEST_FREQUENCY when absent, as in getSplashWindowGroupSpec.
			long requestFrequency = object.optLong(EasyPluginGroupSpec.KEY_REQUEST_FREQUENCY,
					EasyPluginGroupSpec.DEFAULT_REQUEST_FREQUENCY);
			result.setRequestFrequency(requestFrequency);
			
			long expiredTimeFromServer = object.optLong(EasyPluginGroupSpec.KEY_EXPIRED_TIME,
					0); //返回的过期时间
			long expiredTime = DateUtil.formatCSharpTimeToJavaTime(expiredTimeFromServer); //解析成java语言的时间
			result.setExpiredTime(expiredTime); //将java语言的时间保存
			
			String pluginListContent = object.optString(EasyPluginGroupSpec.KEY_PLUGIN_LIST_CONTENT,
					EasyPluginGroupSpec.DEFAULT_PLUGIN_LIST_CONTENT);
			result.setPluginListContent(pluginListContent);
			
			// The plugin list is itself a string of array JSON. A null list marks the group
			// invalid, while an empty array is kept as an empty list.
			ArrayList<EasyPlugin> pluginList = parseAdInfoList(pluginListContent);
			if(pluginList != null)
			{
				result.setPluginList(pluginList);
				
			}else //将不合法的配置设置为null
			{
				result = null;
				LogHelper.e(TAG, "parseGroupSpec...FAILED");
			}
		}
		return result;
	}
	
}
