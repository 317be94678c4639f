/*
 * Builds server request URLs and offers two JSON helpers. getEncryUrlString encrypts the parameter
 * string with PSSecurityUtil, keyed on the current time in milliseconds. It puts that time and the
 * ciphertext into "t=...&s=...", Base64-encodes the result and appends it as the cmd query to the
 * host from ServerConfig. getJson returns its input unchanged, and getTestJson reads a bundled
 * asset.
 */
package com.easy.platform.business.encry;

import android.content.Context;
import android.text.TextUtils;

import com.easy.platform.ServerConfig;
import com.easy.platform.util.FileSystemUtil;
import com.easy.platform.util.log.LogHelper;
import com.easy.platform.util.security.PSSecurityUtil;
import com.easy.platform.util.security.SecurityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 
 * 加密管理类
 *
 */

public class EncryptionManager {
	private final static String TAG = EncryptionManager.class.getSimpleName() ;
	
	private static final String SERVER_TEMP = "%s/?cmd=%s";
	
	private static final String CMD_FORMAT = "t=%s&s=%s";
	
	public static String getJson(String encrypt){
        String json = encrypt;
		
		return json;
	}
	
	@Deprecated
	public static String getTestJson(Context context){
		String json = "";
        InputStream is = null;
		try {
			is = context.getAssets().open("test_json.txt");
			json = FileSystemUtil.readFileAsString(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			if(is != null){
			    try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
		    }
		}
		return json;
	}
	
	//common params to encry.
	public static String getEncryUrlString(Context context, String commondParams){
		LogHelper.i(TAG, "request parameters:" + commondParams);
		LogHelper.i("TagForPlugin", "request parameters:" + commondParams);
		String url = null;
		String params = commondParams;
		// The same t value is passed to encrypt as the key argument and sent in clear as t= in the
		// query.
		long t = System.currentTimeMillis();
		try {
			params = PSSecurityUtil.encrypt(params, t+"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty or null encryption result gives a null URL.
		if(TextUtils.isEmpty(params)){
			return null;
		}
		LogHelper.i(TAG, "request parameters after encrypt is:" + params);
		LogHelper.i("TagForPlugin", "request parameters after encrypt is:" + params);
		
		String realUrlString = String.format(CMD_FORMAT, t, params);
		String encryUrlString = SecurityUtil.base64EncodeString(realUrlString);// encry by base64 , 
		// For host "h", the result is "h/?cmd=" followed by the Base64 text of
		// "t=<time>&s=<ciphertext>".
		url = String.format(SERVER_TEMP,ServerConfig.getHostName(context), encryUrlString);
		
		return url;
	}
}
