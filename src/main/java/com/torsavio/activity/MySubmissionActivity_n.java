/*
 * Lists the current user's submissions page by page with pull-to-refresh at both ends. A GET
 * request goes through NetWorkHelper, statusCallback wraps the raw reply in a Message, and
 * statusHandler parses the JSON into Submission objects. The first successful reply builds the
 * adapter, a header refresh replaces the list with page 0, and a footer refresh appends the unseen
 * items of the next page. The fields isfirstcome, isdownflag, isupflag and index are shared
 * between the refresh callbacks and the handler and decide which path a reply takes. ResultCode
 * "99" clears the stored password and sends the user to login.
 */
package com.torsavio.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.activity.submission.SubmissionDesActivity_n;
import com.torsavio.adapter.MySubmissionAdapter_n;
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

//发布报料状态界面
public class MySubmissionActivity_n extends ListActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

    private Button button_return;
    
    private Context context;
    
	private MySubmissionAdapter_n mAdapter;
	
	/**
	 * Items parsed from the latest reply only; the list is rebuilt on every successful response.
	 */
	private List<Submission> sublist;
	
	/**
	 * The list actually backing the adapter: a header refresh swaps it for a fresh copy, and a
	 * footer refresh appends to it in place before notifyDataSetChanged.
	 */
	private List<Submission> set_sublist;
	
	private PullToRefreshView mPullToRefreshView;
	
	/**
	 * Stays true until the first successful page builds the adapter; while it is true the refresh
	 * flags are not consulted.
	 */
	private boolean isfirstcome = true;
	
	private CustomProgressDialog dialog;
	
	/**
	 * Set by onHeaderRefresh and cleared by the handler or loadFailed, which also ends the header
	 * animation.
	 */
	private boolean isdownflag = false;
	
	/**
	 * Set by onFooterRefresh and cleared by the handler or loadFailed, which also ends the footer
	 * animation.
	 */
	private boolean isupflag = false;
	/**
	 * Last requested page. Footer refresh increments it, header refresh resets it to 0, and
	 * loadFailed steps it back after a failed footer load, so a retry asks for the same page.
	 */
	private int index = 0;
	private User myuser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysubmission);
		initView();
		setListener();
	}
	
	private void initView(){
		context = this;
		
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		// The dialog stays up until initListView or loadFailed dismisses it.
		dialog.show();
		
		button_return = (Button) findViewById(R.id.button_return);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		
		// The application object is cast to User; it supplies the user id and is also passed to
		// the network helper.
		myuser = (User) getApplicationContext();
		
		getSubmissionStatus(0);
		
	}
	
	//获取报料状态
	private void getSubmissionStatus(int index){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());
		map.put("pageIndex", String.valueOf(index));
		map.put("pageSize", "20");
		NetWorkHelper.requestByGet(this,
				HttpConstant.IMAGE_URL + "/mobile/api/gossip/user", statusCallback,
				HttpConstant.SUBMISSION_STATUS, map,myuser,false);
	}
	
	/**
	 * Forwards the reply, possibly null, unparsed to statusHandler in a Bundle, so all parsing and
	 * view updates happen in the handler.
	 */
	private MyNetCallBack statusCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {

			switch (url) {
			case HttpConstant.SUBMISSION_STATUS:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("SUBMISSION_STATUS", data);
				msg.setData(bundle);
				statusHandler.sendMessage(msg);
				break;
			}
		}
	};
	
	private Handler statusHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			// A null reply is treated as a network failure.
			if (msg.getData().getString("SUBMISSION_STATUS") == null) {
				toast("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("SUBMISSION_STATUS"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Any ResultCode other than "0" fails the load; "99" additionally clears the saved
				// password and opens login, and ErrorMessage is toasted in both cases.
				if(!person.getString("ResultCode").equals("0")){
					loadFailed();
					//token失效的case
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(MySubmissionActivity_n.this).SetPassword("");
						Intent dIntent =  new Intent(MySubmissionActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}					
					toast(person.getString("ErrorMessage"));
				}else{
					// A missing Result key throws and ends in the catch; an empty string goes to
					// loadFailed.
					if(person.getString("Result")!=null&&!"".equals(person.getString("Result"))){
						JSONArray result = new JSONArray(person.getString("Result"));
						sublist = new ArrayList<Submission>();
						for (int i = 0; i < result.length(); i++) {
							Submission item;
							JSONObject itemoJson = new JSONObject();
							itemoJson = result.getJSONObject(i);
							item = new Submission();
							item.setGossipId(itemoJson.getString("GossipId"));
							item.setPublisher(itemoJson.getString("Publisher"));
							item.setPublisherID(itemoJson.getString("PublisherID"));
							item.setContent(itemoJson.getString("Content"));
							item.setTitle(itemoJson.getString("Title"));
							item.setPublishDate(itemoJson.getString("PublishDate"));
							item.setStatus(itemoJson.getString("Status"));
							JSONArray imageaArray = new JSONArray();
							JSONObject imageObject = new JSONObject();
							imageaArray = itemoJson.getJSONArray("Pictures");
							List<Object> imageList = new ArrayList<Object>();
							for(int j =0 ; j < imageaArray.length(); j ++){
								imageObject = imageaArray.getJSONObject(j);
								// Each picture address is prefixed with HttpConstant.IMAGE_URL to
								// form the stored URL.
								imageList.add(HttpConstant.IMAGE_URL+imageObject.getString("address"));
							}
							item.setPictures(imageList);
							sublist.add(i, item);
						}

						// After the first load, a reply arriving with neither refresh flag set
						// changes nothing on screen.
						if(isfirstcome){
							initListView();
						}else {
							if(isdownflag)
							{
								set_sublist = new ArrayList<Submission>();
								set_sublist.addAll(0, sublist);
								mAdapter = new MySubmissionAdapter_n(context, set_sublist);
								setListAdapter(mAdapter);
								mPullToRefreshView.onHeaderRefreshComplete();
								isdownflag = false;
							}
							if(isupflag)
							{
								// Merges by GossipId: with shown ids {1,2} and page ids {2,3},
								// only 3 is appended. An empty page adds nothing and keeps the
								// advanced index.
								boolean flag = false;
								for(int i =0 ;i <sublist.size(); i++){
									flag = false;
									for(int j = 0;j < set_sublist.size(); j ++){
										if(sublist.get(i).getGossipId().equals(set_sublist.get(j).getGossipId())){
											//找到相同的
											flag = true;
											break;
										}
									}
									if(!flag){
										set_sublist.add(sublist.get(i));
									}
								}
								mAdapter.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
								isupflag = false;
							}

						} 
					}else{
						loadFailed();
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				loadFailed();
			}
		}
	};
	
	// 加载失败：关闭加载框，结束刷新，退回上拉加的页码
	private void loadFailed(){
		dialog.dismiss();
		if(isdownflag){
			mPullToRefreshView.onHeaderRefreshComplete();
			isdownflag = false;
		}
		if(isupflag){
			mPullToRefreshView.onFooterRefreshComplete();
			isupflag = false;
			index--;
		}
	}
	
	public void toast(String msg) {
        Toast.makeText(this, msg, 3000).show();
    }
	
	private void initListView(){
	    // Copying into a separate list keeps the displayed items apart from sublist, which each
	    // later reply rebuilds.
	    set_sublist = new ArrayList<Submission>();
	    set_sublist.addAll(0, sublist);
		mAdapter = new MySubmissionAdapter_n(this, set_sublist);
		setListAdapter(mAdapter);
		isfirstcome = false;
		
		dialog.dismiss();
	}
	
	private void Alert(String message) {
  	  
  		 
			new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		 
  	  
  }
	
	private void setListener(){
		button_return.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Marks the row as selected, then opens the detail screen with request code 0, passing the
		// item as a Serializable.
		mAdapter.setSelectedItem(position);
		mAdapter.notifyDataSetChanged();

		Intent intent =  new Intent(context, SubmissionDesActivity_n.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Submission", set_sublist.get(position));
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// Returns RESULT_OK carrying the intent this screen was started with.
			this.setResult(Activity.RESULT_OK, this.getIntent());
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isupflag = true;
		index++;
		getSubmissionStatus(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isdownflag = true;
		// Resetting to 0 means the next footer refresh asks for page 1.
		index = 0;
		getSubmissionStatus(0);

	}
	
	@Override
	protected void onDestroy() {
		button_return = null;
		context = null;
		sublist = null;
		mAdapter = null;
		// With dialog null, a reply that arrives after destruction makes statusHandler return at
		// once.
		dialog = null;
		mPullToRefreshView = null;
		set_sublist = null;
		super.onDestroy();
	}

}
