package com.torsavio.activity.companyinstall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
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

/**
 * 新增企业新闻：标题、内容、图片（相册或拍照，裁剪为250x150）
 */
public class CompanyInstallNewsAddActivity_n extends ActivitySupport
		implements OnClickListener {

	private Button button_return;
	private Button submission_submit;
	private ImageView newsImage;
	private EditText edite_title;
	private EditText edite_content;
	private PopupWindows popupWindows;
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_install_news_add);
		initView();
		setListener();
	}

	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		submission_submit = (Button) findViewById(R.id.submission_submit);
		newsImage = (ImageView) findViewById(R.id.newsImage);
		edite_title = (EditText) findViewById(R.id.edite_title);
		edite_content = (EditText) findViewById(R.id.edite_content);
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		submission_submit.setOnClickListener(this);
		newsImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			this.getIntent().putExtra("update", false);
			this.setResult(-1, this.getIntent());
			finish();
			break;

		case R.id.newsImage:
			popupWindows = new PopupWindows(this, newsImage);
			break;

		case R.id.submission_submit:
			if (TextUtils.isEmpty(edite_title.getText().toString())) {
				toast("新闻标题不能为空");
				return;
			}
			if (TextUtils.isEmpty(edite_content.getText().toString())) {
				toast("新闻内容不能为空");
				return;
			}
			AddNews();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 如果是直接从相册获取
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2: // 如果是调用相机拍照时
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/test_CompanyInstallNewsAddActivity_n.jpg");
			if (temp.length() != 0) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3: // 取得裁剪后的图片
			if (data != null && resultCode == RESULT_OK) {
				setPicToView(data);
			}
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 3);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			newsImage.setBackgroundDrawable(drawable);
			newsImage.setImageBitmap(photo);
		}
	}

	private void AddNews() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currentInfo
					.getCompanyId());
			jsonObject.put("Title", edite_title.getText().toString());
			jsonObject.put("Content", edite_content.getText().toString());
			jsonObject.put("Picture", ActivityUtils.bitmapToBase64(photo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject
				.toString());
		NetWorkHelper
				.requestForJSON(
						context,
						HttpConstant.IMAGE_URL + "/mobile/api/company/news",
						newsCallback,
						-218,
						map,
						HttpConstant.currrentUser, false);
	}

	private MyNetCallBack newsCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {

			case -218:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_NEWS", data);
					msg.setData(bundle);
					newsHandler.sendMessage(msg);
				}
				break;

			default:
				break;
			}
		}
	};

	private Handler newsHandler = new Handler() {

		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"COMPANY_NEWS"));

			JSONObject person;
			try {
				person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					CompanyInstallNewsAddActivity_n.this.getIntent()
							.putExtra("update", false);
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference
								.getInstance(CompanyInstallNewsAddActivity_n.this)
								.SetPassword("");
						Intent dIntent = new Intent(
								CompanyInstallNewsAddActivity_n.this,
								LoginActivity_n.class);
						CompanyInstallNewsAddActivity_n.this
								.startActivity(dIntent);
						CompanyInstallNewsAddActivity_n.this.finish();
					}
				} else {
					HttpConstant.isUpdate = true;
					toast("添加成功");
					CompanyInstallNewsAddActivity_n.this.getIntent()
							.putExtra("update", true);
				}
				CompanyInstallNewsAddActivity_n.this.setResult(-1,
						CompanyInstallNewsAddActivity_n.this.getIntent());
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}

	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindow2, null);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(false);
			setOutsideTouchable(false);
			setContentView(view);
			ColorDrawable dw = new ColorDrawable(0);
			setBackgroundDrawable(dw);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			setAnimationStyle(R.style.PopupAnimation);
			update();
			RelativeLayout pop_back = (RelativeLayout) view
					.findViewById(R.id.pop_back);

			pop_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindows != null && popupWindows.isShowing()) {
						popupWindows.dismiss();
					}
				}
			});
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(Environment.getExternalStorageDirectory(), "test_CompanyInstallNewsAddActivity_n.jpg");
					if (file.exists()) {
						file.delete();
						file = new File(Environment.getExternalStorageDirectory(),
								"test_CompanyInstallNewsAddActivity_n.jpg");
					}
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 2);
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 1);
					dismiss();
				}
			});

			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					popupWindows.dismiss();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		button_return = null;
		submission_submit = null;
		newsImage = null;
		edite_title = null;
		edite_content = null;
		popupWindows = null;
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}
}
