/*
 * Shows the current company's profile from the shared HttpConstant.currentInfo and lets the user
 * switch to an edit mode, choose a new logo and submit the changes. setView fills both the
 * read-only text views and the edit fields from currentInfo, draws the logo and renders a QR code
 * built from the company ID. On submit, onClick validates the edit fields, getInfoJSON builds a
 * JSON body and setInfo sends it as a PUT. The reply comes back through infoCallback, is posted to
 * infoHandler, and on ResultCode "0" the edited values are copied into currentInfo before the
 * screen finishes. A new logo is chosen through PopupWindows (camera or gallery), then cropped,
 * with request codes 1, 2 and 3 handled in onActivityResult.
 */
package com.torsavio.activity.companyinstall;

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
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.product.Options;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;
import com.torsavio.utils.PickerView;
import com.torsavio.xmpp.ActivitySupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompanyInstallInfoActivity_n extends ActivitySupport implements
		View.OnClickListener {

	private Button layout_return;
	private Button edite_button;
	private Button feedback_submit;

	private TextView text_name;
	private TextView text_industry;
	private TextView text_phone;
	private TextView text_address;
	private TextView text_desc;
	private TextView text_email;

	private EditText edit_name;
	private EditText edit_industry;
	private EditText edit_phone;
	private EditText edit_address;
	private EditText edit_mail;
	private EditText edit_desc;

	private ImageView moveImage;
	private CustomProgressDialog dialog;

	private AlertDialog dialog2;
	private ImageView head;

	/**
	 * Cropped logo bitmap delivered by setPicToView. It stays null until a crop result arrives,
	 * and it is what getInfoJSON encodes and infoHandler stores as the logo.
	 */
	private Bitmap photo;

	private PopupWindows popupWindows;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Source list for the industry picker, copied into series_list. The order defines the picker
	 * indices, and index 1 is the entry that the defaults below start on.
	 */
	private String[] industryNames = { "贸易", "织厂", "染整", "原料", "家纺", "箱包",
			"服装", "其他" };
	/**
	 * The pic_ pair holds the choice while the picker dialog is open. The real_ pair holds the
	 * last confirmed choice and is only updated when the dialog's positive button is pressed.
	 */
	private String pic_xilie_name = "织厂";
	private int pic_xilie_index = 1;
	private String real_xilie_name = "织厂";
	private int real_xilie_index = 1;

	private List<String> series_list;

	/**
	 * Handles only COMPANY_INFO replies. A reply with null data is dropped here, so nothing
	 * further happens for it. Non-null data is wrapped in a Bundle under the key "COMPANY_INFO",
	 * which infoHandler reads back.
	 */
	private MyNetCallBack infoCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_INFO:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_INFO", data);
					msg.setData(bundle);
					infoHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates the activity. The toasts, view reads and finish() below therefore run on that
	 * thread.
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"COMPANY_INFO"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Any ResultCode other than "0" shows the server's ErrorMessage. A missing key
				// makes getString throw; that JSONException is only printed, and the screen stays
				// open.
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					// Code "99" also clears the stored password and replaces this screen with the
					// login screen.
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyInstallInfoActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(CompanyInstallInfoActivity_n.this ,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				} else {
					// On success, the values written back are the local edit-field contents, not
					// anything returned by the server. They are stored in the shared currentInfo,
					// HttpConstant.isUpdate is set, and the screen closes.
					toast("设置成功");
					HttpConstant.currentInfo.setName(edit_name.getText()
							.toString());
					HttpConstant.currentInfo.setLogo_bitmap(photo);
					HttpConstant.currentInfo.setIndustry(edit_industry.getText()
							.toString());
					HttpConstant.currentInfo.setAddress(edit_address.getText()
							.toString());
					HttpConstant.currentInfo.setEmail(edit_mail.getText()
							.toString());
					HttpConstant.currentInfo.setTelephone(edit_phone.getText()
							.toString());
					HttpConstant.currentInfo.setIntroduction(edit_desc.getText()
							.toString());
					HttpConstant.isUpdate = true;
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because every findViewById there depends on it.
		// initView ends by calling setView, so the fields are already filled when initListener
		// runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info_edite);

		initView();
		initListener();
	}

	private void initView() {

		// The progress dialog is shown here and dismissed at the end of setView. Both calls happen
		// within this synchronous chain.
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();

		layout_return = (Button) findViewById(R.id.button_return);
		edite_button = (Button) findViewById(R.id.edite_button);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);

		text_name = (TextView) findViewById(R.id.text_name);
		text_industry = (TextView) findViewById(R.id.text_industry);
		text_phone = (TextView) findViewById(R.id.text_phone);
		text_address = (TextView) findViewById(R.id.text_address);
		text_desc = (TextView) findViewById(R.id.text_desc);
		text_email = (TextView) findViewById(R.id.text_email);

		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_industry = (EditText) findViewById(R.id.edit_industry);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_mail = (EditText) findViewById(R.id.edit_mail);
		edit_desc = (EditText) findViewById(R.id.edit_desc);

		moveImage = (ImageView) findViewById(R.id.moveImage);
		options = Options.getListOptions();
		head = (ImageView) findViewById(R.id.user_head);

		// Copies the array into a list, because PickerView.setData takes a List.
		series_list = new ArrayList<String>();
		for (int i = 0; i < industryNames.length; i++) {
			series_list.add(industryNames[i]);
		}
		setView();
	}

	/**
	 * CompanyID and Template are passed through unchanged from currentInfo; every other field is
	 * read from the edit views. If a put throws, the exception is only printed and the partially
	 * filled object is still sent.
	 */
	private void getInfoJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currentInfo.getCompanyId());
			jsonObject.put("Name", edit_name.getText().toString());
			jsonObject.put("Logo", ActivityUtils.bitmapToBase64(photo));
			jsonObject.put("Industry", edit_industry.getText().toString());
			jsonObject.put("Address", edit_address.getText().toString());
			jsonObject.put("Email", edit_mail.getText().toString());
			jsonObject.put("Telephone", edit_phone.getText().toString());
			jsonObject.put("Template", HttpConstant.currentInfo.getTemplate());
			jsonObject.put("Introduction", edit_desc.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setInfo(jsonObject.toString());
	}

	private void setInfo(String json) {
		// The JSON string is flattened into a map by ActivityUtils.getJsonParser. The request id
		// HttpConstant.COMPANY_INFO is what infoCallback switches on to route the reply.
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		NetWorkHelper.requestByPut(context,
				HttpConstant.IMAGE_URL + "/mobile/api/company/information",
				infoCallback, HttpConstant.COMPANY_INFO, map,
				HttpConstant.currrentUser, false);
	}

	private void setView() {
		// Both view sets get the same values. The text views show them in read mode, and the edit
		// fields become visible after the edit button is pressed.
		text_name.setText(HttpConstant.currentInfo.getName());
		text_industry.setText(HttpConstant.currentInfo.getIndustry());
		text_phone.setText(HttpConstant.currentInfo.getTelephone());
		text_address.setText(HttpConstant.currentInfo.getAddress());
		text_desc.setText(HttpConstant.currentInfo.getIntroduction());
		text_email.setText(HttpConstant.currentInfo.getEmail());

		edit_name.setText(HttpConstant.currentInfo.getName());
		edit_industry.setText(HttpConstant.currentInfo.getIndustry());
		edit_phone.setText(HttpConstant.currentInfo.getTelephone());
		edit_address.setText(HttpConstant.currentInfo.getAddress());
		edit_mail.setText(HttpConstant.currentInfo.getEmail());
		edit_desc.setText(HttpConstant.currentInfo.getIntroduction());

		// An in-memory logo bitmap takes priority; otherwise the logo is loaded from
		// currentInfo.getLogo() through the image loader.
		if (HttpConstant.currentInfo.getLogo_bitmap() != null) {
			head.setImageBitmap(HttpConstant.currentInfo.getLogo_bitmap());
		} else {
			imageLoader.displayImage(HttpConstant.currentInfo.getLogo(), head,
					options);
		}
		try {
			// The QR payload is a fixed prefix followed by the company ID. If encoding fails, the
			// error is only printed and moveImage shows no code.
			moveImage.setImageBitmap(Create2DCode("addFriend:www.qrcode.example?"
					+ HttpConstant.currentInfo.getCompanyId()));
		} catch (WriterException e) {
			e.printStackTrace();
		}

		dialog.dismiss();
	}

	/**
	 * The most recent QR bitmap. Create2DCode recycles the previous one before replacing it, and
	 * onDestroy recycles the last one.
	 */
	private Bitmap bitmap;

	// 生成 200x200 的二维码图片，黑色像素表示已编码的点
	public Bitmap Create2DCode(String str) throws WriterException {
		// Requests a 200x200 QR matrix and sizes the pixel array from the matrix's own width and
		// height.
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, 200, 200);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// A new int array starts at 0, which is fully transparent. Only the set modules become
		// opaque black, so the background stays transparent rather than white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Pixels are stored row-major. For width 200, the module at x=3, y=2 goes to
					// index 2*200+3 = 403.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// ARGB_8888 keeps the alpha channel, so the transparent background set above survives in
		// the bitmap.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private void initListener() {
		// The logo view gets no listener here. It is attached only when edit mode is entered, so a
		// new logo can only be picked while editing.
		layout_return.setOnClickListener(this);
		edite_button.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);
		edit_industry.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is a gallery pick, 2 is a camera capture and 3 is a crop. Requests 1 and 2 do
		// not check resultCode and rely on data or the file instead.
		switch (requestCode) {
		case 1:
			if( data != null ) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			// The camera writes to this fixed file on external storage. File.length() returns 0
			// for a missing or empty file, so a capture that wrote nothing does not start a crop.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/test_CompanyInstallInfoActivity_n.jpg");
			if( temp.length() != 0 ) {
				startPhotoZoom(Uri.fromFile(temp));
			}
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
		// Asks the crop activity for a 1:1 crop scaled to 150x150. Because return-data is true,
		// the result bitmap comes back in the extras under "data". Request code 3 routes that
		// result to setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// If the crop result has no extras, the current photo and logo view are left as they are.
		if (extras != null) {
			photo = extras.getParcelable("data");
			head.setImageBitmap(photo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// The return button sends RESULT_OK with the intent this activity was started with.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.edite_button:
			// Entering edit mode swaps the text views for the edit fields and makes the logo
			// tappable. Nothing in this class switches back; the screen leaves edit mode only by
			// finishing.
			edite_button.setVisibility(View.GONE);
			feedback_submit.setVisibility(View.VISIBLE);
			edit_name.setVisibility(View.VISIBLE);
			edit_industry.setVisibility(View.VISIBLE);
			edit_phone.setVisibility(View.VISIBLE);
			edit_address.setVisibility(View.VISIBLE);
			edit_mail.setVisibility(View.VISIBLE);
			edit_desc.setVisibility(View.VISIBLE);

			text_name.setVisibility(View.GONE);
			text_industry.setVisibility(View.GONE);
			text_phone.setVisibility(View.GONE);
			text_address.setVisibility(View.GONE);
			text_email.setVisibility(View.GONE);
			text_desc.setVisibility(View.GONE);

			head.setOnClickListener(this);
			break;
		case R.id.feedback_submit:
			// Checks run in order, and only the first failure is shown. Emptiness is checked for
			// every field before the email format and phone length are checked.
			if (TextUtils.isEmpty(edit_name.getText().toString())) {
				toast("企业名称不能为空");
			} else if (TextUtils.isEmpty(edit_industry.getText().toString())) {
				toast("行业类别不能为空");
			} else if (TextUtils.isEmpty(edit_phone.getText().toString())) {
				toast("联系电话不能为空");
			} else if (TextUtils.isEmpty(edit_address.getText().toString())) {
				toast("企业地址不能为空");
			} else if (TextUtils.isEmpty(edit_mail.getText().toString())) {
				toast("企业邮箱不能为空");
			} else if (TextUtils.isEmpty(edit_desc.getText().toString())) {
				toast("企业简介不能为空");
			} else if (!ActivityUtils.isEmail(edit_mail.getText().toString())) {
				toast("企业邮箱格式不正确");
			} else if (edit_phone.length() < 8) {
				toast("联系电话至少输入8位数字");
			} else {
				getInfoJSON();
			}
			break;
		case R.id.user_head:
			// Each tap builds a new popup, whose constructor shows it immediately. The field keeps
			// the latest one so its dismiss handlers can reach it.
			popupWindows = new PopupWindows(this, head);
			break;
		case R.id.layout_name:
			final EditText et1 = new EditText(this);
			et1.setText(HttpConstant.currentInfo.getName());
			et1.setSelection(et1.length());
			dialog2 = new AlertDialog.Builder(this)
					.setTitle("厂名")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(et1)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String input = et1.getText().toString();
									if (input.equals("")) {
										toast("厂名不能为空");
									} else {
										text_name.setText(input);
										dialog.dismiss();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		case R.id.edit_industry:
			View view = LayoutInflater.from(this).inflate(R.layout.pickerview,
					null);
			PickerView pickerView = (PickerView) view
					.findViewById(R.id.minute_pv);
			// The picker is seeded with the last confirmed index, then asked to select the loaded
			// industry text.
			pickerView.setData(series_list, real_xilie_index);
			pickerView.setSelected(text_industry.getText().toString());
			// 未滑动就确定时写回选择器所显示的类别
			pic_xilie_index = series_list.contains(text_industry.getText().toString())
					? series_list.indexOf(text_industry.getText().toString()) : real_xilie_index;
			// The initial choice is resolved from the loaded industry text. For example, "服装"
			// resolves to index 6 and its name; text that is not in the list falls back to
			// real_xilie_index.
			pic_xilie_name = series_list.get(pic_xilie_index);
			// Scrolling only updates the tentative pic_ pair. Cancelling the dialog leaves the
			// real_ pair unchanged, so the next opening starts from the last confirmed choice.
			pickerView.setOnSelectListener(new PickerView.onSelectListener() {

				@Override
				public void onSelect(String text, int index) {
					pic_xilie_index = index;
					pic_xilie_name = text;
				}
			});

			dialog2 = new AlertDialog.Builder(this)
					.setTitle("企业类别")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(view)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming commits the tentative choice and writes it into
									// the industry edit field, which the submit path reads.
									real_xilie_name = pic_xilie_name;
									real_xilie_index = pic_xilie_index;
									edit_industry.setText(real_xilie_name);
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		case R.id.layout_phone:
			final EditText et2 = new EditText(this);
			et2.setText(HttpConstant.currentInfo.getTelephone());
			et2.setSelection(et2.length());

			// The phone dialog accepts only digits and a hyphen, and its length filter caps the
			// input at 13 characters.
			String digits = "0123456789-";
			et2.setKeyListener(DigitsKeyListener.getInstance(digits));
			InputFilter[] filters = { new InputFilter.LengthFilter(13) };
			et2.setFilters(filters);

			dialog2 = new AlertDialog.Builder(this)
					.setTitle("电话")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(et2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String input = et2.getText().toString();
									if (input.equals("")) {
										toast("电话不能为空");
									} else {
										// An input of 1 to 7 characters shows the minimum-length
										// message and clears text_phone.
										if (input.length() < 8) {
											toast("联系电话至少输入8位数字");
											text_phone.setText("");
										} else {
											text_phone.setText(input);
											dialog.dismiss();
										}
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		case R.id.layout_address:
			final EditText et3 = new EditText(this);
			et3.setText(HttpConstant.currentInfo.getAddress());
			et3.setSelection(et3.length());
			dialog2 = new AlertDialog.Builder(this)
					.setTitle("地址")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(et3)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String input = et3.getText().toString();
									if (input.equals("")) {
										toast("地址不能为空");
									} else {
										text_address.setText(input);
										dialog.dismiss();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		case R.id.layout_email:
			final EditText et5 = new EditText(this);
			et5.setText(HttpConstant.currentInfo.getEmail());
			et5.setSelection(et5.length());
			dialog2 = new AlertDialog.Builder(this)
					.setTitle("企业邮箱")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(et5)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String input = et5.getText().toString();
									if(input.equals("")){
										toast("企业邮箱不能为空");
									}else{
										// A non-empty email must also pass ActivityUtils.isEmail
										// before text_email is updated.
										if (ActivityUtils.isEmail(input)) {
											text_email.setText(input);
											dialog.dismiss();
										} else {
											toast("邮箱格式不正确");
										}
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		case R.id.edit_desc:
			final EditText et4 = new EditText(this);
			et4.setText(HttpConstant.currentInfo.getIntroduction());
			et4.setSelection(et4.length());
			dialog2 = new AlertDialog.Builder(this)
					.setTitle("企业简介")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(et4)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String input = et4.getText().toString();
									if (input.equals("")) {
										toast("企业简介不能为空");
									} else {
										text_desc.setText(input);
										dialog.dismiss();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		default:
			break;
		}
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}

	public class PopupWindows extends PopupWindow {
		/**
		 * The popup fills the parent, has a transparent ColorDrawable background, is not focusable
		 * and ignores outside touches. It shows itself, centred on the parent view, as soon as it
		 * is constructed.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindow2, null);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setFocusable(false);
			setOutsideTouchable(false);
			setContentView(view);
			ColorDrawable dw = new ColorDrawable(0);
			setBackgroundDrawable(dw);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			setAnimationStyle(R.style.PopupAnimation);
			update();
			// Tapping the backdrop dismisses the popup through the activity's popupWindows field,
			// which points to this instance when it was opened from the logo tap.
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

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Any earlier capture file is deleted first. onActivityResult treats a
					// non-empty file as a new photo, so a leftover file would be cropped even if
					// this capture were cancelled.
					File file= new File(
						    Environment.getExternalStorageDirectory(),
						    "test_CompanyInstallInfoActivity_n.jpg");
					if( file.exists() ) {
						file.delete();
						file= new File(
							    Environment.getExternalStorageDirectory(),
							    "test_CompanyInstallInfoActivity_n.jpg");
					}
					// The camera is told to write the full image to the file, which
					// onActivityResult reads for request code 2.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(intent, 2);
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens an image picker on external media; the chosen URI comes back as data
					// for request code 1.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 1);
					dismiss();
				}
			});

			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindows.dismiss();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Clears view and dialog references so this activity no longer holds them after it is
		// destroyed.
		layout_return = null;
		edite_button = null;
		feedback_submit = null;
		text_name = null;
		text_industry = null;
		text_phone = null;
		text_address = null;
		text_email = null;
		text_desc = null;
		edit_name = null;
		edit_industry = null;
		edit_phone = null;
		edit_address = null;
		edit_mail = null;
		edit_desc = null;
		moveImage = null;
		dialog = null;
		dialog2 = null;
		head = null;
		// The cropped photo is recycled only when it is a different object from the logo stored in
		// the shared currentInfo.
		if (photo != null) {
			// 已保存为当前企业 Logo 的图片仍会被再次显示，不能回收
			if (photo != HttpConstant.currentInfo.getLogo_bitmap()) {
				photo.recycle();
			}
			photo = null;
		}
		imageLoader = null;
		options = null;
		industryNames = null;
		pic_xilie_name = null;
		real_xilie_name = null;
		series_list = null;
		popupWindows = null;
		// Recycles the last QR bitmap made by Create2DCode before the superclass finishes
		// destruction.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
