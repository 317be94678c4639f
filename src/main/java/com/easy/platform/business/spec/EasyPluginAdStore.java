/*
 * Replaces the stored plugin spec with one parsed from server JSON. Parsing happens first, and
 * only a successful parse clears the preference file and writes the new spec, so malformed JSON
 * leaves the old spec in place. Because clear wipes the whole file, the sync time and retry
 * counter kept there are reset as well.
 */
package com.easy.platform.business.spec;

import android.content.Context;
import android.text.TextUtils;

import com.easy.platform.business.json.EasyPluginJsonParseFactory;
import com.easy.platform.business.pref.EasyPluginPreferenceHelper;
import com.easy.platform.model.spec.EasyPluginSpec;
import com.easy.platform.util.log.LogHelper;

public class EasyPluginAdStore {
	
	private static final String TAG = "TagForPlugin";
	/**
	 * From server we get the json which contains ads spec. 
	 * @param context
	 * @param json
	 * @return
	 */
	public boolean upgradeAdSpec(Context context, String json)
    {
		boolean result = false;
		
		if( TextUtils.isEmpty(json)) 
		{
			LogHelper.e(TAG, "Param json is null");
			return false;
		}
		
		EasyPluginSpec spec = EasyPluginJsonParseFactory.parseAdSpec(json);//将返回的json转成对象模型，然后就可以获取里面的版本等详细信息了
		if(spec != null) 
		{
			cleanOldSpec(context);
			saveNewSpec(context, spec);
			LogHelper.v(TAG, "Local spec has been refreshed...OK");
			
			// True once parsing succeeds, whatever the clear and save commits report.
			result = true;
		}else
		{
			LogHelper.v(TAG, "Parse new json spec...FAILED, will NOT refresh sepc");
			result = false;
		}
		return result;
    }
	
	private boolean cleanOldSpec(Context context)
	{
		return EasyPluginPreferenceHelper.clear(context);
	}
	
	private boolean saveNewSpec(Context context, EasyPluginSpec spec) 
	{
		return EasyPluginPreferenceHelper.setSpec(context, spec);
	}
	
}
