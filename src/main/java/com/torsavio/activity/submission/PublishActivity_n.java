/*
 * Lets a user submit a tip with a title, content and up to three chosen pictures. The picture
 * slots are redrawn by showPictures from the pictures list. Tapping an empty slot opens the album
 * picker along with the current text and the number of pictures still allowed, and
 * onActivityResult restores the text and decodes the new pictures at reduced size. Submitting
 * checks both fields, shows a progress dialog and sends the user id, text and Base64 pictures as
 * JSON. The reply passes through publishCallback to publishHandler, which closes the dialog and
 * then reports an error, sends the user to login, or returns RESULT_OK.
 */
package com.torsavio.activity.submission;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torsavio.activity.ImageBucketChooseActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CustomConstants;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ImageItem;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 投稿爆料：标题、内容和最多三张图片，发布后等待审核
 */
public class PublishActivity_n extends ActivitySupport implements View.OnClickListener
{

	private static final int GET_PHOTO = 1; // 请求码：选择图片
	/**
	 * These two are result codes from the album picker, not request codes; both bring back the
	 * title and content, and only this one brings image_list.
	 */
	private static final int TGBL_EDITE_GET_PHOTO = 3; // 相册选择完成
	private static final int TGBL_EDITE_GET_CANCEL = 6; // 相册选择取消

	private Button button_return;
	private Button publish_submit;
	private EditText title, content;
	private ImageView[] pictureViews;
	/**
	 * The chosen pictures in slot order, each holding its decoded bitmap; an item whose decode
	 * failed is never added.
	 */
	private List<ImageItem> pictures = new ArrayList<ImageItem>();
	private CustomProgressDialog dialog;
	private User myuser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initView();
		setListener();
	}

	private void initView()
	{
		// Relies on the application object being User; the cast gives the logged-in user whose id
		// is sent with the submission.
		myuser = (User) getApplicationContext();
		button_return = (Button) findViewById(R.id.button_return);
		publish_submit = (Button) findViewById(R.id.publish_submit);
		title = (EditText) findViewById(R.id.publish_title);
		content = (EditText) findViewById(R.id.publish_content);
		pictureViews = new ImageView[] { (ImageView) findViewById(R.id.publish_picture1),
				(ImageView) findViewById(R.id.publish_picture2),
				(ImageView) findViewById(R.id.publish_picture3) };
		showPictures();
	}

	private void setListener()
	{
		button_return.setOnClickListener(this);
		publish_submit.setOnClickListener(this);
		for (int i = 0; i < pictureViews.length; i++) {
			pictureViews[i].setOnClickListener(this);
		}
	}

	/**
	 * 已选的图片依次显示，后面一格是添加按钮，再后面的格子隐藏
	 */
	private void showPictures()
	{
		for (int i = 0; i < pictureViews.length; i++) {
			// With one picture, slot 0 shows it, slot 1 shows the add button and slot 2 is hidden;
			// with three pictures every slot shows a picture and no add button remains.
			if (i < pictures.size()) {
				pictureViews[i].setImageBitmap(pictures.get(i).bitmap);
				pictureViews[i].setVisibility(View.VISIBLE);
			} else if (i == pictures.size()) {
				pictureViews[i].setImageResource(R.drawable.add_product);
				pictureViews[i].setVisibility(View.VISIBLE);
			} else {
				pictureViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_return:
				finish();
				break;
			case R.id.publish_submit:
				if (title.getText().toString().trim().equals("")) {
					toast("标题不能为空");
				} else if (content.getText().toString().trim().equals("")) {
					toast("内容不能为空");
				} else {
					// Disabled until the reply arrives, so repeated taps cannot send the same
					// submission again.
					publish_submit.setEnabled(false);
					dialog = CustomProgressDialog.createDialog(context);
					dialog.setMessage("正在发布中...");
					dialog.show();
					putSubmission();
				}
				break;
			case R.id.publish_picture1:
			case R.id.publish_picture2:
			case R.id.publish_picture3:
				// Slots are matched by identity; any view that is neither the first nor the second
				// counts as the third.
				int index = v == pictureViews[0] ? 0 : v == pictureViews[1] ? 1 : 2;
				if (index < pictures.size()) {
					// 点击已选的图片即移除
					pictures.remove(index);
					showPictures();
				} else {
					Intent intent = new Intent(PublishActivity_n.this, ImageBucketChooseActivity_n.class);
					// Limits how many more pictures the picker may return; the title and content
					// travel along so they come back in the result.
					intent.putExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE - pictures.size());
					intent.putExtra("title", title.getText().toString());
					intent.putExtra("content", content.getText().toString());
					startActivityForResult(intent, GET_PHOTO);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a missing intent, and any other result code, such as
		// RESULT_CANCELED from a plain back press.
		if (requestCode != GET_PHOTO || data == null
				|| (resultCode != TGBL_EDITE_GET_PHOTO && resultCode != TGBL_EDITE_GET_CANCEL)) {
			return;
		}
		if (data.getStringExtra("title") != null)
			title.setText(data.getStringExtra("title"));
		if (data.getStringExtra("content") != null)
			content.setText(data.getStringExtra("content"));
		if (resultCode == TGBL_EDITE_GET_PHOTO && data.getSerializableExtra("image_list") != null) {
			List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("image_list");
			// Stops adding once MAX_IMAGE_SIZE pictures are held, even if the picker returned
			// more, and skips files that decode to null.
			for (int i = 0; i < list.size() && pictures.size() < CustomConstants.MAX_IMAGE_SIZE; i++) {
				ImageItem item = list.get(i);
				item.bitmap = decodePicture(item.sourcePath);
				if (item.bitmap != null) {
					pictures.add(item);
				}
			}
			showPictures();
		}
	}

	/**
	 * 按比例缩小读入，长边不超过800像素
	 */
	private Bitmap decodePicture(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size until the long side fits: for a 3000x2000 photo it tests 3000,
		// then 1500, then 750, ending at 4 and decoding to about 750x500. A file that cannot be
		// read decodes to null, which onActivityResult drops.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 800) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private void putSubmission()
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", myuser.getUserId_2());
			jsonObject.put("Title", title.getText().toString());
			jsonObject.put("Content", content.getText().toString());
			JSONArray array = new JSONArray();
			for (int i = 0; i < pictures.size(); i++) {
				// Each picture is encoded from its reduced bitmap, not from the source file.
				array.put(ActivityUtils.bitmapToBase64(pictures.get(i).bitmap));
			}
			jsonObject.put("Pictures", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		// The tag -241 is how publishCallback recognises this request's reply.
		NetWorkHelper.requestForJSON(context, HttpConstant.SUBMISSION_URL, publishCallback, -241, map, myuser, false);
	}

	private MyNetCallBack publishCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {
			case -241:
				// The reply is passed on as a message so the dialog and views are touched only on
				// the handler's thread; a null reply is carried through unchanged.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("PUBLISH", data);
				msg.setData(bundle);
				publishHandler.sendMessage(msg);
				break;
			}
		}

	};

	private Handler publishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets dialog to null, so a reply that arrives after the screen has closed
			// is ignored here.
			if (dialog == null) {
				return; // 界面已关闭
			}
			dialog.dismiss();
			publish_submit.setEnabled(true);
			String aResponse = msg.getData().getString("PUBLISH");
			// A null response means the request returned no data, which is reported as a network
			// failure.
			if (aResponse == null) {
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(aResponse);
			try
			{
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Any ResultCode other than "0" shows the server's ErrorMessage; "99" also clears
				// the saved password and opens the login screen, closing this one.
				if (!person.getString("ResultCode").equals("0"))
				{
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99"))
					{
						MyPreference.getInstance(PublishActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(PublishActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						PublishActivity_n.this.finish();
					}
				}
				else
				{
					toast("发布成功，请等待审核");
					// Hands the launching intent back with RESULT_OK so the caller can tell that a
					// submission was made.
					PublishActivity_n.this.setResult(RESULT_OK, PublishActivity_n.this.getIntent());
					finish();
				}
			}
			catch (JSONException e)
			{
				// Malformed JSON is only logged; the dialog is already closed and the button
				// enabled again by this point.
				e.printStackTrace();
			}
		}
	};

	public void toast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy()
	{
		// Dismissed here so the window is not left attached, and set to null so a late reply is
		// ignored by publishHandler.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		button_return = null;
		publish_submit = null;
		super.onDestroy();
	}

}
