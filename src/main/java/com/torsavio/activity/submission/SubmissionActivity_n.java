/*
 * Shows a paged list of submissions from the gossip endpoint, twenty per page. Pull-down reloads
 * from page 0 and pull-up loads the next page. Each request goes through NetWorkHelper, and its
 * callback wraps the raw response in a Message for submissionHandler. The handler parses the JSON
 * into sublist and then, depending on isfirstcome, isdownflag and isupflag, builds the adapter,
 * replaces the shown list or merges new items into set_sublist. Every failure path ends in
 * loadFailed, which closes the dialog and resets the pull state, and tapping a row opens
 * SubmissionDesActivity_n with that item.
 */
package com.torsavio.activity.submission;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.adapter.SubmissionAdapter;
import com.torsavio.entity.Submission;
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

/**
 * 爆料
 * 
 */
public class SubmissionActivity_n extends ListActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private Context context;
	private Button button_return;
	private CustomProgressDialog dialog;
	/**
	 * sublist holds only the items of the latest response, while set_sublist is what the adapter
	 * shows: it is built from sublist on first load or pull-down and extended on pull-up.
	 */
	private List<Submission> sublist, set_sublist;
	private SubmissionAdapter mAdapter;
	private User myuser;
	private Button button_publish;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page number of the last request, counted from 0. Pull-up increments it, a failed pull-up
	 * takes it back, and pull-down resets it to 0.
	 */
	private int index = 0;
	/**
	 * isfirstcome stays true until a page parses successfully, so any successful response before
	 * that builds the list through initListView. isdownflag and isupflag mark which pull is in
	 * progress and are cleared when it completes or fails.
	 */
	private boolean isfirstcome = true;
	private boolean isdownflag = false;
	private boolean isupflag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submission);
		initView();
		setListener();
	}

	private void initView() {
		context = this;
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();
		myuser = (User)getApplicationContext();
		button_return = (Button) findViewById(R.id.button_return);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		button_publish = (Button) findViewById(R.id.button_publish);
		// Only a user whose guest flag is 0 gets the publish button; any other value hides it.
		if(myuser.getIsGuest()==0)
			button_publish.setVisibility(Button.VISIBLE);
		else
			button_publish.setVisibility(Button.GONE);
		// Page 0 is requested while the loading dialog is showing; either initListView or
		// loadFailed dismisses it.
		getSubmissionList(0);
	}
	
	/**
	 * 获取信息列表
	 */
	private void getSubmissionList(int index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PageIndex", String.valueOf(index));
		map.put("PageSize", "20");
		NetWorkHelper.requestByGet(context,
				HttpConstant.IMAGE_URL + "/mobile/api/gossip", submissionCallback,
				HttpConstant.SUBMISSION, map, myuser,false);
	}

	/**
	 * The response is handed to submissionHandler, which was created on the activity's thread, so
	 * parsing and all view updates run on that thread's looper.
	 */
	private MyNetCallBack submissionCallback = new MyNetCallBack() {

		@Override
		public void back(String content, int tag) {
			switch (tag) {
			case HttpConstant.SUBMISSION:
				// A null content (failed request) is passed on too, so the handler can clean up.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("SUBMISSION", content);
				msg.setData(bundle);
				submissionHandler.sendMessage(msg);
				break;
			default:
				break;
			}

		}

	};

	private Handler submissionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets dialog to null, so a response that arrives after the screen is
			// destroyed is dropped here before any view is touched.
			if (dialog == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("SUBMISSION") == null) {
				Alert("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"SUBMISSION"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();

				// Any ResultCode other than "0" is an error shown with the server's ErrorMessage.
				// Code "99" also clears the stored password, opens the login screen and closes
				// this one.
				if (!person.getString("ResultCode").equals("0")) {
					Alert(person.getString("ErrorMessage"));
					loadFailed();
					if (person.getString("ResultCode").equals("99")) {
    					// 登陆失效
    					MyPreference.getInstance(context).SetPassword("");
    					Intent dIntent = new Intent(SubmissionActivity_n.this,
    							LoginActivity_n.class);
    					startActivity(dIntent);
    					finish();
    				}
				} else {
					// A missing key throws a JSONException, caught below. An empty Result returns
					// without changing the list, ending the loading as a failure does.
					if (person.getString("Result") == null
							|| "".equals(person.getString("Result"))) {
						loadFailed();
						return;
					}

					JSONArray result = new JSONArray(person
							.getString("Result"));

					// Each entry needs GossipId, Publisher, PublisherID, Content, Title,
					// PublishDate and a Pictures array, and a missing key aborts the whole page
					// through the JSONException handler. Picture addresses are made absolute by
					// prefixing HttpConstant.IMAGE_URL.
					sublist = new ArrayList<Submission>();
					for(int i=0;i<result.length();i++)
					{
						JSONObject temp = new JSONObject();
						temp=result.getJSONObject(i);
						Submission item=new Submission();
						item.setGossipId(temp.getString("GossipId"));
						item.setPublisher(temp.getString("Publisher"));
						item.setPublisherID(temp.getString("PublisherID"));
						item.setContent(temp.getString("Content"));
						item.setTitle(temp.getString("Title"));
						item.setPublishDate(temp.getString("PublishDate"));
						
						JSONArray imageaArray=new JSONArray();
						imageaArray=temp.getJSONArray("Pictures");
						List<Object> imageList=new ArrayList<Object>();
						for(int j=0;j<imageaArray.length();j++)
						{
							JSONObject imageObject=new JSONObject();
							imageObject=imageaArray.getJSONObject(j);
							imageList.add(HttpConstant.IMAGE_URL+imageObject.getString("address"));
						}
						item.setPictures(imageList);
						sublist.add(i, item);
					}

					if (isfirstcome) {
						// 首次进入
						initListView();
					} else {
						// 下拉刷新
						if (isdownflag) {
							// A pull-down discards everything shown and starts over with page 0's
							// items and a new adapter.
							set_sublist = new ArrayList<Submission>();
							set_sublist.addAll(0, sublist);
							mAdapter = new SubmissionAdapter(
									SubmissionActivity_n.this, set_sublist);
							setListAdapter(mAdapter);
							mPullToRefreshView.onHeaderRefreshComplete();
							isdownflag = false;
						}

						// 上拉加载更多
						if (isupflag) {
							// Items already shown, matched by GossipId, are skipped so overlapping
							// pages add nothing twice. For example, a page of 20 with 3 known ids
							// appends 17. Every new item is compared against every shown one.
							boolean flag = false;
							for (int i = 0; i < sublist.size(); i++) {
								flag = false;
								for (int j = 0; j < set_sublist.size(); j++) {
									if(sublist.get(i).getGossipId().equals(set_sublist.get(j).getGossipId()))
									{
										flag = true;
										break;
									}
								}
								if (!flag) {
									set_sublist.add(sublist.get(i));
								}
							}
							mAdapter.notifyDataSetChanged();
							mPullToRefreshView.onFooterRefreshComplete();
							isupflag = false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loadFailed();
			}
		}
	};

	// 加载失败：关闭加载框，结束刷新，退回上拉加的页码
	private void loadFailed() {
		// The page number is rolled back only for a pull-up. For example, a failed pull-up from
		// index 1 returns it to 0, so the next pull-up asks for page 1 again.
		dialog.dismiss();
		if (isdownflag) {
			mPullToRefreshView.onHeaderRefreshComplete();
			isdownflag = false;
		}
		if (isupflag) {
			mPullToRefreshView.onFooterRefreshComplete();
			isupflag = false;
			index--;
		}
	}

	/**
	 * Runs on the first successful page only and copies it into set_sublist, the list the adapter
	 * holds from then on.
	 */
	private void initListView() {
		set_sublist = new ArrayList<Submission>();
		set_sublist.addAll(0, sublist);
		mAdapter = new SubmissionAdapter(SubmissionActivity_n.this, set_sublist);
		setListAdapter(mAdapter);
		isfirstcome = false;
		// The first successful page dismisses the loading dialog; a failure does it in loadFailed.
		dialog.dismiss();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes set_sublist, the list backing the adapter. The chosen item travels as a
		// Serializable extra under the key "Submission", which SubmissionDesActivity_n reads back.
		mAdapter.setSelectedItem(position);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(SubmissionActivity_n.this,
				SubmissionDesActivity_n.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Submission", set_sublist.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Shows a message with a single button that only closes the dialog.
	 */
	private void Alert(String message) {
		new AlertDialog.Builder(SubmissionActivity_n.this)
				.setTitle("提示信息")
				.setMessage(message)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		button_publish.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.button_publish:
			Intent dIntent = new Intent(SubmissionActivity_n.this,
					PublishActivity_n.class);
			startActivity(dIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isupflag = true;
		// index is advanced before the request, and loadFailed undoes the increment if this page
		// fails.
		index++;
		getSubmissionList(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isdownflag = true;
		// 刷新后从第一页重新分页
		index = 0;
		getSubmissionList(0);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing dialog here is what lets submissionHandler recognise and drop responses that
		// arrive after destruction.
		this.context = null;
		button_return = null;
		sublist = null;
		mAdapter = null;
		button_publish = null;
		dialog = null;
		set_sublist = null;
		mPullToRefreshView = null;
		super.onDestroy();
	}
}
