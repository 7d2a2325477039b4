/*
 * Shows an intro pager of two full-screen images followed by an inflated end page holding the
 * entry button. Pressing that button registers a guest account. The request carries a random
 * nickname and a random six-digit password, sent as an MD5 hash, and goes out through
 * NetWorkHelper. The reply comes back in loginCallback, which forwards it to touristHandler as a
 * Message bundle. The handler then either shows an alert and re-enables the button, or fills the
 * application-wide User and preferences and moves on to OpenActivity2_n. The passwordValue field
 * carries the plain password from request building to the handler, so it can be saved after a
 * successful registration.
 */
package com.torsavio.activity.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OpenActivity_n extends ActivitySupport {
	/**
	 * Each entry becomes one image page; the pager always gets one extra end page after these.
	 */
	private int[] imgs = { R.drawable.open_one, R.drawable.open_two };
	
	private Button button_in;
	private ViewPager viewPager;
	private MovingNewsAdapter_n adapter;
	private ArrayList<View> imagePageViews;
	private User myuser;
	/**
	 * Set in getTouristJSON and read by the handler on success; a later press overwrites it.
	 */
	private String passwordValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openfirst);
		initView();
		setListener();
	}
	
	private void initView(){
		// The application context is cast to User and holds the global user data filled after
		// registration.
		myuser = (User) getApplicationContext();
		viewPager = (ViewPager) findViewById(R.id.moveNews_viewpager);
		setView();
	}
	
	private void setView(){
		//获取图片view
		imagePageViews = new ArrayList<View>(3);
		for (int i = 0; i < imgs.length; i++) {
			View view = getImageView(imgs[i],context);
			imagePageViews.add(view);
		}
		//获取最后一个view
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_openend, null);
		
        // button_in only exists once the end page is inflated, so setListener must run after
        // initView or it would be null.
        button_in = (Button)view.findViewById(R.id.button_in);
        imagePageViews.add(view);
        
        adapter = new MovingNewsAdapter_n(imagePageViews);
		viewPager.setAdapter(adapter);
		
	}
	
	/**
	 * The MATCH_PARENT size with weight 1, together with FIT_XY, stretches each image to fill the
	 * page regardless of its aspect ratio.
	 */
	private View getImageView(int imageID,Context context) { 
        LinearLayout imageLinearLayout = new LinearLayout(context); 
        LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams( 
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT,1); 
        ImageView iv = new ImageView(context); 
        iv.setImageResource(imageID); 
        iv.setLayoutParams(imageLinearLayoutParams); 
        iv.setScaleType(ImageView.ScaleType.FIT_XY); 
        imageLinearLayout.addView(iv, imageLinearLayoutParams); 
        return imageLinearLayout; 
    } 
	
	private void setListener(){
		button_in.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Disabled so repeated taps cannot send several registrations while one is in
				// flight; each failure path in the handler enables it again.
				button_in.setEnabled(false);
				getTouristJSON();
				
			}
		
		});
	}
	
	private MyNetCallBack loginCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			// Only replies tagged UserCode are handled; any other code is ignored.
			case HttpConstant.UserCode:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("UserCode", data);
					msg.setData(bundle);
					touristHandler.sendMessage(msg);
				} else {
					// An empty message carries an empty bundle, so getString("UserCode") returns
					// null and the handler takes the network-failure branch.
					touristHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			}
		}

	};

	private Handler touristHandler = new Handler() {
		public void handleMessage(Message msg) {
				// onDestroy clears button_in, so a reply arriving after the activity closed is
				// dropped here.
				if (button_in == null) {
					return; // 界面已关闭
				}
				if (msg.getData().getString("UserCode") == null) {
					button_in.setEnabled(true);
					Alert("网络连接失败，请稍后再试");
					return;
				}
				JSONTokener jsonParser = new JSONTokener(msg.getData().getString("UserCode"));
				try {
					JSONObject person = (JSONObject) jsonParser.nextValue();
					
					// Any ResultCode other than "0" is an error; "99" also clears the saved
					// password and returns to LoginActivity_n.
					if (!person.getString("ResultCode").equals("0")) {
						button_in.setEnabled(true);
						Alert(person.getString("ErrorMessage"));
						if(person.getString("ResultCode").equals("99")){
							eimApplication.exit();
							MyPreference.getInstance(context).SetPassword("");
							Intent dIntent = new Intent(OpenActivity_n.this,
									LoginActivity_n.class);
							startActivity(dIntent);
							finish();
						}
					} else {
						//解析数据存入全局变量
						JSONObject result = (JSONObject) new JSONTokener(person
								.getString("Result")).nextValue();
						myuser.setUserId(result.getString("UserID"));
						myuser.setAge(result.getInt("Age"));
						myuser.setArea(result.getString("Area"));
						myuser.setEmail(result.getString("Email"));
						myuser.setGender(result.getInt("Gender"));
						myuser.setIndustry(result.getString("Industry"));
						myuser.setIsGuest(result.getInt("IsGuest"));
						myuser.setNickname(result.getString("Nickname"));
						myuser.setUsername(result.getString("UserName"));
						myuser.setRecommend(result.getBoolean("IsRecommend"));
						// The server's HeaderURL is appended to the IMAGE_URL prefix.
						myuser.setHeaderURL(HttpConstant.IMAGE_URL+result.getString("HeaderURL"));
						MyPreference
						.getInstance(context)
						.SetLoginName(result.getString("UserName"));
						MyPreference
						.getInstance(context)
						.SetPassword(passwordValue);
						Intent intent = new Intent(OpenActivity_n.this,
								OpenActivity2_n.class);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					button_in.setEnabled(true);
					e.printStackTrace();
				}
		}
	};
	
	private void getTouristJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", "");
			jsonObject.put("UserName", "");
			// 9*random+1 lies in [1,10); times 100000 and truncated, it gives 100000..999999. For
			// example, 0.5 gives 5.5*100000 = 550000, so the nickname is "Guest550000".
			jsonObject.put("NickName", "Guest"+(int)((9*Math.random()+1)*100000));
			// six-digit guest password
			passwordValue = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			jsonObject.put("Password", ActivityUtils.MD5(passwordValue));
			jsonObject.put("IsGuest", true);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			jsonObject.put("DeviceID", tm.getDeviceId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// If a put throws, the partly filled object is still sent.
		setTourist(jsonObject.toString());
	}

	private void setTourist(final String loginJson) {

		// The JSON text is turned into a key/value map used as the request parameters.
		final Map<String, String> map = ActivityUtils.getJsonParser(loginJson);
		NetWorkHelper.requestForJSON(context,
				HttpConstant.IMAGE_URL + "/mobile/api/user/register",
				loginCallback, HttpConstant.UserCode, map, myuser, false);

	}
	
	
	/**
	 * 按返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitBy2Click; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
	
	private void Alert(String msgstr){
		new AlertDialog.Builder(this)
		.setTitle("\u63d0\u793a\u4fe1\u606f")
		.setMessage(msgstr)
		.setPositiveButton("\u786e\u5b9a",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						// The OK button only closes the dialog.
						dialog.cancel();
					}
				}).show();
	}
	
	@Override
	public void onDestroy() {
		// Clearing button_in here is what the handler's null check relies on.
		imgs = null;
		button_in = null;
		viewPager = null;
		imagePageViews = null;
		adapter = null;
		super.onDestroy();
	}
}
