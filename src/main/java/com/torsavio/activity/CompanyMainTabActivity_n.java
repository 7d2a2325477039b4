/*
 * Hosts four company screens as tabs inside one activity: initView builds a TabHost backed by a
 * LocalActivityManager, with home, product, info and install tabs, and a row of four layouts acts
 * as the visible tab bar. onClick highlights the tapped layout and switches the tab by its tag, so
 * the tags used there must match the ones given to addTab. Whether the info or the install button
 * shows depends on the shared HttpConstant user and company state. The push badge is driven by the
 * shared HttpConstant.JpushList. Results from activities started by the tab children arrive here
 * and are forwarded by request code to the current child.
 */
package com.torsavio.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.torsavio.activity.companyhome.CompanyHomeActivity_n;
import com.torsavio.activity.companyinfo.CompanyInformationActivity_n;
import com.torsavio.activity.companyinstall.CompanyInstallActivity_n;
import com.torsavio.activity.companyproduct.ComapnyProductActivity_n;
import com.torsavio.entity.CompanyProduct;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.MyJPush;
import com.torsavio.xmpp.ActivitySupport;

import java.util.ArrayList;
import java.util.List;

//公司主界面以TabButton进行切换
public class CompanyMainTabActivity_n extends ActivitySupport implements
		android.view.View.OnClickListener {

	// 首页
	private RelativeLayout layout_company_iHome;
	private ImageView company_iHome;
	// 公司产品
	private RelativeLayout layout_company_iProduct;
	private ImageView company_iProduct;
	// 公司信息
	private RelativeLayout layout_company_iInfo;
	private ImageView company_iInfo;
	// 公司安普
	private RelativeLayout layout_company_iInstall;
	private ImageView company_iInstall;

	/**
	 * Runs the embedded tab activities; it must receive the host's create, resume and destroy
	 * calls so those activities follow the host's lifecycle.
	 */
	private LocalActivityManager activityGroup;
	private TabHost tabHost;
	private List<CompanyProduct> mylist;
	Intent tabIntent, tabIntent2, tabIntent3, tabIntent4;

	private ImageView iv_jpush;

	/**
	 * Pushes from HttpConstant.JpushList whose company id matches the current company. It is
	 * filled only when the info button is shown and stays null otherwise, which onClick checks
	 * before clearing the pushes.
	 */
	private List<MyJPush> jList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_main);
		initView(savedInstanceState);
		setListener();
	}

	/**
	 * Tab index requested by the launching intent. Only 1, the product tab, is acted on; any other
	 * value leaves the home tab shown.
	 */
	private int index;

	private void initView(Bundle savedInstanceState) {
		// 添加Jpush图标
		iv_jpush = (ImageView) findViewById(R.id.iv_jpush);
		// The badge starts hidden, and only the branch that shows the info button can make it
		// visible.
		iv_jpush.setVisibility(View.GONE);

		company_iHome = (ImageView) findViewById(R.id.company_iHome);
		company_iProduct = (ImageView) findViewById(R.id.company_iProduct);
		company_iInfo = (ImageView) findViewById(R.id.company_iInfo);
		company_iInstall = (ImageView) findViewById(R.id.company_iInstall);
		layout_company_iHome = (RelativeLayout) findViewById(R.id.layout_company_iHome);
		// Home is the default tab, so its button starts highlighted. Every switch paints the
		// chosen button this colour and the other three transparent.
		layout_company_iHome.setBackgroundColor(Color.parseColor("#cf2555"));
		layout_company_iProduct = (RelativeLayout) findViewById(R.id.layout_company_iProduct);
		layout_company_iInfo = (RelativeLayout) findViewById(R.id.layout_company_iInfo);
		layout_company_iInstall = (RelativeLayout) findViewById(R.id.layout_company_iInstall);

		// The manager must be created and sent its create and resume calls before tabHost.setup,
		// because setup needs it to start the intent-based tab contents.
		activityGroup = new LocalActivityManager(this, true);
		activityGroup.dispatchCreate(savedInstanceState);
		activityGroup.dispatchResume();
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(activityGroup);
		tabIntent = new Intent(this, CompanyHomeActivity_n.class);// 主页
		tabHost.addTab(tabHost.newTabSpec("company_ihome")
				.setIndicator("company_iHome").setContent(tabIntent));
		tabIntent2 = new Intent(this, ComapnyProductActivity_n.class);// 公司产品
		tabHost.addTab(tabHost.newTabSpec("company_iproduct")
				.setIndicator("company_iProduct").setContent(tabIntent2));
		tabIntent3 = new Intent(this, CompanyInformationActivity_n.class);// 公司信息
		tabHost.addTab(tabHost.newTabSpec("company_iinfo")
				.setIndicator("company_iInfo").setContent(tabIntent3));
		tabIntent4 = new Intent(this, CompanyInstallActivity_n.class);// 公司安普；

		tabIntent4.putExtra("return", false);
		
		tabHost.addTab(tabHost.newTabSpec("company_iinstall")
				.setIndicator("company_iInstall").setContent(tabIntent4));

		// 当前用户是本公司的非游客用户时显示安普页，否则显示信息页
		if (HttpConstant.currentInfo != null && HttpConstant.currrentUser!=null &&HttpConstant.currrentUser.getIsGuest() == 0  

				&& HttpConstant.currentInfo.getCompanyId().equals(
						HttpConstant.currrentUser.getMyCompanyID())) {
			// Only one of the info and install buttons is visible at a time. Both tabs still exist
			// in the TabHost, but the hidden one has no button here to reach it.
			layout_company_iInfo.setVisibility(View.GONE);
			layout_company_iInstall.setVisibility(View.VISIBLE);
		} else {
			layout_company_iInfo.setVisibility(View.VISIBLE);
			layout_company_iInstall.setVisibility(View.GONE);	
			
			// When the loop ends, count equals jList.size(). For example, with three stored pushes
			// of which two carry the current company id, count is 2 and the badge shows.
			int count = 0;
			jList = new ArrayList<MyJPush>();
			// 收集属于当前公司的推送
			 if(HttpConstant.JpushList != null && HttpConstant.JpushList.size() > 0){  
				 for(int i = 0;i<HttpConstant.JpushList.size();i++){
					 // The comparison is made from currentInfo's side, so a push with a null
					 // company id simply fails to match.
					 if(HttpConstant.currentInfo.getCompanyId().equals(HttpConstant.JpushList.get(i).getCompanyId())){
						 count++;
						 jList.add(HttpConstant.JpushList.get(i));							 
					 }
				}
			 }
			 
			 if(count > 0){					
			 	iv_jpush.setVisibility(View.VISIBLE);
			 }else{
				 iv_jpush.setVisibility(View.GONE);
			 }
		}

		// The assignment inside the test keeps the requested index in the field. The default of 0
		// keeps the home tab and the highlight set above.
		if ((index = getIntent().getIntExtra("index", 0)) == 1) {
			layout_company_iHome.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iProduct.setBackgroundColor(Color
					.parseColor("#cf2555"));
			layout_company_iInfo.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iInstall.setBackgroundColor(Color.TRANSPARENT);
			tabHost.setCurrentTabByTag("company_iproduct");
		}

	}

	/**
	 * All four buttons share this activity as their listener, and onClick tells them apart by view
	 * id.
	 */
	private void setListener() {
		layout_company_iHome.setOnClickListener(this);
		layout_company_iProduct.setOnClickListener(this);
		layout_company_iInfo.setOnClickListener(this);
		layout_company_iInstall.setOnClickListener(this);

	}

	// 点击事件的响应
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 首页响应事件
		case R.id.layout_company_iHome:
			layout_company_iHome.setBackgroundColor(Color.parseColor("#cf2555"));
			layout_company_iProduct.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iInfo.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iInstall.setBackgroundColor(Color.TRANSPARENT);
			tabHost.setCurrentTabByTag("company_ihome");
			break;
		// 公司产品响应事件
		case R.id.layout_company_iProduct:
			layout_company_iHome.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iProduct.setBackgroundColor(Color
					.parseColor("#cf2555"));
			layout_company_iInfo.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iInstall.setBackgroundColor(Color.TRANSPARENT);
			tabHost.setCurrentTabByTag("company_iproduct");
			
			// Opening the product tab counts as reading the company's pushes. The badge hides, and
			// each notification in jList is cleared from the status bar and removed from the
			// shared HttpConstant.JpushList.
			iv_jpush.setVisibility(View.GONE);
			// jList is not emptied, so a second tap repeats the clearing. List.remove on an entry
			// that is already gone just returns false.
			if(jList != null && jList.size() > 0){
				for(int i = 0;i<jList.size();i++){
					JPushInterface.clearNotificationById(context, jList.get(i).getNotifactionId());
					HttpConstant.JpushList.remove(jList.get(i));								
				}
			}
						
			break;
		// 公司信息响应事件
		case R.id.layout_company_iInfo:
			layout_company_iHome.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iProduct.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iInfo.setBackgroundColor(Color.parseColor("#cf2555"));
			layout_company_iInstall.setBackgroundColor(Color.TRANSPARENT);
			tabHost.setCurrentTabByTag("company_iinfo");
			break;
		// 公司安普响应事件
		case R.id.layout_company_iInstall:
			layout_company_iHome.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iProduct.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iInfo.setBackgroundColor(Color.TRANSPARENT);
			layout_company_iInstall.setBackgroundColor(Color
					.parseColor("#cf2555"));
			tabHost.setCurrentTabByTag("company_iinstall");
			break;

		default:
			break;
		}

	}

	// 将结果转交给当前显示的子activity处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes route the result to a child type: 1, 2 and 5 go to the product tab, 3 to
		// home and 6 to install. Each cast relies on that tab still being current when the result
		// arrives, and any other code is dropped.
		switch (requestCode) {
		case 2:
			ComapnyProductActivity_n currentActivity = (ComapnyProductActivity_n) activityGroup
					.getCurrentActivity(); // 指定当前activity窗口
			currentActivity.onActivityResult(requestCode, resultCode, data);
			break;
		case 3:
			CompanyHomeActivity_n currentActivity1 = (CompanyHomeActivity_n) activityGroup
					.getCurrentActivity(); // 指定当前activity窗口
			currentActivity1.onActivityResult(requestCode, resultCode, data);
			break;

		case 1:
			ComapnyProductActivity_n	currentActivity2 = (ComapnyProductActivity_n) activityGroup
					.getCurrentActivity(); // 指定当前activity窗口
			currentActivity2.onActivityResult(requestCode, resultCode, data);
			break;
		
		case 6:
			CompanyInstallActivity_n currentActivity6=(CompanyInstallActivity_n) activityGroup
					.getCurrentActivity(); // 指定当前activity窗口
			currentActivity6.onActivityResult(requestCode, resultCode, data);
			break;
		case 5:
			ComapnyProductActivity_n currentActivity5 = (ComapnyProductActivity_n) activityGroup
					.getCurrentActivity(); // 指定当前activity窗口
			currentActivity5.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// isFinishing() tells the manager whether the embedded activities are ending for good or
		// only for a configuration change.
		activityGroup.dispatchDestroy(isFinishing()); // 各标签页的activity随宿主一起销毁
		this.layout_company_iHome = null;
		this.company_iHome = null;
		this.layout_company_iProduct = null;
		this.company_iProduct = null;
		this.layout_company_iInfo = null;
		this.company_iInfo = null;
		this.layout_company_iInstall = null;
		this.company_iInstall = null;
		this.activityGroup = null;
		this.tabHost = null;
		this.mylist = null;
		this.tabIntent = null;
		this.tabIntent2 = null;
		this.tabIntent3 = null;
		this.tabIntent4 = null;
		super.onDestroy();
	}
}
