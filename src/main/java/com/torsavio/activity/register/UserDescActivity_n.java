/*
 * Collects a nickname, password and optional avatar for a username passed in the starting intent,
 * validates them, and registers the account over the network. Tapping the avatar opens a
 * full-screen popup offering camera or gallery. The chosen image goes through the system crop
 * activity, and the 150x150 result is stored on the shared User application object. Registration
 * sends a map built from JSON through NetWorkHelper, and userCallback forwards each reply to
 * userHandler. On success, userHandler either starts a second avatar upload, whose reply goes to
 * headHandler, or opens LoginActivity_n directly. The register button is disabled when a request
 * is sent and re-enabled by the handlers.
 */
package com.torsavio.activity.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserDescActivity_n extends ActivitySupport {
	private Button button_return;
	private EditText edit_username;
	private EditText edit_nickname;
	private EditText edit_passWord;
	private EditText edit_confirm_password;
	private Button btn_register;

	/**
	 * The avatar picker created most recently; the popup's own back and cancel handlers dismiss it
	 * through this field.
	 */
	private PopupWindows popupWindows;
	/**
	 * Holds the parameters of the latest request, rebuilt by setUser and setHeader, so the avatar
	 * upload replaces the registration parameters.
	 */
	public Map<String, String> map;
	private ImageView user_head;
	/**
	 * The bitmap from the last crop, also stored on myuser; onDestroy recycles it.
	 */
	private Bitmap photo;

	// 声明 这是本应用程序 代表的用户
	private User myuser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdesc);
		initView();
		setListener();
	}

	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		edit_username = (EditText) findViewById(R.id.edit_username);
		// The username is prefilled from the "username" extra and is sent as is by getUserJSON,
		// without the checks applied to the other fields.
		edit_username.setText(getIntent().getStringExtra("username"));
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_passWord = (EditText) findViewById(R.id.edit_passWord);
		user_head = (ImageView)findViewById(R.id.user_head);
		edit_confirm_password = (EditText) findViewById(R.id.confirm_password);
		btn_register = (Button) findViewById(R.id.btn_register);
		// The application context is cast to User, which carries the pending avatar bitmap and
		// receives the registered user id.
		myuser = (User)getApplicationContext();
	}

	private void setListener() {
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDescActivity_n.this.setResult(RESULT_OK,getIntent());
				finish();
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = edit_nickname.getText().toString();
				String password = edit_passWord.getText().toString();
				String confirm = edit_confirm_password.getText().toString();

				// The checks run in order and only the first failure is shown: for a nickname "a"
				// with an empty password, the dialog reports the nickname length, not the missing
				// password. Lengths count UTF-16 chars, so 2 to 8 Chinese or Latin characters both
				// pass.
				if (nickname.equals("")) {
					errorMessage("请输入昵称");
				} else if (nickname.length() < 2 || nickname.length() > 8) {
					errorMessage("昵称长度为2到8位");
				} else if (password.equals("")) {
					errorMessage("请输入密码");
				} else if (password.length() < 6 || password.length() > 12) {
					errorMessage("密码长度为6到12位");
				} else if (confirm.equals("")) {
					errorMessage("请输入确认密码");
				} else if (!password.equals(confirm)) {
					errorMessage("密码与确认密码不相同");
				} else {
					// 连接网络，注册用户
					btn_register.setEnabled(false);
					// The button is disabled first so that a second tap can't send another
					// registration while one is pending.
					getUserJSON();
				}
			}
		});
		
		// Each tap builds a new popup, and its constructor shows it at once.
		user_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 实例化PopupWindows
				popupWindows = new PopupWindows(UserDescActivity_n.this, user_head);
										
			}
		});
	}
	

	/**
	 * A transparent popup that fills the screen and offers camera, gallery and cancel. It shows
	 * itself from the constructor, so creating one is enough; it can't be dismissed by outside
	 * touches, only by the pop_back area or the buttons.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindow2,null);

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setFocusable(false);
            setOutsideTouchable(false);
            setContentView(view);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置PopupWindows弹出窗体的背景
            setBackgroundDrawable(dw);
            // 显示窗口
            showAtLocation(parent, Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
            // These settings come after showAtLocation, so update() is needed to apply them to the
            // window that is already showing.
            this.setAnimationStyle(R.style.PopupAnimation);
            this.update();
            RelativeLayout pop_back = (RelativeLayout)view.findViewById(R.id.pop_back);
            pop_back.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                            // This goes through the outer field, which onDestroy sets to null, so
                            // the null check avoids a NullPointerException.
                            if(popupWindows!=null&&popupWindows.isShowing()){
                                             popupWindows.dismiss();
                            }
                    }
            });
            Button bt1 = (Button) view
                            .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                            .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                            .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                            // 打开照相机
                    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            			// The camera writes the full-size photo to a fixed file in the external
            			// storage root. Any existing file is deleted first, so the length check
            			// for request 5 in onActivityResult only sees a new capture.
            			File file = new File(Environment
            					.getExternalStorageDirectory(),
            					"test_UserDescActivity_n.jpg");
            			if (file.exists()) {
            				file.delete();
            				file = new File(Environment
            						.getExternalStorageDirectory(),
            						"test_UserDescActivity_n.jpg");
            			}
            			Uri uri = Uri.fromFile(file);
            			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            			// Request code 5 sends the result to the camera branch of
            			// onActivityResult.
            			startActivityForResult(intent, 5);
                            dismiss();
                    }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                            // 打开相册
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
                            // Request code 6 returns the picked image's Uri in the result intent's
                            // data.
                            startActivityForResult(intent, 6);
                            dismiss();
                    }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	popupWindows.dismiss();
                    }
            });
		}
	}

	/**
	 * Branches on the request code. Camera (5) and gallery (6) results both go into
	 * startPhotoZoom, whose crop result comes back as request 3 and is stored by setPicToView.
	 * Only request 3 checks resultCode.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (myuser.getUpdate_headerImage() != null) {
				user_head.setImageBitmap(myuser.getUpdate_headerImage());
			}
			// 如果是直接从相册获取
			case 6:
				// A cancelled pick returns null data, so no crop is started.
				if (data != null) {		
					startPhotoZoom(data.getData());
				}
				break;
			// 如果是调用相机拍照时
			case 5:
			File temp = new File(Environment.getExternalStorageDirectory()
				+ "/test_UserDescActivity_n.jpg");
				// File.length() is 0 for a missing file, so a cancelled capture, whose file was
				// deleted before launch, skips cropping.
				if (temp.length() != 0) {
					startPhotoZoom(Uri.fromFile(temp));
				}
				break;
			// 取得裁剪后的图片
			case 3:
				if (data != null && resultCode == RESULT_OK) {
					setPicToView(data);
				}
				break;
			}
		}
		
	public void startPhotoZoom(Uri uri) {

		// Asks for a 1:1 crop scaled to 150x150, with return-data set to true. The cropped bitmap
		// therefore comes back inline as the "data" extra that setPicToView reads, not as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		// With no extras nothing is stored. Otherwise the same bitmap object is kept in both photo
		// and myuser, which onDestroy relies on when it compares the two by identity.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// 在此处保存图片
			myuser.setUpdate_headerImage(photo);
			user_head.setImageBitmap(photo);
			user_head.setScaleType(ScaleType.FIT_XY);			
		}
	}

	/**
	 * Shows a modal alert with one button that only closes it; it is used for the validation
	 * messages.
	 */
	private void errorMessage(String message) {
		new AlertDialog.Builder(UserDescActivity_n.this)
				.setTitle("提示信息").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 网络注册（JSON格式）
	 */
	private void getUserJSON() {
		// Builds the registration body: the password is sent as ActivityUtils.MD5 of the typed
		// text, IsGuest as the string "0", and DeviceID from TelephonyManager.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserName",edit_username.getText().toString());
			jsonObject.put("NickName", edit_nickname.getText().toString());
			jsonObject.put("Password", ActivityUtils.MD5(edit_passWord.getText().toString()));
			jsonObject.put("IsGuest", "0");
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			jsonObject.put("DeviceID", tm.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON text is turned back into a map by setUser, because NetWorkHelper takes a
		// parameter map.
		setUser(jsonObject.toString());
	}

	/**
	 * //注册的网络请求
	 * @param json
	 */
	private void setUser(String json) {
			// Request id HttpConstant.UserCode makes userCallback route the reply to userHandler.
			map = ActivityUtils.getJsonParser(json);
			NetWorkHelper.requestForJSON(UserDescActivity_n.this.context, HttpConstant.IMAGE_URL + "/mobile/api/user/register", userCallback, HttpConstant.UserCode, map,this.myuser,false);
		}
	
	/**
	 * //设置用户头像的网络请求
	 * @param UserId
	 */
	private void setUserHeader(String UserId){
		// Called only after a successful registration, with the returned UserID; the header field
		// is the stored avatar encoded with ActivityUtils.bitmapToBase64.
		JSONObject jsonObject = new JSONObject();
		try {
		jsonObject.put("userId",UserId);
		jsonObject.put("header", ActivityUtils.bitmapToBase64(myuser.getUpdate_headerImage()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setHeader(jsonObject.toString());
	}

	/**
	 * //上传头像的网络请求
	 * @param json
	 */
	private void setHeader(String json) {
			map = ActivityUtils.getJsonParser(json);
			// This uses the same callback as registration, told apart by the id
			// HttpConstant.USER_HEADER.
			NetWorkHelper.requestForJSON(UserDescActivity_n.this.context, HttpConstant.IMAGE_URL + "/mobile/api/user/header", userCallback, HttpConstant.USER_HEADER, map,this.myuser,false);
		}

	// 注册网络请求返回的数据
	private MyNetCallBack userCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			// Each reply is wrapped in a Message and posted to the matching Handler, which was
			// created with the activity, so parsing and UI updates run on its thread. A null reply
			// becomes an empty message, whose bundle lacks the key, so the handler reads null and
			// reports a network failure.
			switch (url) {
			case HttpConstant.UserCode:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("User", data);
					msg.setData(bundle);
					userHandler.sendMessage(msg);
				} else {
					userHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			case HttpConstant.USER_HEADER:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("USER_HEADER", data);
					msg.setData(bundle);
					headHandler.sendMessage(msg);
				} else {
					headHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			}
		}

	};
	
	/**
	 * //注册的网络请求返回数据的处理
	 */
	private Handler userHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets btn_register to null, so a reply that arrives after the screen is
			// gone is dropped here.
			if (btn_register == null) {
				return; // 界面已关闭
			}
			String result = msg.getData().getString("User");
			if (result == null) {
				btn_register.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(result);

			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// ResultCode "0" means success. The Result field holds a JSON string, so it is
				// parsed a second time to read UserID.
				if(person.getString("ResultCode").equals("0")){
					JSONObject Result = (JSONObject)new JSONTokener(person.getString("Result")).nextValue();
					myuser.setUserId(Result.getString("UserID"));
					// With an avatar, the success message and the switch to login wait for
					// headHandler. Without one, the saved login name and password are cleared and
					// LoginActivity_n is opened, while this activity stays on the stack.
					if(myuser.getUpdate_headerImage() != null && !"".equals(myuser.getUpdate_headerImage())){
						setUserHeader(Result.getString("UserID"));
					}else{
						btn_register.setEnabled(true);
						MyPreference.getInstance(UserDescActivity_n.this.context).SetLoginName("");
						MyPreference.getInstance(UserDescActivity_n.this.context).SetPassword("");
						toast("注册成功");
						Intent dIntent = new Intent(UserDescActivity_n.this,LoginActivity_n.class);
						startActivity(dIntent);
					}
				}else{
					btn_register.setEnabled(true);
					// 注册失败提示
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						// 错误码为99时，清除密码并返回登录页
						MyPreference.getInstance(UserDescActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(UserDescActivity_n.this,LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * //用户头像设置的返回数据
	 */
	private Handler headHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (btn_register == null) {
				return; // 界面已关闭
			}
			String result = msg.getData().getString("USER_HEADER");
			if (result == null) {
				btn_register.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// On success the pending avatar is promoted to the user's header image before
				// opening the login screen.
				if(person.getString("ResultCode").equals("0")){
					btn_register.setEnabled(true);
					myuser.setHeaderImage(myuser.getUpdate_headerImage());
					toast("注册成功");
					Intent dIntent = new Intent(UserDescActivity_n.this,LoginActivity_n.class);
					startActivity(dIntent);
				}else{
					btn_register.setEnabled(true);
					// 失败提示
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						// 错误码为99时，清除密码并返回登录页
						MyPreference.getInstance(UserDescActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(UserDescActivity_n.this,LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each ACTION_DOWN, the keyboard is hidden when an EditText has focus and the touch
		// falls outside it, and the event is still dispatched normally. Other actions go to the
		// window first and then to onTouchEvent.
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
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch with the focused field's bounds in window coordinates. For a field at
	 * left 40, top 200 and 300x60 in size, a touch counts as inside when 40<x<340 and 200<y<260;
	 * x=40 exactly counts as outside because the comparisons are strict.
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
		// 如果焦点不是EditText则忽略
		return false;
	}

	public void toast(String msg) {
		Toast.makeText(UserDescActivity_n.this, msg, 3000).show();
	}

	/**
	 * The views are set to null so that late handler messages return early. The photo is detached
	 * from myuser before recycling when both refer to the same bitmap, so the application object
	 * never keeps a recycled bitmap.
	 */
	@Override
	public void onDestroy() {
		button_return = null;
		edit_username = null;
		edit_nickname = null;
		edit_passWord = null;
		edit_confirm_password = null;
		btn_register = null;
		map = null;
		user_head = null;
		popupWindows = null;
		if (photo != null) {
			if (photo == myuser.getUpdate_headerImage()) {
				myuser.setUpdate_headerImage(null); // 应用对象不再持有将回收的头像
			}
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}
	
}
