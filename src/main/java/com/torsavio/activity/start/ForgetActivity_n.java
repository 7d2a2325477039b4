/*
 * Presents the forgot-password choices. onCreate inflates the layout, initView looks up the four
 * buttons, and initListener routes every click to this activity's onClick. The return button
 * closes the screen, and the phone button starts CheckPhoneActivity_n for a result with request
 * code 0.
 */
package com.torsavio.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torsavio.activity.CheckPhoneActivity_n;
import com.torsavio.activity.R;
import com.torsavio.xmpp.ActivitySupport;

public class ForgetActivity_n extends ActivitySupport implements View.OnClickListener {

	private Button register_return;
	private Button check_phone, check_mail, check_friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// initView must run before initListener, because the listener setup uses the button fields
		// that initView fills.
		initView();
		initListener();
	}

	private void initView() {
		register_return = (Button) findViewById(R.id.button_return);
		check_phone = (Button) findViewById(R.id.check_phone);
		check_mail = (Button) findViewById(R.id.check_mail);
		check_friends = (Button) findViewById(R.id.check_friends);
	}
	private void initListener() {
		register_return.setOnClickListener(this);
		check_phone.setOnClickListener(this);
		check_mail.setOnClickListener(this);
		check_friends.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All the buttons share this one listener, so the clicked view's id picks the action.
		switch (v.getId()) {
		case R.id.button_return:
			this.finish();
			break;
		case R.id.check_phone:
			Intent aIntent = new Intent(ForgetActivity_n.this,
					CheckPhoneActivity_n.class);
			startActivityForResult(aIntent, 0);
			break;
		}
	}

	/* 销毁 */
	@Override
	public void onDestroy() {
		// Drops the button references before the base class tears the activity down.
		register_return = null;
		check_phone = check_mail = check_friends = null;
		super.onDestroy();
	}
}
