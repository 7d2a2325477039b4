/*
 * Holds the "login" preferences file for the whole process: the login name, the password and two
 * boolean flags. Each is read with an empty or false default and written with a synchronous
 * commit. getInstance keeps one instance tied to the application context and builds a new one only
 * when a different application context arrives.
 */
package com.torsavio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录名、密码和“记住密码”选项
 */
public class MyPreference {
	private static MyPreference instance;
	private Context appContext;
	private SharedPreferences prefs;

	private MyPreference(Context appContext) {
		this.appContext = appContext;
		prefs = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	/**
	 * context 可为 null（如界面已脱离父界面），此时沿用之前保存的应用上下文
	 */
	public static synchronized MyPreference getInstance(Context context) {
		// A null context returns whatever instance exists, which is null if no earlier call passed
		// a context. Going through getApplicationContext keeps the instance from holding a
		// reference to a screen.
		if (context != null && (instance == null
				|| instance.appContext != context.getApplicationContext())) {
			instance = new MyPreference(context.getApplicationContext());
		}
		return instance;
	}

	public String getLoginName() {
		return prefs.getString("LoginName", "");
	}

	public void SetLoginName(String loginName) {
		// commit() writes to storage before it returns, so the value is stored even if the process
		// ends right after.
		prefs.edit().putString("LoginName", loginName).commit();
	}

	public String getPassword() {
		return prefs.getString("Password", "");
	}

	public void SetPassword(String password) {
		prefs.edit().putString("Password", password).commit();
	}

	public boolean IsSavePwd() {
		return prefs.getBoolean("IsSavePwd", false);
	}

	public void SetIsSavePwd(boolean isSavePwd) {
		prefs.edit().putBoolean("IsSavePwd", isSavePwd).commit();
	}

	public boolean IsChecked() {
		return prefs.getBoolean("IsChecked", false);
	}

	public void SetIsChecked(boolean isChecked) {
		prefs.edit().putBoolean("IsChecked", isChecked).commit();
	}
}
