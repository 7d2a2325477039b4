/*
 * Reads and writes string values in the app's private shared preferences file named by
 * Config.APP_PREFERENCES.
 */
package com.torsavio.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 Config.APP_PREFERENCES 文件中的字符串配置
 */
public class AppPreferences {
	private SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences(Config.APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** 未保存时返回"" */
	public String getPref(String key) {
		return prefs.getString(key, "");
	}

	public void savePref(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		prefs.edit().putString(key, value).commit();
	}
}
