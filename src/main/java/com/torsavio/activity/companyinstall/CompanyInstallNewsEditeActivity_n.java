/*
 * Shows a company news item passed in through the launching intent and lets the user edit it,
 * attach a cropped picture, and then add, update or delete the item on the server. onClick leads
 * to AddNews, UpdateNews or DeleteCompanyNews. All three send to the same endpoint with the same
 * tag and newsCallback, which hands the raw reply to newsHandler. The handler parses the reply,
 * stores an "update" extra on the intent and finishes with RESULT_OK. Picture selection chains
 * activity result codes 1 (gallery) or 2 (camera) into 3 (crop), which fills photo for the next
 * submit.
 */
package com.torsavio.activity.companyinstall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.HttpConstant;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompanyInstallNewsEditeActivity_n extends ActivitySupport
		implements OnClickListener {

	DisplayImageOptions options;
	private Button button_return;
	private ImageView newsImage;
	private TextView text_title, text_date, text_publish, text_content;
	/**
	 * Read from the "CompanyNews" intent extra; a null news id marks a new item, which picks
	 * AddNews over UpdateNews and chooses the success message.
	 */
	private CompanyNews news;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Button edite_button;
	private Button button_delete;
	private AlertDialog dialog;
	private EditText edite_title;
	private EditText edite_content;
	private Button submission_submit;
	private PopupWindows popupWindows;
	/**
	 * Stays null until a crop result arrives in setPicToView; it is sent base64-encoded on submit
	 * and recycled in onDestroy.
	 */
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_news_delete);
		// initView must run first because setListener uses the buttons it looks up.
		initView();
		setListener();
	}

	private void initView() {
		// The stub, empty-URI and failure cases all show the same drawable; images are cached in
		// memory and on disc and fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head3)
				.showImageForEmptyUri(R.drawable.user_head3)
				.showImageOnFail(R.drawable.user_head3).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100))
				.build();
		button_return = (Button) findViewById(R.id.button_return);
		submission_submit = (Button) findViewById(R.id.submission_submit);
		newsImage = (ImageView) findViewById(R.id.newsImage);
		text_title = (TextView) findViewById(R.id.newsTitle);
		text_date = (TextView) findViewById(R.id.newsDate);
		text_publish = (TextView) findViewById(R.id.newsPublish);
		text_content = (TextView) findViewById(R.id.newsContent);
		edite_button = (Button) findViewById(R.id.edite_button);
		button_delete = (Button) findViewById(R.id.button_delete);
		edite_title = (EditText) findViewById(R.id.edite_title);
		edite_content = (EditText) findViewById(R.id.edite_content);

		// Precondition: the launching intent must carry a CompanyNews under "CompanyNews", since
		// every following line and every request reads news.
		news = (CompanyNews) this.getIntent().getSerializableExtra(
				"CompanyNews");
		text_title.setText(news.getTitle());
		edite_title.setText(news.getTitle());
		text_date.setText(news.getPublishdate());
		text_content.setText(news.getContent());
		edite_content.setText(news.getContent());
		text_publish.setText("发布者：" + news.getPublisher());
		// The picture is loaded only when its URL is non-empty; otherwise the layout's own image
		// stays, and FIT_XY stretches the loaded image to the view's bounds.
		if (news.getPicture() != null && !"".equals(news.getPicture())) {
			imageLoader.displayImage(news.getPicture(), newsImage, options);
			newsImage.setScaleType(ScaleType.FIT_XY);
		}
	}

	private void setListener() {
		// Submit and the image get their listeners only in edit mode, so tapping the picture
		// before pressing edit does nothing.
		button_return.setOnClickListener(this);
		edite_button.setOnClickListener(this);
		button_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:

			// Return still reports RESULT_OK, but with update=false so the caller can tell nothing
			// changed.
			this.getIntent().putExtra("update", false);
			this.setResult(RESULT_OK, this.getIntent());
			finish();
			break;

		case R.id.edite_button:
			// Enters edit mode by swapping the read-only texts for the edit fields and the edit
			// button for submit, then arms submit and picture picking.
			edite_title.setVisibility(View.VISIBLE);
			edite_content.setVisibility(View.VISIBLE);
			text_title.setVisibility(View.GONE);
			text_content.setVisibility(View.GONE);
			edite_button.setVisibility(View.GONE);
			submission_submit.setVisibility(View.VISIBLE);
			submission_submit.setOnClickListener(this);
			newsImage.setOnClickListener(this);
			break;

		case R.id.newsImage:
			// Each tap builds a new popup, which shows itself in its constructor; the field keeps
			// the latest one so its buttons can dismiss it.
			popupWindows = new PopupWindows(this, newsImage);
			break;

		case R.id.button_delete:
			// Only the positive button sends the delete request; both buttons close the dialog
			// first.
			dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您希望删除新闻？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									DeleteCompanyNews();

								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;

		case R.id.submission_submit:
			// Title is checked before content; if either is empty, a toast is shown and no request
			// is sent.
			if (TextUtils.isEmpty(edite_title.getText().toString())) {
				toast("新闻标题不能为空");
				return;
			}
			if (TextUtils.isEmpty(edite_content.getText().toString())) {
				toast("新闻内容不能为空");
				return;
			}
			if (news.getNewsId() == null) {
				AddNews();
			} else {
				UpdateNews();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 only feed startPhotoZoom, which starts code 3, so a picture is always
		// cropped before it reaches photo.
		switch (requestCode) {
		case 1:// 如果是直接从相册获取
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2: // 如果是调用相机拍照时
			// The camera button writes its shot to this same fixed file; length() is 0 when the
			// file is missing or empty, for example after a cancelled capture, and then cropping
			// is skipped.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/test_CompanyInstallNewsEditeActivity_n.jpg");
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

	/**
	 * Starts the crop intent with a 5:3 aspect ratio and a 250x150 output, which is that ratio
	 * scaled by 50. With return-data set, the bitmap comes back in the result extras under "data",
	 * which setPicToView reads.
	 */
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
			// The same cropped bitmap is used as both background and foreground of the image view.
			photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			newsImage.setBackgroundDrawable(drawable);
			newsImage.setImageBitmap(photo);
		}
	}

	private boolean isDelete;

	private void UpdateNews() {
		// Cleared here and set in DeleteCompanyNews, so newsHandler can tell a delete reply from
		// an add or update reply.
		isDelete = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currrentUser
					.getMyCompanyID());
			jsonObject.put("NewID", news.getNewsId());
			jsonObject.put("Title", edite_title.getText().toString());
			jsonObject.put("Content", edite_content.getText().toString());
			jsonObject.put("Picture",ActivityUtils.bitmapToBase64(photo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON object is turned into a string map by ActivityUtils.getJsonParser before it is
		// sent as request parameters.
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject
				.toString());
		// Update uses PUT, add uses requestForJSON and delete uses requestByDelete, all against
		// one URL and the COMPANY_NEWS tag, so newsCallback handles every reply.
		NetWorkHelper
				.requestByPut(
						context,
						HttpConstant.IMAGE_URL + "/mobile/api/company/news",
						newsCallback,
						HttpConstant.COMPANY_NEWS,
						map,
						HttpConstant.currrentUser, false);
	}

	private void AddNews() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currentInfo
					.getCompanyId());
			jsonObject.put("Title", edite_title.getText().toString());
			jsonObject.put("Content", edite_content.getText().toString());
			jsonObject.put("Picture",ActivityUtils.bitmapToBase64(photo));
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
						HttpConstant.COMPANY_NEWS,
						map,
						HttpConstant.currrentUser, false);
	}

	private void DeleteCompanyNews() {
		isDelete = true;
		// Delete sends only the company id and the news id, with no title, content or picture.
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", HttpConstant.currrentUser.getMyCompanyID());
		map.put("NewID", news.getNewsId());

		NetWorkHelper
				.requestByDelete(
						context,
						HttpConstant.IMAGE_URL + "/mobile/api/company/news",
						newsCallback,
						HttpConstant.COMPANY_NEWS,
						map,
						HttpConstant.currrentUser, false);
	}

	/**
	 * Only replies tagged COMPANY_NEWS with non-null data are forwarded; a null reply sends no
	 * message, so the activity stays open. Posting to newsHandler moves parsing and UI work to the
	 * thread that created the handler, the main thread on which the activity is constructed.
	 */
	private MyNetCallBack newsCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {

			case HttpConstant.COMPANY_NEWS:
			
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
				// ResultCode "0" means success; any other code shows ErrorMessage and sets
				// update=false. Code "99" also clears the saved password, opens LoginActivity_n
				// and finishes this screen.
				if (!person.getString("ResultCode").equals("0")) {
					CompanyInstallNewsEditeActivity_n.this.getIntent()
							.putExtra("update", false);
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference
								.getInstance(CompanyInstallNewsEditeActivity_n.this)
								.SetPassword("");
						Intent dIntent = new Intent(
								CompanyInstallNewsEditeActivity_n.this,
								LoginActivity_n.class);
						CompanyInstallNewsEditeActivity_n.this
								.startActivity(dIntent);
						CompanyInstallNewsEditeActivity_n.this.finish();
					}
				} else {
					// Sets the shared HttpConstant.isUpdate flag; the toast is chosen by isDelete
					// first, then by whether the news id is null (add) or not (update).
					HttpConstant.isUpdate = true;
					if (isDelete) {
						toast("删除成功");
					} else if (news.getNewsId() == null) {
						toast("添加成功");
					} else {
						toast("修改成功");
					}
					CompanyInstallNewsEditeActivity_n.this.getIntent()
							.putExtra("update", true);
				}
				// Success and failure both finish with RESULT_OK, so only the "update" extra tells
				// the caller the outcome; a JSON parse error skips this and leaves the screen
				// open.
				CompanyInstallNewsEditeActivity_n.this.setResult(RESULT_OK,
						CompanyInstallNewsEditeActivity_n.this.getIntent());
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}

	/**
	 * A full-screen popup with a transparent background that shows itself centred on parent as
	 * soon as it is constructed, offering camera, gallery and cancel.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindow2, null);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// Because it is neither focusable nor closed by outside touches, it is dismissed only
			// through pop_back, the cancel button, or after choosing a source.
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
					// The check guards against a popup that was never assigned or is already
					// closed.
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
					File file = new File(Environment.getExternalStorageDirectory(),"test_CompanyInstallNewsEditeActivity_n.jpg");
					// Any old shot is deleted first so that the length check in onActivityResult
					// case 2 reflects only the new capture.
					if (file.exists()) {
						file.delete();
						file = new File(Environment.getExternalStorageDirectory(),
								"test_CompanyInstallNewsEditeActivity_n.jpg");
					}
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 2);
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Picking from external images returns the chosen content Uri in
					// data.getData(), which onActivityResult case 1 passes straight to cropping.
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

	/**
	 * 在Activity销毁的时候需要调用
	 */
	@Override
	public void onDestroy() {
		/** 控件销毁 **/
		button_return = null;
		newsImage = null;
		text_title = null;
		text_date = null;
		text_content = null;
		text_publish = null;

		/** 对象销毁 **/
		news = null;
		imageLoader = null;
		options = null;
		edite_button = null;
		button_delete = null;
		dialog = null;
		edite_title = null;
		edite_content = null;
		submission_submit = null;
		popupWindows = null;
		/** 对象销毁 **/
		if (photo != null) {
			// recycle releases the bitmap's pixel memory before the reference is dropped, and only
			// runs when a crop ever produced a photo.
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}
}
