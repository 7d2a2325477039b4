/*
 * Drives a phone-number registration screen: once the agreement box is checked and an 11-character
 * number is entered, it requests an SMS code by GET and starts a one-second countdown on the
 * get-code area. A second button sends the phone and the typed code for checking; on success it
 * opens UserDescActivity_n with the phone as username. Every network reply arrives through a
 * MyNetCallBack, is wrapped in a Message bundle and is handled by a Handler, which updates the
 * views. The fields count, handler and map are shared between these steps.
 */
package com.torsavio.activity.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity_n extends ActivitySupport {
	private Button button_return, getCode;
	private EditText userphone, ed_code;
	private RelativeLayout lay_getCode;
	private CheckBox cb_xieyi;
	private TextView tv_code, register_xieyi;
	private User myuser;
	/**
	 * Holds the parameters of the most recent request; each request replaces it.
	 */
	public Map<String, String> map;
	private Handler handler;
	/**
	 * Seconds left in the countdown. It is reset to 60 when it reaches zero and can be overwritten
	 * by a request-code 2 result.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		setListener();
	}

	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		userphone = (EditText) findViewById(R.id.userphone);
		getCode = (Button) findViewById(R.id.getCode);
		lay_getCode = (RelativeLayout) findViewById(R.id.lay_getCode);
		tv_code = (TextView) findViewById(R.id.tv_code);
		ed_code = (EditText) findViewById(R.id.ed_code);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		register_xieyi = (TextView) findViewById(R.id.register_xieyi);

		// Assumes the application object is a User; it is passed to every network request.
		myuser = (User) getApplicationContext();
	}

	private void setListener() {
		lay_getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_xieyi.isChecked()) {
					if (userphone.getText().toString().length() > 0) {
						// Only the length is checked. For example, "1380013800" (10 characters)
						// shows the alert, while 11 or more characters of any kind are sent.
						if (userphone.getText().toString().length() < 11) {
							Alert("请输入11位手机号码");
						} else {
							// Blocks repeat requests until registerHandler re-enables it on
							// failure or the countdown reaches zero.
							lay_getCode.setEnabled(false);
							setVerificationCodeJSON(userphone.getText().toString());
						}
					} else {
						Alert("请输入11位手机号码");
					}

				} else {
					Alert("未勾选协议");
				}
			}
		});

		getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike lay_getCode, this path checks neither the agreement box nor the phone
				// length.
				getVerificationJSON();

			}
		});

		button_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity_n.this.setResult(RESULT_OK, RegisterActivity_n.this.getIntent());
				finish();
			}
		});

		register_xieyi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register_xieyi.setTextColor(Color.RED);
				Intent dIntent = new Intent(RegisterActivity_n.this, XieyiActivity_n.class);
				// Request code 1 is also used for UserDescActivity_n, so onActivityResult treats
				// any "result" extra of "True" as agreement.
				startActivityForResult(dIntent, 1);
			}
		});

	}

	private void getVerificationJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("target", userphone.getText().toString());
			jsonObject.put("code", ed_code.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the partly filled object is still sent.
		setVerification(jsonObject.toString());
	}

	private void setVerification(String json) {
		map = ActivityUtils.getJsonParser(json);
		// Tagged with HttpConstant.VerificationCode so the callback's switch picks it up, even
		// though this request goes to verificationCallback rather than registerCallback.
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/VerificationCode", verificationCallback,
				HttpConstant.VerificationCode, map, myuser, false);// 请求
	}

	private MyNetCallBack verificationCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.VerificationCode:
				// A null reply is dropped here, so a failed check gives no feedback, unlike
				// registerCallback.
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("VerificationCode", data);
					msg.setData(bundle);
					// Sending through the handler moves the parsing and view changes onto the
					// thread that created the handler.
					verificationHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler verificationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getCode == null) {
				// onDestroy nulls getCode, so a reply arriving after the screen closes is ignored.
				return; // 界面已关闭
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("VerificationCode"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// "0" means success. Any other code shows ErrorMessage, and "99" also clears the
				// stored password and returns to login.
				if (!person.getString("ResultCode").equals("0")) {
					getCode.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(RegisterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(RegisterActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						RegisterActivity_n.this.finish();
					}
				} else {
					getCode.setEnabled(true);
					Intent dIntent = new Intent(RegisterActivity_n.this, UserDescActivity_n.class);
					dIntent.putExtra("username", userphone.getText().toString());
					startActivityForResult(dIntent, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void toast(String msg) {
		Toast.makeText(RegisterActivity_n.this, msg, 3000).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both cases read extras, so a result without extras is ignored.
		if (data == null || data.getExtras() == null) {
			return;
		}
		switch (requestCode) {
		case 1:
			if (data.getExtras().getString("result") != null) {
				if (data.getExtras().getString("result").equals("True")) {
					cb_xieyi.setChecked(true);
				}
			}
			break;
		case 2:
			if (data.getExtras().getString("time") != null) {
				// Restarts the countdown from the given seconds. A non-numeric "time" throws
				// NumberFormatException.
				count = Integer.valueOf(data.getExtras().getString("time"));
				handler = new Handler();
				handler.postDelayed(runnable, 1000);
			}
		}
	}

	private void Alert(String message) {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) { 
						dialog.cancel();
					}
				}).show();
	}

	private void setVerificationCodeJSON(String phoneNum) {
		map = new HashMap<String, String>();
		map.put("target", phoneNum);
		map.put("Type", "1");
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/VerificationCode", registerCallback,
				HttpConstant.VerificationCode, map, myuser, false);// 请求
	}

	private MyNetCallBack registerCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.VerificationCode:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("VerificationCode", data);
					msg.setData(bundle);
					registerHandler.sendMessage(msg);
				} else {
					// The empty message has no bundle data, so registerHandler reads a null string
					// and takes its failure branch.
					registerHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null value here means registerCallback got no data, and the button is re-enabled
			// for another try.
			if (msg.getData().getString("VerificationCode") == null) {
				lay_getCode.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("VerificationCode"));
			// 使用nextValue()来解析JSON字符串
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					lay_getCode.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(RegisterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(RegisterActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						RegisterActivity_n.this.finish();
					}
				} else {
					// On success the countdown starts, and lay_getCode stays disabled until it
					// finishes.
					setView();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void setView() {
		// Creates a fresh Handler; the runnable reschedules itself through this field.
		handler = new Handler();
		handler.postDelayed(runnable, 1000);
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// Tracing from 60: the first tick after one second shows "59秒", the 60th shows "0秒",
			// and the 61st resets the area to "重新获取".
			if (String.valueOf(count).equals("0")) {
				lay_getCode.setBackgroundResource(R.drawable.getcode);
				tv_code.setText("重新获取");
				lay_getCode.setEnabled(true);
				count = 60;
				// Removes any pending run of this runnable, so the countdown stops until setView
				// or a request-code 2 result starts it again.
				handler.removeCallbacks(runnable);
			} else {
				count--;
				lay_getCode.setBackgroundResource(R.drawable.getcode2);
				tv_code.setText(count + "秒");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press outside the focused EditText the soft keyboard is hidden. The event is still
		// dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Reached only when the window's views did not consume a non-press event.
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// Compares the view's window location with the event coordinates. The inequalities are
			// strict, so a touch exactly on an edge counts as outside.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1];
			int bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// Returns false for a null or non-EditText focus, so the keyboard is left alone.
		return false;
	}

	@Override
	public void onDestroy() {
		// Clearing getCode is what lets verificationHandler detect a closed screen.
		button_return = null;
		userphone = null;
		getCode = null;
		cb_xieyi = null;
		register_xieyi = null;
		map = null;
		ed_code = null;
		super.onDestroy();
	}
}
