/*
 * Home tab that places HomeFragment_n in home_container and leaves the back key to the tab host.
 */
package com.torsavio.activity.home;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torsavio.activity.BasicActivity_n;
import com.torsavio.activity.R;
import com.torsavio.fragment.HomeFragment_n;

//首页标签：标题栏（右侧菜单按钮 iv_menu）下面放 HomeFragment_n
public class HomeActivity2_n extends BasicActivity_n implements HomeFragment_n.OnToDishDetailClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home2);
		// Added under HomeFragment_n.TAG with no arguments.
		addToFragment(fm, HomeFragment_n.class, HomeFragment_n.TAG, null, R.id.home_container, false);
	}

	@Override
	public void OnToDetailClicked(String id) {
	}

	// 返回键交给标签宿主（双击退出）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and skips super, so this activity does not finish itself
		// on it; other keys keep the default handling.
		return (KeyEvent.KEYCODE_BACK == keyCode) ? false : super.onKeyDown(keyCode, event);
	}
}
