/*
 * Lets the user set a new password after verification. It checks the two password fields, then
 * sends the username, the verification code from the launching Intent and the ActivityUtils.MD5
 * value of the password to the findpassword endpoint through NetWorkHelper. resetCallback passes
 * the raw reply to userHandler. userHandler re-enables the submit button, parses ResultCode and,
 * on "0", opens the login screen. onDestroy nulls the views so that replies arriving after the
 * screen closes are dropped.
 */
package com.torsavio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.xmpp.ActivitySupport;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SetPhoneActivity_n extends ActivitySupport implements
		View.OnClickListener {

	private Button register_return;
	private Button btn_register;
	private EditText edit_username, edit_password, edit_confirm_password;
	public Map<String, String> map;
	private User myuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setphone_verification);
		initView();
		setListener();

	}

	private void initView() {
		register_return = (Button) findViewById(R.id.button_return);
		edit_username = (EditText) findViewById(R.id.edit_username);
		// The username comes from the launching Intent's "username" extra and is what getUserJSON
		// sends as UserName.
		edit_username.setText(getIntent().getStringExtra("username"));
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
		btn_register = (Button) findViewById(R.id.btn_register);
		// The application context is cast to User and passed with every request in setUser.
		myuser = (User) getApplicationContext();
	}

	private void setListener() {
		register_return.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String password, confirm;
		switch (v.getId()) {
		case R.id.button_return:
			setResult(RESULT_OK, getIntent());
			finish(); // 关闭当前窗口
			break;
		case R.id.btn_register:
			password = edit_password.getText().toString();
			confirm = edit_confirm_password.getText().toString();
			if (password.equals("")) {
				errorMessage("请输入密码");
			} else if (password.length() < 6 || password.length() > 12) {
				errorMessage("密码长度为6到12位");
			} else if (confirm.equals("")) {
				errorMessage("请输入确认密码");
			} else if (!password.equals(confirm)) {
				errorMessage("密码与确认密码不相同");
			} else {
				// The button stays disabled until the reply handler runs, so repeated taps cannot
				// send the request twice; the handler turns it back on for network failures, error
				// codes and success.
				btn_register.setEnabled(false);
				getUserJSON();
			}
			break;
		}
	}

	// 发送的JSON
	private void getUserJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserName", edit_username.getText().toString());
			// The verification code comes from the "verification" extra, not from a field on this
			// screen, and the password leaves only as its ActivityUtils.MD5 result.
			jsonObject.put("VerificationCode",
					getIntent().getStringExtra("verification")); // 验证码
			jsonObject.put("Password",
					ActivityUtils.MD5(edit_password.getText().toString())); // 密码
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setUser(jsonObject.toString());

	}

	// 更改密码
	private void setUser(String json) {
		// 请求之前重置上次的参数
		map = ActivityUtils.getJsonParser(json);
		// The JSON string becomes the request-parameter map, which is stored in the field before
		// the call; the reply returns through resetCallback tagged RESET_PASSWORD.
		NetWorkHelper.requestForJSON(context,
				HttpConstant.IMAGE_URL + "/mobile/api/user/findpassword", resetCallback, HttpConstant.RESET_PASSWORD,
				map, myuser, false);
	}

	// 更改密码请求返回code码
	private MyNetCallBack resetCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.RESET_PASSWORD:
				// A null reply still reaches the handler as an empty message whose Bundle lacks
				// the RESET_PASSWORD key, and handleMessage treats that as a network failure.
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("RESET_PASSWORD", data);
					msg.setData(bundle);
					userHandler.sendMessage(msg);
				} else {
					userHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			default:
				break;
			}

		}

	};

	// 密码修改返回code处理
	private Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (btn_register == null) {
				return; // 界面已关闭
			}
			Bundle data = msg.getData();
			String val = data.getString("RESET_PASSWORD");
			if (val == null) {
				btn_register.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(val);
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Any ResultCode other than the string "0" shows the server's ErrorMessage; "0"
				// counts as success and opens the login screen without finishing this one.
				if (!person.getString("ResultCode").equals("0")) {
					btn_register.setEnabled(true);
					errorMessage(person.getString("ErrorMessage"));
				} else {
					btn_register.setEnabled(true);
					toast("成功");
					Intent dIntent = new Intent(SetPhoneActivity_n.this,LoginActivity_n.class);
					startActivity(dIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	public void toast(String msg) {
		Toast.makeText(SetPhoneActivity_n.this, msg, 3000).show();
	}

	private void errorMessage(String message) {
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// On a finger down, the keyboard is hidden if the touch falls outside the focused text
		// field, and the event is then dispatched normally; other actions go straight to the
		// window and then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			handled = super.dispatchTouchEvent(ev);
		} else {
			handled = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return handled;
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside: a field
			// at left 40 with width 200 has its right edge at 240, and x = 240 hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Nulling btn_register lets userHandler see that the screen is gone and ignore late
		// replies.
		register_return = null;
		edit_username = null;
		edit_password = null;
		edit_confirm_password = null;
		btn_register = null;
		map = null;
		super.onDestroy();
	}
}
