/*
 * Shows a company's product messages as a paged, pull-to-refresh list, and marks unread ones as
 * read before opening their detail screen. Network replies reach messageCallback, which packs the
 * JSON string into a Bundle and posts it to messageHandler for list pages or to readHandler for
 * the mark-read reply, so parsing and view updates run in those handlers. The flags isfirstcome,
 * isdownflag and isupflag record which load is pending and decide whether a parsed page replaces
 * set_messageList, is inserted near its top or is appended to it. index holds the last footer
 * page, and flag_read is handed back to the caller on exit.
 */
package com.torsavio.activity.companyinstall;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ProductMessage;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.pulllist.PullToRefreshView;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompanyInstallMessageActivity_n extends ListActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private Context context;
	private CustomProgressDialog dialog;
	/**
	 * isfirstcome true means the next successful page builds a new adapter; isdownflag and
	 * isupflag are set by header and footer pulls and cleared once that pull completes or fails.
	 */
	private boolean isfirstcome = true, isdownflag = false, isupflag = false;
	private Button button_return;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page number of the last footer request; header pulls ask for page 0 without touching it, and
	 * a failed footer pull steps it back.
	 */
	private int index = 0;
	/**
	 * messageList holds only the most recently parsed page; set_messageList accumulates rows
	 * across pages and is the list the adapter renders.
	 */
	private List<ProductMessage> messageList;
	private ProductMessageAdapter_n adapter2;
	private List<ProductMessage> set_messageList;
	/**
	 * Row tapped last, kept so readHandler can open it after the mark-read reply arrives.
	 */
	private ProductMessage clickMeaage;
	/**
	 * Set once a message is marked read on this screen; returned to the caller by the return
	 * button.
	 */
	private boolean flag_read;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_message);
		initView();
		setListener();
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void initView() {
		context = this;
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		// The dialog stays up until the first page builds the list or a load fails.
		dialog.show();
		button_return = (Button) findViewById(R.id.button_return);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// First page request; its reply goes to initListView because isfirstcome is still true.
		getProductMessages(0);
	}

	/**
	 * Builds a GET for one page of 20 messages of the current user's company; the reply comes back
	 * through messageCallback tagged PRODUCT_MESSAGE.
	 */
	private void getProductMessages(final int index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", HttpConstant.currrentUser.getMyCompanyID());
		map.put("pageIndex", String.valueOf(index));
		map.put("pageSize", "20");
		NetWorkHelper.requestByGet(context,
				HttpConstant.IMAGE_URL + "/mobile/api/company/message",
				messageCallback, HttpConstant.PRODUCT_MESSAGE, map,
				HttpConstant.currrentUser, false);
	}

	/**
	 * Forwarding each reply to a Handler moves the work onto the thread that created the Handler,
	 * where the views can be touched.
	 */
	private MyNetCallBack messageCallback = new MyNetCallBack() {
		public void back(String backJsonStr, int urlRequestTag) {
			switch (urlRequestTag) {
			case HttpConstant.PRODUCT_MESSAGE:
				if (backJsonStr != null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRODUCT_MESSAGE", backJsonStr);
					message.setData(bundle);
					messageHandler.sendMessage(message);
				} else {
					// An empty Message carries no PRODUCT_MESSAGE key, which messageHandler reads
					// as a network failure.
					messageHandler.sendMessage(new Message()); // 网络失败也交给界面收尾
				}
				break;
			// Mark-read reply; a null reply is dropped here, so no detail screen opens and no
			// toast is shown.
			case HttpConstant.COMPANY_MESSAGE:
				if (backJsonStr != null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_MESSAGE", backJsonStr);
					message.setData(bundle);
					readHandler.sendMessage(message);
				}
				break;
			}
		}
	};

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls dialog, so a reply arriving after the screen closed is ignored.
			if (dialog == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("PRODUCT_MESSAGE") == null) {
				toast("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonTokener = new JSONTokener(msg.getData().getString(
					"PRODUCT_MESSAGE"));
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// Any ResultCode other than "0" is an error; the server's ErrorMessage is shown
				// and any pending pull is ended.
				if (!jsonObject.getString("ResultCode").equals("0")) {
					toast(jsonObject.getString("ErrorMessage"));
					loadFailed();
					// Code "99" clears the stored password and sends the user to the login screen,
					// closing this one.
					if (jsonObject.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(
								CompanyInstallMessageActivity_n.this)
								.SetPassword("");
						Intent dIntent = new Intent(
								CompanyInstallMessageActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						CompanyInstallMessageActivity_n.this.finish();
					}
				} else {
					// Only a non-empty Result is parsed; an empty one leaves the shown list
					// unchanged.
					if (jsonObject.getString("Result") != null
							&& !"".equals(jsonObject.getString("Result"))) {
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("Result"));
						messageList = new ArrayList<ProductMessage>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							ProductMessage message = new ProductMessage();
							message.setContent(jsonObject2.getString("Content"));
							message.setMessageID(jsonObject2
									.getString("MessageID"));
							message.setProductID(jsonObject2
									.getString("ProductID"));
							// Logo paths from the server are relative, so IMAGE_URL is prefixed to
							// make full addresses.
							message.setProductLogo(HttpConstant.IMAGE_URL
									+ jsonObject2.getString("ProductLogo"));
							message.setProductName(jsonObject2
									.getString("ProductName"));
							message.setPublisher(jsonObject2
									.getString("Publisher"));
							message.setPublisherLogo(HttpConstant.IMAGE_URL
									+ jsonObject2.getString("PublisherLogo"));
							message.setPublisherName(jsonObject2
									.getString("PublisherName"));
							message.setPublishTime(jsonObject2
									.getString("PublishTime"));
							message.setRead(jsonObject2.getBoolean("IsRead"));
							message.setSpecification(jsonObject2
									.getString("Specification"));
							messageList.add(i, message);
						}
						// First load, or a reload after the detail screen reported an update: the
						// whole list is rebuilt.
						if (isfirstcome) {
							initListView();
						} else {
							// Header pull re-fetches page 0; each row whose MessageID is not yet
							// shown is inserted at its page position i, so new messages land at
							// the top in server order. E.g. shown [B, C] and page 0 [A, B, C]
							// inserts A at 0, giving [A, B, C].
							if (isdownflag) {
								for (int i = 0; i < messageList.size(); i++) {
									boolean flag = false;
									for (int j = 0; j < set_messageList.size(); j++) {

										if (messageList.get(i).getMessageID()
												.equals(set_messageList.get(j)
														.getMessageID())) {
											flag = true;
											break;
										}
									}
									if (!flag) {
										set_messageList.add(i,
												messageList.get(i));
									}
								}
								adapter2.notifyDataSetChanged();
								mPullToRefreshView.onHeaderRefreshComplete();
								isdownflag = false;
							}
							// Footer pull appends the rows of the new page whose MessageID is not
							// yet shown, so pages that overlap add no duplicate rows.
							if (isupflag) {
								for (int i = 0; i < messageList.size(); i++) {
									boolean flag = false;
									for (int j = 0; j < set_messageList.size(); j++) {

										if (messageList.get(i).getMessageID()
												.equals(set_messageList.get(j)
														.getMessageID())) {
											flag = true;
											break;
										}
									}
									if (!flag) {
										set_messageList.add(messageList.get(i));
									}
								}
								adapter2.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
								isupflag = false;
							}
						}

					}
				}
			} catch (JSONException e) {
				// A malformed reply is only logged here.
				e.printStackTrace();
			}

		}
	};

	// 加载失败：关闭加载框，结束下拉或上拉，退回上拉时多加的页数
	private void loadFailed() {
		// Callers reach this only after checking that dialog is non-null.
		dialog.dismiss();
		if (isdownflag) {
			mPullToRefreshView.onHeaderRefreshComplete();
			isdownflag = false;
		}
		if (isupflag) {
			mPullToRefreshView.onFooterRefreshComplete();
			isupflag = false;
			// Reverts the increment from onFooterRefresh so the next footer pull asks for the same
			// page again. E.g. index 2, the pull makes it 3, a failure returns it to 2.
			index--;
		}
	}

	private void initListView() {
		set_messageList = new ArrayList<ProductMessage>();
		// Copying into a separate list keeps later pages, parsed into a new messageList, from
		// changing what the adapter shows.
		set_messageList.addAll(0, messageList);
		adapter2 = new ProductMessageAdapter_n(
				CompanyInstallMessageActivity_n.this, set_messageList);
		setListAdapter(adapter2);
		// Later replies go to the header and footer merge branches instead of rebuilding the
		// adapter.
		isfirstcome = false;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The flag must be set before the request so the reply is appended and the footer spinner
		// stopped.
		isupflag = true;
		index++;
		getProductMessages(index);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		isdownflag = true;
		// Page 0 is requested without resetting index, so footer pulls continue after the deepest
		// page already loaded.
		getProductMessages(0);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.button_return:
			Intent intent = getIntent();
			// getIntent returns the same Intent passed to setResult below, so flag_read reaches
			// the caller.
			intent.putExtra("flag_read", flag_read);
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		adapter2.setSelectedItem(position);
		adapter2.notifyDataSetChanged();
		clickMeaage = set_messageList.get(position);
		// Read messages open the detail at once with update false; unread ones first go through
		// setRead and open from readHandler.
		if (clickMeaage.isRead()) {
			Intent intent = new Intent(CompanyInstallMessageActivity_n.this,
					MessageDescActivity_n.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ProductMessage", clickMeaage);
			bundle.putSerializable("update", false);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} else {
			setRead();
		}

	}

	/**
	 * Sends a PUT with the company and the clicked MessageID, flattened into a parameter map by
	 * ActivityUtils.getJsonParser; the reply returns tagged COMPANY_MESSAGE.
	 */
	private void setRead() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currrentUser
					.getMyCompanyID());
			jsonObject.put("MessageID", clickMeaage.getMessageID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject
				.toString());
		NetWorkHelper.requestByPut(context,
				HttpConstant.IMAGE_URL + "/mobile/api/company/message",
				messageCallback, HttpConstant.COMPANY_MESSAGE, map,
				HttpConstant.currrentUser, false);

	}

	/**
	 * Request 1 is the detail screen; when it returns update true, the list is rebuilt from page 0
	 * through the isfirstcome branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null && data.getBooleanExtra("update", false)) {
				isfirstcome = true;
				index = 0;
				getProductMessages(index);
			}
			break;
		default:
			break;
		}
	}

	private Handler readHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			// messageCallback posts here only non-null replies, so the string is present.
			JSONTokener jsonTokener = new JSONTokener(msg.getData().getString(
					"COMPANY_MESSAGE"));
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				if (!jsonObject.getString("ResultCode").equals("0")) {
					toast(jsonObject.getString("ErrorMessage"));
					if (jsonObject.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(
								CompanyInstallMessageActivity_n.this)
								.SetPassword("");
						Intent dIntent = new Intent(
								CompanyInstallMessageActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						CompanyInstallMessageActivity_n.this.finish();
					}
				} else {
					// On success the detail opens with update true, and flag_read records that a
					// message was read so the caller is told on exit.
					Intent intent = new Intent(
							CompanyInstallMessageActivity_n.this,
							MessageDescActivity_n.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ProductMessage", clickMeaage);
					bundle.putSerializable("update", true);
					intent.putExtras(bundle);
					CompanyInstallMessageActivity_n.this.startActivityForResult(
							intent, 1);
					flag_read = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	public void toast(String message) {
		Toast.makeText(this, message, 3000).show();
	}

	@Override
	protected void onDestroy() {
		// Nulling dialog is what makes late handler deliveries return early.
		context = null;
		dialog = null;
		button_return = null;
		mPullToRefreshView = null;
		messageList = null;
		set_messageList = null;
		adapter2 = null;
		clickMeaage = null;
		super.onDestroy();
	}
}
