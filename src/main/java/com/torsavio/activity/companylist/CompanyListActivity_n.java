/*
 * Shows a paged list of recommended companies, fetched 20 at a time, with pull-down to reload from
 * page 0 and pull-up to load the next page. Each request goes through NetWorkHelper to
 * companyCallback, which posts the raw JSON to companyHandler. The handler parses it into
 * companyList and merges that into set_companyList, the list the adapter displays. The flags
 * isfirstcome, isdownflag and isupflag are set before a request and cleared by the handler, and
 * they decide whether a response builds, replaces or extends the list. Tapping a row stores the
 * company in HttpConstant.currentInfo and opens the company tab screen.
 */
package com.torsavio.activity.companylist;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.ProductSearchActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyInfo;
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

public class CompanyListActivity_n extends ListActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private Context context;
	private CustomProgressDialog dialog;
	private RelativeLayout button_return;
	private List<CompanyInfo> companyList;
	private CompanyListAdapter_n  adapter;
	/**
	 * Rows shown on screen; the same instance is handed to the adapter, so additions here appear
	 * after notifyDataSetChanged.
	 */
	private List<CompanyInfo> set_companyList;
	/**
	 * Stays true until a response with a non-empty Result builds the list, which includes the case
	 * where the first request returned an error code.
	 */
	private boolean isfirstcome = true;
	private User myuser;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * isdownflag and isupflag mark a pending pull-down or pull-up so the handler knows how to
	 * merge the reply; the handler clears each one when that reply ends.
	 */
	private boolean isdownflag = false;
	private boolean isupflag = false;
	private Button moresearch;
	/**
	 * Page last requested; reset to 0 by pull-down, raised by pull-up and stepped back by one when
	 * a pull-up reply carries an error code.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_list);
		initView();
		setListener();
		
	}
	
	/**
	 * The back key never reaches super.onKeyDown, so its default handling there is skipped; the
	 * screen is left through button_return, which returns RESULT_OK.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
     }
	
	
    /**
     * The progress dialog shown here is dismissed in initListView, which runs on the first
     * successful response that carries a non-empty Result, or when the server answers with an
     * error code.
     */
    private void initView()
    {                                               
    	context = this;
		dialog = CustomProgressDialog.createDialog(context);
	    dialog.setMessage("正在加载中...");
	    dialog.show();
		// The application object is cast to User and sent with every request.
		myuser = ((User) getApplicationContext());
    	button_return = (RelativeLayout)findViewById(R.id.button_return);
    	mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
    	moresearch = (Button)findViewById(R.id.moresearch);
    	getCompanyList(0);
    }
    
    private void getCompanyList(int index)
    {
    	Map<String, String> map = new HashMap<String, String>();
 		map.put("pageIndex",String.valueOf(index));
 		// Every request, first load or pull, asks for a page of 20.
 		map.put("pageSize", "20");
 	    // The request code RECOMMEND_COMPANY comes back as the url argument of companyCallback.back(), so it
 	    // must match the case there.
 	    NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/recommend",companyCallback, HttpConstant.RECOMMEND_COMPANY, map, myuser, false);
    }
    
    /**
     * Copies companyList into a separate list owned by the adapter. Later responses replace companyList,
     * while set_companyList keeps growing on pull-up.
     */
    private void initListView()
    {
    	set_companyList = new ArrayList<CompanyInfo>();
    	set_companyList.addAll(0, companyList);
    	// The final false turns off the push badge in the adapter.
    	adapter = new CompanyListAdapter_n(this,set_companyList,false);
		setListAdapter(adapter);
		// Clearing isfirstcome sends every later reply through the pull-down or pull-up branches
		// of companyHandler.
		isfirstcome = false;
		dialog.dismiss();
    }
    
    private void setListener(){
    	// This activity handles both buttons and both pull directions; onClick tells the buttons
    	// apart by view id.
    	button_return.setOnClickListener(this);
    	mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        moresearch.setOnClickListener(this);       
	}
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Highlights the tapped row; the adapter keeps only one selected position.
		adapter.setSelectedItem(position);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this,CompanyMainTabActivity_n.class);
		// The chosen company is passed through the static HttpConstant.currentInfo, not Intent
		// extras. The position indexes set_companyList, the list the adapter shows.
		HttpConstant.currentInfo = set_companyList.get(position);
		startActivityForResult(intent,0);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// Hands the launching Intent back unchanged with RESULT_OK.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.moresearch:
			Intent intent2 = new Intent(this,ProductSearchActivity_n.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	    isupflag = true;
	    // index moves to the next page before the request, so with index 2 a pull-up asks for page
	    // 3; the handler rolls it back if the server reports an error.
	    index++;
		getCompanyList(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	    isdownflag = true;
	    // Pull-down restarts paging at page 0, and the handler replaces the shown list with the
	    // reply.
	    index = 0;
		getCompanyList(0);
	}
	
	private MyNetCallBack companyCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.RECOMMEND_COMPANY:
				if(data!=null){
					// The JSON is passed in a Message so companyHandler, created with the activity
					// on its main thread, parses it and updates the views.
					Message msg = new Message();
    				Bundle bundle = new Bundle();
    				bundle.putString("RECOMMEND_COMPANY",data);
    				msg.setData(bundle);
    				companyHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	
	private Handler companyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			JSONTokener jsonTokener = new JSONTokener(msg.getData().getString("RECOMMEND_COMPANY"));
			
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// "0" means success. Any other code ends the loading and refresh, shows ErrorMessage,
				// and "99" also clears the saved password and sends the user to login.
				if (!jsonObject.getString("ResultCode").equals("0")) {
					dialog.dismiss();
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					if (isupflag) {
						index--; // 这一页没有取到，下次重取
					}
					isdownflag = false;
					isupflag = false;
					toast(jsonObject.getString("ErrorMessage"));
			        if(jsonObject.getString("ResultCode").equals("99"))
			        {
			        	MyPreference.getInstance(CompanyListActivity_n.this).SetPassword("");
			        	Intent dIntent = new Intent(CompanyListActivity_n.this,LoginActivity_n.class);
						startActivity(dIntent);
						finish();
			        }
				} else {
					// An empty Result string leaves both lists unchanged.
					if (jsonObject.getString("Result") != null&& !"".equals(jsonObject.getString("Result"))) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("Result"));
						// companyList is rebuilt for every reply and holds only this page.
						companyList = new ArrayList<CompanyInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							CompanyInfo info = new CompanyInfo();
							info.setCompanyId(jsonObject2.getString("CompanyID"));
							info.setName(jsonObject2.getString("Name"));
							// Logo comes as a path and is prefixed with HttpConstant.IMAGE_URL to
							// form the address the image loader fetches.
							info.setLogo(HttpConstant.IMAGE_URL
									+ jsonObject2.getString("Logo"));
							info.setAddress(jsonObject2.getString("Address"));
							info.setTelephone(jsonObject2.getString("Telephone"));
							info.setEmail(jsonObject2.getString("Email"));
							info.setIndustry(jsonObject2.getString("Industry"));
							info.setIntroduction(jsonObject2.getString("Introduction"));
							info.setTemplate(jsonObject2.getString("Template"));
							info.setIsFavorites(jsonObject2.getString("IsFavorites"));
							companyList.add(i, info);
						}
						if(isfirstcome){
			    			 initListView();
			    		}else{
			    			
			    		    if(isdownflag){
			    		    	// Pull-down drops all earlier pages: a new list and a new adapter
			    		    	// replace the old ones, which also clears the row highlight.
			    		    	set_companyList = new ArrayList<CompanyInfo>();
			    		    	set_companyList.addAll(0, companyList);
			    		    	adapter = new CompanyListAdapter_n(CompanyListActivity_n.this,set_companyList,false);
			    		    	setListAdapter(adapter);
			    		    	mPullToRefreshView.onHeaderRefreshComplete();
			    		    	isdownflag = false;
			    		    }
			    		    
			    		    // Appends only companies whose CompanyId is not already shown. Because
			    		    // set_companyList grows inside the loop, a repeat within one page is also
			    		    // skipped. For example, 20 shown and a page of 20 with 3 already
			    		    // present gives 17 appended.
			    		    if(isupflag){
			    		    	 
			    				for (int j = 0; j < companyList.size(); j++) {
			    					boolean flag = false;
			    					for (int k = 0; k < set_companyList.size(); k++) {
			    						if(companyList.get(j).getCompanyId().equals(set_companyList.get(k).getCompanyId()))
			    						{  flag = true;
			    						   break;
			    						 }
			    						else{
			    							 continue;
			    						}
			    						
			    					}
			    					if(!flag){
			    						set_companyList.add(companyList.get(j));
			    					}
			    				}
			    				// The adapter holds set_companyList itself, so notifying is enough to
			    				// show the added rows.
			    				adapter.notifyDataSetChanged();
			    				mPullToRefreshView.onFooterRefreshComplete();
			    				isupflag = false;
			    			}
			    		}
					}
				}
			} catch (JSONException e) {
				// Parse errors, including a missing key, are only logged.
				e.printStackTrace();
			}
		}
	};
	
	public void  toast(String msg){
	    	 Toast.makeText(this, msg, 3000).show();
	    }
	
	@Override
	protected void onDestroy() {
		// companyHandler checks dialog, so clearing it here makes replies that arrive after
		// destruction get dropped.
		dialog=null;
		button_return=null;
		companyList = null;
		adapter=null;
		set_companyList=null;
		context=null;
		moresearch=null;
		mPullToRefreshView=null;
		super.onDestroy();
	}
}
