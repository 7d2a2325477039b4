/*
 * Collects a comment for the news item whose ID arrives as the "NewsID" intent extra, posts it,
 * and returns the created comment to the caller. Submitting checks for non-blank text and disables
 * the button, then PostNewsMessage sends the request. The network callback passes the reply to
 * messageHandler on the main thread. There, a failure re-enables the button, while success puts a
 * NewsMessage under "message" in the result intent and finishes.
 */
package com.torsavio.activity.companynews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.NewsMessage;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsMessageActivity_n extends ActivitySupport implements View.OnClickListener {
	private EditText content;
	private Button button_return;
	private Button feedback_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_message);
		initView();
		setListener();
	}

	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		content = (EditText) findViewById(R.id.content);
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// The launching intent carries no "message" extra, so the caller's onActivityResult
			// adds nothing.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.feedback_submit:
			// trim rejects text made only of whitespace. break leaves the button enabled so the
			// user can retry.
			if (content.getText().toString().trim().equals("")) {
				toast("评论不能为空");
				break;
			}
			// Stays disabled while a request is pending, so a second post cannot start.
			// messageHandler re-enables it on a null reply or a non-zero ResultCode.
			feedback_submit.setEnabled(false);
			PostNewsMessage();
			break;
		}

	}

	private void PostNewsMessage() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("NewsID", getIntent().getStringExtra("NewsID"));
			// The EditText content goes in untrimmed, so leading and trailing spaces are sent too.
			jsonObject.put("Content", content.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject
				.toString());
		// COMPANY_COMMENT comes back to messageCallback as its url argument, and that value selects how the
		// reply is handled.
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/news/comment",
				messageCallback, HttpConstant.COMPANY_COMMENT, map,
				HttpConstant.currrentUser,false);
	}

	private MyNetCallBack messageCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_COMMENT:
				// Every reply, a null one (no answer) too, goes to messageHandler, which was
				// created with the activity and so handles it on the main thread.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("COMPANY_COMMENT", data);
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
				break;
			}
		}
	};
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls feedback_submit, so a reply that arrives after the screen is gone is
			// dropped here.
			if (feedback_submit == null) {
				return; // 界面已关闭
			}
			// A null string is what messageCallback forwards when no reply came back.
			if (msg.getData().getString("COMPANY_COMMENT") == null) {
				feedback_submit.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"COMPANY_COMMENT"));
			// 此时还未读取任何json文本,直接读取就是一个JSONObject对象。
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Any ResultCode other than "0" enables the submit button again and shows
				// ErrorMessage. Code "99" also clears the stored password and sends the user to
				// LoginActivity_n.
				if (!person.getString("ResultCode").equals("0")) {
					feedback_submit.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(context).SetPassword("");
						Intent dIntent = new Intent(NewsMessageActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				} else {
					// Builds the comment from Result. The avatar is IMAGE_URL followed directly by
					// PublisherLogo.
					JSONObject object = person.getJSONObject("Result");
					NewsMessage message = new NewsMessage();
					message.setUserImage(HttpConstant.IMAGE_URL
							+ object.getString("PublisherLogo"));
					message.setUserName(object.getString("PublisherName"));
					message.setPublishDate(object.getString("PublishTime"));
					message.setNewsId(object.getString("NewsCommentID"));
					message.setContent(object.getString("Content"));
					
					// Reuses the launching intent and adds the comment under "message".
					// CompanyNewsActivity_n reads that extra in its request-code-4 branch.
					Intent intent = getIntent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("message", message);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					toast("发布成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}
	
	@Override
	public void onDestroy() {
		button_return=null;
		feedback_submit=null;
		content=null;
		super.onDestroy();
	}
}
