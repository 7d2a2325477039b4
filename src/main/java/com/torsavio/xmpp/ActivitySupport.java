/*
 * Base activity that registers each screen with the User application on create and unregisters it
 * on destroy, so the application's exit() can close every screen still open. It stores the screen
 * itself as context for subclasses. It also implements a two-press back exit: the first press
 * shows a toast, and a second press within two seconds exits.
 */
package com.torsavio.xmpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.torsavio.activity.User;
import com.torsavio.entity.LoginConfig;

/**
 * 所有界面的基类：提供上下文、全局应用对象和退出处理
 */
public class ActivitySupport extends Activity {
	/** 当前界面本身 */
	protected Context context;
	/** 全局应用对象，exit()关闭所有已打开的界面 */
	protected User eimApplication;
	/** 上一次按返回键的时间，0表示尚未按过 */
	private long backPressedTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		eimApplication = (User) getApplication();
		eimApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		eimApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 双击退出：2秒内连按两次返回键关闭所有界面
	 */
	public void exitBy2Click() {
		isExit();
	}

	/**
	 * 第一次按返回键提示，2秒内再按一次则退出
	 * 
	 * @return 是否已退出
	 */
	public boolean isExit() {
		long now = SystemClock.uptimeMillis();
		// Example: a press at 10000 ms shows the toast. A press at 11500 ms then exits, while one
		// at 12500 ms instead shows the toast again and starts a new two-second window.
		if (backPressedTime == 0 || now - backPressedTime > 2000) {
			backPressedTime = now;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			return false;
		}
		eimApplication.exit();
		return true;
	}

	/**
	 * Each call returns a new LoginConfig, so changes made to one are not seen by later calls.
	 */
	public LoginConfig getLoginConfig() {
		return new LoginConfig();
	}
}
