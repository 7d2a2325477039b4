/*
 * Lets the signed-in company view and maintain up to three poster slots. On creation it fetches
 * the company's posters over HTTP and fills the slots in server order. Tapping a filled slot
 * offers deletion; tapping an empty one opens a camera/gallery chooser. A chosen image goes
 * through the system crop activity, comes back as a small bitmap, and is Base64-encoded and
 * posted. Add and delete replies both reach posterCallback, and posterHandler applies them on the
 * UI thread using the shared field whitch and the per-slot *_delete flags to tell which slot and
 * which operation the reply belongs to.
 */
package com.torsavio.activity.companyinstall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ImageSource;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.product.Options;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @功能：企业展示——维护海报界面
 */
public class CompanyInstallPosterActivity_n extends ActivitySupport implements OnClickListener {
	private Button layout_return;// 返回
	private ImageView poster1;// 海报1
	private ImageView poster2;// 海报2
	private ImageView poster3;// 海报3
	private CustomProgressDialog dialog;
	private List<ImageSource> imageList; // 企业海报
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * photo1..photo3 hold each slot's cropped bitmap between the crop result and the upload reply;
	 * defaultBitmap is the placeholder put back after a delete.
	 */
	private Bitmap photo1, photo2, photo3, defaultBitmap;
	private AlertDialog dialog2;
	/**
	 * A *_delete flag is true while its slot holds a server poster, so a tap offers deletion and a
	 * success reply for that slot is treated as a delete; isupdate becomes true after any
	 * successful add or delete.
	 */
	private boolean poster1_delete, poster2_delete, poster3_delete, isupdate;
	/**
	 * Must be set before any add or delete request, because posterHandler reads it when the reply
	 * arrives to pick the slot.
	 */
	private int whitch;// 0:海报1 1：海报2 2：海报3
	/**
	 * Server poster IDs, sent as PosterID when deleting that slot and replaced by the ID returned
	 * from an add.
	 */
	private String poster1_id, poster2_id, poster3_id;
	private TextView title;
	@SuppressWarnings("deprecation")
	private PopupWindows popupWindows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_company_product_poster);
		// The progress dialog stays up until getPosterHandler handles the fetch reply; onDestroy
		// nulls it, and both handlers use that null as the sign the screen has closed.
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();
		layout_return = (Button) findViewById(R.id.button_return);
		poster1 = (ImageView) findViewById(R.id.poster1);
		poster2 = (ImageView) findViewById(R.id.poster2);
		poster3 = (ImageView) findViewById(R.id.poster3);
		title = (TextView) findViewById(R.id.title);
		title.setText("企业海报");
		options = Options.getListOptions();// 图片生成管理器
		// Decoded once here so a deleted slot can be reset without reloading a resource.
		InputStream is = getResources().openRawResource(R.drawable.poster1);
		defaultBitmap = BitmapFactory.decodeStream(is);
		getPosters();
		setListener();
	}

	/**
	 * 
	 * @function:获取某企业海报
	 * @return void
	 */
	private void getPosters() {
		Map<String, String> map = new HashMap<String, String>();
		// The fetch keys on HttpConstant.currentInfo, while add and delete use
		// HttpConstant.currrentUser.getMyCompanyID().
		map.put("CompanyID", HttpConstant.currentInfo.getCompanyId());
		// The COMPANY_POSTER tag comes back as the url argument of the callback and selects its
		// switch case.
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/company", getPosterCallback,
				HttpConstant.COMPANY_POSTER, map, HttpConstant.currrentUser, false);
	}

	private MyNetCallBack getPosterCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_POSTER:
				// Null data means the request failed; an empty Message is still sent so the
				// handler dismisses the dialog and, finding no string, shows the failure toast.
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_POSTER", data);
					msg.setData(bundle);
					getPosterHandler.sendMessage(msg);
				} else {
					getPosterHandler.sendMessage(new Message()); // 网络失败也交给界面收尾
				}
				break;
			}
		}
	};

	private Handler getPosterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			dialog.dismiss();
			String result = msg.getData().getString("COMPANY_POSTER");
			if (result == null) {
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				// 此时还是Map的字符串形式
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// ResultCode "0" means success; any other code shows ErrorMessage, and "99" also
				// clears the stored password and sends the user to the login screen.
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {// 帐号密码错误
						MyPreference.getInstance(CompanyInstallPosterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(CompanyInstallPosterActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				} else {
					// Result is itself a JSON string, and its Posters field is a string holding
					// the array, so each level is parsed again.
					if (person.getString("Result") != null && !"".equals(person.getString("Result"))) {
						// 此时的Result是JsonObject形式，需要通过JSONTokener重新解析
						jsonParser = new JSONTokener(person.getString("Result"));
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						JSONArray result2 = new JSONArray(jsonObject.getString("Posters"));
						imageList = new ArrayList<ImageSource>();
						for (int i = 0; i < result2.length(); i++) {
							JSONObject jsonObject2 = result2.getJSONObject(i);
							ImageSource image = new ImageSource();
							image.setPosterID(jsonObject2.getString("PosterID"));
							// PosterAddress is joined onto IMAGE_URL to form the full image
							// location.
							image.setPosterAddress(HttpConstant.IMAGE_URL + jsonObject2.getString("PosterAddress"));
							// Inserting at index i appends, since i always equals the list size
							// here.
							imageList.add(i, image);
						}
						// Slots are filled only when Result is non-empty; otherwise they keep the
						// layout's images and their delete flags stay false.
						setPosters();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 
	 * @function:设置企业海报
	 * @return void
	 */
	private void setPosters() {
		// Only the first three entries are used. With two posters, for example, slots 1 and 2 are
		// filled and flagged, while slot 3 stays empty and offers adding.
		for (int i = 0; i < imageList.size(); i++) {
			switch (i) {
			case 0:
				imageLoader.displayImage(imageList.get(0).getPosterAddress(), poster1, options);
				poster1.setScaleType(ScaleType.FIT_XY);
				poster1_id = imageList.get(0).getPosterID();
				poster1_delete = true;
				break;
			case 1:
				imageLoader.displayImage(imageList.get(1).getPosterAddress(), poster2, options);
				poster2.setScaleType(ScaleType.FIT_XY);
				poster2_id = imageList.get(1).getPosterID();
				poster2_delete = true;
				break;
			case 2:
				imageLoader.displayImage(imageList.get(2).getPosterAddress(), poster3, options);
				poster3.setScaleType(ScaleType.FIT_XY);
				poster3_id = imageList.get(2).getPosterID();
				poster3_delete = true;
				break;
			}
		}
		dialog.dismiss();
	}

	private void setListener() {
		layout_return.setOnClickListener(this);
		poster1.setOnClickListener(this);
		poster2.setOnClickListener(this);
		poster3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// Finishes with RESULT_OK and the launching intent.
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.poster1:
			// whitch keeps this slot index until the next tap, so the reply to the operation
			// started here is applied to the same slot.
			whitch = 0;
			if (poster1_delete) {
				ShowDialog(0, poster1);
			} else {
				ShowDialog(1, poster1);
			}
			break;
		case R.id.poster2:
			whitch = 1;
			if (poster2_delete) {
				ShowDialog(0, poster2);
			} else {
				ShowDialog(1, poster2);
			}
			break;
		case R.id.poster3:
			whitch = 2;
			if (poster3_delete) {
				ShowDialog(0, poster3);
			} else {
				ShowDialog(1, poster3);
			}
			break;
		}

	}

	/**
	 * show 0 opens a delete confirmation; show 1 opens the camera/gallery popup centred over the
	 * given view.
	 */
	private void ShowDialog(int show, View v) {
		switch (show) {
		case 0:// 删除海报
			dialog2 = new AlertDialog.Builder(this).setTitle("操作提示").setMessage("删除海报")

					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// The dialog is cancelled first; the request then runs for the slot in
							// whitch.
							deleteCompanyPoster();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();

			break;
		case 1:// 增加海报
			popupWindows = new PopupWindows(this, v);
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * @function:删除企业海报
	 * @return void
	 */
	private void deleteCompanyPoster() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", HttpConstant.currrentUser.getMyCompanyID());
		// The poster ID is chosen by whitch; an empty slot's ID field is never sent, because only
		// filled slots reach this path.
		switch (whitch) {
		case 0:// 海报1
			map.put("PosterID", poster1_id);
			break;
		case 1:// 海报2
			map.put("PosterID", poster2_id);
			break;
		case 2:// 海报3
			map.put("PosterID", poster3_id);
			break;
		}
		map.put("flag", "true");
		// Uses the same COMPANY_POSTER tag as the add request, so posterHandler cannot tell the
		// two replies apart by tag and relies on the slot's flag instead.
		NetWorkHelper.requestByDelete(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/company", posterCallback,
				HttpConstant.COMPANY_POSTER, map, HttpConstant.currrentUser, false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is the gallery pick (URI in data), 2 is the camera, 3 is the crop. The
		// camera writes to the file named in EXTRA_OUTPUT, so case 2 reads that file and skips it
		// when its length is 0, which is the case when the file is missing.
		switch (requestCode) {
		case 1:
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory() + "/test_CompanyInstallPosterActivity_n.jpg");
			if (temp.length() != 0)
				startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null && resultCode == RESULT_OK) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}

	}

	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 5:3 selection scaled to 250×150 (250/150 = 5/3). Because
		// return-data is true, the bitmap comes back in the result extras under "data" with
		// request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 3);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Stores the cropped bitmap in the field for the slot in whitch, then uploads it; without
	 * extras nothing is sent.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			switch (whitch) {
			case 0:
				photo1 = extras.getParcelable("data");
				break;
			case 1:
				photo2 = extras.getParcelable("data");
				break;
			case 2:
				photo3 = extras.getParcelable("data");
				break;
			}
			addCompanyPoster();
		}
	}

	/**
	 * 
	 * @function:增加企业海报
	 * @return void
	 */
	private void addCompanyPoster() {
		// Builds a JSON body of CompanyID plus the Base64 bitmap for the current slot, converts it
		// to a map through ActivityUtils.getJsonParser, and posts it with requestForJSON.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currrentUser.getMyCompanyID());
			switch (whitch) {
			case 0:
				jsonObject.put("Poster", ActivityUtils.bitmapToBase64(photo1));
				break;
			case 1:
				jsonObject.put("Poster", ActivityUtils.bitmapToBase64(photo2));
				break;
			case 2:
				jsonObject.put("Poster", ActivityUtils.bitmapToBase64(photo3));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/company", posterCallback,
				HttpConstant.COMPANY_POSTER, map, HttpConstant.currrentUser, false);

	}

	private MyNetCallBack posterCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_POSTER:
				// Unlike getPosterCallback, a null reply posts no message, so a failed add or
				// delete gives no feedback.
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_POSTER", data);
					msg.setData(bundle);
					posterHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	private Handler posterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			String result = msg.getData().getString("COMPANY_POSTER");
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				// 此时还是Map的字符串形式
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {// 帐号密码错误
						MyPreference.getInstance(CompanyInstallPosterActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(CompanyInstallPosterActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				} else {// 修改成功
					// Both flags are raised on any successful add or delete, before the slot is
					// updated.
					isupdate = true;
					HttpConstant.isUpdate = true;
					// 此时的Result是JsonObject形式，需要通过JSONTokener重新解析
					JSONObject jsonObject = new JSONObject();
					if (person.getString("Result") != null && !"".equals(person.getString("Result"))) {
						jsonParser = new JSONTokener(person.getString("Result"));
						jsonObject = (JSONObject) jsonParser.nextValue();
					}
					// The operation is inferred from the slot flag at reply time. For example,
					// with slot 2 filled, a tap sets whitch to 1 and deletes; on success
					// poster2_delete is still true, so the placeholder is restored, the flag
					// cleared, and the next tap offers adding.
					switch (whitch) {
					case 0:
						if (poster1_delete) {
							poster1.setImageBitmap(defaultBitmap);
							poster1.setScaleType(ScaleType.FIT_XY);
							poster1_delete = false;
							toast("删除成功");
						} else {
							poster1.setImageBitmap(photo1);
							poster1.setScaleType(ScaleType.FIT_XY);
							poster1_delete = true;
							// If PosterID is absent, getString throws after the image and flag are
							// already set; the ID and the toast are then skipped.
							poster1_id = jsonObject.getString("PosterID");
							toast("添加成功");
						}
						break;
					case 1:
						if (poster2_delete) {
							poster2.setImageBitmap(defaultBitmap);
							poster2.setScaleType(ScaleType.FIT_XY);
							poster2_delete = false;
							toast("删除成功");
						} else {
							poster2.setImageBitmap(photo2);
							poster2.setScaleType(ScaleType.FIT_XY);
							poster2_delete = true;
							poster2_id = jsonObject.getString("PosterID");
							toast("添加成功");
						}
						break;
					case 2:
						if (poster3_delete) {
							poster3.setImageBitmap(defaultBitmap);
							poster3.setScaleType(ScaleType.FIT_XY);
							poster3_delete = false;
							toast("删除成功");
						} else {
							poster3.setImageBitmap(photo3);
							poster3.setScaleType(ScaleType.FIT_XY);
							poster3_delete = true;
							poster3_id = jsonObject.getString("PosterID");
							toast("添加成功");
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("deprecation")
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindow2, null);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(false);
			setOutsideTouchable(false);
			setContentView(view);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			setBackgroundDrawable(dw);
			// The popup is shown from the constructor, so creating it is enough to display it.
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			setAnimationStyle(R.style.PopupAnimation);
			update();
			RelativeLayout pop_back = (RelativeLayout) view.findViewById(R.id.pop_back);
			pop_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refers to the activity field, which holds the most recently created popup.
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
					// Any earlier capture is deleted so the length check in onActivityResult only
					// sees a fresh photo at this same path.
					File file = new File(Environment.getExternalStorageDirectory(), "test_CompanyInstallPosterActivity_n.jpg");
					if (file.exists()) {
						file.delete();
						file = new File(Environment.getExternalStorageDirectory(), "test_CompanyInstallPosterActivity_n.jpg");
					}
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					// Request code 2 routes the result to the camera branch of onActivityResult.
					startActivityForResult(intent, 2);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// Request code 1 routes the picked image URI to the gallery branch.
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

	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}

	@Override
	public void onDestroy() {
		// Nulling dialog makes any handler message that arrives later return early; the slot
		// bitmaps and the placeholder are recycled before the superclass teardown.
		layout_return = null;
		poster1 = null;
		poster2 = null;
		poster3 = null;
		dialog = null;
		imageList = null;
		imageLoader = null;
		options = null;
		dialog2 = null;
		title = null;
		popupWindows = null;
		if (photo1 != null) {
			photo1.recycle();
			photo1 = null;
		}
		if (photo2 != null) {
			photo2.recycle();
			photo2 = null;
		}
		if (photo3 != null) {
			photo3.recycle();
			photo3 = null;
		}
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		super.onDestroy();
	}
}
