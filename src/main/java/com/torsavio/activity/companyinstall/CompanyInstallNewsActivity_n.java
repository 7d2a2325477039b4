/*
 * Lists the company's news items page by page with pull-to-refresh, and opens screens to edit an
 * item or add a new one. Requests go out through getCompanyNews, the reply reaches
 * companyCallback, and companyHandler parses it on the handler's thread and, guided by the
 * isfirstcome, isdownflag and isupflag flags, rebuilds the list or appends a page. Coming back
 * from the add or edit screen with update true, or resuming while the shared
 * HttpConstant.isNewsUpdate is set, reloads from page 0. loadFailed is the common exit for failed
 * loads, closing the dialog and any pull in progress.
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
import com.torsavio.activity.news.CompanyNewsAdapter_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.HttpConstant;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.pulllist.PullToRefreshView;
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

public class CompanyInstallNewsActivity_n extends ListActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private CustomProgressDialog dialog;

	private Button layout_return, add_layout;
	private PullToRefreshView mPullToRefreshView;
	private Context context;
	private CompanyNewsAdapter_n adapter2;
	/**
	 * isfirstcome sends the next page to initListView; the other two mark which pull is waiting
	 * for its reply.
	 */
	private boolean isfirstcome = true, isdownflag = false, isupflag = false;
	/**
	 * Page of the last request; reset to 0 on header pulls and reloads, stepped back when a footer
	 * pull fails.
	 */
	private int index = 0;
	/**
	 * newsList is the last parsed page; set_newsList holds everything shown and backs the adapter.
	 */
	private List<CompanyNews> newsList, set_newsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_news_edite);
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		// The static flag is shared with other screens; clearing it before reloading makes each
		// setting trigger one reload.
		if (HttpConstant.isNewsUpdate) {
			HttpConstant.isNewsUpdate = false;
			isfirstcome = true;
			index = 0;
			getCompanyNews(0);
		}
		super.onResume();
	}

	private void initView() {
		context = this;
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();
		layout_return = (Button) findViewById(R.id.button_return);
		add_layout = (Button) findViewById(R.id.add_layout);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		getCompanyNews(0);
	}

	/**
	 * Asks for one page of 20 news items of currentInfo's company; the reply arrives tagged
	 * COMPANY_NEWS.
	 */
	private void getCompanyNews(int index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", HttpConstant.currentInfo.getCompanyId());
		map.put("pageIndex", String.valueOf(index));
		map.put("pageSize", "20");
		NetWorkHelper.requestByGet(context,
				HttpConstant.IMAGE_URL + "/mobile/api/company/news",
				companyCallback, HttpConstant.COMPANY_NEWS, map,
				HttpConstant.currrentUser, false);

	}

	private MyNetCallBack companyCallback = new MyNetCallBack() {

		@Override
		public void back(String backJsonStr, int urlRequestTag) {
			switch (urlRequestTag) {
			case HttpConstant.COMPANY_NEWS:
				if (backJsonStr != null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_NEWS", backJsonStr);
					message.setData(bundle);
					companyHandler.sendMessage(message);
				} else {
					// A Message without the COMPANY_NEWS key tells companyHandler the request
					// failed.
					companyHandler.sendMessage(new Message()); // 网络失败也交给界面收尾
				}
				break;
			}

		}
	};

	private Handler companyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// dialog is nulled in onDestroy, so replies arriving after the screen closed are
			// dropped.
			if (dialog == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("COMPANY_NEWS") == null) {
				toast("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonTokener = new JSONTokener(msg.getData().getString(
					"COMPANY_NEWS"));
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				if (!jsonObject.getString("ResultCode").equals("0")) {
					toast(jsonObject.getString("ErrorMessage"));
					loadFailed();
					// Code "99" clears the saved password and returns the user to the login
					// screen.
					if (jsonObject.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(
								CompanyInstallNewsActivity_n.this).SetPassword(
								"");
						Intent dIntent = new Intent(
								CompanyInstallNewsActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						CompanyInstallNewsActivity_n.this.finish();
					}
				} else {
					if (jsonObject.getString("Result") != null
							&& !"".equals(jsonObject.getString("Result"))) {
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("Result"));
						newsList = new ArrayList<CompanyNews>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							CompanyNews info = new CompanyNews();
							info.setNewsId(jsonObject2.getString("NewsID"));
							info.setTitle(jsonObject2.getString("Title"));
							// Picture paths are made full addresses by prefixing IMAGE_URL.
							info.setPicture(HttpConstant.IMAGE_URL
									+ jsonObject2.getString("Picture"));
							info.setContent(jsonObject2.getString("Content"));
							info.setCompanyId(jsonObject2
									.getString("CompanyID"));
							info.setPublisher(jsonObject2
									.getString("CompanyName"));
							info.setPublishdate(jsonObject2
									.getString("PublishDate"));
							newsList.add(i, info);
						}
						if (isfirstcome) {
							initListView();
						} else {
							// Header pull replaces the whole list with page 0 and a new adapter,
							// so items no longer on the server drop out too.
							if (isdownflag) {
								set_newsList = new ArrayList<CompanyNews>();
								set_newsList.addAll(0, newsList);
								adapter2 = new CompanyNewsAdapter_n(
										CompanyInstallNewsActivity_n.this,
										set_newsList);
								setListAdapter(adapter2);
								mPullToRefreshView.onHeaderRefreshComplete();
								isdownflag = false;
							}
							// Footer pull appends only items whose NewsID is not shown yet. E.g.
							// shown N1 to N20 and a page returning [N20, N21] adds only N21.
							if (isupflag) {
								for (int i = 0; i < newsList.size(); i++) {
									boolean flag = false;
									for (int j = 0; j < set_newsList.size(); j++) {

										if (newsList.get(i).getNewsId()
												.equals(set_newsList.get(j)
														.getNewsId())) {
											flag = true;
											break;
										}
									}
									if (!flag) {
										set_newsList.add(newsList.get(i));
									}
								}
								adapter2.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
								isupflag = false;
							}
						}

					} else {
						// An empty Result counts as a failure; after a footer pull past the last
						// page this stops the spinner and steps index back.
						loadFailed();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON ends the load the same way an error code does.
				loadFailed();
			}

		}
	};

	// 加载失败：关闭加载框，结束下拉或上拉，退回上拉时多加的页数
	private void loadFailed() {
		dialog.dismiss();
		if (isdownflag) {
			mPullToRefreshView.onHeaderRefreshComplete();
			isdownflag = false;
		}
		if (isupflag) {
			mPullToRefreshView.onFooterRefreshComplete();
			isupflag = false;
			// Reverts the increment from onFooterRefresh. E.g. index 1, the pull makes it 2, a
			// failure returns it to 1.
			index--;
		}
	}

	private void initListView() {
		set_newsList = new ArrayList<CompanyNews>();
		// Copying keeps later pages, parsed into a new newsList, from changing the shown list.
		set_newsList.addAll(0, newsList);
		adapter2 = new CompanyNewsAdapter_n(CompanyInstallNewsActivity_n.this,
				set_newsList);
		setListAdapter(adapter2);
		// Later replies go through the header and footer branches.
		isfirstcome = false;
		dialog.dismiss();
	}

	private void setListener() {
		layout_return.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		add_layout.setOnClickListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		adapter2.setSelectedItem(position);
		adapter2.notifyDataSetChanged();
		Intent intent = new Intent(CompanyInstallNewsActivity_n.this,
				CompanyInstallNewsEditeActivity_n.class);
		Bundle bundle = new Bundle();
		// The edit screen gets the shown item under request code 1.
		bundle.putSerializable("CompanyNews", set_newsList.get(position));
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.add_layout:
			Intent intent = new Intent(CompanyInstallNewsActivity_n.this,
					CompanyInstallNewsAddActivity_n.class);
			Bundle bundle = new Bundle();
			// The add screen gets an empty CompanyNews with isAdd true, under request code 0.
			bundle.putSerializable("CompanyNews", new CompanyNews());
			bundle.putBoolean("isAdd", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

			break;
		}
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		isupflag = true;
		// Incremented before the request; loadFailed reverts it if the page fails.
		index++;
		getCompanyNews(index);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		isdownflag = true;
		index = 0;
		getCompanyNews(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
		case 1:
			// Both the add (0) and edit (1) screens cause a full reload from page 0, but only when
			// they return update true.
			if (data != null && data.getBooleanExtra("update", false)) {
				isfirstcome = true;
				index = 0;
				getCompanyNews(index);
			}
			break;
		default:
			break;
		}
	}

	public void toast(String message) {
		Toast.makeText(this, message, 3000).show();
	}

	@Override
	protected void onDestroy() {
		// A null dialog is the signal the handler uses to ignore late replies.
		layout_return = null;
		add_layout = null;
		dialog = null;
		newsList = null;
		adapter2 = null;
		context = null;
		mPullToRefreshView = null;
		set_newsList = null;
		super.onDestroy();
	}
}
