/*
 * Lets a user send written feedback: the username field is prefilled from the application-wide
 * User, and Submit sends the user id, username and text to the suggest endpoint. The network reply
 * arrives in feedCallback, which forwards it as a Message to feedHandler; handleMessage then does
 * all toasts, button changes and navigation. The Submit button is disabled while a request is
 * outstanding and enabled again when a reply or a network failure is handled. onDestroy nulls the
 * views, and feedHandler checks for that so a late reply is ignored.
 */
package com.torsavio.activity.install;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedBackActivity_n extends ActivitySupport implements View.OnClickListener
{

	private Button button_return;
	private Button feedback_submit;
	private EditText content,edit_username;
	private User myuser;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		setListener();

	}

	private void initView()
	{
		// The application object is the shared User session, which supplies the username here and
		// the id and credentials used in the request.
		myuser = (User) getApplicationContext();
		button_return = (Button) findViewById(R.id.button_return);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		content = (EditText) findViewById(R.id.content);
		edit_username=(EditText)findViewById(R.id.edit_username);
		edit_username.setText(myuser.getUsername());

	}

	private void setListener()
	{
		button_return.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_return:
				this.setResult(RESULT_OK, this.getIntent());
				finish();
				break;
			case R.id.feedback_submit:
				// Trimming makes whitespace-only input count as empty: "   " becomes "" and only
				// the toast is shown, with no request sent.
				if (content.getText().toString().trim().equals(""))
				{
					toast("意见不能为空");
				} else {
					// Disabling before the request blocks a second submit while the first is in
					// flight.
					feedback_submit.setEnabled(false);
					putFeedBack();
				}
				break;
			
		}
	}

	
	private void putFeedBack()
	{
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("UserID", ((User) this.getApplicationContext()).getUserId_2());
			jsonObject.put("UserName", ((User) this.getApplicationContext()).getUsername());
			jsonObject.put("Content", content.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON string is turned back into a map by ActivityUtils.getJsonParser before sending.
		setFeedBack(jsonObject.toString());
	}
	
	private void setFeedBack(String json){
    	Map<String, String> map = ActivityUtils.getJsonParser(json);
    	// HttpConstant.FEEDBACK is the request tag that comes back as the url argument in
    	// feedCallback, which is how the switch there matches this call.
    	NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/suggest", feedCallback, HttpConstant.FEEDBACK, map, myuser, false);
    }
	
	
	private MyNetCallBack feedCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.FEEDBACK:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("FEEDBACK", data);
					msg.setData(bundle);
					feedHandler.sendMessage(msg);
				} else {
					// An empty message has no "FEEDBACK" entry, so handleMessage reads null and
					// takes the network-failure branch.
					feedHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			}
		}

	};

	private Handler feedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// feedback_submit is null only after onDestroy, so a reply arriving after the screen
			// closed is dropped here.
			if (feedback_submit == null)
			{
				return; // 界面已关闭
			}

			String aResponse = msg.getData().getString("FEEDBACK");
			if (aResponse == null)
			{
				feedback_submit.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(aResponse);
			try
			{
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// "0" means success. Any other code shows the server's ErrorMessage, and "99" also
				// clears the saved password and replaces this screen with the login screen.
				if (!person.getString("ResultCode").equals("0"))
				{
					feedback_submit.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99"))
					{
						MyPreference.getInstance(FeedBackActivity_n.this).SetPassword("");
						Intent dIntent = new Intent(FeedBackActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						FeedBackActivity_n.this.finish();
					}
				}
				else
				{
					feedback_submit.setEnabled(true);
					toast("您的意见已发送成功，我们会尽快处理");
					// After a successful send the caller receives RESULT_CANCELED, while the
					// return button gives it RESULT_OK.
					FeedBackActivity_n.this.setResult(RESULT_CANCELED, FeedBackActivity_n.this.getIntent());
					finish();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private void Alert(String message)
	{
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		}).show();
	}

	public void toast(String msg)
	{

		Toast.makeText(this, msg, 3000).show();
	}

	@Override
	public void onDestroy()
	{
		// Nulling the views is the signal feedHandler checks to tell that the activity has closed.
		button_return = null;
		feedback_submit = null;
		content = null;
		edit_username=null;
		super.onDestroy();
	}

}
