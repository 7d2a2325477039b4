/*
 * Lets the user write a message about one product and posts it to the company message endpoint.
 * The ProductDesc from the launching Intent supplies the company and product IDs. Submitting
 * disables the button, builds a JSON body, turns it into a String map and sends it through
 * NetWorkHelper. The reply reaches messageCallback, which passes the raw text to messageHandler,
 * so parsing and widget changes run on the thread that created the activity. Success finishes with
 * RESULT_OK, any failure re-enables the button, and ResultCode "99" clears the stored password and
 * opens the login screen.
 */
package com.torsavio.activity.companyproduct;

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
import com.torsavio.entity.ProductDesc;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductMessageActivity_n extends ActivitySupport implements
		View.OnClickListener {
	private Button button_return;
	private Button feedback_submit;
	private EditText content;
	/**
	 * Read from the "ProductDesc" extra in initView and cleared in onDestroy.
	 */
	private ProductDesc desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_message2);

		initView();
		setListener();
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		content = (EditText) findViewById(R.id.content);

		desc = (ProductDesc) getIntent().getSerializableExtra("ProductDesc");
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// Returns the launching Intent unchanged along with RESULT_OK.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.feedback_submit:
			// Text made only of whitespace counts as empty, and nothing is sent.
			if (content.getText().toString().trim().equals("")) {
				toast("留言不能为空");
			} else {
				// Prevents repeat submissions while the request is pending; only the failure paths
				// in handleMessage enable it again.
				feedback_submit.setEnabled(false);
				PostProductMessage();
			}
			break;
		default:
			break;
		}
	}

	// 发送留言到服务器
	private void PostProductMessage() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", desc.getCompanyID());
			jsonObject.put("ProductID", desc.getProductID());
			jsonObject.put("Content", content.getText());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The JSON text goes through ActivityUtils.getJsonParser, and the String map it returns is
		// what NetWorkHelper sends.
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject
				.toString());

		// The COMPANY_MESSAGE action type passed here is the value the callback switches on to
		// recognise this reply.
		NetWorkHelper.requestForJSON(this,
				HttpConstant.IMAGE_URL + "/mobile/api/company/message",
				messageCallback, HttpConstant.COMPANY_MESSAGE,
				map, HttpConstant.currrentUser, false);
	}

	private MyNetCallBack messageCallback = new MyNetCallBack() {
		@Override
		public void back(String result, int actionType) {
			switch (actionType) {
			case HttpConstant.COMPANY_MESSAGE:
				// A null result is passed on unchanged, and handleMessage treats it as a network
				// failure.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("COMPANY_MESSAGE", result);
				msg.setData(bundle);
				messageHandler.sendMessage(msg);

				break;

			default:
				break;
			}
		}
	};

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls this field, so a reply that arrives after the screen closes is
			// ignored.
			if (feedback_submit == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("COMPANY_MESSAGE") == null) {
				feedback_submit.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"COMPANY_MESSAGE"));
			try {

				JSONObject person = (JSONObject) jsonParser.nextValue();
				// A missing ResultCode or ErrorMessage key throws JSONException, which the catch
				// below only logs.
				if (person.getString("ResultCode").equals("0")) {
					setResult(RESULT_OK, getIntent());
					finish();
					toast("留言成功");
				} else {
					feedback_submit.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					// "99" clears the saved password, opens the login screen and closes this one;
					// the server's message has already been shown.
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(ProductMessageActivity_n.this)
								.SetPassword("");
						Intent dIntent = new Intent(
								ProductMessageActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 提示信息
	 */
	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}

	@Override
	public void onDestroy() {

		// Nulling feedback_submit is what makes handleMessage ignore replies that arrive late.
		button_return = null;
		feedback_submit = null;
		content = null;
		desc = null;
		super.onDestroy();
	}
}
