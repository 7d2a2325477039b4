/*
 * Shows a screen of four selectable rows and asks the server whether a newer app version exists as
 * soon as it opens. onCreate builds the views, shows a progress dialog and calls checkAPPVersion.
 * The GET reply comes back through versionCallback, which forwards the raw text to versionHandler.
 * versionHandler parses it into the appversion field, fills versionNo and dismisses the dialog.
 * The four row listeners share one highlight scheme, and the version row reads the appversion
 * stored earlier. onDestroy clears the fields, and the null dialog then makes versionHandler drop
 * any late reply.
 */
package com.torsavio.activity.install;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.AppVersion;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AbortActivity_n extends ActivitySupport {
	private Button button_return;
	private RelativeLayout abort_xieyi, abort_help, abort_yijian, abort_checkversion;
	private ImageView iv_xieyi, iv_yijian, iv_help, iv_checkversion;
	private TextView tv_xieyi, tv_yijian, tv_help, tv_checkversion;
	private ImageView go_xieyi, go_yijian, go_help, go_checkversion;
	private TextView versionNo;
	

	/**
	 * The application object cast to User; it supplies the guest flag used by the yijian row and
	 * is passed to NetWorkHelper with the version request.
	 */
	private User myuser;
	/**
	 * Stays null until a reply with ResultCode 0 and a Result other than the text "null" is
	 * parsed, so the check-version row does nothing before then or after a failed request.
	 */
	private AppVersion appversion;
	/**
	 * Shown in initView and dismissed by versionHandler; onDestroy sets it to null, which
	 * versionHandler reads as the screen being gone.
	 */
	private CustomProgressDialog dialog;


	/**
	 * Only the HttpConstant.VERSION status is handled, and any other status is ignored; the reply
	 * is passed on as a Message so no view is touched inside this callback.
	 */
	private MyNetCallBack versionCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int status) {
			switch (status) {
			case HttpConstant.VERSION:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("VERSION", data);
					msg.setData(bundle);
					versionHandler.sendMessage(msg);
				} else {
					// An empty message carries an empty Bundle, so getString("VERSION") in
					// versionHandler returns null and the network-failure toast is shown.
					versionHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			}
		}
	};
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * that thread's looper, where views and dialogs may be changed.
	 */
	private Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			// Reached for the empty message sent when the callback got a null reply.
			if (msg.getData().getString("VERSION") == null) {
				dialog.dismiss();
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener versionParser;
			JSONObject versionJson;
			try {
				versionParser = new JSONTokener(msg.getData().getString("VERSION"));
				versionJson = (JSONObject) versionParser.nextValue();
				// ResultCode 0 is success; Result is read as text and parsed a second time as its
				// own object, and the literal text "null" means there is no version data, so only
				// the dialog is dismissed.
				if (Integer.parseInt(versionJson.getString("ResultCode")) == 0) {
					if (!versionJson.getString("Result").equals("null")) {
						versionParser = new JSONTokener(versionJson.getString("Result"));
						JSONObject version = (JSONObject) versionParser.nextValue();
						appversion = new AppVersion();
						appversion.setUpgrad(version.getBoolean("Upgrad"));
						appversion.setAppVersion(version.getString("AppVersion"));
						appversion.setIsLastVersion(version.getInt("IsLastVersion"));
						appversion.setAppUrl(version.getString("AppURL"));
						// For an AppVersion of "2.1", the label reads 最新版本V2.1.
						versionNo.setText("最新版本V" + appversion.getAppVersion());
					}
					dialog.dismiss();
				} else {
					// Any non-zero code shows the server's ErrorMessage and closes the dialog
					// before the special case below is checked.
					toast(versionJson.getString("ErrorMessage"));
					dialog.dismiss();
					// Compared as text: for "99" the saved password is blanked, the login screen
					// is opened and this screen is finished.
					if(versionJson.getString("ResultCode").equals("99")){
		        		MyPreference.getInstance(AbortActivity_n.this).SetPassword("");
		        		Intent dIntent = new Intent(AbortActivity_n.this, LoginActivity_n.class);
		        		startActivity(dIntent);
		        		AbortActivity_n.this.finish();
		        	}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or that lacks one of the keys read above, is
				// only logged here.
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_abort);
		initView();
		setListener();
	}

	private void initView() {
		
		// Shown before the request starts and left up until versionHandler dismisses it.
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();

		myuser = (User) getApplicationContext();

		button_return = (Button) findViewById(R.id.button_return);
		abort_xieyi = (RelativeLayout) findViewById(R.id.abort_xieyi);
		abort_help = (RelativeLayout) findViewById(R.id.abort_help);
		abort_yijian = (RelativeLayout) findViewById(R.id.abort_yijian);
		abort_checkversion = (RelativeLayout) findViewById(R.id.abort_checkversion);
		
		iv_xieyi = (ImageView) findViewById(R.id.iv_xieyi);
		iv_yijian = (ImageView) findViewById(R.id.iv_yijian);
		iv_help = (ImageView) findViewById(R.id.iv_help);
		iv_checkversion = (ImageView) findViewById(R.id.iv_checkversion);
		
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_yijian = (TextView) findViewById(R.id.tv_yijian);
		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_checkversion = (TextView) findViewById(R.id.tv_checkversion);
		
		go_xieyi = (ImageView) findViewById(R.id.go_xieyi);
		go_yijian = (ImageView) findViewById(R.id.go_yijian);
		go_help = (ImageView) findViewById(R.id.go_help);
		go_checkversion = (ImageView) findViewById(R.id.go_checkversion);

		versionNo = (TextView) findViewById(R.id.versionNo);

		// The request is sent last, so versionNo and the other views already exist when a reply
		// can arrive.
		checkAPPVersion();
	}
	
	/**
	 * Builds three query parameters: OS fixed at "1", the installed version name and the Android
	 * release string. Tag HttpConstant.VERSION is what versionCallback's switch matches on.
	 */
	private void checkAPPVersion() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OS", "1");
		map.put("AppVersion", getAPPVersion());
		map.put("OSVersion", Build.VERSION.RELEASE);
		NetWorkHelper.requestByGet(context,
				HttpConstant.IMAGE_URL + "/mobile/api/version", versionCallback,
				HttpConstant.VERSION, map,myuser,false);
	}
	
	
	private void Alert(String message) {
		new AlertDialog.Builder(AbortActivity_n.this).setTitle("提示信息")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * Reads this package's versionName from PackageManager; String.valueOf turns a null
	 * versionName into the text "null".
	 */
	private String getAPPVersion() {
        PackageInfo info = null;
        PackageManager manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(info.versionName);
    }


	private void setListener() {

		button_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns RESULT_OK with the launching intent unchanged.
				AbortActivity_n.this.setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		// All four row listeners apply one scheme. The clicked row gets a #1b96d1 background,
		// white text, its selected icon and the abo5 arrow; the others go transparent with #b3b3b3
		// text, their unselected icon and abo55. A change to one listener must be mirrored in the
		// other three.
		abort_xieyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abort_xieyi.setBackgroundColor(Color.parseColor("#1b96d1"));
				abort_help.setBackgroundColor(Color.parseColor("#00000000"));
				abort_yijian.setBackgroundColor(Color.parseColor("#00000000"));
				abort_checkversion.setBackgroundColor(Color.parseColor("#00000000"));
				iv_xieyi.setBackgroundResource(R.drawable.abo1);
				iv_yijian.setBackgroundResource(R.drawable.abo22);
				iv_help.setBackgroundResource(R.drawable.abo33);
				iv_checkversion.setBackgroundResource(R.drawable.abo44);
				tv_xieyi.setTextColor(Color.WHITE);
				tv_yijian.setTextColor(Color.parseColor("#b3b3b3"));
				tv_help.setTextColor(Color.parseColor("#b3b3b3"));
				tv_checkversion.setTextColor(Color.parseColor("#b3b3b3"));				
				go_xieyi.setBackgroundResource(R.drawable.abo5);
				go_yijian.setBackgroundResource(R.drawable.abo55);
				go_help.setBackgroundResource(R.drawable.abo55);
				go_checkversion.setBackgroundResource(R.drawable.abo55);
				Intent dIntent = new Intent(AbortActivity_n.this, AbortXieYiActivity_n.class);
				// Every row starts its screen with request code 0.
				startActivityForResult(dIntent, 0);				
			}
		});
		
		// For example, here iv_help switches to abo3 while the other icons are reset to abo11,
		// abo22 and abo44.
		abort_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abort_xieyi.setBackgroundColor(Color.parseColor("#00000000"));
				abort_help.setBackgroundColor(Color.parseColor("#1b96d1"));
				abort_yijian.setBackgroundColor(Color.parseColor("#00000000"));
				abort_checkversion.setBackgroundColor(Color.parseColor("#00000000"));
				iv_xieyi.setBackgroundResource(R.drawable.abo11);
				iv_yijian.setBackgroundResource(R.drawable.abo22);
				iv_help.setBackgroundResource(R.drawable.abo3);
				iv_checkversion.setBackgroundResource(R.drawable.abo44);
				tv_xieyi.setTextColor(Color.parseColor("#b3b3b3"));
				tv_yijian.setTextColor(Color.parseColor("#b3b3b3"));
				tv_help.setTextColor(Color.WHITE);
				tv_checkversion.setTextColor(Color.parseColor("#b3b3b3"));				
				go_xieyi.setBackgroundResource(R.drawable.abo55);
				go_yijian.setBackgroundResource(R.drawable.abo55);
				go_help.setBackgroundResource(R.drawable.abo5);
				go_checkversion.setBackgroundResource(R.drawable.abo55);
				Intent dIntent = new Intent(AbortActivity_n.this, AbortHelpActivity_n.class);
				startActivityForResult(dIntent, 0);				
			}
		});
		
		// Opens FeedBackActivity_n directly only when getIsGuest() returns 0; any other value
		// leads to the login prompt.
		abort_yijian.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abort_xieyi.setBackgroundColor(Color.parseColor("#00000000"));
				abort_help.setBackgroundColor(Color.parseColor("#00000000"));
				abort_yijian.setBackgroundColor(Color.parseColor("#1b96d1"));
				abort_checkversion.setBackgroundColor(Color.parseColor("#00000000"));
				
				iv_xieyi.setBackgroundResource(R.drawable.abo11);
				iv_yijian.setBackgroundResource(R.drawable.abo2);
				iv_help.setBackgroundResource(R.drawable.abo33);
				iv_checkversion.setBackgroundResource(R.drawable.abo44);
				tv_xieyi.setTextColor(Color.parseColor("#b3b3b3"));
				tv_yijian.setTextColor(Color.WHITE);
				tv_help.setTextColor(Color.parseColor("#b3b3b3"));
				tv_checkversion.setTextColor(Color.parseColor("#b3b3b3"));				
				go_xieyi.setBackgroundResource(R.drawable.abo55);
				go_yijian.setBackgroundResource(R.drawable.abo5);
				go_help.setBackgroundResource(R.drawable.abo55);
				go_checkversion.setBackgroundResource(R.drawable.abo55);
				
				if (myuser.getIsGuest() == 0) {
					Intent dIntent = new Intent(AbortActivity_n.this, FeedBackActivity_n.class);
					startActivityForResult(dIntent, 0);
				} else {
					// guests are asked to log in before giving feedback
					new AlertDialog.Builder(AbortActivity_n.this)
					.setTitle("系统提示")
					.setMessage("您尚未登录，是否登录？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Both the stored login name and the password are cleared before the
							// login screen opens for result.
							MyPreference.getInstance(context).SetLoginName("");
							MyPreference.getInstance(context).SetPassword("");
							Intent dIntent = new Intent(AbortActivity_n.this, LoginActivity_n.class);
							startActivityForResult(dIntent, 0);
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}

			}
		});
		
		// Shows the update prompt only when appversion has been parsed and IsLastVersion is 0; if
		// the reply has not arrived or failed, the click only moves the highlight.
		abort_checkversion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abort_xieyi.setBackgroundColor(Color.parseColor("#00000000"));
				abort_help.setBackgroundColor(Color.parseColor("#00000000"));
				abort_yijian.setBackgroundColor(Color.parseColor("#00000000"));
				abort_checkversion.setBackgroundColor(Color.parseColor("#1b96d1"));
				iv_xieyi.setBackgroundResource(R.drawable.abo11);
				iv_yijian.setBackgroundResource(R.drawable.abo22);
				iv_help.setBackgroundResource(R.drawable.abo33);
				iv_checkversion.setBackgroundResource(R.drawable.abo4);
				tv_xieyi.setTextColor(Color.parseColor("#b3b3b3"));
				tv_yijian.setTextColor(Color.parseColor("#b3b3b3"));
				tv_help.setTextColor(Color.parseColor("#b3b3b3"));
				tv_checkversion.setTextColor(Color.WHITE);				
				go_xieyi.setBackgroundResource(R.drawable.abo55);
				go_yijian.setBackgroundResource(R.drawable.abo55);
				go_help.setBackgroundResource(R.drawable.abo55);
				go_checkversion.setBackgroundResource(R.drawable.abo5);
				if (appversion != null && appversion.getIsLastVersion() == 0)
				{
					new AlertDialog.Builder(AbortActivity_n.this)
					.setTitle("更新提示")
					.setMessage("最新版本为" + appversion.getAppVersion() + "，请更新")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
							// A non-empty AppURL is opened with ACTION_VIEW by whatever app
							// handles it; an empty one only shows a toast.
							if (!appversion.getAppUrl().equals("")) {
								Uri uri = Uri.parse(appversion.getAppUrl());
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							} else {
								toast("暂时无法更新");
							    dialog.cancel();
							}
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					}).show();
				}
			}
		});

	}

	/**
	 * Shows msg as a Toast on this activity, passing 3000 as the duration argument.
	 */
	public void toast(String msg) {
		Toast.makeText(AbortActivity_n.this, msg, 3000).show();
	}

	@Override
	public void onDestroy() {
		button_return = null;
		abort_xieyi = null;
		abort_help = null;
		abort_yijian = null;
		abort_checkversion = null;
		
		iv_xieyi = null;
		iv_yijian = null;
		iv_help = null;
		iv_checkversion = null;
		
		tv_xieyi = null;
		tv_yijian = null;
		tv_help = null;
		tv_checkversion = null;
		
		go_xieyi = null;
		go_yijian = null;
		go_help = null;
		go_checkversion = null;
		
		versionNo = null;

		appversion = null;
	
		// With dialog null, versionHandler returns at its first check for any reply arriving after
		// this point.
		dialog = null;
		super.onDestroy();
	}
}
