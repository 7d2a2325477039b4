/*
 * Builds a home screen that, on creation, fires three HTTP requests at once: a page of recommended
 * companies, the posters for a sliding banner, and, for company users, that user's own company
 * record. Each request returns its raw string to a MyNetCallBack. The callback wraps the string in
 * a Bundle and posts it to a matching Handler, which parses the JSON and updates views or shared
 * static state. The company list is driven by pull-to-refresh, and three flags tell its single
 * handler whether to build, replace or extend the shown list. A Timer steps the banner every three
 * seconds, and an AsyncTask slides a side menu by changing a left margin.
 */
package com.torsavio.activity.home;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.companylist.CompanyListActivity_n;
import com.torsavio.activity.companylist.CompanyListAdapter_n;
import com.torsavio.activity.news.NewsActivity_n;
import com.torsavio.activity.submission.SubmissionActivity_n;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ImageSource;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.product.Options;
import com.torsavio.util.pulllist.PullToRefreshView;
import com.torsavio.utils.CustomProgressDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the list screen, the click listener for every menu row and both refresh listeners, so
 * all these callbacks share the fields below.
 */
public class HomeActivity extends ListActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {


	/**
	 * Shared loader singleton; getImageView uses it to fetch each poster into its page.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout imageCircleView;
	private ViewPager viewPager;
	private ArrayList<View> imagePageViews;
	/**
	 * One dot per poster, at the same index as imagePageViews; onPageSelected and
	 * getCircleImageLayout set their backgrounds.
	 */
	private ImageView[] imageViews;
	private PullToRefreshView mPullToRefreshView;
	DisplayImageOptions options;
	private InputStream input;
	private MovingNewsAdapter_n adapter;
	private CompanyListAdapter_n adapter2;
	private List<ImageSource> imageList;
	/**
	 * Holds only the page parsed from the latest response and is replaced on every response.
	 */
	private List<CompanyInfo> recommendList;
	/**
	 * The list the adapter actually shows; onListItemClick indexes into it, and footer refreshes
	 * append to it.
	 */
	private List<CompanyInfo> set_recommendList;
	/**
	 * Stays true until a successful response has built the list, so a failed first load is retried
	 * by the next response.
	 */
	private boolean isfirstcome = true;
	private boolean isdownflag = false;
	private boolean isupflag = false;
	private CustomProgressDialog dialog;
	
	private TextView footer_text;
	private ProgressBar progressBar;
	private Context context;
	
	private RelativeLayout home_menu,layout_qyfc,layout_cpk,layout_tgbl,layout_zh,layout_news,layout_chwl,layout_qyk,layout_myqy;
	
	private int screenWidth;
	private User myuser;
	private LinearLayout home_layout,move_layout;
	private LinearLayout.LayoutParams menuParams;
	/**
	 * Pixels subtracted from screen width to size the menu; a 1080-pixel-wide screen gives a menu
	 * 750 wide.
	 */
	private int menuPadding=330;
	private int rightEdge;
	private int leftEdge=0;
	private boolean moveFlag=false;
	
	private int QYFC=1;
	private int TGBL=1;
	/**
	 * Page number last requested by a footer refresh. A header refresh resets it to 0, a footer
	 * refresh raises it and loadFailed lowers it again.
	 */
	private int index=0;
	private int postion=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		setListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default back handling from running.
		if(KeyEvent.KEYCODE_BACK==keyCode){//按返回键不退出
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView() {
		this.context = this;
		// The dialog stays up until initListView or loadFailed dismisses it, so only the company
		// request decides when loading ends.
		this.dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();
		this.options = Options.getListOptions();
		viewPager = (ViewPager) this.findViewById(R.id.moveNews_viewpager);
		imageCircleView = (LinearLayout) this.findViewById(R.id.layout_circle_images);
		mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pull_refresh_view);
		
		input = this.getResources().openRawResource(R.drawable.user_head2);
		home_menu = (RelativeLayout) findViewById(R.id.home_menu);
		layout_qyfc = (RelativeLayout) findViewById(R.id.layout_qyfc);
		layout_cpk = (RelativeLayout) findViewById(R.id.layout_cpk);
		layout_news = (RelativeLayout) findViewById(R.id.layout_news);
		layout_zh = (RelativeLayout) findViewById(R.id.layout_zh);
		layout_tgbl = (RelativeLayout) findViewById(R.id.layout_tgbl);
		layout_chwl = (RelativeLayout) findViewById(R.id.layout_chwl);
		layout_qyk = (RelativeLayout) findViewById(R.id.layout_qyk);
		layout_myqy = (RelativeLayout) findViewById(R.id.layout_myqy);
		
		// Must run before setListener, because it assigns home_layout, which setListener registers
		// a listener on.
		initValues();
		
		// The application object is cast to User; every request reads it, so it must be set before
		// getHomeData.
		this.myuser = (User)this.getApplicationContext();
		getHomeData();
	}
	
	/**
	 * The requests are not chained, so their responses may arrive in any order; each one has its
	 * own handler and touches separate state.
	 */
	private void getHomeData(){
		getCompanyList(0);
		getHeader();
		
		if(myuser.isCompanyUser()){
			getCompanyInfo(myuser.getMyCompanyID());
		}
	}
	
	/**
	 * The parameter hides the field of the same name; the page size is fixed at 20.
	 */
	private void getCompanyList(int index){
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", String.valueOf(index));
		map.put("pageSize", "20");
		// The RECOMMEND_COMPANY tag comes back unchanged to companyCallback, whose switch uses it
		// to pick the branch.
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/recommend", companyCallback, HttpConstant.RECOMMEND_COMPANY, map, myuser, false);
	}
	
	private void getCompanyInfo(String companyId){
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", companyId);
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/information", this.infoCallback, HttpConstant.COMPANY_INFO, map, myuser, false);
	}
	
	private void getHeader(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/home", this.homeCallback, HttpConstant.HOME_POSTER, map, myuser, false);
	}

	/**
	 * Unlike the other two callbacks, this one forwards a null result, so the handler's null check
	 * is where a network failure is reported.
	 */
	private MyNetCallBack companyCallback = new MyNetCallBack() {
		@Override
		public void back(String result, int tag) {
			switch(tag){
			case HttpConstant.RECOMMEND_COMPANY:
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("RECOMMEND_COMPANY", result);
				msg.setData(b);
				companyHandler.sendMessage(msg);
				break;
			}
		};
		
	};

	private Handler companyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null string means the request itself failed; the user gets a toast and any refresh
			// in progress is ended.
			if(msg.getData().getString("RECOMMEND_COMPANY") == null){
				toast("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("RECOMMEND_COMPANY"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				String code = person.getString("ResultCode");
				// Any ResultCode other than "0" is a server-side error, and its ErrorMessage is
				// shown.
				if(!code.equals("0")){
					toast(person.getString("ErrorMessage"));
					loadFailed();
				}else{
					// A missing key throws JSONException, which goes to loadFailed as well; an
					// empty Result also counts as a failure.
					if(person.getString("Result") != null && !"".equals(person.getString("Result"))){
						JSONArray array= new JSONArray(person.getString("Result"));
						recommendList = new ArrayList<CompanyInfo>();
						for(int i=0;i<array.length();i++){
							JSONObject companyJson = array.getJSONObject(i);
							CompanyInfo info = new CompanyInfo();
							info.setCompanyId(companyJson.getString("CompanyID"));
							info.setName(companyJson.getString("Name"));
							info.setLogo(HttpConstant.IMAGE_URL+companyJson.getString("Logo"));
							info.setAddress(companyJson.getString("Address"));
							info.setTelephone(companyJson.getString("Telephone"));
							info.setEmail(companyJson.getString("Email"));
							info.setIndustry(companyJson.getString("Industry"));
							info.setIntroduction(companyJson.getString("Introduction"));
							info.setTemplate(companyJson.getString("Template"));
							// The index i always equals the current size here, so this is a plain
							// append in server order.
							recommendList.add(i, info);
						}
						// The early return on first load skips both refresh branches, whatever the
						// flags are.
						if (isfirstcome) {
							initListView();
							return;
						}else if(isdownflag){
							// A header refresh discards the old rows and shows a fresh copy of
							// page 0 through a new adapter.
							set_recommendList = new ArrayList<CompanyInfo>();
							set_recommendList.addAll(0, recommendList);
							adapter2=new CompanyListAdapter_n(HomeActivity.this,set_recommendList,false);
							setListAdapter(adapter2);
							mPullToRefreshView.onHeaderRefreshComplete();
							isdownflag=false;
						}
						// Appends only companies whose CompanyId is not yet shown. If the list
						// holds A,B and the page brings B,C, the list becomes A,B,C.
						if(isupflag){
							for(int i=0;i<recommendList.size();i++){
								boolean flag=false;
								for(int j=0;j<set_recommendList.size();j++){
									if(recommendList.get(i).getCompanyId().equals(set_recommendList.get(j).getCompanyId())){
										flag=true;
										break;
									}
								}
								if(!flag){
									set_recommendList.add(recommendList.get(i));
								}
							}
							// adapter2 holds a reference to set_recommendList, so the appended
							// rows need only a notify rather than a new adapter.
							adapter2.notifyDataSetChanged();
							mPullToRefreshView.onFooterRefreshComplete();
							isupflag=false;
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
		// Only the refresh mode in progress is ended. On a failed first load, only the dialog is
		// closed and isfirstcome stays true.
		dialog.dismiss();
		if(isdownflag){
			mPullToRefreshView.onHeaderRefreshComplete();
			isdownflag=false;
		}
		if(isupflag){
			mPullToRefreshView.onFooterRefreshComplete();
			isupflag=false;
			index = index -1;
		}
	}
	
	/**
	 * A null result is dropped here, so a failed company-info request shows nothing to the user.
	 */
	private MyNetCallBack infoCallback = new MyNetCallBack() {
		@Override
		public void back(String result, int tag) {
			switch(tag){
			case HttpConstant.COMPANY_INFO:
				if(result != null){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("COMPANY_INFO", result);
					msg.setData(b);
					infoHandler.sendMessage(msg);
				}
				break;
			}
		};
		
	};
	
	private Handler infoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The parsed company goes into the static HttpConstant.currentCompany, where other
			// screens can read it. Parse errors are only logged.
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("COMPANY_INFO"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				String code = person.getString("ResultCode");
				if(!code.equals("0")){
					toast(person.getString("ErrorMessage"));
				}else{
					// Result is read as a string and then parsed a second time into an object.
					JSONTokener jsonParser2 = new JSONTokener(person.getString("Result"));
					JSONObject companyJson = (JSONObject) jsonParser2.nextValue();
					HttpConstant.currentCompany = new CompanyInfo();
					HttpConstant.currentCompany.setName(companyJson.getString("Name"));
					HttpConstant.currentCompany.setCompanyId(companyJson.getString("CompanyID"));
					HttpConstant.currentCompany.setIntroduction(companyJson.getString("Introduction"));
					HttpConstant.currentCompany.setTemplate(companyJson.getString("Template"));
					HttpConstant.currentCompany.setTelephone(companyJson.getString("Telephone"));
					HttpConstant.currentCompany.setEmail(companyJson.getString("Email"));
					HttpConstant.currentCompany.setLogo(HttpConstant.IMAGE_URL + companyJson.getString("Logo"));
					HttpConstant.currentCompany.setAddress(companyJson.getString("Address"));
					HttpConstant.currentCompany.setIndustry(companyJson.getString("Industry"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Like infoCallback, this drops a null result, which leaves the banner empty.
	 */
	private MyNetCallBack homeCallback = new MyNetCallBack() {
		@Override
		public void back(String result, int tag) {
			switch(tag){
			case HttpConstant.HOME_POSTER:
				if(result != null){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("HOME_POSTER", result);
					msg.setData(b);
					homeHandler.sendMessage(msg);
				}
				break;
			}
		};
		
	};
	
	private Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("HOME_POSTER"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				String code = person.getString("ResultCode");
				if(!code.equals("0")){
					// Server errors for posters appear as a modal alert, whereas list errors
					// appear as a toast.
					Alert(person.getString("ErrorMessage"));
				}else{
					if(person.getString("Result") != null && !"".equals(person.getString("Result"))){
						JSONArray array= new JSONArray(person.getString("Result"));
						imageList = new ArrayList<ImageSource>();
						for(int i=0;i<array.length();i++){
							JSONObject posterJson = array.getJSONObject(i);
							ImageSource source = new ImageSource();
							source.setPosterID(posterJson.getString("PosterID"));
							source.setPosterAddress(HttpConstant.IMAGE_URL + posterJson.getString("PosterAddress"));
							imageList.add(i, source);
						}
						setPOSTER();
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Starts at -1 before any page is chosen, which makes nextPageIndex return 0 on the first
	 * tick.
	 */
	private int pageIndex = -1;
	/**
	 * Builds one page and one dot per poster, sets the pager adapter, then starts the timer. With
	 * no posters, the pager and timer are left untouched.
	 */
	private void setPOSTER() {
		if(imageList!=null && imageList.size()>0){
			imagePageViews = new ArrayList<View>(imageList.size());
			imageViews = new ImageView[imageList.size()];
			for (int i = 0; i < imageList.size(); i++) {
				String imageURL = imageList.get(i).getPosterAddress();
				View view = getImageView(imageURL, context);
				imagePageViews.add(view);
				
				imageViews[i] = getCircleImageLayout(i);
				// Each dot is 10 by 10 pixels, wrapped with 10 pixels of padding on each side.
				imageCircleView.addView(getLinearLayout(imageViews[i], 10, 10));			
			}
			adapter = new MovingNewsAdapter_n(imagePageViews);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ImagePageChangeListener());
			setImageChange();
		}
	}

	/**
	 * Wraps the given view in a new weight-1 layout of the given size, with 10 pixels of
	 * horizontal padding.
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearlLayoutParams = new LinearLayout.LayoutParams(width, height, 1f);
		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, linearlLayoutParams);
		return linearLayout;
	}

	/**
	 * Fills imageViews[i] as a side effect as well as returning it; only dot 0 starts selected.
	 */
	public ImageView getCircleImageLayout(int i) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));

		imageViews[i] = imageView;
		if (i == 0) // 初始化第一个图片
			imageViews[i].setBackgroundResource(R.drawable.dot_selected);
		else
			imageViews[i].setBackgroundResource(R.drawable.dot_none);
		return imageViews[i];
	}

	/**
	 * Tracks swipes made by hand, so the timer continues from the page the user picked.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int i) {
			
			// Whatever the loop order, the dot at i ends selected and all the others end cleared.
			pageIndex = i;//记录当前页
			for (int j = 0; j < imageViews.length; j++) {
				imageViews[i].setBackgroundResource(R.drawable.dot_selected);
				if (i != j) {
					imageViews[j].setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	/**
	 * The first tick comes after 10 ms, then one every 3000 ms. The timer is created only once,
	 * and each call adds another schedule.
	 */
	private void setImageChange() {
		if(timer==null){
			timer = new Timer();
		}
		timer.scheduleAtFixedRate(new Newtask(), 10, 3000);

	}

	// 下一页的位置，到最后一页后回到第一页
	private int nextPageIndex() {
		
		// With four posters n is 3, so pageIndex 1 gives 2, pageIndex 3 wraps to 0, and -1 gives
		// 0.
		int n = imagePageViews.size()-1;
		int index = 0;
		if(pageIndex < n){
			index = pageIndex + 1;
		}
		return index;
	}

	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				// Runs on the handler's thread, since TimerTask.run executes on the Timer's own
				// background thread, which must not change the pager.
				final int nextIndex = nextPageIndex();
				viewPager.setCurrentItem(nextIndex);
				pageIndex = nextIndex;
				break;
			}
		}
	};

	private class Newtask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			hand.sendMessage(msg);
		}
	};

	private class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * Created lazily by setImageChange and cancelled in onDestroy; it stays null if no posters
	 * ever arrived.
	 */
	Timer timer;

	/**
	 * The poster fills its page and is stretched with FIT_XY. ImageLoader fills the ImageView
	 * later, using the list options.
	 */
	private View getImageView(String imageURL, Context context) {

		LinearLayout imageLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(imageLinearLayoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(imageURL, iv, options);

		imageLinearLayout.addView(iv, imageLinearLayoutParams);

		return imageLinearLayout;
	}
	
	/**
	 * Copies the first page into a separate list so that later pages can be appended while
	 * recommendList is replaced per response. It also clears isfirstcome and closes the loading
	 * dialog.
	 */
	private void initListView(){
		set_recommendList = new ArrayList<CompanyInfo>();
		set_recommendList.addAll(0, recommendList);
		
		adapter2=new CompanyListAdapter_n(this,set_recommendList,false);
		setListAdapter(adapter2);
		isfirstcome = false;
		dialog.dismiss();
	}
	
	private void Alert(String message){
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(message).setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * layout_qyfc, layout_zh, layout_chwl and layout_myqy get listeners, but onClick has no case
	 * for their ids, so taps on them reach the default branch.
	 */
	private void setListener(){
		home_menu.setOnClickListener(this);
		home_layout.setOnClickListener(this);
		layout_qyfc.setOnClickListener(this);
		layout_cpk.setOnClickListener(this);
		layout_news.setOnClickListener(this);
		layout_zh.setOnClickListener(this);
		layout_tgbl.setOnClickListener(this);
		layout_chwl.setOnClickListener(this);
		layout_qyk.setOnClickListener(this);
		layout_myqy.setOnClickListener(this);
		//下拉刷新、上拉加载更多
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		Intent intent=new Intent(this,CompanyMainTabActivity_n.class);
		// The chosen company is handed over through the static HttpConstant.currentInfo, since the
		// intent carries no extras.
		HttpConstant.currentInfo=set_recommendList.get(position);
		this.startActivityForResult(intent, 0);	
	}
	
	/**
	 * On a 1080-pixel screen the menu is 750 wide, rightEdge is -750 and the right margin is set
	 * to -750. home_layout gets the full screen width.
	 */
	private void initValues() {
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();// 获取屏幕宽度
		
		home_layout = (LinearLayout) findViewById(R.id.home_layout);
		move_layout = (LinearLayout) findViewById(R.id.move_layout);
		menuParams = (LinearLayout.LayoutParams) move_layout.getLayoutParams();
		menuParams.width = screenWidth - menuPadding;// 设置除Menu滑出后其他区域的宽度
		rightEdge = -menuParams.width;// 右边缘的值，初始化后，当前Menu的显示状态是隐藏的
		menuParams.rightMargin = rightEdge;// 设置右外边距，使Menu隐藏
		home_layout.getLayoutParams().width = screenWidth;
	}
	
	private void scrollToMenu() {
		new ScrollTask().execute(30);// 此数值大小影响滚动速度
	}

	private void scrollToContent() {
		new ScrollTask().execute(-30);// 此数值大小影响滚动速度
	}
	
	/**
	 * Called only from doInBackground, so the pause blocks the worker thread; an interrupt is
	 * logged and the scroll goes on.
	 */
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_news:
			Intent nIntent = new Intent(this,NewsActivity_n.class);
			startActivity(nIntent);
			break;
		case R.id.home_layout:
			if (moveFlag) {// 菜单打开的状态
				scrollToContent();
				moveFlag = false;
			}		
			break;
		case R.id.home_menu:
			if (!moveFlag) {// 菜单关闭的状态
				scrollToMenu();
				moveFlag = true;
			} else {// 菜单打开的状态
				scrollToContent();
				moveFlag = false;
			}
			break;
		case R.id.layout_cpk:
			Intent dIntent = new Intent(this,CompanyListActivity_n.class);
			startActivity(dIntent);
			break;
		case R.id.layout_tgbl:
			Intent sIntent = new Intent(this,SubmissionActivity_n.class);
			startActivity(sIntent);
			break;
		case R.id.layout_qyk:
			Intent qIntent = new Intent(this,CompanyListActivity_n.class);
			// Opens the same list as layout_cpk but expects a result with request code 8;
			// onActivityResult has no case for 8.
			startActivityForResult(qIntent, 8);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 is handled. An "ischange" extra of true marks the list to be rebuilt
		// by the next company response.
		switch (requestCode) {
		case 5:
			if (data != null) {
				boolean isChanged = data.getBooleanExtra("ischange", false);
				if (isChanged) {
					isfirstcome = true;
				}
			}
			break;
		}
	}
	
	/**
	 * ScrollTask 执行平滑滚动
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... speed) {
			// Reads the margin once at start; after that, only this loop's running value is used,
			// not the live layout.
			int leftMargin = menuParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge) {
					leftMargin = rightEdge;
					break;
				}
				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}
				publishProgress(leftMargin);
				sleep(20);
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			// Runs on the UI thread; reassigning the params makes move_layout lay out again at the
			// new margin.
			menuParams.leftMargin = leftMargin[0];
			move_layout.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			// The clamped edge value is never published, so it is applied here to finish exactly
			// on the edge.
			menuParams.leftMargin = leftMargin;
			move_layout.setLayoutParams(menuParams);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch that reaches the activity closes an open menu before the default handling
		// runs.
		if (moveFlag) {// 菜单打开的状态
			scrollToContent();
			moveFlag = false;
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isupflag=true;
		index = index +1;
		getCompanyList(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isdownflag=true;
		// Resets paging so the next footer pull requests page 1.
		index = 0;
		getCompanyList(0);
	}
	
	public void toast(String msg) {
		Toast.makeText(HomeActivity.this, msg, 3000).show();
	}
	
	@Override
	protected void onDestroy() {
		if(timer != null){
			// Stops further ticks, so no new page-change messages are posted to hand once the
			// screen is destroyed.
			timer.cancel(); // 停止广告轮播
		}
		super.onDestroy();
	}

}
