/*
 * Logs a user in either with a name and password or as a freshly registered guest. A button click
 * builds a JSON body, turns it into a map and posts it through NetWorkHelper. The shared
 * loginCallback sorts each reply by its request code into loginHandler or touristHandler, which
 * run on the main thread. Those handlers fill the application-wide User, save credentials in
 * MyPreference and open MainTabActivity_n. Each request disables its button until the reply
 * arrives, so a second tap cannot send a duplicate, and onDestroy nulls the views so that late
 * replies are ignored.
 */
package com.torsavio.activity.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.CheckPhoneActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.register.RegisterActivity_n;
import com.torsavio.entity.LoginConfig;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity_n extends ActivitySupport {
	private EditText userName;
	private EditText passWord;
	private CheckBox cb_mima;
	private Button button_tourist;
	private Button button_user;
	private TextView forget_password;
	private TextView new_user;

	/**
	 * Captured at click time and read later by the handlers when the reply arrives; passwordValue
	 * also holds the generated guest password.
	 */
	private String userNameValue;
	private String passwordValue;
	private Map<String, String> map;
	private LoginConfig loginConfig;
	/**
	 * The application object cast to User; both handlers fill this shared session.
	 */
	private User myuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a launcher start with no saved login name, the guide screen is shown instead.
		// finish() only schedules the close, so the code below still sets up the layout for this
		// closing instance.
		if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && "".equals(MyPreference.getInstance(context).getLoginName())) {
			startActivity(new Intent(this, OpenActivity_n.class)); // 首次运行：先进入引导页
			finish();
		}
		setContentView(R.layout.activity_login);
		initView();
		setListener();
	}

	private void initView() {
		userName = (EditText) findViewById(R.id.userName);
		passWord = (EditText) findViewById(R.id.passWord);
		cb_mima = (CheckBox) findViewById(R.id.cb_mima);
		button_tourist = (Button) findViewById(R.id.button_tourist);
		button_user = (Button) findViewById(R.id.button_user);
		forget_password = (TextView) findViewById(R.id.forget_password);
		new_user = (TextView) findViewById(R.id.new_user);

		// Sets the checkbox from the save-password flag; onResume overwrites it with the IsChecked
		// flag each time the screen returns.
		cb_mima.setChecked(MyPreference.getInstance(context).IsSavePwd());
		myuser = (User) getApplicationContext();
		loginConfig = getLoginConfig();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the inherited context at this activity before the preference reads below use it.
		context = this;
		cb_mima.setChecked(MyPreference.getInstance(context).IsChecked());
		// With saving on, the saved name and password are each restored unless empty; with saving
		// off, only the login name is filled in.
		if (MyPreference.getInstance(context).IsSavePwd()) {
			String name = MyPreference.getInstance(context).getLoginName();
			String pass = MyPreference.getInstance(context).getPassword();
			if (name != null && !"".equals(name)) {
				userName.setText(name);
			}
			if (pass != null && !"".equals(pass)) {
				passWord.setText(pass);
			}
		} else {
			userName.setText(MyPreference.getInstance(context).getLoginName());
		}
	}

	/**
	 * 设置侦听
	 */
	private void setListener() {
		// Moves the hint into the view's tag while the field has focus and puts it back on blur,
		// so the hint vanishes while typing. The blur branch reads the tag that the focus-gain
		// branch wrote.
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());
				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}
			}
		});

		passWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());
				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}
			}
		});

		button_tourist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until touristHandler runs, which re-enables it on every outcome.
				button_tourist.setEnabled(false);
				getTouristJSON();
			}
		});

		button_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameValue = userName.getText().toString();
				// An empty password box falls back to the saved password when one exists.
				// Otherwise the typed text is used, even if empty, and the check below rejects it.
				if ("".equals(passWord.getText().toString()) && MyPreference.getInstance(context).getPassword() != null
						&& !"".equals(MyPreference.getInstance(context).getPassword())) {
					passwordValue = MyPreference.getInstance(context)
							.getPassword();
				} else {
					passwordValue = passWord.getText().toString();
				}

				// The name is checked before the password, so one tap shows at most one dialog.
				// The button is disabled only when both values are present.
				if ("".equals(userNameValue)) {
					Alert("请输入用户名");
				} else if ("".equals(passwordValue)) {
					Alert("请输入密码");
				} else {
					button_user.setEnabled(false);
					getLoginJSON();
				}
			}
		});

		new_user.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dIntent = new Intent(LoginActivity_n.this,
						RegisterActivity_n.class);
				startActivity(dIntent);
			}
		});

		forget_password.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dIntent = new Intent(LoginActivity_n.this,
						CheckPhoneActivity_n.class);
				startActivity(dIntent);
			}
		});
	}

	/** 登陆回调 **/
	private MyNetCallBack loginCallback = new MyNetCallBack() {

		public void back(String data, int url) {
			// The request code passed to requestForJSON decides which handler gets the reply. A
			// null reply is sent as an empty message with no bundle, so the handler's getString
			// returns null and it shows the network-failure toast.
			switch (url) {
			case HttpConstant.LoginCode:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("Login", data);
					msg.setData(bundle);
					loginHandler.sendMessage(msg);
				} else {
					loginHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			case HttpConstant.UserCode:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("UserCode", data);
					msg.setData(bundle);
					touristHandler.sendMessage(msg);
				} else {
					touristHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			}
		}
	};

	/** 游客登录 **/
	private Handler touristHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy nulls button_tourist, so a reply that arrives after the screen has closed
			// is dropped here.
			if (button_tourist == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("UserCode") == null) {
				button_tourist.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"UserCode"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// ResultCode "0" means success. The Result field holds the user as a JSON string,
				// which is parsed a second time.
				if (person.getString("ResultCode").equals("0")) {
					JSONTokener jsonParser2 = new JSONTokener(
							person.getString("Result"));
					JSONObject result = (JSONObject) jsonParser2.nextValue();

					myuser.setUserId(result.getString("UserID"));
					myuser.setAge(result.getInt("Age"));
					// A blank or literal "null" Area is replaced with a fixed default area. Email
					// falls back to "" and Industry to a fixed default in the same way.
					if (result.getString("Area").trim().equals("")
							|| result.getString("Area").trim().equals("null")
							|| result.getString("Area").trim() == null) {
						myuser.setArea("吴江区盛泽镇");
					} else {
						myuser.setArea(result.getString("Area"));
					}
					if (result.getString("Email").trim().equals("")
							|| result.getString("Email").trim().equals("null")
							|| result.getString("Email").trim() == null) {
						myuser.setEmail("");
					} else {
						myuser.setEmail(result.getString("Email"));
					}
					myuser.setGender(result.getInt("Gender"));
					if (result.getString("Industry").trim().equals("")
							|| result.getString("Industry").trim().equals(
									"null")
							|| result.getString("Industry").trim() == null) {
						myuser.setIndustry("纺织业");
					} else {
						myuser.setIndustry(result.getString("Industry"));
					}
					myuser.setIsGuest(result.getInt("IsGuest"));
					myuser.setNickname(result.getString("Nickname"));
					myuser.setUsername(result.getString("UserName"));
					myuser.setRecommend(result.getBoolean("IsRecommend"));
					// The HeaderURL from the reply is prefixed with HttpConstant.IMAGE_URL, so
					// "/img/a.png" becomes IMAGE_URL + "/img/a.png".
					myuser.setHeaderURL(HttpConstant.IMAGE_URL
							+ result.getString("HeaderURL"));
					// Guests are never company users, and no CompanyID is read on this path.
					myuser.setCompanyUser(false);

					// 保存游客的用户名和密码
					MyPreference.getInstance(context).SetLoginName(
							result.getString("UserName"));
					// passwordValue here is the six-digit password generated in getTouristJSON. It
					// is stored with the guest user name so a later password login can use both.
					MyPreference.getInstance(context).SetPassword(passwordValue);

					button_tourist.setEnabled(true);
					Intent dIntent = new Intent(LoginActivity_n.this,
							MainTabActivity_n.class);
					startActivity(dIntent);
					finish();
				} else {
					button_tourist.setEnabled(true);
					// A server failure shows ErrorMessage in a dialog; a JSONException only
					// re-enables the button.
					Alert(person.getString("ErrorMessage"));
				}
			} catch (JSONException e) {
				button_tourist.setEnabled(true);
				e.printStackTrace();
			}
		}
	};

	/** 密码登录 **/
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// cb_mima is nulled in onDestroy, so this drops replies meant for a closed screen.
			if (cb_mima == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("Login") == null) {
				button_user.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"Login"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (person.getString("ResultCode").equals("0")) {
					// 保存用户名和密码
					// 判断是否记住密码
					if (cb_mima.isChecked()) {
						MyPreference.getInstance(context).SetLoginName(
								userNameValue);
						MyPreference.getInstance(context).SetPassword(
								passwordValue);
						MyPreference.getInstance(context).SetIsSavePwd(
								cb_mima.isChecked());
						MyPreference.getInstance(context).SetIsChecked(
								cb_mima.isChecked());

					} else {
						MyPreference.getInstance(context).SetLoginName(
								userNameValue);
						MyPreference.getInstance(context).SetPassword("");
						MyPreference.getInstance(context).SetIsChecked(
								cb_mima.isChecked());
						MyPreference.getInstance(context).SetIsSavePwd(
								cb_mima.isChecked());
					}

					JSONTokener jsonParser2 = new JSONTokener(
							person.getString("Result"));
					JSONObject result = (JSONObject) jsonParser2.nextValue();

					myuser.setUserId(result.getString("UserID"));
					myuser.setAge(result.getInt("Age"));
					if (result.getString("Area").trim().equals("")
							|| result.getString("Area").trim().equals("null")
							|| result.getString("Area").trim() == null) {
						myuser.setArea("吴江区盛泽镇");
					} else {
						myuser.setArea(result.getString("Area"));
					}
					if (result.getString("Email").trim().equals("")
							|| result.getString("Email").trim().equals("null")
							|| result.getString("Email").trim() == null) {
						myuser.setEmail("");
					} else {
						myuser.setEmail(result.getString("Email"));
					}
					myuser.setGender(result.getInt("Gender"));
					if (result.getString("Industry").trim().equals("")
							|| result.getString("Industry").trim().equals(
									"null")
							|| result.getString("Industry").trim() == null) {
						myuser.setIndustry("纺织业");
					} else {
						myuser.setIndustry(result.getString("Industry"));
					}
					myuser.setIsGuest(result.getInt("IsGuest"));
					myuser.setNickname(result.getString("Nickname"));
					myuser.setUsername(result.getString("UserName"));
					myuser.setRecommend(result.getBoolean("IsRecommend"));
					myuser.setHeaderURL(HttpConstant.IMAGE_URL
							+ result.getString("HeaderURL"));

					// Uses the same blank/"null" handling as Area, with "" as the fallback
					// CompanyID. Unlike the guest path, this path also reads IsCompanyUser.
					if (result.getString("CompanyID").trim().equals("")
							|| result.getString("CompanyID").trim()
									.equals("null")
							|| result.getString("CompanyID").trim() == null) {
						myuser.setMyCompanyID("");
					} else {
						myuser.setMyCompanyID(result.getString("CompanyID"));
					}
					myuser.setCompanyUser(result.getBoolean("IsCompanyUser"));

					button_user.setEnabled(true);
					Intent dIntent = new Intent(LoginActivity_n.this,
							MainTabActivity_n.class);
					startActivity(dIntent);
					finish();
				} else {
					button_user.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					// ResultCode "99" clears the stored password and restarts this screen, so the
					// fallback in the login click no longer supplies the old password.
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(LoginActivity_n.this)
								.SetPassword("");
						Intent dIntent = new Intent(LoginActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** 注册游客 **/
	private void getTouristJSON() {
		// Builds the guest registration body with an empty UserID and UserName.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", "");
			jsonObject.put("UserName", "");
			// Math.random() * 9 + 1 lies in [1, 10), so the cast gives 100000 to 999999. For
			// example, a random 0.5 yields (4.5 + 1) * 100000 = "Guest550000".
			jsonObject.put("NickName",
					"Guest" + (int) ((Math.random() * 9 + 1) * 100000));
			// 六位随机游客密码
			passwordValue = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			jsonObject.put("Password", ActivityUtils.MD5(passwordValue));
			jsonObject.put("IsGuest", true);
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			jsonObject.put("DeviceID", tm.getDeviceId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		setTourist(jsonObject.toString());
	}

	/** 登录 **/
	private void getLoginJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserName", userNameValue);
			// Only ActivityUtils.MD5 of the password goes out; passwordValue keeps the plain text
			// so it can be saved on success.
			jsonObject.put("Password", ActivityUtils.MD5(passwordValue));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setLogin(jsonObject.toString());
	}

	/** 设置游客 **/
	private void setTourist(String json) {
		// Uses a local map and leaves the map field, which only setLogin fills, untouched.
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		// Posted with HttpConstant.UserCode, so loginCallback hands the reply to touristHandler.
		NetWorkHelper.requestForJSON(context,
				HttpConstant.IMAGE_URL + "/mobile/api/user/register",
				loginCallback, HttpConstant.UserCode, map, myuser, false);
	}

	/** 设置密码登录 **/
	private void setLogin(String json) {
		map = ActivityUtils.getJsonParser(json);
		// Posted with HttpConstant.LoginCode, so the reply goes to loginHandler.
		NetWorkHelper.requestForJSON(context,
				HttpConstant.IMAGE_URL + "/mobile/api/user/login", loginCallback,
				HttpConstant.LoginCode, map, myuser, false);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, 3 * 1000).show();
	}

	private void Alert(String message) {
		new AlertDialog.Builder(LoginActivity_n.this).setTitle("提示信息").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean boo;
		// Only a touch-down can hide the keyboard. The event is still dispatched normally
		// afterwards, so the tapped view receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// v is non-null here, because isShouldHideInput returns false for null.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			boo = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go to the window first and fall back to onTouchEvent when nothing
			// consumed them.
			if (getWindow().superDispatchTouchEvent(ev)) {
				boo = true;
			} else {
				boo = onTouchEvent(ev);
			}
		}

		return boo;
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside it. For
	 * example, a field at window position (40, 200) sized 300 by 80 spans x 40 to 340 and y 200 to
	 * 280, so a tap at (100, 300) counts as outside. The comparisons are strict, so a touch
	 * exactly on an edge also counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/** 物理按键事件 **/
	@Override
	public void onBackPressed() {
		// Hands the back key to isExit from ActivitySupport instead of the default behaviour,
		// which would finish the screen.
		isExit();
	}

	/** 销毁 **/
	@Override
	public void onDestroy() {
		// Both handlers test these nulls, so replies that arrive after destruction do nothing.
		userName = null;
		passWord = null;
		cb_mima = null;
		button_tourist = null;
		button_user = null;
		forget_password = null;
		new_user = null;

		userNameValue = null;
		passwordValue = null;
		map = null;
		loginConfig = null;

		super.onDestroy();
	}
}
