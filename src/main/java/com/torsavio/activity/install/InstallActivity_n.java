/*
 * Acts as a settings or menu tab whose buttons open personal, store, submission, scanner, company
 * and about screens. Every entry except About first checks myuser.getIsGuest(); guests get a login
 * prompt instead. The company entry fetches company data over the network; infoCallback hands it
 * to infoHandler, which stores it in static HttpConstant fields before opening the company tab. A
 * notification badge (iv_jpush) reflects HttpConstant.JpushList on create, on resume and when a
 * request-code-0 result returns. Store and scanner are started through getParent(), so their
 * results go to the parent activity rather than to this onActivityResult.
 */
package com.torsavio.activity.install;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.MySubmissionActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;
import com.torsavio.zxing.MipcaActivityCapture;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstallActivity_n extends ActivitySupport implements View.OnClickListener {

	private Button button_personal;// 个人
	private Button button_store;
	private Button button_abort;
	private Button button_saosao;// 扫扫
	private Button button_mycompany;// 我的公司
	private Button button_tgbl;
	private ImageView iv_jpush;
	private User myuser;
	/**
	 * Request code 1 corresponds to the scan branch in onActivityResult.
	 */
	private int SCANNIN_GREQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install);
		initView();
		setListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back the method returns false without calling super, so the default finish-on-back
		// is skipped here; all other keys get normal handling.
		return (KeyEvent.KEYCODE_BACK == keyCode) ? false : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The badge is recomputed on every resume because JpushList is static and may change while
		// other screens are in front.
		if (null != HttpConstant.JpushList && HttpConstant.JpushList.size() > 0) {
			iv_jpush.setVisibility(View.VISIBLE);
		} else {
			iv_jpush.setVisibility(View.GONE);
		}
		super.onResume();
	}

	private void initView() {
		iv_jpush = (ImageView) findViewById(R.id.iv_jpush);
		if (null != HttpConstant.JpushList && HttpConstant.JpushList.size() > 0) {
			iv_jpush.setVisibility(View.VISIBLE);
		} else {
			iv_jpush.setVisibility(View.GONE);
		}
		button_personal = (Button) findViewById(R.id.button_personal);
		button_store = (Button) findViewById(R.id.button_store);
		button_abort = (Button) findViewById(R.id.button_abort);
		button_saosao = (Button) findViewById(R.id.button_saosao);
		button_mycompany = (Button) findViewById(R.id.button_mycompany);
		button_tgbl = (Button) findViewById(R.id.button_tgbl);
		myuser = (User) getApplicationContext();
	}

	private void setListener() {
		button_personal.setOnClickListener(this);
		button_store.setOnClickListener(this);
		button_abort.setOnClickListener(this);
		button_saosao.setOnClickListener(this);
		button_mycompany.setOnClickListener(this);
		button_tgbl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When ActivityUtils.isFastClick() returns true the click is dropped entirely, which
		// debounces rapid taps.
		if (!ActivityUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.button_personal:// 个人
				// getIsGuest() == 0 marks a logged-in user; any other value leads to the login
				// prompt.
				if (myuser.getIsGuest() == 0) {
					Intent dIntent = new Intent(this, PersonalActivity_n.class);
					startActivity(dIntent);
				} else {
					loginShow();
				}
				break;
			case R.id.button_mycompany:// 我的公司
				if (myuser.getIsGuest() == 0) {
					// Company users load their company data first; other users are asked whether
					// to register a company.
					if (myuser.isCompanyUser()) {
						getCompanyInfo(myuser.getMyCompanyID());
					} else {
						new AlertDialog.Builder(this).setTitle("系统提示").setMessage("您还未注册企业APP,是否注册？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent dIntent = new Intent(InstallActivity_n.this, CompanyRegisterActivity_n.class);
								startActivity(dIntent);
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
					}
				} else {
					loginShow();
				}
				break;
			case R.id.button_store:
				if (myuser.getIsGuest() == 0) {
					Intent sIntent = new Intent(this, StoreActivity_n.class);
					// Launched by the parent activity, so request code 0 is delivered to the
					// parent and does not reach this onActivityResult.
					this.getParent().startActivityForResult(sIntent, 0);
				} else {
					loginShow();
				}
				break;
			case R.id.button_tgbl:
				if (myuser.getIsGuest() == 0) {
					Intent mIntent = new Intent(this, MySubmissionActivity_n.class);
					startActivity(mIntent);
				} else {
					loginShow();
				}
				break;
			case R.id.button_saosao:// 扫扫
				if (myuser.getIsGuest() == 0) {
					Intent intent = new Intent();
					intent.setClass(InstallActivity_n.this, MipcaActivityCapture.class);
					this.getParent().startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				} else {
					loginShow();
				}
				break;
			// About is open to guests too, and is started from this activity with code 0, so
			// returning from it refreshes the badge in onActivityResult.
			case R.id.button_abort:
				Intent dIntent = new Intent(this, AbortActivity_n.class);
				startActivityForResult(dIntent, 0);
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 0 arrives from About and from the login screen opened by loginShow.
		case 0:
			// 无论如何先刷新消息列表
			if (null != HttpConstant.JpushList && HttpConstant.JpushList.size() > 0) {
				iv_jpush.setVisibility(View.VISIBLE);
			} else {
				iv_jpush.setVisibility(View.GONE);
			}
			break;
		case 1:
			// The scanned text is read from the "result" extra and an image from "bitmap", only
			// when the scanner reports RESULT_OK.
			if (resultCode == RESULT_OK) {
				// 扫描到的内容
				String result = data.getExtras().getString("result");
				Bitmap mBitmap = data.getParcelableExtra("bitmap");
			}
			break;
		}
	}

	private void loginShow() {
		new AlertDialog.Builder(this).setTitle("系统提示").setMessage("您尚未登录，是否登录？").setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The saved login name and password are cleared, so the login screen opens with
				// empty credentials and not the guest session's.
				MyPreference.getInstance(context).SetLoginName("");
				MyPreference.getInstance(context).SetPassword("");
				Intent dIntent = new Intent(InstallActivity_n.this, LoginActivity_n.class);
				startActivityForResult(dIntent, 0);
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Sends a GET with CompanyID. The COMPANY_INFO tag is echoed back to infoCallback to select
	 * its branch.
	 */
	private void getCompanyInfo(String companyId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", companyId);
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/information", infoCallback, HttpConstant.COMPANY_INFO, map, myuser, false);
	}

	private MyNetCallBack infoCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_INFO:
				// Only non-null replies are forwarded; on a null reply infoHandler is never called
				// and nothing is shown.
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_INFO", data);
					msg.setData(bundle);
					infoHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	private Handler infoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String aResponse = msg.getData().getString("COMPANY_INFO");
			JSONTokener jsonParser = new JSONTokener(aResponse);
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Same result codes as elsewhere: non-"0" shows ErrorMessage, and "99" also clears
				// the password and goes to login.
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(InstallActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(InstallActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						InstallActivity_n.this.finish();
					}
				} else {
					// "Result" holds the company as a JSON string, so it is parsed a second time
					// to get its fields.
					JSONTokener companyObject = new JSONTokener(person.getString("Result"));
					JSONObject result = (JSONObject) companyObject.nextValue();
					// A fresh CompanyInfo replaces the static one, and currentInfo points to the
					// same object, so later changes through either field are seen by both.
					HttpConstant.currentCompany = new CompanyInfo();
					HttpConstant.currentCompany.setName(result.getString("Name"));
					HttpConstant.currentCompany.setCompanyId(result.getString("CompanyID"));
					HttpConstant.currentCompany.setIntroduction(result.getString("Introduction"));
					HttpConstant.currentCompany.setTemplate(result.getString("Template"));
					HttpConstant.currentCompany.setTelephone(result.getString("Telephone"));
					HttpConstant.currentCompany.setEmail(result.getString("Email"));
					// Logo is stored as a full address by prefixing IMAGE_URL, e.g. "/logo.png"
					// becomes IMAGE_URL + "/logo.png".
					HttpConstant.currentCompany.setLogo(HttpConstant.IMAGE_URL + result.getString("Logo"));
					HttpConstant.currentCompany.setAddress(result.getString("Address"));
					HttpConstant.currentCompany.setIndustry(result.getString("Industry"));
					HttpConstant.currentInfo = HttpConstant.currentCompany;
					Intent intent = new Intent(InstallActivity_n.this, CompanyMainTabActivity_n.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void toast(String msg) {

		Toast.makeText(this, msg, 3000).show();
	}

	@Override
	public void onDestroy() {
		// The button references are released on destroy; unlike the feedback screen, the handler
		// here does not check them.
		button_personal = null;// 个人
		button_store = null;
		button_abort = null;
		button_saosao = null;
		button_mycompany = null;
		button_tgbl = null;
		super.onDestroy();
	}
}
