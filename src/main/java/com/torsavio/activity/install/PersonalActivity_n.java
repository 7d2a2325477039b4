/*
 * Shows the signed-in user's profile from the shared User application object and lets the user
 * edit it, change the avatar and sign out. setView copies the User fields into paired read-only
 * TextViews and hidden EditTexts. It also draws a QR code for the username. Saving builds a JSON
 * body from the edit fields and sends it through NetWorkHelper; userCallback forwards each reply
 * to a Handler keyed by the request code, and the Handler writes the values back into User on
 * success. Avatar changes run camera or gallery, then the system crop screen, then a Base64
 * upload, all chained through onActivityResult request codes 5, 6 and 3.
 */
package com.torsavio.activity.install;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torsavio.activity.R;
import com.torsavio.activity.RestPasswordActivity_n;
import com.torsavio.activity.SelectSexPopupWindow_n;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.CircleBitmapDisplayer;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalActivity_n extends ActivitySupport 
{
	/**
	 * Each profile field has a TextView shown in display mode and an EditText shown in edit mode;
	 * edite_button and feedback_submit swap which set is visible.
	 */
	private Button button_return,button_reLogin,edite_button,feedback_submit;//返回
	private EditText edit_nikname,edit_age,edit_sex,edit_mail,edit_address,edit_industry;
	private TextView text_nikname,text_phone,text_age,text_sex,text_mail,text_address,text_industry,password_edite;
	private RelativeLayout recommend_NO,recommend_YES,layout_edite_password;
	private ImageView headImage,QRImage;
	/**
	 * photo holds the latest cropped avatar that gets uploaded, and bitmap holds the QR code;
	 * onDestroy recycles both.
	 */
	private Bitmap photo,bitmap;
	private User myuser;
	/**
	 * Gender code 0, 1 or 2, which is also the index into m; it is sent as the Gender field and
	 * stored into User after a successful save.
	 */
	private int genderIndex;
	/**
	 * The two flags always hold opposite values; flagYES alone is sent as IsRecommend and saved to
	 * User.
	 */
	private boolean flagNO = false,flagYES = true;
	private InputStream input;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private CustomProgressDialog dialog;
	/**
	 * Order matters: position 0, 1, 2 matches gender codes 0, 1, 2 used by setView,
	 * onActivityResult and SpinnerSelectedListener.
	 */
	private String[] m={"保密","男","女"}; 
	private ArrayAdapter<String> adapter;
	/**
	 * True while the screen is in edit mode; it decides whether tapping the avatar opens the
	 * picture picker or a large preview.
	 */
	private boolean edite_flag=false;
	private RelativeLayout layout_personal;
	/**
	 * Kept in a field so the popup's own back and cancel handlers can dismiss it.
	 */
	private PopupWindows popupWindows;
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_personal);

		 initView();
		 setListener();
	 }

	 /**
	  * Refreshes every view from myuser, so it runs on first load and again after a successful
	  * save, and it ends by closing the progress dialog opened for either step.
	  */
	 private void setView(){
		 if (myuser.getNickname() != null && !"".equals(myuser.getNickname())) {
			 text_nikname.setText(myuser.getNickname());
			 edit_nikname.setText(myuser.getNickname());
		 }else {
			 text_nikname.setText("");
			 edit_nikname.setText("");
		 }
		 if (myuser.getUsername() != null && !"".equals(myuser.getUsername())) {
			 text_phone.setText("手机："+myuser.getUsername());
		 }else{
			 text_phone.setText("手机：");
		 }
		 // A zero or negative age is shown as the text 0 rather than left blank.
		 if (myuser.getAge() > 0) {
			 text_age.setText(String.valueOf(myuser.getAge()));
			 edit_age.setText(String.valueOf(myuser.getAge()));
		 }else {
			 text_age.setText("0");
			 edit_age.setText("0");
		 }
		 // Codes outside 0 to 2 blank both views and leave genderIndex unchanged, so a later save
		 // sends whatever index was already there.
		 if (myuser.getGender() == 0) {
			 text_sex.setText("保密");
			 edit_sex.setText("保密");
			 genderIndex = 0;
		 }else if (myuser.getGender() == 1) {
			 text_sex.setText("男");
			 edit_sex.setText("男");
			 genderIndex = 1;
		 }else if (myuser.getGender() == 2) {
			 text_sex.setText("女");
			 edit_sex.setText("女");
			 genderIndex = 2;
		 }else{
			 text_sex.setText("");
			 edit_sex.setText("");
		 }
		 // The literal text null is treated like an empty email, so it is never shown to the user.
		 if (myuser.getEmail() != null && !"".equals(myuser.getEmail()) && !"null".equals(myuser.getEmail())) {
			 text_mail.setText(myuser.getEmail());
			 edit_mail.setText(myuser.getEmail());
		 }else {
			 text_mail.setText("");
			 edit_mail.setText("");
		 }
		 if (myuser.getArea() != null && !"".equals(myuser.getArea())) {
			 text_address.setText(myuser.getArea());
			 edit_address.setText(myuser.getArea());
		 }else{
			 text_address.setText("");
			 edit_address.setText("");
		 }
		 if (myuser.getIndustry() != null && !"".equals(myuser.getIndustry())) {
			 edit_industry.setText(myuser.getIndustry());
			 text_industry.setText(myuser.getIndustry());
		 }else{
			 edit_industry.setText("");
			 text_industry.setText("");
		 }
		 // The selected option gets one drawable and the other option the second drawable, and
		 // both flags are reset to match the stored value, discarding any unsaved toggling.
		 if (myuser.isRecommend()) {
			 recommend_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back1));
			 recommend_YES.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back2));
			 flagNO = false;
			 flagYES = true;
		 }else{
			 recommend_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back2));
			 recommend_YES.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back1));
			 flagNO = true;
			 flagYES = false;
		 }
		 // Both options stay disabled outside edit mode; edite_button enables them.
		 recommend_NO.setEnabled(false);
		 recommend_YES.setEnabled(false);
		 imageLoader.displayImage(myuser.getHeaderURL(), headImage, options);
		 try {
			 // The QR payload is a fixed prefix plus a question mark plus the username, so it
			 // changes only when the username does.
			 QRImage.setImageBitmap(Create2DCode("addFriend:www.company.example" + "?" + myuser.getUsername()));
		 } catch (WriterException e) {
			 e.printStackTrace();
		 }
		 // Assumes dialog was created and shown first, which initView does before calling this
		 // method.
		 dialog.dismiss();
	 }

	/**
	 * Encodes str as a QR code requested at 200 by 200 and converts the ZXing BitMatrix into an
	 * ARGB bitmap; width and height are read back from the matrix instead of assumed.
	 */
	public Bitmap Create2DCode(String str) throws com.google.zxing.WriterException 
	{
        BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, 200, 200);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major layout: the module at x 3, y 2 with width 200 lands at index 2 * 200 + 3 =
        // 403.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) 
        {
                for (int x = 0; x < width; x++) 
                {
                        if (matrix.get(x, y)) 
                        {
                            // Only set modules are written as opaque black; every other entry
                            // stays 0, which in ARGB_8888 is fully transparent.
                            pixels[y * width + x] = 0xff000000;
                        }
                }
        }
        // setView can run again after a save, so the previous QR bitmap is recycled before the
        // field is replaced.
        if (bitmap != null) 
        {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	 
	 /**
	  * Order matters: the loading dialog and myuser must exist and every view must be looked up
	  * before setView fills them in and dismisses the dialog.
	  */
	 private void initView(){
		 dialog = CustomProgressDialog.createDialog(context);
		 dialog.setMessage("正在加载中...");
		 dialog.show();
		 myuser = ((User)getApplicationContext());
		 adapter = new ArrayAdapter<String>(this, R.layout.myspinner, m);
		 // Avatars fall back to the same stub drawable while loading, for an empty URL and on
		 // failure, are cached in memory and on disk, and are drawn as circles by
		 // CircleBitmapDisplayer.
		 options = new DisplayImageOptions.Builder()
	        .showStubImage(R.drawable.user_head2)
			 .showImageForEmptyUri(R.drawable.user_head2)
			 .showImageOnFail(R.drawable.user_head2) 
			 .cacheInMemory(true)
			 .bitmapConfig(Bitmap.Config.RGB_565)
			 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			 .cacheOnDisc(true)
			 .displayer(new CircleBitmapDisplayer())
			 .build();
		 input = getResources().openRawResource(R.drawable.user_head2);
		 button_return = (Button) findViewById(R.id.button_return);
		 edite_button = (Button) findViewById(R.id.edite_button);
		 feedback_submit = (Button) findViewById(R.id.feedback_submit);
		 headImage = (ImageView) findViewById(R.id.headImage);
		 edit_nikname = (EditText) findViewById(R.id.edit_nikname);
		 edit_age = (EditText) findViewById(R.id.edit_age);
		 edit_sex = (EditText) findViewById(R.id.edit_sex);
		 edit_mail = (EditText) findViewById(R.id.edit_mail);
		 edit_address = (EditText) findViewById(R.id.edit_address);
		 edit_industry = (EditText) findViewById(R.id.edit_industry);
		 text_nikname = (TextView) findViewById(R.id.text_nikname);
		 text_phone = (TextView) findViewById(R.id.text_phone);
		 text_age = (TextView) findViewById(R.id.text_age);
		 text_sex = (TextView) findViewById(R.id.text_sex);
		 text_mail = (TextView) findViewById(R.id.text_mail);
		 text_address = (TextView) findViewById(R.id.text_address);
		 text_industry = (TextView) findViewById(R.id.text_industry);
		 recommend_NO = (RelativeLayout) findViewById(R.id.recommend_NO);
		 recommend_YES = (RelativeLayout) findViewById(R.id.recommend_YES);
		 QRImage = (ImageView) findViewById(R.id.QRImage);
		 button_reLogin = (Button) findViewById(R.id.button_reLogin);
		 layout_personal = (RelativeLayout) findViewById(R.id.layout_personal);
		 layout_edite_password = (RelativeLayout) findViewById(R.id.layout_edite_password);
		 password_edite = (TextView) findViewById(R.id.password_edite);
		 setView();
	 }

	 /**
	  * Collects the current edit-field values into the update request; if a put fails, the
	  * exception is printed and the object built so far is still sent.
	  */
	 private void getUserJSON(){
	        JSONObject jsonObject = new JSONObject();
	        try {
	        	jsonObject.put("UserID", myuser.getUserId_2());
				jsonObject.put("NickName", edit_nikname.getText().toString());
				jsonObject.put("Email", edit_mail.getText().toString());
				jsonObject.put("Area", edit_address.getText().toString());
				jsonObject.put("Gender", String.valueOf(genderIndex));
				jsonObject.put("Age", edit_age.getText().toString());
				// Sent as a JSON boolean, while Gender and Age go as strings.
				jsonObject.put("IsRecommend", flagYES);
				jsonObject.put("Industry", edit_industry.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // Continues the save chain: setUser sends the body and userdHandler later handles the
	        // reply.
	        setUser(jsonObject.toString());
	 }

	 /**
	     * 修改用户个人信息
	     */
	    private void setUser(String json) {
	    	// The JSON text is turned into a string map by ActivityUtils.getJsonParser and sent as
	    	// a PUT tagged HttpConstant.UserCode, so the reply is routed to userdHandler.
	    	Map<String, String> map = ActivityUtils.getJsonParser(json);
	    	NetWorkHelper.requestByPut(context, HttpConstant.IMAGE_URL + "/mobile/api/user/information",
	    			userCallback, HttpConstant.UserCode,map,myuser,false);
	    }

	    /**
	     * 修改用户头像
	     */
	    private void setUserHeader(String UserId) {
	        // Sends the user id with the current photo encoded as Base64; photo must already hold
	        // the cropped bitmap, which setPicToView sets first.
	        JSONObject jsonObject = new JSONObject();
	        try {
	            jsonObject.put("userId", UserId);
                jsonObject.put("header", ActivityUtils.bitmapToBase64(photo));
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        setHeader(jsonObject.toString());

	    }
	    
	    /**
	     * Tagged HttpConstant.USER_HEADER, so userCallback hands the reply to headHandler.
	     */
	    private void setHeader(String json) {
	    	Map<String, String> map = ActivityUtils.getJsonParser(json);
	    	NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/user/header",
	    			userCallback, HttpConstant.USER_HEADER,map,myuser,false);
	    }
	    /**
	     * 消息框
	     * @param message
	     */
	    private void errorMessage(String message) {
	        // Modal notice with one confirm button that only closes it; used when the email format
	        // check fails.
	        new AlertDialog.Builder(this).setTitle("提示信息").setMessage(message)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                    }
	                }).show();
	    }
 
	    /**
	     * Both requests share this callback and the url argument carries the request code, which
	     * picks the Handler that parses the reply on the main thread.
	     */
	    private MyNetCallBack userCallback = new MyNetCallBack() {
			@Override
			public void back(String data, int url) {
				switch (url) {
				case HttpConstant.UserCode:
					if (data != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("UserCode", data);
						msg.setData(bundle);
						userdHandler.sendMessage(msg);
					} else {
						// The empty message has no UserCode entry, so userdHandler reads null and
						// takes its failure branch.
						userdHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
					}
					break;
				// A null avatar reply sends nothing, so neither the progress dialog nor the edit
				// button are touched.
				case HttpConstant.USER_HEADER:
					if (data != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("USER_HEADER", data);
						msg.setData(bundle);
						headHandler.sendMessage(msg);
					}
					break;
				default:
					break;
				}
			}
		};
		
	    private Handler headHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// onDestroy sets dialog to null, so this check drops replies that arrive after the
				// screen is gone.
				if (dialog == null) {
					return; // 界面已关闭
				}
				JSONTokener jsonParser = new JSONTokener(msg.getData().getString("USER_HEADER"));
				try {
					JSONObject person = (JSONObject) jsonParser.nextValue();// 将JSON数据转为JSONObject
					// Any ResultCode other than 0 is a failure whose ErrorMessage is shown to the
					// user.
					if (!person.getString("ResultCode").equals("0")) 
					{
						edite_button.setEnabled(true);
						toast(person.getString("ErrorMessage"));
						// Code 99 clears the stored password and sends the user to the login
						// screen, closing this one.
						if (person.getString("ResultCode").equals("99")) {
							MyPreference.getInstance(PersonalActivity_n.this).SetPassword("");
							Intent dIntent = new Intent(PersonalActivity_n.this,LoginActivity_n.class);
							startActivity(dIntent);
							finish();
						}
					}else{
				    	// Result is itself a JSON string; its HeaderURL is a path that gets
				    	// prefixed with IMAGE_URL before it is stored in User.
				    	JSONObject result = (JSONObject) new JSONTokener(person.getString("Result")).nextValue();
						myuser.setHeaderURL(HttpConstant.IMAGE_URL+ result.getString("HeaderURL"));
						imageLoader.displayImage(myuser.getHeaderURL(), headImage, options);
						headImage.setImageBitmap(photo);
						headImage.setScaleType(ScaleType.FIT_XY);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    };
	    /**
	     * Finishes the profile save: on success it copies the edit fields into myuser, redraws
	     * with setView and returns to display mode.
	     */
	    private Handler userdHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog == null) {
					return; // 界面已关闭
				}
				// Covers both the empty message from userCallback on a failed request and a reply
				// bundle without a body.
				if (msg.getData().getString("UserCode") == null) {
					dialog.dismiss();
					edite_button.setEnabled(true);
					toast("网络连接失败，请稍后再试");
					return;
				}
				JSONTokener jsonParser = new JSONTokener(msg.getData().getString("UserCode"));
				try {
					JSONObject person = (JSONObject) jsonParser.nextValue();// 将JSON数据转为JSONObject
					if (!person.getString("ResultCode").equals("0")) 
					{
						dialog.dismiss();
						edite_button.setEnabled(true);
						toast(person.getString("ErrorMessage"));
						if (person.getString("ResultCode").equals("99")) {
							MyPreference.getInstance(PersonalActivity_n.this).SetPassword("");
							Intent dIntent = new Intent(PersonalActivity_n.this,LoginActivity_n.class);
							startActivity(dIntent);
							finish();
						}
					}else{
						// The server is not asked for the saved values; the local edit fields are
						// treated as the new state once ResultCode is 0.
						myuser.setNickname(edit_nikname.getText().toString());
					    myuser.setEmail(edit_mail.getText().toString());
					    myuser.setArea(edit_address.getText().toString());
					    myuser.setGender(genderIndex);
					    // An empty age becomes 0, and text such as 25 becomes 25.
					    myuser.setAge("".equals(edit_age.getText().toString()) ? 0 : Integer.parseInt(edit_age.getText().toString())); // 年龄清空时按0保存
					    myuser.setIndustry(edit_industry.getText().toString());
					    myuser.setRecommend(flagYES);
						// setView also dismisses the progress dialog shown by feedback_submit.
						setView();
						edit_nikname.setVisibility(View.GONE);
						edit_age.setVisibility(View.GONE);
						edit_sex.setVisibility(View.GONE);
						edit_mail.setVisibility(View.GONE);
						edit_address.setVisibility(View.GONE);
						edit_industry.setVisibility(View.GONE);
						text_nikname.setVisibility(View.VISIBLE);
						text_age.setVisibility(View.VISIBLE);
						text_sex.setVisibility(View.VISIBLE);
						text_mail.setVisibility(View.VISIBLE);
						text_address.setVisibility(View.VISIBLE);
						text_industry.setVisibility(View.VISIBLE);
						recommend_NO.setEnabled(false);
						recommend_YES.setEnabled(false);
						edite_flag=false;
						edite_button.setEnabled(true);
						edite_button.setVisibility(View.VISIBLE);
						feedback_submit.setVisibility(View.GONE);
						toast("修改成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    };
	/**
	 * Request codes: 1 uploads the avatar when User reports one pending, 2 is the gender picker, 3
	 * is the crop result, 5 is the camera and 6 is the gallery.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (myuser.getUpdate_headerImage()!=null && !"".equals(myuser.getUpdate_headerImage())) {
					setUserHeader(myuser.getUserId_2());
				}

				break;
			case 2:
				// -1 is the default for a missing extra, so a picker closed without a choice
				// leaves genderIndex alone.
				if (data != null&&data.getIntExtra("genderIndex", -1)!=-1) {
					genderIndex = data.getIntExtra("genderIndex", -1);
					if (genderIndex == 0) {
						text_sex.setText("保密");
						edit_sex.setText("保密");
					}else if (genderIndex == 1) {
						text_sex.setText("男");
						edit_sex.setText("男");
					}else if (genderIndex == 2) {
						text_sex.setText("女");
						edit_sex.setText("女");
					}else{
						text_sex.setText("");
						edit_sex.setText("");
					}
				}
				break;
			case 3:
			// Only a confirmed crop is used; it still needs the bitmap in the extras, which
			// setPicToView checks.
			if (data != null && resultCode==RESULT_OK) {
					setPicToView(data);
				}
				break;
			case 5:
				// Same path that the camera button passes as EXTRA_OUTPUT, so the photo is read
				// back from there.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/test_PersonalActivity_n.jpg");
				// File.length returns 0 for a missing file, so a cancelled capture, where the
				// camera button already deleted the old file, never reaches the crop step.
				if (temp.length() != 0) {
					startPhotoZoom(Uri.fromFile(temp));
				}
				break;
			case 6:
				// The gallery pick returns the chosen image URI in the result intent.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Asks the system crop activity for a square 150 by 150 crop of uri; the result comes back
	 * under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		final int x=150,y=150;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		// return-data makes the crop screen hand back the bitmap in the data extra instead of
		// writing a file, which setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Keeps the cropped bitmap in photo and starts the upload at once; a result without extras is
	 * ignored.
	 */
	private void setPicToView(Intent picdata) {
				  Bundle extras = picdata.getExtras();
				  if (extras != null) { 
				   photo = extras.getParcelable("data");
				   setUserHeader(myuser.getUserId_2());
				 }  
	}
	/**
	 * Wires every click handler; called once from onCreate after initView has looked up the views.
	 */
	private void setListener(){

		// The gender field opens a separate picker whose choice returns under request code 2.
		edit_sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dIntent = new Intent(PersonalActivity_n.this,SelectSexPopupWindow_n.class);
				startActivityForResult(dIntent, 2);
			}
		});
		
		// The password row and its label both open the password screen; request code 0 has no case
		// in onActivityResult, so its result is ignored.
		layout_edite_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dIntent = new Intent(PersonalActivity_n.this,RestPasswordActivity_n.class);
				startActivityForResult(dIntent, 0);
			}
		});
		password_edite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dIntent = new Intent(PersonalActivity_n.this,RestPasswordActivity_n.class);
				startActivityForResult(dIntent, 0);
			}
		});
		headImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the tap opens the camera or gallery popup; otherwise it shows the
				// current avatar enlarged.
				if (edite_flag) {
					popupWindows = new PopupWindows(PersonalActivity_n.this,headImage);
					}else{
				LayoutInflater factory = LayoutInflater.from(context);
				final View imgEntryView = factory.inflate(R.layout.dialog_photo_entry, null);  
				ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
				imageLoader.displayImage(myuser.getHeaderURL(), img, options); 
				  // Local dialog for the preview, not the progress dialog field; tapping the image
				  // closes it.
				  final AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();  
				  dialog.setView(imgEntryView); 
				  dialog.show(); 
				  // 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
				  imgEntryView.setOnClickListener(new OnClickListener() {  
				  public void onClick(View v) {  
				   dialog.cancel();  
				         }  
				     }); 
				}
			}
		});
		//返回
		button_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		feedback_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty email is allowed and skips validation; a non-empty one must pass
				// ActivityUtils.isEmail before anything is sent.
				if (!"".equals(edit_mail.getText().toString())) {
					if (ActivityUtils.isEmail(edit_mail.getText().toString())) 
					{
						// The edit button is disabled until userdHandler sees a reply, which
						// re-enables it on success and on failure.
						dialog.show();
 						edite_button.setEnabled(false);
						getUserJSON();
					}
					else
					{
						errorMessage("您输入的邮箱格式不正确，请重新输入");
					}
							
				}else {
					dialog.show();
					edite_button.setEnabled(false);
					getUserJSON();
				}
			}
		});
		
		// Enters edit mode by showing the EditTexts, hiding the TextViews, enabling the recommend
		// options and swapping this button for feedback_submit.
		edite_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_nikname.setVisibility(View.VISIBLE);
				edit_age.setVisibility(View.VISIBLE);
				edit_sex.setVisibility(View.VISIBLE);
				edit_sex.setFocusable(true);
				edit_mail.setVisibility(View.VISIBLE);
				edit_address.setVisibility(View.VISIBLE);
				edit_industry.setVisibility(View.VISIBLE);
				text_nikname.setVisibility(View.GONE);
				text_age.setVisibility(View.GONE);
				text_sex.setVisibility(View.GONE);
				text_mail.setVisibility(View.GONE);
				text_address.setVisibility(View.GONE);
				text_industry.setVisibility(View.GONE);
				recommend_NO.setEnabled(true);
				recommend_YES.setEnabled(true);
				edite_flag=true;
				edite_button.setVisibility(View.GONE);
				feedback_submit.setVisibility(View.VISIBLE);
			}
		});
		// Each tap flips the choice whichever option is touched, so the two flags and the two
		// backgrounds always stay opposite.
		recommend_NO.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flagNO) {
					recommend_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back2));
					recommend_YES.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back1));
					flagNO = true;
					flagYES = false;
				}else{
					recommend_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back1));
					recommend_YES.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back2));
					flagNO = false;
					flagYES = true;
				}			
			}
		});
		// Mirror of the handler above, starting from flagYES.
		recommend_YES.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flagYES) {
					recommend_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back1));
					recommend_YES.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back2));
					flagNO = false;
					flagYES = true;
				}else{
					recommend_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back2));
					recommend_YES.setBackgroundDrawable(getResources().getDrawable(R.drawable.isrecommend_back1));
					flagNO = true;
					flagYES = false;
				}			
			}
		});
		
		// Asks for confirmation before signing out.
		button_reLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PersonalActivity_n.this).setTitle("提示").setMessage("您确定需要退出当前帐号吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Stored password is cleared after the app exit call so the next login needs
					// it again.
					eimApplication.exit();
					MyPreference.getInstance(context).SetPassword("");
					// Setting an empty tag set removes this device's push tags; the result arrives
					// in tagAliasCallback.
					Set<String> tags = new HashSet<String>();
					JPushInterface.setTags(context, tags, tagAliasCallback);
					//删除所有通知
					JPushInterface.clearAllNotifications(context);
					// Clears the shared push list held in HttpConstant along with the
					// notifications.
					HttpConstant.JpushList=null;
					 Intent dIntent = new Intent(PersonalActivity_n.this,LoginActivity_n.class);
					 startActivity(dIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			}
		});
	}

	 /**
	  * Code 0 means the tags were set; any other code is shown in a toast, then filterValidTags is
	  * called on the reported tags.
	  */
	 private TagAliasCallback tagAliasCallback = new TagAliasCallback() {
	        public void gotResult(int responseCode, String alias, Set<String> tags) {
	            switch (responseCode) {
	            case 0:
	                break;
	            default:
	            	toast("推送标签设置错误："+responseCode);
	                JPushInterface.filterValidTags(tags);
	            }
	        }
	    };
		/**
		 * Short helper used by both Handlers and the push callback to show plain messages.
		 */
		public void toast(String msg) {
			Toast.makeText(this, msg, 3000).show();
		}
		 /**
		  * Maps spinner positions 0 to 2 onto genderIndex in the order of m; other positions leave
		  * it unchanged.
		  */
		 class SpinnerSelectedListener implements OnItemSelectedListener
		 {
			 public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			 {
				 switch (arg2) 
				 {
					 case 0:
						 genderIndex =0;
						 break;
					 case 1:
						 genderIndex = 1;
							break;
					 case 2:
						 genderIndex = 2;
						 break;
					default:
						break;
				}
			 }
			 public void onNothingSelected(AdapterView<?> arg0) 
			 {
			 }
		}
		 
		 /**
		  * Drops view and helper references and recycles the avatar and QR bitmaps.
		  */
		 @Override
		public void onDestroy() 
		 {
		 password_edite=null;
		 button_return=null;
		 edite_button = null;
		 feedback_submit = null;
		 headImage=null;
		 edit_nikname=null;
		 edit_age=null;
		 edit_sex=null;
		 edit_mail=null;
		 edit_address=null;
		 edit_industry=null;
		 text_nikname=null;
		 text_phone=null;
		 text_age=null;
		 text_sex=null;
		 text_mail=null;
		 text_address=null;
		 text_industry=null;
		 recommend_NO=null;
		 layout_edite_password=null;
		 QRImage=null;
		 button_reLogin=null;
		 input=null;
		 imageLoader=null;
		 options=null;
		 // Both Handlers test this field first, so pending network replies do nothing once it is
		 // null.
		 dialog=null;
		 m=null;
		 adapter=null;
		 layout_personal=null;
		 popupWindows=null;
			if (photo != null) {
				photo.recycle();
				photo=null;
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap=null;
			}
		 super.onDestroy();
		}

	/**
	 * Full-screen choice between camera, gallery and cancel, shown centred over parent when
	 * constructed; the camera and gallery buttons start requests 5 and 6 on the activity.
	 */
	public class PopupWindows extends PopupWindow {
		 
	    @SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
	 
	        View view = View
	                .inflate(mContext, R.layout.item_popupwindow2, null);

	        setWidth(LayoutParams.FILL_PARENT);
	        setHeight(LayoutParams.FILL_PARENT);
	        // Not focusable and not closed by outside touches; only pop_back, cancel or a picker
	        // button dismiss it.
	        setFocusable(false);
	        setOutsideTouchable(false);
	        
	        setContentView(view);
	        ColorDrawable dw = new ColorDrawable(0000000000);
	        setBackgroundDrawable(dw);
	        // 设置弹出窗体的位置
	        showAtLocation(parent, Gravity.CENTER, 0, 0);
	        // 设置弹出窗体显示时的动画
	        
	        setAnimationStyle(R.style.PopupAnimation);
	 
	        update();

	        RelativeLayout pop_back = (RelativeLayout) view.findViewById(R.id.pop_back);
	        
	        pop_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses through the activity's popupWindows field, which holds this window
					// once the constructor returns.
					if (popupWindows != null&& popupWindows.isShowing()) {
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
	                File file = new File(Environment.getExternalStorageDirectory(),"test_PersonalActivity_n.jpg");
	                // Removes an older capture so that request 5 only sees a file written by this
	                // capture, checked by its length.
	                if (file.exists()) {
	                	file.delete();
	                	file= new File(Environment.getExternalStorageDirectory(),"test_PersonalActivity_n.jpg");
					}
	                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
	                startActivityForResult(intent, 5);
	                dismiss();
	            }
	            
	        });
	        // Opens the gallery for images; the chosen URI comes back under request code 6 and is
	        // then cropped.
	        bt2.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                Intent intent = new Intent(Intent.ACTION_PICK,null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
	                startActivityForResult(intent, 6);
	                dismiss();
	            }
	        });
	        // Cancel closes the popup without starting any request.
	        bt3.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	popupWindows.dismiss();
	            }
	        });

	    }

	}
		 
}
