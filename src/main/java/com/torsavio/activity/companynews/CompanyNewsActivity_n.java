/*
 * Shows one company news item and its comments, taken from the CompanyNews passed in the launching
 * intent, and lets a user add a comment. onCreate fills the views and sets the comment button's
 * visibility from the current user, then wires the listeners. The comment button opens
 * NewsMessageActivity_n with request code 4, and onActivityResult puts the returned comment at the
 * top of the shared messageList. Tapping a comment shows its text in a dialog. The return button
 * hands isUpdate back to the caller. A network callback and handler pair can also turn a
 * COMPANY_COMMENT reply into a new comment at the end of the same list.
 */
package com.torsavio.activity.companynews;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.torsavio.entity.NewsMessage;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompanyNewsActivity_n extends ActivitySupport implements View.OnClickListener {
	private Button button_return;
	private ImageView newsImage;
	private TextView newsTitle;
	private TextView newsDate;
	private TextView newsContent;
	private TextView newsPublish;
	private CompanyNews news;//传进来的
	/**
	 * Library-wide loader instance, shared with the comment adapter.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private TextView title_message;
	private ListView message_list;
	private List<NewsMessage> messageList;// 留言List
	private NewsMessageAdapter_n messageAdapter;
	private Button message_button;
	private View line1;
	/**
	 * Starts false and becomes true when a comment is added, either through onActivityResult or
	 * the success branch of messageHandler.
	 */
	private boolean isUpdate = false;
	private AlertDialog dialog2;
	/**
	 * Text sent as Content by PostNewsMessage. It is reset to "" once the server accepts a
	 * comment.
	 */
	private String messageStr;
	private ScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first because setListener attaches to the views it looks up.
		initView();
		setListener();
	}

	private void initView() {
		setContentView(R.layout.activity_company_news);
		button_return = (Button) findViewById(R.id.button_return);
		newsImage = (ImageView) findViewById(R.id.newsImage);
		newsTitle = (TextView) findViewById(R.id.newsTitle);
		newsDate = (TextView) findViewById(R.id.newsDate);
		newsContent = (TextView) findViewById(R.id.newsContent);
		title_message = (TextView) findViewById(R.id.title_message);
		newsPublish = (TextView) findViewById(R.id.newsPublish);
		message_list = (ListView) findViewById(R.id.message_list);
		message_button = (Button) findViewById(R.id.message_button);
		line1 = findViewById(R.id.line1);
		scroll = (ScrollView) findViewById(R.id.scroll);

		// The caller must put a CompanyNews under the key "CompanyNews", because every field shown
		// below is read from it.
		news = (CompanyNews) getIntent().getSerializableExtra("CompanyNews");
		newsTitle.setText(news.getTitle());
		newsDate.setText(news.getPublishdate());
		newsContent.setText(news.getContent());
		newsPublish.setText("发布者：" + news.getPublisher());

		// user_head3 stands in while loading, for an empty URI and on failure. RGB_565 keeps 2
		// bytes per pixel, and each image fades in over 100 ms.
		options = new DisplayImageOptions.Builder()//图片加载选项
		.showStubImage(R.drawable.user_head3)
				.showImageForEmptyUri(R.drawable.user_head3)
				.showImageOnFail(R.drawable.user_head3).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100))
				.build();
		// With no picture, newsImage keeps its layout default. Otherwise FIT_XY stretches the
		// loaded image to the view bounds.
		if (news.getPicture() != null && !"".equals(news.getPicture())) {
			imageLoader.displayImage(news.getPicture(), newsImage, options);
			newsImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// 控制留言按钮：游客或本公司的新闻不显示
		if (HttpConstant.currrentUser.getIsGuest()==0) {
			if (HttpConstant.currrentUser.getMyCompanyID().equals(
					news.getCompanyId())) {
				message_button.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			}
		} else {
			message_button.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}

		// 控制信息列表，在上一界面已经获取到
		messageList = news.getNewscomments();
		// The adapter is built over this same list object, so adding to messageList and resetting
		// the adapter later shows new comments.
		if (messageList != null && messageList.size() > 0) {
			title_message.setVisibility(View.VISIBLE);
			messageAdapter = new NewsMessageAdapter_n(CompanyNewsActivity_n.this, messageList);
			message_list.setAdapter(messageAdapter);
			// Called again after every adapter reset in this class, so the list's height keeps up
			// with its rows.
			ActivityUtils.setListViewHeight(message_list);
			// Returns the ScrollView to the top so the news header shows first.
			scroll.smoothScrollTo(0, 0);
		}else {
			// A non-null empty list lets onActivityResult and the handler add to it even when the
			// news came without comments.
			messageList=new ArrayList<NewsMessage>();
			title_message.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		message_button.setOnClickListener(this);
		// position indexes messageList directly, which matches the rows because the adapter reads
		// from the same list.
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final AlertDialog dialog = new AlertDialog.Builder(context)
						.create();
				TextView textView = new TextView(context);
				textView.setText(messageList.get(position).getContent());
				dialog.setView(textView);
				
				dialog.show();
					
				// Tapping the comment text closes the dialog. The listener is attached after show,
				// but it still takes effect because the view is already in the dialog.
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					dialog.cancel() ;
					}
					});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// RESULT_OK is returned on every back press. "update" carries isUpdate, which is true
			// once a comment was added here.
			Intent intent = getIntent();
			intent.putExtra("update", isUpdate);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.message_button:
			// Request code 4 is the value that onActivityResult switches on.
			Intent intent2 = new Intent(this, NewsMessageActivity_n.class);
			intent2.putExtra("NewsID", news.getNewsId());
			startActivityForResult(intent2, 4);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			// The comment screen's return button sends back its launching intent, which has no
			// "message" extra, so nothing is added in that case. resultCode is not checked.
			if (data != null && data.getSerializableExtra("message") != null) {
				NewsMessage message = (NewsMessage)data.getSerializableExtra("message");
				isUpdate = true;
				// Index 0 puts the newest comment first. The adapter is rebuilt over the same list
				// so the new row is drawn.
				messageList.add(0,message);
				
				messageAdapter = new NewsMessageAdapter_n(CompanyNewsActivity_n.this, messageList);
				message_list.setAdapter(messageAdapter);
				ActivityUtils.setListViewHeight(message_list);
			}
			break;
		}
	}

	/**
	 * Forwards only COMPANY_COMMENT replies that are not null to messageHandler, so a missing
	 * reply produces no message here.
	 */
	private MyNetCallBack messageCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_COMMENT:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_COMMENT", data);
					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	/**
	 * Created as the activity is constructed, so it handles messages on the main thread where the
	 * views may be touched.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"COMPANY_COMMENT"));
			// 此时还未读取任何json文本,直接读取就是一个JSONObject对象。
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// "0" means success. Any other code toasts ErrorMessage, and "99" also clears the
				// stored password and opens the login screen.
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(context).SetPassword("");
						Intent dIntent = new Intent(CompanyNewsActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				} else {
					// Unlike onActivityResult, this branch appends the comment at the end of the
					// list. The avatar URL is IMAGE_URL followed directly by PublisherLogo.
					messageStr = "";
					isUpdate = true;
					JSONObject object = person.getJSONObject("Result");
					NewsMessage message = new NewsMessage();
					message.setUserImage(HttpConstant.IMAGE_URL
							+ object.getString("PublisherLogo"));
					message.setUserName(object.getString("PublisherName"));
					message.setPublishDate(object.getString("PublishTime"));
					message.setNewsId(object.getString("NewsCommentID"));
					message.setContent(object.getString("Content"));
					messageList.add(message);
					messageAdapter = new NewsMessageAdapter_n(CompanyNewsActivity_n.this, messageList);
					message_list.setAdapter(messageAdapter);
					ActivityUtils.setListViewHeight(message_list);
					toast("发布成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends {NewsID, Content: messageStr}, converted to a map, to the comment endpoint. It is
	 * tagged COMPANY_COMMENT so that the reply reaches messageCallback.
	 */
	private void PostNewsMessage() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("NewsID", news.getNewsId());
			jsonObject.put("Content", messageStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject
				.toString());
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/news/comment",
				messageCallback, HttpConstant.COMPANY_COMMENT, map,
				HttpConstant.currrentUser,false);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}

	@Override
	public void onDestroy() {
		button_return=null;
		newsImage=null;
		newsTitle=null;
		newsDate = null;
		newsContent = null;
		newsPublish = null;
		news = null;
		imageLoader = null;
		options = null;
		title_message=null;
		message_list=null;
		messageList=null;
		messageAdapter=null;
		message_button=null;
		line1=null;
		dialog2=null;
		scroll=null;
		super.onDestroy();
	}
}
