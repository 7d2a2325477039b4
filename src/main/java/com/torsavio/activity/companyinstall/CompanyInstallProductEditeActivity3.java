/*
 * Lets the user edit an existing product that arrives as a ProductDesc in the launching Intent,
 * and returns an "isUpdate" flag to the caller. The form fields and the series label are filled
 * from that object. Posters are added or deleted on the server right away, and each response goes
 * through posterCallback to posterHandler, which updates the slot. The logo and text fields are
 * sent together only on submit, through productCallback to productionHandler. The shared field
 * whitch names the slot being worked on across the steps "choose source (camera 9 / gallery 8) →
 * crop (7) → setPicToView → upload → handler".
 */
package com.torsavio.activity.companyinstall;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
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
import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ProductDesc;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.product.Options;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the single click listener for its own buttons and images, and handles the
 * series popup's tv_0..tv_25 ids in the same onClick.
 */
public class CompanyInstallProductEditeActivity3 extends ActivitySupport implements OnClickListener{
	
	private ImageView logo_image, poster1, poster2, poster3, iv_series;
	private Bitmap photo,  photo1 , photo2 , photo3, defaultBitmap;
	private TextView text_series, title;
	private EditText et_name, et_guige, et_midu, et_kezhong, et_menfu, et_price, et_introduce;
	private Button button_return, feedback_submit;
	private PopupWindows2 popupWindows2;
	private SeriesPopupWindow_n menuWindow;
	/**
	 * A set flag_posterN means that slot holds a server poster, so clicking it offers deletion
	 * instead of a new picture. flag_delete is set just before a delete request and cleared before
	 * an add, so that posterHandler can tell which kind of response it is handling. update becomes
	 * true after any successful poster change.
	 */
	private boolean flag_poster1 = false, flag_poster2 = false, flag_poster3 = false, 
						flag_delete = false, update = false;
	private AlertDialog dialog2;
	/**
	 * Values 1–3 mean poster slots, 4 means the logo, and 0 means no slot is pending. It picks the
	 * crop shape in onActivityResult, the target in setPicToView and the slot updated by
	 * posterHandler.
	 */
	private int whitch;
	/**
	 * Server-side ids of the posters currently shown. A delete request needs the id of its slot.
	 */
	private String poster1_id, poster2_id, poster3_id;

	//保存通过Intent传过来的产品对象
	private ProductDesc desc;
	
	/**
	 * Parallel to seriesIds: index i of one array matches index i of the other. setView and the
	 * tv_i cases depend on both arrays keeping the same order and length.
	 */
	private static final String[] seriesNames = new String[] { "涤塔夫", "轻盈纺", "春亚纺", "尼丝纺", "塔丝隆", "麂皮绒", "桃皮绒", "水洗绒", "牛津布", "阳离子", "色丁", "人丝", "高丝宝 ", "顺纡绉", "色织", "灯芯绒", "涤锦棉", "涤棉", "金属丝面料", "导电布", "欧根纱/柯根", "雪纺", "花瑶", "锦涤纺", "锦棉", "棉锦" };
	private static final String[] seriesIds = new String[] { "SD1001", "SD1002", "SD1003", "SD1004", "SD1005", "SD1006", "SD1007", "SD1008", "SD1009", "SD1010", "SD1011", "SD1012", "SD1013", "SD1014", "SD1015", "SD1016", "SD1017", "SD1018", "SD1019", "SD1020", "SD1021", "SD1022", "SD1023", "SD1024", "SD1025", "SD1026" };
	/**
	 * Stays empty until the product's series is matched in setView or picked from the popup.
	 * Submit is refused while it is empty.
	 */
	private String real_xilie_id = "";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_install_productadd);
		
		initView();
		setListener();
		
	}
	
	private void initView() {

		options = Options.getListOptions();
		
		button_return=(Button) findViewById(R.id.button_return);
		feedback_submit=(Button) findViewById(R.id.feedback_submit);
		title = (TextView) findViewById(R.id.title);
		title.setText("修改产品");
		
		et_name = (EditText) findViewById(R.id.et_name);
		logo_image=(ImageView) findViewById(R.id.logo_image);
		poster1=(ImageView) findViewById(R.id.poster1);
		poster2=(ImageView) findViewById(R.id.poster2);
		poster3=(ImageView) findViewById(R.id.poster3);
		
		et_guige = (EditText) findViewById(R.id.et_guige);
		text_series = (TextView) findViewById(R.id.text_series);
		iv_series = (ImageView) findViewById(R.id.iv_series);
		et_midu = (EditText) findViewById(R.id.et_midu);
		et_kezhong = (EditText) findViewById(R.id.et_kezhong);
		et_menfu = (EditText) findViewById(R.id.et_menfu);
		et_price = (EditText) findViewById(R.id.et_price);
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		
		//初始化缺省的Bitmap
		InputStream is = this.getResources().openRawResource(R.drawable.vv1);
		// Decoded once and put back into a poster slot after that poster is deleted. onDestroy
		// recycles it.
		defaultBitmap = BitmapFactory.decodeStream(is);
		
		//通过Intent传过来的产品对象
		desc = (ProductDesc) getIntent().getSerializableExtra("ProductDesc");
		// Must run after all the findViewById calls above, since it writes into those views.
		setView();
	}
	private void setView() {
		
		et_name.setText(desc.getName());
		imageLoader.displayImage(desc.getLogo(), logo_image, options);
		
		// Only the first three posters are shown. Any slot with no poster keeps its flag false, so
		// clicking it opens the picture chooser.
		for(int i=0; i<desc.getPosters().size(); i++) {
			
			if(i==0) {
				imageLoader.displayImage(desc.getPosters().get(0).getPosterAddress(), poster1, options);
				poster1.setScaleType(ScaleType.FIT_XY);
				poster1_id = desc.getPosters().get(0).getPosterID();
				flag_poster1 = true;
			} else if(i==1) {
				imageLoader.displayImage(desc.getPosters().get(1).getPosterAddress(), poster2, options);
				poster2.setScaleType(ScaleType.FIT_XY);
				poster2_id = desc.getPosters().get(1).getPosterID();
				flag_poster2 = true;
			} else if(i==2) {
				imageLoader.displayImage(desc.getPosters().get(2).getPosterAddress(), poster3, options);
				poster3.setScaleType(ScaleType.FIT_XY);
				poster3_id = desc.getPosters().get(2).getPosterID();
				flag_poster3 = true;
			}
		}

		et_guige.setText(desc.getSpecification());
		
		// Reverse lookup from the stored series id to its display name. An id not in seriesIds
		// leaves the label unset and real_xilie_id empty, so the user must pick a series before
		// submitting.
		for(int i=0; i<seriesIds.length; i++) {
			if(seriesIds[i].equals(desc.getSeries())) {
				text_series.setText(seriesNames[i]);
				real_xilie_id = seriesIds[i];
			}
		}
		
		et_midu.setText(desc.getDensity());
		et_kezhong.setText(desc.getWeight());
		et_menfu.setText(desc.getWidth());
		et_price.setText(desc.getCompanyPrice());
		et_introduce.setText(desc.getDescription());
		
	}
	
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
	public void onClick(View view) {
		
		switch (view.getId()) {
		
			case R.id.button_return://返回
				
				//返回是否已更新的标记
				Intent intent = getIntent();
				intent.putExtra("isUpdate", update);
				CompanyInstallProductEditeActivity3.this.setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			
			case R.id.feedback_submit://提交更新
				 // Checks run in order and the first empty field shows its toast. The introduction
				 // is optional. Values are trimmed only for this check and are sent as typed.
				 if ("".equals(et_name.getText().toString().trim())) {
				 	toast("请填写产品名称");
				 } else if ("".equals(et_guige.getText().toString().trim())) {
				 	toast("请填写产品规格");
				 } else if ("".equals(real_xilie_id)) {
				 	toast("请选择产品系列");
				 } else if ("".equals(et_midu.getText().toString().trim())) {
				 	toast("请填写产品密度");
				 } else if ("".equals(et_kezhong.getText().toString().trim())) {
				 	toast("请填写产品克重");
				 } else if ("".equals(et_menfu.getText().toString().trim())) {
				 	toast("请填写产品门幅");
				 } else if ("".equals(et_price.getText().toString().trim())) {
				 	toast("请填写产品报价");
				 } else {
					 updateProductDesc();
				 		
				 }
				 
				 break;
			
			case R.id.logo_image:
				// Choosing 4 sends the picture to the square crop. Unlike posters, the logo is
				// only uploaded later, by updateProductDesc.
				whitch = 4;
				popupWindows2 = new PopupWindows2(CompanyInstallProductEditeActivity3.this, logo_image);
				break;
			case R.id.poster1:
				whitch = 1;
				// An occupied slot cannot be replaced directly. The user deletes the poster first,
				// which clears the flag, and then clicks again to pick a new one.
				if(!flag_poster1) {
					popupWindows2 = new PopupWindows2(CompanyInstallProductEditeActivity3.this, poster1);
				} else if(flag_poster1) {
					dialog2 = new AlertDialog.Builder(CompanyInstallProductEditeActivity3.this)
							.setTitle("操作提示")
							.setMessage("删除海报")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Set before the request so that posterHandler resets slot 1.
									// whitch was already set to 1 above.
									flag_delete = true;
									deleteProductPoster(CompanyInstallProductEditeActivity3.this.poster1_id);

									
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.poster2:
				whitch = 2;
				if(!flag_poster2) {
					popupWindows2 = new PopupWindows2(CompanyInstallProductEditeActivity3.this, poster2);
				} else if(flag_poster2) {
					dialog2 = new AlertDialog.Builder(CompanyInstallProductEditeActivity3.this)
							.setTitle("操作提示")
							.setMessage("删除海报")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									flag_delete = true;
									deleteProductPoster(CompanyInstallProductEditeActivity3.this.poster2_id);

								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.poster3:
				whitch = 3;
				if(!flag_poster3) {
					popupWindows2 = new PopupWindows2(CompanyInstallProductEditeActivity3.this, poster3);
				} else if(flag_poster3) {
					dialog2 = new AlertDialog.Builder(CompanyInstallProductEditeActivity3.this)
							.setTitle("操作提示")
							.setMessage("删除海报")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									flag_delete = true;
									deleteProductPoster(CompanyInstallProductEditeActivity3.this.poster3_id);

								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.iv_series:
				// Shows the "open" icon while the list is up; every tv_ case puts the normal icon
				// back.
				iv_series.setBackgroundResource(R.drawable.add_product2);
				menuWindow = new SeriesPopupWindow_n(CompanyInstallProductEditeActivity3.this, CompanyInstallProductEditeActivity3.this, iv_series);
				// The list drops down under the series label.
				menuWindow.showAsDropDown(findViewById(R.id.text_series), 0, 0);
				break;
			
			case R.id.tv_0:
				// Each tv_i case uses index i in both arrays, stores the id for submit, shows the
				// name and closes the popup. These cases assume menuWindow was created by the
				// iv_series click.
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
	
	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data) {
		// Code 8 is a gallery pick, 9 a camera shot and 7 a cropped result. Only 7 checks
		// RESULT_OK. Code 8 relies on data being non-null, and code 9 relies on the temp file
		// having content, since a cancelled capture leaves it empty or missing.
		switch (requestCode) {
		
			case 7:
				if(data != null && resultCode == RESULT_OK) {
					setPicToView(data);}
				break;
			case 8:
				if(data != null) {
					// whitch 4 (logo) uses the square crop; the poster slots use the 5:3 crop.
					if(whitch == 4) {
						startPhotoZoom(data.getData());
					} else {
						startPhotoZoom2(data.getData());
					}
				}
				break;
			case 9:
				// Same path the camera button passes as EXTRA_OUTPUT, so the photo is read back
				// from here.
				File temp = new File(Environment.getExternalStorageDirectory() + "/test_CompanyInstallProductEditeActivity3.jpg");
				if(temp.length() != 0) {
					if(whitch == 4) {
						startPhotoZoom(Uri.fromFile(temp));
					} else {
						startPhotoZoom2(Uri.fromFile(temp));
					}
				}
				break;
		}
	}
	
	/**
	 * Asks for a 150×150 square crop with the bitmap returned inline ("return-data"). setPicToView
	 * then reads it from the "data" extra.
	 */
	public void startPhotoZoom(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("crop", "false");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX", 150);  
		intent.putExtra("outputY", 150); 
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, 7); 
	}
	
	/**
	 * Poster crop: a 5:3 ratio at 250×150, so a poster fills its slot with FIT_XY without changing
	 * proportions. Like the logo crop, the result comes back under request code 7.
	 */
	public void startPhotoZoom2(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("crop", "true");  
		
		//aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 5);  
		intent.putExtra("aspectY", 3); 
		
		//outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 150); 
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, 7); 
	}
			
		
	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}
	
	
	/**
	 * A full-screen chooser that shows itself in its constructor, centred on the given view. It
	 * offers camera, gallery and cancel. As an inner class it starts activities for the outer
	 * activity and dismisses through the outer popupWindows2 field.
	 */
	public class PopupWindows2 extends PopupWindow {
		
		@SuppressLint("InflateParams")
		public PopupWindows2(Context mContext, View parent) {  
			
		        View view = View.inflate(mContext, R.layout.item_popupwindow2, null);   
		          
		        setWidth(LayoutParams.MATCH_PARENT);  
		        setHeight(LayoutParams.MATCH_PARENT);  
		        setFocusable(false);  
		        setOutsideTouchable(false); 
		        setContentView(view);  
		        
		        // The literal is octal zero, so the colour is fully transparent and the screen
		        // behind shows through.
		        ColorDrawable dw = new ColorDrawable(0000000000);
				setBackgroundDrawable(dw);
				
		        // Shown before the animation style is set; update() then applies the later setting
		        // to the open window.
		        showAtLocation(parent, Gravity.CENTER, 0, 0);  
		        setAnimationStyle(R.style.PopupAnimation);
		        update();
		 
		        // Tapping the dimmed background closes the chooser, just as cancel does.
		        RelativeLayout pop_back = (RelativeLayout) view.findViewById(R.id.pop_back);
				pop_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupWindows2 != null && popupWindows2.isShowing()) {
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
		        bt1.setOnClickListener(new OnClickListener() { 
		        	@Override   
		            public void onClick(View v) {
		        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		        		// Any old file is deleted first, so that a stale picture cannot pass the
		        		// length check in onActivityResult case 9 after a cancelled shot.
		        		File file = new File(Environment.getExternalStorageDirectory(), "test_CompanyInstallProductEditeActivity3.jpg");
		        		if(file.exists()) {
		        			file.delete();
		        			file = new File(Environment.getExternalStorageDirectory(), "test_CompanyInstallProductEditeActivity3.jpg");
		        		}
		        		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); 
		        		startActivityForResult(intent, 9); 
		        		dismiss(); 
		        	}			  
		        }); 
		        bt2.setOnClickListener(new OnClickListener() {   
		            public void onClick(View v) {   
		            	// A gallery pick returns a content Uri in data, which case 8 passes on to
		            	// the crop.
		            	Intent intent = new Intent(Intent.ACTION_PICK, null); 
		            	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
		            	startActivityForResult(intent, 8); 
		            	dismiss();   
		            }   
		        });  
		        bt3.setOnClickListener(new OnClickListener() {   
					@Override
					public void onClick(View v) {
		            	popupWindows2.dismiss();  
					}   
		        });   
		    }   
	}
		
	/**
	 * Takes the cropped bitmap from the "data" extra. For posters 1–3 it uploads the bitmap at
	 * once as Base64; the slot image changes only after the server accepts it. For the logo it
	 * only keeps and shows the bitmap, which submit sends later.
	 */
	private void setPicToView(Intent picdata) {  
	    Bundle extras = picdata.getExtras();  
	    if (extras != null) {  
	    	switch (whitch) {
			case 1:
				photo1 = extras.getParcelable("data");  
				// Marks this upload as an add, so the handler takes the new PosterID from the
				// response.
				flag_delete = false;
				addProductPoster(ActivityUtils.bitmapToBase64(photo1));
				break;
			case 2:
				photo2 = extras.getParcelable("data");  
				flag_delete = false;
				addProductPoster(ActivityUtils.bitmapToBase64(photo2));
				break;
			case 3:
				photo3 = extras.getParcelable("data");  
				flag_delete = false;
				addProductPoster(ActivityUtils.bitmapToBase64(photo3));
				break;
			case 4:
				photo = extras.getParcelable("data");  
				logo_image.setImageBitmap(photo);
				break;
			}
	    }  
	}
	
	//MyNetCallBack 实现类，添加/删除海报
	private MyNetCallBack posterCallback = new MyNetCallBack() {

		@Override
		public void back(String result, int key) {

			switch (key) {
			case HttpConstant.PRODUCT_POSTER:
				if (result != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRODUCT_POSTER", result);
					msg.setData(bundle);
					posterHandler.sendMessage(msg);
				}
				break;

			default:
				break;
			}
		}
	};
	
	//Handler 处理返回 
		private Handler posterHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// onDestroy sets poster1 to null, so a response that arrives after the screen is
				// destroyed is ignored.
				if (poster1 == null) {
					return; // 界面已关闭
				}
											
				JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PRODUCT_POSTER"));
				try {
					JSONObject person = (JSONObject) jsonParser.nextValue();
					
					// "0" means success. Any other code shows ErrorMessage, and "99" also clears
					// the stored password and opens the login screen.
					if(!person.getString("ResultCode").equals("0")) {
						toast(person.getString("ErrorMessage"));
						
						if(person.getString("ResultCode").equals("99")) { //清除密码并跳转登录页
							
							MyPreference.getInstance(CompanyInstallProductEditeActivity3.this).SetPassword("");
							Intent dIntent = new Intent(CompanyInstallProductEditeActivity3.this,
									LoginActivity_n.class);
							
							startActivity(dIntent);
							finish();
						}
						
					} else {
						
					// Stays empty when Result is missing or blank, as with a delete response. The
					// add branch below still needs a PosterID from it.
					JSONObject jsonObject = new JSONObject();
					
					if(person.getString("Result") != null && !"".equals(person.getString("Result"))) { 
						jsonObject = (JSONObject) new JSONTokener(person.getString("Result")).nextValue();    
					}
	
					// whitch and flag_delete still describe the request that produced this
					// response, which assumes only one poster request is pending at a time.
					switch (whitch) {

					case 1:
						if (flag_delete) {
							if(photo1 != null) {
								// The deleted poster's bitmap is no longer shown, so it is
								// recycled before the default image replaces it.
								photo1.recycle();
								photo1 = null;
							}
							poster1.setImageBitmap(defaultBitmap);
							poster1.setScaleType(ScaleType.FIT_XY);
							flag_poster1 = false;
						} else {
							poster1.setImageBitmap(photo1);
							poster1.setScaleType(ScaleType.FIT_XY);
							poster1_id = jsonObject.getString("PosterID");
							flag_poster1 = true;
						}
						break;
					case 2:
						if (flag_delete) {
							if(photo2 != null) {
								photo2.recycle();
								photo2 = null;
							}
							poster2.setImageBitmap(defaultBitmap);
							poster2.setScaleType(ScaleType.FIT_XY);
							flag_poster2 = false;
						} else {
							poster2.setImageBitmap(photo2);
							poster2.setScaleType(ScaleType.FIT_XY);
							poster2_id = jsonObject.getString("PosterID");
							flag_poster2 = true;
						}
						break;
					case 3:
						if (flag_delete) {
							if(photo3 != null) {
								photo3.recycle();
								photo3 = null;
							}
							poster3.setImageBitmap(defaultBitmap);
							poster3.setScaleType(ScaleType.FIT_XY);
							flag_poster3 = false;
						} else {
							poster3.setImageBitmap(photo3);
							poster3.setScaleType(ScaleType.FIT_XY);
							poster3_id = jsonObject.getString("PosterID");
							flag_poster3 = true;
						}
						break;

					}
					
					// Clears the pending slot. update then tells the caller, through the return
					// button, that posters changed.
					whitch = 0;
					
					update = true;
					
					}
					
					
				}  catch (JSONException e) {
					
					e.printStackTrace();
				}

			}
						
		};
	
	//添加海报
	private void addProductPoster(String str) {
		// The body holds ProductID and the Base64 poster, flattened into a string map by
		// ActivityUtils.getJsonParser. It is sent to the same URL that deleteProductPoster uses,
		// with the same callback key.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ProductID", desc.getProductID());
			jsonObject.put("Poster", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/product",
				posterCallback, HttpConstant.PRODUCT_POSTER, map,
				HttpConstant.currrentUser, false);
	}
	
	//触摸Activity收起键盘
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down outside the focused EditText the keyboard is hidden, and the touch is
        // still dispatched normally. Other actions go to the window first and then to
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        	View v = getCurrentFocus();
        	if (isShouldHideInput(v, ev)) {
        		
	            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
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
     * Compares the touch point with the EditText's bounds in window coordinates, with the edges
     * counted as outside. For example, a box at (100,200) sized 300×50 keeps the keyboard only for
     * 100<x<400 and 200<y<250, so a touch at (50,220) hides it. A null or non-EditText focus
     * returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
    	boolean b = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
            	b = false;
            } else {
            	b = true;
            }
        }
        return b;
    }
    
	//删除海报
    private void deleteProductPoster(String posterID) {
    	// Identifies the poster by product and poster id. The response reaches posterHandler,
    	// which clears the slot because flag_delete was set before the call.
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("ProductID", desc.getProductID());
    	map.put("PosterID", posterID);
    	map.put("flag", "true");
    	NetWorkHelper.requestByDelete(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/product",
    			posterCallback, HttpConstant.PRODUCT_POSTER, map,
					HttpConstant.currrentUser, false);
	}
    
    //更新产品资料
    private void updateProductDesc() {
    	// Sends every field in one request. Logo is included only when a new one was cropped in
    	// this session, and the series is the id chosen or matched, not the label text.
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("ProductID", desc.getProductID());
			jsonObject.put("CompanyID", desc.getCompanyID());
			jsonObject.put("SeriesID", real_xilie_id);
			jsonObject.put("Name", et_name.getText().toString());
			
			if(photo != null){
				jsonObject.put("Logo", ActivityUtils.bitmapToBase64(photo));
			}
			jsonObject.put("Specification", et_guige.getText().toString());
			jsonObject.put("Width", et_menfu.getText().toString());
			jsonObject.put("Weight", et_kezhong.getText().toString());
			jsonObject.put("Density", et_midu.getText().toString());
			jsonObject.put("Description", et_introduce.getText().toString());
			jsonObject.put("CompanyPrice", et_price.getText().toString());
			
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
    	// Sent with a different key and callback than poster requests, so its reply reaches
    	// productionHandler instead.
    	NetWorkHelper.requestByPut(context, HttpConstant.IMAGE_URL + "/mobile/api/products/detail",
				productCallback, HttpConstant.PRODUCT_DETAIL, map,
					HttpConstant.currrentUser, false);
    }
    
	//MyNetCallBack 实现类
    private MyNetCallBack productCallback = new MyNetCallBack() {

		@Override
		public void back(String result, int key) {

			switch (key) {
			case HttpConstant.PRODUCT_DETAIL:
				if (result != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRODUCT_DETAIL", result);
					msg.setData(bundle);
					productionHandler.sendMessage(msg);
				}
				break;

			default:
				break;
			}
		}
	};
    
	//Handler 处理返回 
		private Handler productionHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				
				// Uses the same ResultCode rules as posterHandler: "0" succeeds, and "99" forces a
				// new login.
				JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PRODUCT_DETAIL"));
				try {
					JSONObject person = (JSONObject) jsonParser.nextValue();
					
					if(!person.getString("ResultCode").equals("0")) {
						toast(person.getString("ErrorMessage"));
						
						if(person.getString("ResultCode").equals("99")) { //清除密码并跳转登录页
							
							MyPreference.getInstance(CompanyInstallProductEditeActivity3.this).SetPassword("");
							Intent dIntent = new Intent(CompanyInstallProductEditeActivity3.this,
									LoginActivity_n.class);
							
							startActivity(dIntent);
							finish();
						}
						
					} else {
						
						// On success the chosen series id is stored in the static
						// HttpConstant.which, and the caller gets isUpdate true before the screen
						// closes.
						HttpConstant.which = real_xilie_id;
						Intent intent = getIntent();
						intent.putExtra("isUpdate", true);
						CompanyInstallProductEditeActivity3.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
					
				}  catch (JSONException e) {
					
					e.printStackTrace();
				}

			}
						
		};
    
    @Override
    public void onDestroy() {
    	// Clearing poster1 makes any later posterHandler message return early. The poster bitmaps
    	// and the default bitmap are recycled here because the views no longer use them.
    	this.poster1 = null;
    	this.poster2 = null;
    	this.poster3 = null;
    	this.imageLoader = null;
    	this.options = null;
    	this.dialog2 = null;
    	this.title = null;
    	if(photo1 != null) {
	    	photo1.recycle();
	    	photo1 = null;
    	}
    	if(photo2 != null) {
	    	photo2.recycle();
	    	photo2 = null;
    	}
    	if(photo3 != null) {
	    	photo3.recycle();
	    	photo3 = null;
    	}
    	if(defaultBitmap != null) {
	    	defaultBitmap.recycle();
	    	defaultBitmap = null;
    	}
    	
    	super.onDestroy();
    }
	
}
