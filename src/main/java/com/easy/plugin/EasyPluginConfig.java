/*
 * Persists one boolean flag in a private SharedPreferences file named by PREF_FILE_NAME.
 * isShowNewMark reads it and SetShowNewMark writes it; with a null Context, both skip storage and
 * return false.
 */
package com.easy.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置类
 * 
 */
public class EasyPluginConfig {
    // preference file name
    private static final String PREF_FILE_NAME = "easy_plugin_config";
    private static final String KEY_IS_SHOW_NEWMARK = "is_show_newmark";
    private static final boolean DEFAULT_IS_SHOW_NEWMARK = false;

    /**
     * Returns null for a null context, so callers check the context themselves before using the
     * result.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isShowNewMark(Context context) {
        if (context == null) {
            return DEFAULT_IS_SHOW_NEWMARK;
        }
        SharedPreferences preferences = getPreferences(context);
        // A flag that was never written reads as false.
        return preferences.getBoolean(KEY_IS_SHOW_NEWMARK, DEFAULT_IS_SHOW_NEWMARK);
    }

    public static boolean SetShowNewMark(Context context, boolean isShow) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        SharedPreferences preferences = getPreferences(context);
        // commit() writes synchronously, so the returned boolean reports whether the new value
        // reached storage.
        result = preferences.edit().putBoolean(KEY_IS_SHOW_NEWMARK, isShow).commit();
        return result;
    }
}
