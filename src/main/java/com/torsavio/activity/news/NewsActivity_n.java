/*
 * Shows a paged list of company news from the news list endpoint, twenty items per page.
 * NetWorkHelper hands the raw response to newsCallback, which forwards it in a Bundle to
 * newsHandler. The handler parses the JSON into CompanyNews objects, each with its comments. On
 * the first load it builds the adapter, a pull-down replaces the list with page 0, and a pull-up
 * appends only items not already present. The refresh listeners set index and the isfirstcome,
 * isdownflag and isupflag flags before each request, and the handler or loadFailed clears them.
 * Tapping a row highlights it and opens the detail screen with request code 2; an "update" result
 * reloads from page 0.
 */
package com.torsavio.activity.news;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.activity.companynews.CompanyNewsActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.NewsMessage;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.product.Options;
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
 * 新闻展示
 *
 */
public class NewsActivity_n extends ListActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private PullToRefreshView mPullToRefreshView; 
	private CustomProgressDialog dialog;
	private Button button_return;
	private Context context;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CompanyNewsAdapter_n adapter2;
	/**
	 * Backs the adapter and accumulates appended pages, while newsList holds only the most
	 * recently parsed page.
	 */
	private List<CompanyNews> set_newsList;
	private List<CompanyNews> newsList;
	private boolean isfirstcome  = true ;  // 是否刚进来第一次加载 
	private boolean isdownflag = false; // 是否下拉刷新
	private boolean isupflag = false;   //是否上拉加载更多
	/**
	 * Page last requested: a pull-down resets it to 0, a pull-up increments it, and a failed
	 * pull-up decrements it again.
	 */
	private int index = 0;  //页码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initView();
		setListener();
	}

	private void initView() {
		context = this;
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		// Stays visible until initListView or loadFailed dismisses it.
		dialog.show();
		
		options = Options.getListOptions();
		button_return = (Button) findViewById(R.id.button_return);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		getAPPNews(0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 2:
			// Only request code 2 is handled; data can be null when the detail screen returns
			// without a result.
			if(data!=null&&data.getBooleanExtra("update", false)){
				// Setting isfirstcome makes the handler rebuild the adapter through initListView
				// instead of taking the merge branches.
				isfirstcome = true; //是否刚进来第一次加载 刷新列表
				index = 0;
				getAPPNews(0);
			}
			break;
		}
	}
	private void getAPPNews(int index){
		Map<String,String> map = new HashMap<String,String>();
		map.put("pageIndex", String.valueOf(index));
		map.put("pageSize", "20");
		
		// The response arrives in newsCallback tagged with the APP_NEWS flag.
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/news/list", newsCallback, HttpConstant.APP_NEWS, map ,HttpConstant.currrentUser, false);
		
	}
	
	/**
	 * 请求返回接口
	 */
	private MyNetCallBack newsCallback = new MyNetCallBack() {
		
		@SuppressWarnings("static-access")
		@Override
		public void back(String result, int flag) {
			
			switch (flag) {
			// Other flags are ignored; posting to newsHandler moves parsing and view updates onto
			// the thread that created the handler, which is the activity's main thread.
			case HttpConstant.APP_NEWS:
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("APP_NEWS", result);
				msg.setData(b);
				newsHandler.sendMessage(msg);
				break;
			}
		}
	};
	
	private  Handler newsHandler = new Handler(){
		
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls dialog, so responses arriving after the screen is destroyed are
			// dropped.
			if (dialog == null) {
				return; // 界面已关闭
			}
			// A null result is treated as a network failure.
			if (msg.getData().getString("APP_NEWS") == null) {
				toast("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonTokener = new JSONTokener(msg.getData().getString("APP_NEWS")); 
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue(); 
				// "0" means success; any other code shows ErrorMessage and rolls back refresh
				// state, and "99" also clears the saved password, opens login and finishes this
				// screen.
				if( !jsonObject.getString("ResultCode").equals("0")){
					toast(jsonObject.getString("ErrorMessage"));
					loadFailed();
					if(jsonObject.getString("ResultCode").equals("99")){  //去登录
						MyPreference.getInstance(context).SetPassword("");
						Intent dIntent = new Intent(NewsActivity_n.this,LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}else{
					// A missing Result key throws JSONException and is caught below; an empty
					// string is also treated as a failure.
					if(jsonObject.getString("Result")!=null && !"".equals(jsonObject.getString("Result"))){
						JSONArray jsonArray = new JSONArray(jsonObject.getString("Result")); 
						newsList =  new ArrayList<CompanyNews>();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							CompanyNews info = new CompanyNews();
							info.setNewsId(jsonObject2.getString("NewsID"));
							info.setTitle(jsonObject2.getString("Title"));
							// Picture and publisher logo paths come back relative and are prefixed
							// with IMAGE_URL.
							info.setPicture(HttpConstant.IMAGE_URL+jsonObject2.getString("Picture"));
							info.setContent(jsonObject2.getString("Content"));
							info.setPublisher(jsonObject2.getString("CompanyName"));
							info.setCompanyId(jsonObject2.getString("CompanyID"));
							JSONArray jsonArray2 = jsonObject2.getJSONArray("NewsComments");
							List<NewsMessage> list = new ArrayList<NewsMessage>();
							if(jsonArray2.length()>0){ //新闻评论
								for(int j=0;j<jsonArray2.length();j++){
									JSONObject object = jsonArray2.getJSONObject(j);
									NewsMessage message = new NewsMessage();
									message.setUserImage(HttpConstant.IMAGE_URL+object.getString("PublisherLogo"));
									message.setUserName(object.getString("PublisherName"));
									message.setPublishDate(object.getString("PublishTime"));
									message.setNewsId(object.getString("NewsCommentID"));
									message.setContent(object.getString("Content"));
									list.add(message);
								}
							}
							info.setNewscomments(list);
							info.setPublishdate(jsonObject2.getString("PublishDate"));
							// On a freshly created list, inserting at i is the same as appending,
							// so server order is kept.
							newsList.add(i,info);
						}
						// If none of isfirstcome, isdownflag or isupflag is set, the parsed page
						// is not shown.
						if(isfirstcome){ // 刚进来第一次加载 刷新列表
							initListView();
						}else{
							if(isdownflag){ // 是否下拉刷新
								// A pull-down discards earlier appended pages; the new adapter
								// also starts with no highlighted row.
								set_newsList = new ArrayList<CompanyNews>();
								set_newsList.addAll(0, newsList);
								adapter2 = new CompanyNewsAdapter_n(NewsActivity_n.this,set_newsList);
								setListAdapter(adapter2);
								mPullToRefreshView.onHeaderRefreshComplete();
								isdownflag =false;
							}
							
							if(isupflag){ //是否上拉加载
								// Deduplicates by NewsId with a nested scan: if the list holds A,B
								// and the new page is B,C, only C is appended.
								for(int i=0;i<newsList.size();i++){
									boolean flag = false;
	                                for(int j=0;j<set_newsList.size();j++){
										if(newsList.get(i).getNewsId().equals(set_newsList.get(j).getNewsId())){
											flag = true;
											break;
										}
	                                }
	                                if(!flag){
	                                	set_newsList.add(newsList.get(i));
	                                }
								}
								// The adapter's own list object was changed in place, so notifying
								// is enough without a new adapter.
								adapter2.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
								isupflag =false;
							}
						}
					}else{
						loadFailed();
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key ends up here and is treated like any other
				// failed load.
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
			// Undoes the increment from onFooterRefresh so the next pull-up asks for the same page
			// again: if index 2 becomes 3 and the request fails, it goes back to 2 and the next
			// pull requests 3.
			index--;
		}
	}
	
	private void initListView(){
		set_newsList = new ArrayList<CompanyNews>();
		// Copies the page so later appends do not touch newsList, which is replaced on every
		// response.
		set_newsList.addAll(0, newsList);
		adapter2 = new CompanyNewsAdapter_n(this,set_newsList);
		setListAdapter(adapter2);
		// From now on, responses go to the pull-down or pull-up branches.
		isfirstcome = false;
		dialog.dismiss();
	}
	
	private void setListener(){
		button_return.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return: //返回
			this.finish();
			break;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {  //加载更多
		isupflag = true;
		index++;
		getAPPNews(index);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {  //下啦刷新
		isdownflag = true;
		// A pull-down always fetches page 0 and restarts paging.
		index = 0;
		getAPPNews(0);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row is highlighted before the detail screen opens; position indexes set_newsList,
		// which is the same list the adapter shows.
		adapter2.setSelectedItem(position);
		adapter2.notifyDataSetChanged();
		
		Intent intent = new Intent(NewsActivity_n.this,CompanyNewsActivity_n.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CompanyNews", set_newsList.get(position));
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
	}
	
	public void toast(String msg){
		Toast.makeText(NewsActivity_n.this, msg, 3000).show();
	}
	
	@Override
	protected void onDestroy() {
		// A null dialog tells newsHandler to ignore any response that arrives late.
		dialog = null;
		imageLoader=null;
		options = null;
		button_return = null;
		newsList = null;
		adapter2 = null;
		mPullToRefreshView = null;
		set_newsList = null;
		context = null;
		super.onDestroy();
	}
}
