/*
 * Registers a new company and then opens the company setup screen with the saved record. The user
 * fills in a name, a cropped logo, an industry, a phone, an email, an address and a description.
 * Submitting first asks the server whether the name is taken. Only after that check do the fields
 * get validated and the company posted. The user record is then fetched to learn the new
 * CompanyID, and that company is fetched and stored in HttpConstant. Every network callback passes
 * its raw response string to a Handler through a Message bundle, and each Handler parses the JSON
 * and drives the next request.
 */
package com.torsavio.activity.install;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.activity.R;
import com.torsavio.activity.companyinstall.CompanyInstallActivity_n;
import com.torsavio.activity.companyinstall.SeriesPopupWindow2_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 *    企业注册
 * 
 */
public class CompanyRegisterActivity_n extends ActivitySupport implements View.OnClickListener{
	private Button layout_return, add_layout;
	private EditText et_name;
	private ImageView logo_image ;
	private TextView text_series;
	private ImageView iv_series;
	private EditText text_phone, text_mail, text_address, et_desc;
	private PopupWindows2 popupWindows2;
	private SeriesPopupWindow2_n menuWindow;
	private AlertDialog dialog2;
	/**
	 * Industry choices shown in the series popup; index i is written to text_series when the row
	 * with id tv_i is clicked, so order here must match tv_0..tv_7.
	 */
	private String [] m = new String[]{"贸易","织厂","染整", "原料", "家纺", "箱包","服装", "其他"};
	/**
	 * Name/index pair kept in step with m: index 1 is "织厂".
	 */
	private String pic_xilie_name = "织厂";
	private int pic_xilie_index = 1;
	private String real_xilie_name = "织厂";
	private int real_xilie_index = 1;
	/**
	 * Filled from m in initView in the same order, so list index equals array index.
	 */
	private List<String> series_list ;
	/*
	 * 企业LOGO图片，不再使用时（onDestroy）要 recycle 以释放内存。
	 */
	private Bitmap photo;
	/**
	 * Set only by checkNameHandler: true after the server answers ResultCode "0" for the name,
	 * false on any other code; GoRegister refuses to continue while it is false.
	 */
	private boolean checkName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_register);
		// Views must be looked up before initListener attaches click listeners to them, or the
		// listener calls would hit null fields.
		initView();
		initListener();
	}
	
	private void initView(){
		layout_return = (Button) findViewById(R.id.button_return);
		add_layout = (Button) findViewById(R.id.feedback_submit);
		et_name = (EditText) findViewById(R.id.et_name);
		logo_image = (ImageView) findViewById(R.id.logo_image);
		text_series = (TextView) findViewById(R.id.text_series);
		iv_series = (ImageView) findViewById(R.id.iv_series);
		text_phone = (EditText) findViewById(R.id.text_phone);
		text_mail = (EditText) findViewById(R.id.text_mail);
		text_address = (EditText) findViewById(R.id.text_address);
		et_desc = (EditText) findViewById(R.id.et_desc);
		series_list = new ArrayList<String>();
        for (int i = 0; i < m.length; i++) {
        	series_list.add(m[i]);
        }
	}
	
	private void initListener(){
		layout_return.setOnClickListener(this);
		logo_image.setOnClickListener(this);
		add_layout.setOnClickListener(this);
		iv_series.setOnClickListener(this);
	}
	
	/**
	 * Runs from checkNameHandler once the name is accepted. Checks fields in a fixed order and
	 * stops at the first failure with a toast, e.g. phone "1234567" passes the empty check but
	 * fails the 8-character check. Only when every check passes is AddCompanyInfo sent.
	 */
	private void GoRegister(){
		if(checkName){
			if("".equals(et_name.getText().toString())){
				toast("请添加企业名称");
	    	}else if(photo == null){
	    		toast("请添加企业LOGO");
	    	}else if("".equals(text_series.getText().toString())){
	    		toast("请添加所属行业");
	    	}else if("".equals(text_phone.getText().toString())){
	    		toast("请添加企业电话");
	    	}else if(text_phone.getText().length() < 8){
	    		toast("企业电话至少输入8位数字");
	    	}else if("".equals(text_mail.getText().toString())){
	    		toast("请添加企业邮箱");
	    	}else if(!ActivityUtils.isEmail(text_mail.getText().toString())){
	    		toast("企业邮箱格式不正确");
	    	}else if("".equals(text_address.getText().toString())){
	    		toast("请添加企业地址");
	    	}else{
	    		AddCompanyInfo();
	    	}
		}else{
			toast("您注册的企业已存在");
		}
	}
	
	/**
	 * Sends the typed name as JSON converted to a map by ActivityUtils.getJsonParser; the reply is
	 * tagged COMPANY_NAME, so infoCallback routes it to checkNameHandler.
	 */
	private void CheckCompanyName(){
		JSONObject jsonObject = new JSONObject();  
		try {
			jsonObject.put("CompanyName", et_name.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/company/name",
				infoCallback, HttpConstant.COMPANY_NAME, map,
				HttpConstant.currrentUser, false);
	}
	
	/**
	 * Posts the full registration; the reply is tagged COMPANY_INFO and infoCallback sends it to
	 * addInfoHandler.
	 */
	private void AddCompanyInfo(){
		JSONObject jsonObject = new JSONObject();  
		try {
			jsonObject.put("Name", et_name.getText().toString());
			// The logo travels as Base64 text of the cropped bitmap, which startPhotoZoom asks to
			// be 150x150.
			jsonObject.put("Logo", ActivityUtils.bitmapToBase64(photo)); // 添加LOGO图像
			jsonObject.put("Industry", text_series.getText().toString());
			jsonObject.put("Address", text_address.getText().toString());
			jsonObject.put("Email", text_mail.getText().toString());
			jsonObject.put("Telephone", text_phone.getText().toString());
			jsonObject.put("Template", "");
			jsonObject.put("Introduction", et_desc.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/company/information",
				infoCallback, HttpConstant.COMPANY_INFO, map,
				HttpConstant.currrentUser, false);
	}
	
	/**
	 * Looks up the logged-in user so the CompanyID created by registration can be read back; the
	 * reply goes to userCallback.
	 */
	private void GetUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserName", HttpConstant.currrentUser.getUsername());
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/user/information", userCallback, HttpConstant.USER_INFO, map,
				HttpConstant.currrentUser, false);
	}
	
	/**
	 * Uses the same COMPANY_INFO tag as AddCompanyInfo but a different callback, companyCallback,
	 * so this reply reaches infoHandler rather than addInfoHandler.
	 */
	private void getCompanyInfo(String companyId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", companyId);
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/information",
				companyCallback, HttpConstant.COMPANY_INFO, map,
				HttpConstant.currrentUser, false);
	}
	
	
	/*
	 * 
	 * CompanyRegisterActivity_n网络请求成功回调
	 */
	private MyNetCallBack infoCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			// The int tag tells which request answered; a null response is dropped with no message
			// to the user.
			switch (url) {
			case HttpConstant.COMPANY_INFO: // 添加企业信息
				if (data != null) {
					// The response is copied into a Bundle and posted so that parsing and view
					// updates run in the Handler's handleMessage, not inside the network callback.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_INFO", data);
					msg.setData(bundle);
					addInfoHandler.sendMessage(msg);
				}
				break;
			case HttpConstant.COMPANY_NAME: // 检测企业名称
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_NAME", data);
					msg.setData(bundle);
					checkNameHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	
	// 检查企业名称
	@SuppressLint("HandlerLeak")
	private Handler checkNameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Views are nulled in onDestroy, so a reply that arrives after the screen closed is
			// ignored here.
			if (et_name == null) {
				return; // 界面已关闭
			}
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("COMPANY_NAME"));
			// 此时还未读取任何json文本，直接读取就是一个JsonObject对象。
			try {
				// The reply is expected to be a JSON object carrying ResultCode and ErrorMessage.
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Any non-zero code marks the name red and clears checkName, so no registration is
				// sent.
				if(!person.getString("ResultCode").equals("0")){
					et_name.setTextColor(Color.RED);
					checkName = false;
					toast(person.getString("ErrorMessage"));
					// Code "99" clears the saved password and sends the user to the login screen,
					// closing this one; the other handlers repeat this.
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyRegisterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(
								CompanyRegisterActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					} 
				}else{
					// The flag is set before GoRegister is called because GoRegister checks it
					// first.
					checkName = true;
					et_name.setTextColor(Color.BLACK);
					GoRegister();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler addInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("COMPANY_INFO"));
			// 此时还未读取任何json文本，直接读取就是一个JsonObject对象。
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Success does not read a company ID here; the next step fetches it from the user
				// record.
				if (person.getString("ResultCode").equals("0")) {
					GetUserInfo();
				} else {
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyRegisterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(
								CompanyRegisterActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};
	
	private MyNetCallBack userCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {

			switch (url) {
				case HttpConstant.USER_INFO: // 得到用户信息
					if (data != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("USER_INFO", data);
						msg.setData(bundle);
						userHandler.sendMessage(msg);
					}
					break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("USER_INFO"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (person.getString("ResultCode").equals("0")) {
					// Result holds a JSON object encoded as a string, so it is parsed a second
					// time on the next line.
					if(person.getString("Result") != null && !"".equals(person.getString("Result"))){
						JSONObject result = (JSONObject) new JSONTokener(person.getString("Result")).nextValue();
						// A blank CompanyID or the text "null" is stored as an empty string, e.g.
						// " null " trims to "null" and becomes "".
						if(result.getString("CompanyID").trim().equals("") || result.getString("CompanyID").trim().equals("null") || result.getString("CompanyID").trim() == null){
							HttpConstant.currrentUser.setMyCompanyID("");
						}else{
							HttpConstant.currrentUser.setMyCompanyID(result.getString("CompanyID"));
						}
						HttpConstant.currrentUser.setCompanyUser(result.getBoolean("IsCompanyUser"));
						// Chains to the company lookup with whatever ID was just stored.
						getCompanyInfo(HttpConstant.currrentUser.getMyCompanyID());
					}
				} else {
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyRegisterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(
								CompanyRegisterActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};
	
	private MyNetCallBack companyCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {

			switch (url) {
			case HttpConstant.COMPANY_INFO: // 得到企业信息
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
	
	@SuppressLint("HandlerLeak")
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("COMPANY_INFO"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (person.getString("ResultCode").equals("0")) {
					// As in userHandler, Result is a nested JSON string parsed again.
					JSONObject result = (JSONObject) new JSONTokener(person.getString("Result")).nextValue();
					HttpConstant.currentCompany = new CompanyInfo();
					HttpConstant.currentCompany.setName(result.getString("Name"));
					HttpConstant.currentCompany.setCompanyId(result.getString("CompanyID"));
					HttpConstant.currentCompany.setIntroduction(result.getString("Introduction"));
					HttpConstant.currentCompany.setTemplate(result.getString("Template"));
					HttpConstant.currentCompany.setTelephone(result.getString("Telephone"));
					HttpConstant.currentCompany.setEmail(result.getString("Email"));
					// The server's Logo path is prefixed with IMAGE_URL, e.g. "/x.png" becomes
					// IMAGE_URL + "/x.png".
					HttpConstant.currentCompany.setLogo(HttpConstant.IMAGE_URL + result.getString("Logo"));
					HttpConstant.currentCompany.setAddress(result.getString("Address"));
					HttpConstant.currentCompany.setIndustry(result.getString("Industry"));
					// currentInfo and currentCompany refer to the same object.
					HttpConstant.currentInfo = HttpConstant.currentCompany;
					toast("注册成功，定制您的企业内容吧！");
					Intent intent = new Intent(CompanyRegisterActivity_n.this,CompanyInstallActivity_n.class);
					// Tells CompanyInstallActivity_n it was opened from registration; this screen
					// then finishes.
					intent.putExtra("return", true);
					startActivity(intent);
					finish();
				} else {
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyRegisterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(
								CompanyRegisterActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};

	@Override
	public void onClick(View v) {
		// Handles this screen's buttons and also the tv_0..tv_7 rows, which are not wired in
		// initListener; this activity is passed as a listener argument to SeriesPopupWindow2_n in
		// the iv_series case.
		switch (v.getId()) {
		    case R.id.button_return:
	    		// Asks before leaving: "是" finishes the activity, "否" only closes the dialog.
	    		dialog2 =  new AlertDialog.Builder(this).setTitle("系统提示").setMessage("您希望退出企业注册？")
					   .setPositiveButton("是", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	CompanyRegisterActivity_n.this.finish();
					    }
					   })
					   .setNegativeButton("否", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	dialog.cancel();
					    }
					   }).show();
		    	break;
		    case R.id.feedback_submit:// 先检查企业名称，再提交注册
		    	// Only emptiness is checked before the network call; the full field checks wait
		    	// for the name check to succeed.
		    	if("".equals(et_name.getText().toString())){
					toast("请添加企业名称");
		    	}else{
		    		CheckCompanyName();
		    	}
	    		break;
		    case R.id.logo_image:
			    // The PopupWindows2 constructor shows the popup itself.
			    popupWindows2 = new PopupWindows2(this, logo_image);
       		    break;
		    case R.id.iv_series: // 选择系列
		    	// The icon switches to add_product2 while the menu is open and back to add_product
		    	// once an industry is picked.
		    	iv_series.setBackgroundResource(R.drawable.add_product2);
		    	menuWindow = new SeriesPopupWindow2_n(this, this, iv_series);
		    	menuWindow.showAsDropDown(findViewById(R.id.text_series), 0, 0);
		    	break;
		    // menuWindow is created in the iv_series case, which opens the rows that send these
		    // ids.
		    case R.id.tv_0: // 系列
		    	text_series.setText(m[0]);	
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_1: // 系列
				text_series.setText(m[1]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_2: // 系列
				text_series.setText(m[2]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_3: // 系列
				text_series.setText(m[3]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_4: // 系列
				text_series.setText(m[4]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_5: // 系列
				text_series.setText(m[5]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_6: // 系列
				text_series.setText(m[6]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_7: // 系列
				text_series.setText(m[7]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			default:
		        break;
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 8 is the gallery pick, 9 the camera shot, 3 the crop; both picture
		// sources feed startPhotoZoom, whose result comes back as code 3.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 8:
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		// 如果是调用相机拍照时
		case 9:
			// Same path the camera button asks the camera to write to; length is 0 when no file
			// exists, e.g. the shot was cancelled, and then no crop is started.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/test_" + "CompanyRegisterActivity_n" + ".jpg");
			if (temp.length() != 0) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		// 取得裁剪后的图片
		case 3:
			// 裁剪被取消时 data 为空或结果不是 RESULT_OK
			if (data != null && resultCode == RESULT_OK) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The cropped bitmap is in the "data" extra because startPhotoZoom sets return-data to
		// true.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// 取得裁剪后的图片并显示
			photo = extras.getParcelable("data");
			logo_image.setImageBitmap(photo);
		}
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop (aspect 1:1) scaled to 150x150, returned as a bitmap in the
		// result extras rather than a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}
	
	/**
	 * Full-screen picker offering camera, gallery or cancel; it shows itself centered on the
	 * parent view during construction.
	 */
	public class PopupWindows2 extends PopupWindow {

		public PopupWindows2(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindow2, null);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);

			// The popup does not take focus or react to outside touches; tapping pop_back is what
			// dismisses it.
			setFocusable(false);
			setOutsideTouchable(false);
			setContentView(view);
			// Fully transparent background, so only the inflated layout is visible.
			ColorDrawable dw = new ColorDrawable(0x00);
			setBackgroundDrawable(dw);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			setAnimationStyle(R.style.PopupAnimation);
			update();
			RelativeLayout pop_back = (RelativeLayout) view
					.findViewById(R.id.pop_back);
			pop_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindows2 != null && popupWindows2.isShowing()) {
						popupWindows2.dismiss();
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
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					File file = new File(Environment
							.getExternalStorageDirectory(), "test_"
							+ "CompanyRegisterActivity_n" + ".jpg");
					// Deleting the old file means a stale photo from an earlier attempt cannot
					// pass the length check in onActivityResult if the camera writes nothing.
					if (file.exists()) {
						file.delete();
						file = new File(Environment
								.getExternalStorageDirectory(), "test_"
								+ "CompanyRegisterActivity_n" + ".jpg");
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					// The popup is dismissed right after the camera is launched; the result
					// arrives as request code 9.
					startActivityForResult(intent, 9);
					dismiss();
				}
			});
			// 相册选择图片
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如需限制图片类型，可改为 image/jpeg 、 image/png 等
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 8);
					dismiss();
				}
			});
			// 取消按钮
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 销毁弹出框
					popupWindows2.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		// Nulling the views lets checkNameHandler detect a closed screen through et_name.
		layout_return = null;
		add_layout = null;
		et_name = null;
		logo_image = null;
		text_series = null;
		iv_series = null;
		text_phone = null;
		text_mail = null;
		text_address = null;
		et_desc = null;
		popupWindows2 = null;
		menuWindow = null;
		dialog2 = null;
		m = null;
		series_list = null;
		// Recycling frees the logo bitmap's memory; the field is nulled so no later code uses the
		// recycled bitmap.
		if(photo != null){
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}
	
}
