/*
 * Collects a new product's name, logo, up to three posters, series and text fields, checks them,
 * then uploads everything in two stages. The logo and posters come from a camera-or-gallery popup.
 * Its result returns through onActivityResult into a crop activity, and the cropped bitmap lands
 * in the slot recorded in whitch. Submitting posts the product with its logo first. The reply
 * handler then reads the new ProductID and posts each chosen poster separately, counting requests
 * in count and successful replies in index. Network replies are moved onto handlers before views
 * are touched, and the screen finishes only when every poster reply has succeeded.
 */
package com.torsavio.activity.companyinstall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 安装商新增产品
 */
public class CompanyInstallProductAddActivity_n extends ActivitySupport implements View.OnClickListener{

	private Button button_return, feedback_submit;// 返回，提交
	private TextView title;// 标题

	private EditText et_name, et_guige, et_midu, et_kezhong, et_menfu, et_price,// 产品名称，产品规格，密度，克重，门幅，产品价格
			et_introduce;// 产品介绍
	/**
	 * Holds the latest camera-or-gallery popup. Its backdrop and cancel listeners dismiss through
	 * this field, which is assigned only after the constructor has already shown the window.
	 */
	private PopupWindows2 popupWindows2;//选择相机或相册
	private ImageView logo_image, poster1, poster2, poster3;// 产品Logo，产品海报1，产品海报2，产品海报3
	private TextView text_series;// 产品系列
	private ImageView iv_series;// 产品系列
	private AlertDialog dialog2;// 删除海报

	/**
	 * Cropped bitmaps: photo is the logo, and photo1 to photo3 are the posters in slot order. Null
	 * means the slot is empty, which both the submit checks and the poster taps test.
	 */
	private Bitmap photo, photo1, photo2, photo3;// 图片
	private Bitmap defaultBitmap;

	/**
	 * Parallel to seriesIds: entry k of each array belongs to popup item tv_k, so both arrays must
	 * keep the same 26-entry order.
	 */
	private String[] seriesNames = { "涤塔夫", "轻盈纺", "春亚纺", "尼丝纺", "塔丝隆", "麂皮绒", "桃皮绒", "水洗绒", "牛津布", "阳离子", "色丁", "人丝",
			"高丝宝 ", "顺纡绉", "色织", "灯芯绒", "涤锦棉", "涤棉", "金属丝面料", "导电布", "欧根纱/柯根", "雪纺", "花瑶", "锦涤纺", "锦棉", "棉锦" };

	private String[] seriesIds = { "SD1001", "SD1002", "SD1003", "SD1004", "SD1005", "SD1006", "SD1007", "SD1008",
			"SD1009", "SD1010", "SD1011", "SD1012", "SD1013", "SD1014", "SD1015", "SD1016", "SD1017", "SD1018",
			"SD1019", "SD1020", "SD1021", "SD1022", "SD1023", "SD1024", "SD1025", "SD1026" };

	/** 表示暂时产品目录 */
	private String pic_xilie_id = "";
	private String pic_xilie_name = "轻盈纺";
	private int pic_xilie_index = 1;
	
	/** 表示真正的产品目录 */
	private String real_xilie_id = "";
	private String real_xilie_name = "轻盈纺";
	private int real_xilie_index = 1;

	private List<String> series_list;// 产品系列
	private SeriesPopupWindow_n menuWindow;// 选择产品系列
	
	/**
	 * count is the number of poster uploads sent after the product is created, and index is the
	 * number answered with ResultCode "0"; the screen closes when they match. Example: with
	 * posters 1 and 3 set, count becomes 2, and the second successful reply brings index to 2.
	 */
	private int index, count;
	private String productId;
	
	private String currPrice;
	/**
	 * Target of the next cropped image: 1 to 3 select poster1 to poster3, and 4 selects the logo.
	 * It also picks the crop shape in onActivityResult.
	 */
	private int whitch;//标识点击的是哪一张图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_install_productadd);

		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		title = (TextView) findViewById(R.id.title);
		title.setText("新增产品");
		
		// 产品名称，产品logo，产品规格，产品系列，产品密度，产品克重，产品门幅，产品介绍
		et_name = (EditText) findViewById(R.id.et_name);
		logo_image = (ImageView) findViewById(R.id.logo_image);
		poster1 = (ImageView) findViewById(R.id.poster1);
		poster2 = (ImageView) findViewById(R.id.poster2);
		poster3 = (ImageView) findViewById(R.id.poster3);
		et_guige = (EditText) findViewById(R.id.et_guige);
		text_series = (TextView) findViewById(R.id.text_series);

		iv_series = (ImageView) findViewById(R.id.iv_series);
		et_midu = (EditText) findViewById(R.id.et_midu);
		et_kezhong = (EditText) findViewById(R.id.et_kezhong);
		et_menfu = (EditText) findViewById(R.id.et_menfu);
		et_price = (EditText) findViewById(R.id.et_price);
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		
		InputStream is = getResources().openRawResource(R.drawable.vv1);  
		defaultBitmap = BitmapFactory.decodeStream(is);

		// Copies the series names into a list, in the same order as the array.
		series_list = new ArrayList<String>();

		for (int i = 0; i < seriesNames.length; i++) {
			series_list.add(seriesNames[i]);
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		button_return.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);
		logo_image.setOnClickListener(this);
		poster1.setOnClickListener(this);
		poster2.setOnClickListener(this);
		poster3.setOnClickListener(this);
		iv_series.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// isFastClick guards every branch, so a second tap that arrives too soon after the first
		// is ignored, including taps on series items in the dropdown.
		if (!ActivityUtils.isFastClick()) {// 防抖动
			switch (v.getId()) {
			case R.id.button_return:
				// Hands the launching intent back unchanged with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				this.finish();
				break;
			case R.id.feedback_submit:// 提交
				// Checks run in form order and stop at the first gap, showing a single toast. The
				// series is checked through its label text, not through real_xilie_id. The
				// introduction field is not checked, so it may be sent empty.
				if ("".equals(et_name.getText().toString().trim())) {
					toast("请填写产品名称");
				} else if(photo == null){
					toast("请添加产品Logo");
				}
				else if (photo1 == null && photo2 == null && photo3 == null) {// 判断是否添加了产品海报
					toast("请添加产品海报");
				} else if ("".equals(et_guige.getText().toString().trim())) {
					toast("请填写产品规格");
				} else if ("".equals(text_series.getText().toString())) {
					toast("请选择产品系列");
				} else if ("".equals(et_midu.getText().toString().trim())) {
					toast("请填写产品密度");
				} else if ("".equals(et_kezhong.getText().toString().trim())) {
					toast("请填写产品克重");
				} else if ("".equals(et_menfu.getText().toString().trim())) {
					toast("请填写产品门幅");
				} else if ("".equals(et_price.getText().toString().trim())) {
					toast("请填写产品价格");
				} else {
					// Disabled so repeated taps cannot create the product twice. The product reply
					// handler enables it again either on a server error or after the poster
					// uploads are sent.
					feedback_submit.setEnabled(false);
					AddProduct();
				}
				break;
			case R.id.logo_image:
				// The logo has no delete dialog: every tap reopens the picker, and a new crop
				// replaces photo.
				whitch = 4;
				popupWindows2 = new PopupWindows2(this, logo_image);
				break;
			case R.id.poster1:
				// An empty slot opens the picker. A filled slot instead asks to delete, and
				// confirming clears photo1 and restores the vv1 background, so the next tap opens
				// the picker again.
				if (photo1 == null) {
					whitch = 1;					
					popupWindows2 = new PopupWindows2(this, poster1);
				} else {
					dialog2 = new AlertDialog.Builder(this).setTitle("操作提示").setMessage("删除海报")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									photo1 = null;
									poster1.setBackgroundResource(R.drawable.vv1);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.poster2:
				// Same pick-or-delete toggle as poster1, applied to slot 2 and photo2.
				if (photo2 == null) {
					whitch = 2;
					popupWindows2 = new PopupWindows2(this, poster2);
				} else {
					dialog2 = new AlertDialog.Builder(this).setTitle("操作提示").setMessage("删除海报")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									photo2 = null;
									poster2.setBackgroundResource(R.drawable.vv1);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.poster3:
				// Same pick-or-delete toggle as poster1, applied to slot 3 and photo3.
				if (photo3 == null) {
					whitch = 3;
					popupWindows2 = new PopupWindows2(this, poster3);
				} else {
					dialog2 = new AlertDialog.Builder(this).setTitle("操作提示").setMessage("删除海报")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									photo3 = null;
									poster3.setBackgroundResource(R.drawable.vv1);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.iv_series:
				// The add_product2 icon marks the dropdown as open; each series branch below sets
				// it back to add_product.
				iv_series.setBackgroundResource(R.drawable.add_product2);
				// This activity is passed in as the click listener, so taps on the tv_0 to tv_25
				// entries come back into this onClick.
				menuWindow = new SeriesPopupWindow_n(this, this, iv_series);
				menuWindow.showAsDropDown(findViewById(R.id.text_series), 0, 0);
				break;
			// Entry tv_k stores seriesIds[k] as the id to submit and shows seriesNames[k]; for
			// example, tv_2 sends SD1003. Each branch then closes the dropdown.
			case R.id.tv_0:
				real_xilie_id = seriesIds[0];
				text_series.setText(seriesNames[0]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_1:
				real_xilie_id = seriesIds[1];
				text_series.setText(seriesNames[1]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_2:
				real_xilie_id = seriesIds[2];
				text_series.setText(seriesNames[2]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_3:
				real_xilie_id = seriesIds[3];
				text_series.setText(seriesNames[3]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_4:
				real_xilie_id = seriesIds[4];
				text_series.setText(seriesNames[4]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_5:
				real_xilie_id = seriesIds[5];
				text_series.setText(seriesNames[5]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_6:
				real_xilie_id = seriesIds[6];
				text_series.setText(seriesNames[6]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_7:
				real_xilie_id = seriesIds[7];
				text_series.setText(seriesNames[7]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_8:
				real_xilie_id = seriesIds[8];
				text_series.setText(seriesNames[8]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_9:
				real_xilie_id = seriesIds[9];
				text_series.setText(seriesNames[9]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_10:
				real_xilie_id = seriesIds[10];
				text_series.setText(seriesNames[10]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_11:
				real_xilie_id = seriesIds[11];
				text_series.setText(seriesNames[11]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_12:
				real_xilie_id = seriesIds[12];
				text_series.setText(seriesNames[12]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_13:
				real_xilie_id = seriesIds[13];
				text_series.setText(seriesNames[13]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_14:
				real_xilie_id = seriesIds[14];
				text_series.setText(seriesNames[14]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_15:
				real_xilie_id = seriesIds[15];
				text_series.setText(seriesNames[15]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_16:
				real_xilie_id = seriesIds[16];
				text_series.setText(seriesNames[16]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_17:
				real_xilie_id = seriesIds[17];
				text_series.setText(seriesNames[17]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_18:
				real_xilie_id = seriesIds[18];
				text_series.setText(seriesNames[18]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_19:
				real_xilie_id = seriesIds[19];
				text_series.setText(seriesNames[19]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_20:
				real_xilie_id = seriesIds[20];
				text_series.setText(seriesNames[20]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_21:
				real_xilie_id = seriesIds[21];
				text_series.setText(seriesNames[21]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_22:
				real_xilie_id = seriesIds[22];
				text_series.setText(seriesNames[22]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_23:
				real_xilie_id = seriesIds[23];
				text_series.setText(seriesNames[23]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_24:
				real_xilie_id = seriesIds[24];
				text_series.setText(seriesNames[24]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			case R.id.tv_25:
				real_xilie_id = seriesIds[25];
				text_series.setText(seriesNames[25]);
				menuWindow.dismiss();
				iv_series.setBackgroundResource(R.drawable.add_product);
				break;
			}
		}
	}

	/**
	 * 回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes used here: 8 is a gallery pick and 9 a camera capture. Both feed a crop
		// started with 7, whose bitmap setPicToView stores.
		switch (requestCode) {
		case 7:// 裁剪返回的结果
			// A cancelled crop returns either no data or a result other than RESULT_OK, so the
			// slot keeps its previous image.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					setPicToView(data);
				}
			}
			break;
		case 8:
			if (data != null) {
				// The logo uses the square crop, and every poster slot uses the 5:3 crop.
				if(whitch == 4){
					this.startPhotoZoom(data.getData());
				}else{
					this.startPhotoZoom2(data.getData());
				}
			}
			break;
		case 9:
			// The camera writes to this file on external storage, the same path the popup passes
			// as EXTRA_OUTPUT. The popup deletes any older copy first, so after a cancelled
			// capture the file is absent, length() returns 0 and no crop starts.
			File temp = new File(Environment.getExternalStorageDirectory() + "/" + "test_CompanyInstallProductAddActivity_n.jpg");
			if (temp.length() != 0) {
				if(whitch == 4){
					this.startPhotoZoom(Uri.fromFile(temp));
				}else{
					this.startPhotoZoom2(Uri.fromFile(temp));
				}
			}

			break;
		}
	}
	
    // 裁剪Logo图片
    public void startPhotoZoom(Uri uri) {
        // Asks an installed crop activity for a 1:1 result scaled to 150 by 150. With return-data
        // set, the bitmap comes back inside the result extras under "data" rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");   
        intent.putExtra("crop", "false");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 150);  
        intent.putExtra("outputY", 150);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 7);  
    }
    // 裁剪海报图片
    public void startPhotoZoom2(Uri uri) {
        // Same request for posters with a 5:3 ratio; 250 by 150 keeps that ratio exactly, since
        // 250/150 = 5/3.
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
        startActivityForResult(intent, 7);  
    }
	/**
	 * 返回截取的图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The crop result carries the bitmap under "data". whitch, set when the slot was tapped,
		// decides which field and view receive it. Posters are shown as view backgrounds, and the
		// logo as the image content.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Drawable drawable;
			switch (whitch) {
			case 1:
				photo1 = extras.getParcelable("data");
				drawable = new BitmapDrawable(photo1);
				poster1.setBackgroundDrawable(drawable);
				break;
			case 2:
				photo2 = extras.getParcelable("data");
				drawable = new BitmapDrawable(photo2);
				poster2.setBackgroundDrawable(drawable);
				break;
			case 3:
				photo3 = extras.getParcelable("data");
				drawable = new BitmapDrawable(photo3);
				poster3.setBackgroundDrawable(drawable);
				break;
			case 4:
				photo = extras.getParcelable("data");
				logo_image.setImageBitmap(photo);
				break;
			}
		}
	}

	private void AddProduct() {
		// Text fields are sent as typed, without the trim used in validation. The logo goes as a
		// Base64 string, while the posters wait for the ProductID that this request returns.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currrentUser.getMyCompanyID());
			jsonObject.put("Name", et_name.getText().toString());
			jsonObject.put("Logo", ActivityUtils.bitmapToBase64(photo));
			jsonObject.put("Specification", et_guige.getText().toString());
			jsonObject.put("SeriesID", real_xilie_id);
			jsonObject.put("Density", et_midu.getText().toString());
			jsonObject.put("Weight", et_kezhong.getText().toString());
			jsonObject.put("Width", et_menfu.getText().toString());
			jsonObject.put("CompanyPrice", et_price.getText().toString());
			jsonObject.put("Description", et_introduce.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// ActivityUtils.getJsonParser flattens the JSON into the parameter map that the network
		// helper posts. PRODUCT_DETAIL tags the reply so productCallback can tell it apart.
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/products/detail", productCallback, HttpConstant.PRODUCT_DETAIL, map,
				HttpConstant.currrentUser, false);
	}
	
	/**
	 * Copies a non-null reply into a Message, so productionHandler parses it and touches views on
	 * the thread that created the handler, the same thread that built this activity.
	 */
	private MyNetCallBack productCallback = new MyNetCallBack() {
		@Override
		public void back(String returninfo, int requestFlag) {
			switch (requestFlag) {
			case HttpConstant.PRODUCT_DETAIL:
				if (returninfo != null) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("PRODUCT_DETAIL", returninfo);
					msg.setData(data);
					productionHandler.sendMessage(msg);
				}
				break;
			}
		}

	};
	/**
	 * ResultCode "0" means success. Any other code re-enables submit and shows ErrorMessage, and
	 * code "99" also clears the stored password and switches to the login screen.
	 */
	private Handler productionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PRODUCT_DETAIL"));
			try {
				JSONObject response = (JSONObject) jsonParser.nextValue();
				if (!response.getString("ResultCode").equals("0")) {
					feedback_submit.setEnabled(true);
					toast(response.getString("ErrorMessage"));
					if (response.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(CompanyInstallProductAddActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(
								CompanyInstallProductAddActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				} else {
					// Result holds the product as its own JSON text, so it is tokenized a second
					// time to reach ProductID.
					JSONTokener jsonTokener = new JSONTokener(response.getString("Result"));
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					productId = jsonObject.getString("ProductID");
					
					// Each filled slot raises count before its upload is sent, so count equals the
					// number of poster requests. With posters 1 and 2 set, two requests go out and
					// count becomes 2.
					if (photo1 != null) {
						count ++;
						addProductPoster(ActivityUtils.bitmapToBase64(photo1));
					}
					if (photo2 != null) {
						count ++;
						addProductPoster(ActivityUtils.bitmapToBase64(photo2));
					}
					if(photo3 != null){
						count ++;
						addProductPoster(ActivityUtils.bitmapToBase64(photo3));
					}
					feedback_submit.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Posts one poster as Base64 together with productId, which the product reply must already
	 * have set. Replies are tagged PRODUCT_POSTER so posterCallback handles them.
	 */
	private void addProductPoster(String poster) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ProductID", productId);
			jsonObject.put("Poster", poster);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/product", posterCallback, HttpConstant.PRODUCT_POSTER,
				map, HttpConstant.currrentUser, false);
	}
	
	/**
	 * Same hand-off as productCallback, routing poster replies to posterHandler.
	 */
	private MyNetCallBack posterCallback = new MyNetCallBack() {
		@Override
		public void back(String returninfo, int requestFlag) {
			switch (requestFlag) {
			case HttpConstant.PRODUCT_POSTER:
				if (returninfo != null) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("PRODUCT_POSTER", returninfo);
					msg.setData(data);
					posterHandler.sendMessage(msg);
				}
				break;
			}
		}
	};

	/**
	 * A failed poster shows ErrorMessage and leaves index unchanged, so count == index is not
	 * reached and the screen stays open. Code "99" sends the user to login, as it does for the
	 * product.
	 */
	private Handler posterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PRODUCT_POSTER"));
			try {
				JSONObject response = (JSONObject) jsonParser.nextValue();
				if (!response.getString("ResultCode").equals("0")) {
					toast(response.getString("ErrorMessage"));
					if (response.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(CompanyInstallProductAddActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(
								CompanyInstallProductAddActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				} else {
					// Only successful replies are counted. When the last one arrives,
					// HttpConstant.allflag is set and the activity finishes.
					index++;
					if (count == index) {
						toast("添加成功");
						HttpConstant.allflag = true;
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Full-screen popup offering camera, gallery or cancel. It shows itself from the constructor,
	 * centred over parent. Each choice starts its activity with the request code that
	 * onActivityResult expects, then dismisses the popup.
	 */
	public class PopupWindows2 extends PopupWindow {

		public PopupWindows2(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindow2, null);

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(false);
			setOutsideTouchable(false);
			setContentView(view);
			// 实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0x00);
			// 设置弹出窗体的背景
			setBackgroundDrawable(dw);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			// 设置动画
			setAnimationStyle(R.style.PopupAnimation);
			update();
			// Tapping the transparent backdrop closes the popup through the popupWindows2 field,
			// which points at this instance once the constructor has returned.
			RelativeLayout pop_back = (RelativeLayout) view.findViewById(R.id.pop_back);
			pop_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindows2 != null && popupWindows2.isShowing()) {
						popupWindows2.dismiss();
					}
				}
			});
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			
			// 打开摄像头
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 启动照相机
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Any previous capture is removed so that a leftover image is not cropped when
					// this capture is cancelled. Request 9 later reads the same path.
					File file = new File(Environment.getExternalStorageDirectory(), "test_CompanyInstallProductAddActivity_n.jpg");
					if (file.exists()) {
						file.delete();
						file = new File(Environment.getExternalStorageDirectory(), "test_CompanyInstallProductAddActivity_n.jpg");
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 9);
					dismiss();

				}
			});
			// 打开相册
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Request 8 returns the picked image's URI in the result data, and that URI
					// goes straight to the crop step.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 8);
					dismiss();

				}
			});
			// 取消
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindows2.dismiss();

				}
			});
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, a touch outside the focused EditText hides the keyboard. The event
		// is still passed on, so the tapped view receives it.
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

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch point with the focused EditText's bounds in window coordinates.
		// Example: a field at (40, 300) sized 200 by 50 spans x 40 to 240 and y 300 to 350. A
		// touch at (100, 320) keeps the keyboard, and one at (100, 400) hides it. The tests are
		// strict, so a touch exactly on an edge counts as outside. A null view, or a view that is
		// not an EditText, never hides it.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows a toast with the given text; every validation message and server error goes through
	 * here.
	 */
	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();

	}

	@Override
	public void onDestroy() {
		// Drops view and popup references and recycles every bitmap still held, then lets the
		// superclass finish teardown.
		button_return = null;
		feedback_submit = null;
		et_name = null;
		logo_image = null;
		poster1 = null;
		poster2 = null;
		poster3 = null;
		et_guige = null;
		text_series = null;
		iv_series = null;
		et_midu = null;
		et_kezhong = null;
		et_menfu = null;
		et_price = null;
		et_introduce = null;
		dialog2 = null;
		popupWindows2 = null;
		title = null;
		seriesNames = null;
		seriesIds = null;
		series_list = null;
		menuWindow = null;
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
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
