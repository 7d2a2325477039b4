/*
 * Builds the home screen: a rotating poster banner, a pull-to-refresh list of recommended
 * companies, two shortcut tabs, and a right-hand drawer toggled by a button in the host activity.
 * When the view is created, a loading dialog is shown and several GET requests go out: posters,
 * page 0 of recommended companies, the user's own company details (only for company users), the
 * user's favourited companies for push tags, and a version check when the launch intent asks for
 * one. Each network callback packs the raw response into a Message for its own Handler, and that
 * Handler parses the JSON and updates the views on the fragment's thread. Every Handler returns
 * early once onDestroy has set dialog to null, so replies that arrive late are dropped. A Timer
 * posts message 1 to hand every 3 seconds to advance the banner, and onDestroy cancels it.
 */
package com.torsavio.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.companylist.CompanyListAdapter_n;
import com.torsavio.activity.home.HomeActivity2_n;
import com.torsavio.activity.news.NewsActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.activity.submission.SubmissionActivity_n;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ImageSource;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.pulllist.PullToRefreshView;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The host must be a HomeActivity2_n that also implements OnToDishDetailClickListener: onAttach
 * checks the interface and onCreate casts to the concrete class.
 */
public class HomeFragment_n extends BasicFragment_n implements View.OnTouchListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	public static final String TAG = "Home Fragment";
	/**
	 * Assigned in onCreate and used as the Context for every request, dialog and started activity;
	 * onDestroy sets it to null.
	 */
	protected HomeActivity2_n mParentActivity;
	
	private DrawerLayout mDrawerLayout;//图片 新闻 dialog
	private RelativeLayout mRightLayout;// 图片dialog
	private Button menuButton;//第一个按钮
	
	private OnToDishDetailClickListener listener;
	private RelativeLayout layout_news;//新闻布局
	private RelativeLayout layout_tgbl;//投稿布局
	private ImageView image_news;//新闻
	private ImageView image_tgbl;//投稿
	private TextView tv_news;//新闻
	private TextView tv_tgbl;//投稿

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private ViewPager viewPager;//切换的广告图片
	private LinearLayout imageCircleView;//小圆点的线性布局
	
	/**
	 * Holds one dot per poster, in the same order as imageList, so a dot's array index equals its
	 * ViewPager page index.
	 */
	private ImageView [] imageViews;
	private List<ImageSource> imageList;
	private ArrayList<View> imagePageViews;
	private MovingNewsAdapter_n adapter;

	/**
	 * Holds only the most recent page returned by the recommend request; each successful response
	 * replaces it.
	 */
	private List<CompanyInfo> recommendList;  //右侧下拉列表栏 数据源 所有
	/**
	 * The list actually shown: adapter2 is built over it, page 0 fills it, and footer refreshes
	 * append new companies to it without duplicates.
	 */
	private List<CompanyInfo> set_recommendList;//右侧下拉列表栏 数据源 所有

	private CompanyListAdapter_n adapter2;//右侧下拉列表栏 Adapter
	
	private PullToRefreshView mPullToRefreshView;
	private ListView mylist;
	private CustomProgressDialog dialog;
	private AlertDialog dialog2;
	/**
	 * Stays true until the first successful company page has gone through initListView; after
	 * that, responses are routed by isdownflag and isupflag instead.
	 */
	private boolean isfirstcome = true;
	
	private ImageView iv_defult;//默认的背景图片
	/**
	 * Set by onHeaderRefresh and cleared by companyHandler or loadFailed once the header spinner
	 * has been stopped.
	 */
	private boolean isdownflag = false ;//下拉刷新
	/**
	 * Set by onFooterRefresh and cleared the same way, after the footer spinner has been stopped.
	 */
	private boolean isupflag = false;//上拉加载
	/**
	 * Zero-based page last requested by a footer pull. On failure it is rolled back, so the next
	 * pull asks for the same page again: at 2, a pull makes it 3, and a failed reply returns it to
	 * 2.
	 */
	private int index=0;//下拉加载页数
	/**
	 * Remains empty unless the version reply carries a usable AppURL; both update dialogs test it
	 * before opening a link.
	 */
	private String updateURL = "";
	/**
	 * The Application object cast to User; it supplies the user id, the company-user flag and the
	 * company id, and it is passed to every request.
	 */
	private User myuser;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 实例化每个Fragment时候，传递Activity必须实现我们自己写的一些listener
		if (!(activity instanceof OnToDishDetailClickListener)) {
			throw new ClassCastException(activity.toString()+getActivity().getResources().getString(R.string.onclicklistener) + " OnToDishDetailClickListener");
		}
		listener = (OnToDishDetailClickListener) activity;
	}

	@Override
	public void onPause() {
		if(mDrawerLayout != null)
			mDrawerLayout.closeDrawer(Gravity.END);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host is any activity other than HomeActivity2_n.
		mParentActivity = (HomeActivity2_n) getActivity();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 加载Layout资源布局
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Must run before setListener, because setListener attaches listeners to the views and the
		// drawer that initMenuView looks up.
		initMenuView(view);
		setListener();
		return view;
	}
	private void initMenuView(View mView) {
		// Shown before any request goes out. Only initListView, loadFailed or onDestroy dismiss
		// it, and whether it is non-null is the liveness test used by every Handler below.
		dialog = CustomProgressDialog.createDialog(mParentActivity);
		dialog.setMessage("正在加载中...");
		dialog.show();
		// 菜单栏 View 实例化
		mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawerLayout);
		
		// 指定阴影的渐变颜色
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// 设置Drawer background渐变效果
		mDrawerLayout.setScrimColor(getActivity().getResources().getColor(R.color.transparent));
		 
		mRightLayout = (RelativeLayout) mView.findViewById(R.id.layoutRightDrawer);
		
		// Looked up in the activity's layout rather than the fragment's view; clicks on it reach
		// onClick under R.id.iv_menu.
		menuButton = (Button) mParentActivity.findViewById(R.id.iv_menu);

		
		// Shared by every banner image: the stub appears for one second before loading starts,
		// results are cached in memory and on disk, and bitmaps are decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head3) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.user_head3) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.user_head3)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
				.delayBeforeLoading(1000)
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(100))
				.build(); // 构建完成

		viewPager = (ViewPager) mView.findViewById(R.id.moveNews_viewpager);
		imageCircleView = (LinearLayout) mView.findViewById(R.id.layout_circle_images);
		
		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pull_refresh_view);
		mylist = (ListView) mView.findViewById(R.id.mylist);
		
		layout_news = (RelativeLayout) mView.findViewById(R.id.layout_news);
		layout_tgbl = (RelativeLayout) mView.findViewById(R.id.layout_tgbl);
		image_news = (ImageView) mView.findViewById(R.id.image_news);
		image_tgbl = (ImageView) mView.findViewById(R.id.image_tgbl);
		tv_news = (TextView) mView.findViewById(R.id.tv_news);
		tv_tgbl = (TextView) mView.findViewById(R.id.tv_tgbl);
		
		iv_defult = (ImageView) mView.findViewById(R.id.iv_defult);
		
		// Cast of the application context; the Application class must be User.
		myuser = (User)mParentActivity.getApplicationContext();
		// The version check runs only when the launching intent carries checkversion=true.
		boolean check=mParentActivity.getIntent().getBooleanExtra("checkversion", false);
		if(check){
			checkAPPVersion();
		}
		// These requests run independently and may complete in any order; each one has its own
		// callback and Handler, so none waits for another.
		getHomeData();
		getCompanyList(0);
		if(myuser.isCompanyUser())
			getCompanyInfo(myuser.getMyCompanyID());
		getCompanys();
	}

	/**
	 * Filled only by checkAPPVersion; getCompanys declares a local map with the same name that
	 * hides this field.
	 */
	public Map<String,String>map;
	//获取推送的compns集合。
	private void getCompanys(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());
		NetWorkHelper.requestByGet(mParentActivity, HttpConstant.IMAGE_URL + "/mobile/api/favorites/company_list", favoritesCallback, HttpConstant.COMPANYS_FAVORITE, map, myuser, false);
	
	}
	/**
	 * Only the COMPANYS_FAVORITE id is handled, and a null response is dropped silently, so no
	 * error is shown for a failed request.
	 */
	private MyNetCallBack favoritesCallback = new MyNetCallBack() {
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANYS_FAVORITE:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANYS_FAVORITE", data);
					msg.setData(bundle);
					companysHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
/**
 * On a non-"0" ResultCode it toasts the error, and "99" additionally clears the saved password,
 * opens login and finishes the host. On success it rebuilds companyList and registers one push tag
 * per company.
 */
private  Handler companysHandler = new Handler() {
	public void handleMessage(Message msg) {
		if (dialog == null) {
			return; // 界面已关闭
		}
		String json = msg.getData().getString("COMPANYS_FAVORITE");
		JSONTokener jsonParser = new JSONTokener(json);
		try {
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.getString("ResultCode").equals("0")) {
				toast(person.getString("ErrorMessage"));
				//问题处理 如果userid过期需要再次登陆.
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(mParentActivity).SetPassword("");
						Intent dIntent = new Intent(mParentActivity,
								LoginActivity_n.class);
						startActivity(dIntent);
						mParentActivity.finish();
					}
			} else{
				// An empty Result string skips tag registration entirely, so the earlier tags are
				// left as they were.
				if(person.getString("Result")!=null&&!"".equals(person.getString("Result"))){
					JSONArray result = new JSONArray(person.getString("Result"));
					companyList=new ArrayList<CompanyInfo>();
					for (int i = 0; i < result.length(); i++) {
						JSONObject itemoJson = new JSONObject();
						itemoJson = result.getJSONObject(i);
						CompanyInfo item = new CompanyInfo();
						item.setCompanyId(itemoJson.getString("CompanyID"));
						item.setName(itemoJson.getString("Name"));
						item.setLogo(HttpConstant.IMAGE_URL+itemoJson.getString("Logo"));
						item.setIndustry(itemoJson.getString("Industry"));
						item.setAddress(itemoJson.getString("Address"));
						item.setEmail(itemoJson.getString("Email"));
						item.setTelephone(itemoJson.getString("Telephone"));
						item.setTemplate(itemoJson.getString("Template"));
						item.setIntroduction(itemoJson.getString("Introduction"));
						companyList.add(i, item);
					}
					Set<String> tags = new HashSet<String>();
					for (int i = 0; i < companyList.size(); i++) {
						// The tag joins the user id with the first four characters of the company
						// id and then strips dashes. With user "u-1" and company "12-3456" this
						// gives "u-1" + "12-3" = "u112-3" before stripping, then "u1123". Because
						// tags is a Set, companies that share a prefix collapse into one tag.
						String  tag= (myuser.getUserId_2()+companyList.get(i).getCompanyId().substring(0, 4)).replace("-", "");
						tags.add(tag);
					}
					JPushInterface.setTags(mParentActivity,tags ,  tagAliasCallback);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};
};
private List<CompanyInfo> companyList;
/**
 * A non-zero response code means the push tags were not accepted; the code is shown to the user in
 * a toast.
 */
private TagAliasCallback tagAliasCallback=new TagAliasCallback() {
	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {
	
		if(responseCode!=0){
			toast("推送标签设置错误："+responseCode);
			JPushInterface.filterValidTags(tags);
		}
	}
};

	/**
	 * 检查app更新
	 */
	private void checkAPPVersion() {
		// Reuses the shared map field. It sends OS "1", this app's versionName, and the Android
		// release string.
		map = new HashMap<String, String>();
		map.put("OS", "1");
		map.put("AppVersion", this.getAPPVersion());
		map.put("OSVersion", android.os.Build.VERSION.RELEASE);
		NetWorkHelper.requestByGet(mParentActivity, HttpConstant.IMAGE_URL + "/mobile/api/version", versionCallback,
				HttpConstant.VERSION, map, myuser, false);
	}

	/*
	 * 获取当前版本号
	 */
	private String getAPPVersion() {
		// Reads this package's versionName from PackageManager; String.valueOf turns a null
		// versionName into the text "null".
		PackageInfo info = null;
		PackageManager manager = mParentActivity.getPackageManager();
		try {
			info = manager.getPackageInfo(mParentActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(info.versionName);
	}

	/**
	 * Fetches the logged-in company user's own company; infoHandler stores the result globally.
	 */
	private void getCompanyInfo(String companyId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", companyId);
		NetWorkHelper.requestByGet(mParentActivity, HttpConstant.IMAGE_URL + "/mobile/api/company/information",
				infoCallback, HttpConstant.COMPANY_INFO, map, myuser, false);
	}
	
	/**
	 * Forwards only non-null VERSION responses, so a failed check shows nothing.
	 */
	private MyNetCallBack versionCallback = new MyNetCallBack() {
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.VERSION:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("VERSION", data);
					msg.setData(bundle);
					versionHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	
	/**
	 * A ResultCode of 0 with a Result other than the text "null" is examined. IsLastVersion "0"
	 * means a newer build exists. Upgrad "1" selects the yes/no prompt; any other value selects a
	 * prompt that names the server's AppVersion.
	 */
	private Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			try {
				String json = msg.getData().getString("VERSION");
				JSONTokener versionParser = new JSONTokener(json);
				JSONObject version = (JSONObject) versionParser.nextValue();
				int result = Integer.parseInt(version.getString("ResultCode"));
				if(result == 0)
				{
					if(!version.getString("Result").equals("null"))
					{
						JSONTokener versionParser1 = new JSONTokener(version.getString("Result"));
						JSONObject update = (JSONObject) versionParser1.nextValue();
						String IsLastVersion = update.getString("IsLastVersion");
						if(IsLastVersion.equals("0"))
						{
							// AppURL is kept only when it is present and not the literal "null";
							// otherwise updateURL stays as it was, empty by default.
							if(update.getString("AppURL")!=null&&!update.getString("AppURL").equals("null"))
							updateURL=update.getString("AppURL");
							if(update.getString("Upgrad").equals("1"))
							{
								dialog2 = new AlertDialog.Builder(mParentActivity)
								.setTitle("更新提示")
								.setMessage("发现新版本,建议立即更新使用")
								.setPositiveButton("是",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
										if(!updateURL.equals("")){
											// Hands the URL to whatever app handles ACTION_VIEW
											// for it, typically a browser, for the download.
											Uri uri = Uri.parse(updateURL); 
											Intent it = new Intent(Intent.ACTION_VIEW, uri); 
											startActivity(it); 
										}else{
											toast("暂时无法更新");
											dialog.cancel();
										}
									}
								})
								.setNegativeButton("否", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								}).show();
								// A touch outside the dialog no longer dismisses it, so the user
								// has to answer with one of the buttons.
								dialog2.setCanceledOnTouchOutside(false);
							}
							else
							{
								dialog2 = new AlertDialog.Builder(mParentActivity)
								.setTitle("更新提示")
								.setMessage("最新版本为"+update.getString("AppVersion")+"，请更新")
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
										if(!updateURL.equals("")){
											Uri uri = Uri.parse(updateURL); 
											Intent it = new Intent(Intent.ACTION_VIEW, uri); 
											startActivity(it); 
										}else{
											toast("暂时无法更新");
											dialog.cancel();
										}
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.show();
								
								dialog2.setCanceledOnTouchOutside(false);
							}
						}
					}
				}
				else
				{
					// A non-zero ResultCode is shown in a modal dialog; unlike the other Handlers,
					// this one never sends the user back to login.
					Alert(version.getString("ErrorMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private MyNetCallBack infoCallback = new MyNetCallBack() {
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_INFO:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_INFO", data);
					msg.setData(bundle);
					infoHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	
	/**
	 * On success it replaces the static HttpConstant.currentCompany with a new CompanyInfo, which
	 * is shared outside this fragment. The logo path is prefixed with IMAGE_URL to make it
	 * absolute.
	 */
	private Handler infoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			String json = msg.getData().getString("COMPANY_INFO");
			JSONTokener jsonParser = new JSONTokener(json);
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					//问题处理 如果userid过期需要再次登陆.
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(mParentActivity).SetPassword("");
						Intent dIntent = new Intent(mParentActivity,
								LoginActivity_n.class);
						startActivity(dIntent);
						mParentActivity.finish();
					}
				} else {
					JSONObject result = (JSONObject) new JSONTokener(person.getString("Result")).nextValue();
					HttpConstant.currentCompany = new CompanyInfo();
					HttpConstant.currentCompany.setName(result.getString("Name"));
					HttpConstant.currentCompany.setCompanyId(result.getString("CompanyID"));
					HttpConstant.currentCompany.setIntroduction(result.getString("Introduction"));
					HttpConstant.currentCompany.setTemplate(result.getString("Template"));
					HttpConstant.currentCompany.setTelephone(result.getString("Telephone"));
					HttpConstant.currentCompany.setEmail(result.getString("Email"));
					HttpConstant.currentCompany.setLogo(HttpConstant.IMAGE_URL+result.getString("Logo"));
					HttpConstant.currentCompany.setAddress(result.getString("Address"));
					HttpConstant.currentCompany.setIndustry(result.getString("Industry"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	private MyNetCallBack homeCallback = new MyNetCallBack() {
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.HOME_POSTER:
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("HOME_POSTER", data);
					msg.setData(bundle);
					homeHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	
	/**
	 * Builds imageList from the poster array, prefixing IMAGE_URL to each address, then calls
	 * setPOSTER. An empty Result skips setPOSTER, so the banner and the default image are left
	 * untouched.
	 */
	private Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			String json = msg.getData().getString("HOME_POSTER");
			JSONTokener jsonParser = new JSONTokener(json);
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					Alert(person.getString("ErrorMessage"));
					//问题处理 如果userid过期需要再次登陆.
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(mParentActivity).SetPassword("");
						Intent dIntent = new Intent(mParentActivity,
								LoginActivity_n.class);
						startActivity(dIntent);
						mParentActivity.finish();
					}
				} else{
					if(person.getString("Result")!=null&&!"".equals(person.getString("Result"))){
						JSONArray result = new JSONArray(person.getString("Result"));
						imageList=new ArrayList<ImageSource>();
						for (int i = 0; i < result.length(); i++) {
							JSONObject jsonObject= result.getJSONObject(i);
							ImageSource image=new ImageSource();
							image.setPosterID(jsonObject.getString("PosterID"));
							image.setPosterAddress(HttpConstant.IMAGE_URL+jsonObject.getString("PosterAddress"));
							imageList.add(i, image);
						}
						setPOSTER();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * The banner page currently shown. It starts at -1, so the first timer tick moves to page 0,
	 * and onPageSelected keeps it in step with manual swipes.
	 */
	private int pageIndex=-1;
	/**
	 * Receives what=1 from Newtask, which runs on the Timer's background thread, and moves the
	 * ViewPager here instead, because views must be changed on the thread that owns them.
	 */
	private  Handler hand=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				int index=nextPageIndex();
				viewPager.setCurrentItem(index);
				pageIndex=index;
				break;
			}
		};
	};
	
	/**
	 * Creates one page view and one dot per poster. Dots are added to the row only when there is
	 * more than one poster: 3 posters give 3 pages and 3 dots, while 1 poster gives a page and no
	 * dots. With no posters, the default image is shown instead.
	 */
	private void setPOSTER(){
		if(imageList!=null&&imageList.size()>0){
			imagePageViews = new ArrayList<View>(imageList.size());
			imageViews= new ImageView[imageList.size()];
			for (int i = 0; i < imageList.size(); i++) {
				String imageURL = imageList.get(i).getPosterAddress();
				View view=getImageView(imageURL, mParentActivity);
				imagePageViews.add(view);
				// 设置图片小点
				imageViews[i] = getCircleImageLayout(i);
				// Each dot is wrapped in a 50x10 container with 2px side padding, which spaces the
				// dots evenly.
				if (imageList.size() > 1)
					imageCircleView.addView(getLinearLayout(imageViews[i], 50, 10));
			}
			adapter = new MovingNewsAdapter_n(imagePageViews);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ImagePageChangeListener());
			setImageChange();
		}else{
			iv_defult.setVisibility(View.VISIBLE);
		}
	}
	
	Timer timer;
	/**
	 * Creates the Timer only once. Newtask does no UI work itself; it only posts to hand.
	 */
	private void setImageChange(){
		if(timer==null)
			timer = new Timer();
		//延迟10毫秒后，每3000毫秒切换一次广告图片
		timer.scheduleAtFixedRate(new Newtask(), 10, 3000);
	}
	
	/**
	 * Runs on the Timer thread and only posts message 1, leaving the page change to hand.
	 */
	private class Newtask extends TimerTask{
		@Override
		public void run() {
			Message msg=new Message();
			msg.what=1;
			hand.sendMessage(msg);
		}
	}
	
	/**
	 * Host activities must implement this; onAttach rejects any that do not.
	 */
	public interface OnToDishDetailClickListener{
		public void OnToDetailClicked(String id);
	}
	/**
	 * Registered for the menu button and both tab layouts. Tapping a tab highlights it (dark
	 * background, alternate icon, blue text), resets the other tab, and opens its activity with a
	 * slide animation. Any other id is passed on to BasicFragment_n.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_news://新闻
        	layout_news.setBackgroundColor(Color.parseColor(("#00405f")));
			image_news.setBackgroundResource(R.drawable.home_news2);
			layout_tgbl.setBackgroundColor(Color.TRANSPARENT);
			image_tgbl.setBackgroundResource(R.drawable.home_tgbl);
			
			tv_news.setTextColor(Color.parseColor("#0c6591"));
			tv_tgbl.setTextColor(Color.WHITE);
        	mParentActivity.startActivity(new Intent(mParentActivity,NewsActivity_n.class));
			mParentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        	break;
        case R.id.layout_tgbl://投稿
        	layout_news.setBackgroundColor(Color.TRANSPARENT);
			image_news.setBackgroundResource(R.drawable.home_news);
			layout_tgbl.setBackgroundColor(Color.parseColor(("#00405f")));
			image_tgbl.setBackgroundResource(R.drawable.home_tgbl2);
			
			tv_news.setTextColor(Color.WHITE);
			tv_tgbl.setTextColor(Color.parseColor("#0c6591"));
        	mParentActivity.startActivity(new Intent(mParentActivity,SubmissionActivity_n.class));
			mParentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
        // Toggles the right drawer. The touch listener is attached just before opening, and
        // because onTouch returns false it never consumes an event.
        case R.id.iv_menu:
        	if(mDrawerLayout.isDrawerOpen(mRightLayout))
				 mDrawerLayout.closeDrawer(Gravity.END);
			else{
				mRightLayout.setOnTouchListener(this);
				mDrawerLayout.openDrawer(Gravity.END);
			}
        	break;
        default:
        	super.onClick(view);
            break;
        }
    }
	
	/**
	 * Returning false leaves every touch for normal handling, so registering this listener changes
	 * nothing about event dispatch.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
	
	//获取首页数据
	private void getHomeData() {
		getHeader();
	}

	private void getHeader(){
		Map<String, String> map= new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());
		NetWorkHelper.requestByGet(mParentActivity, HttpConstant.IMAGE_URL + "/mobile/api/poster/home", homeCallback, HttpConstant.HOME_POSTER, map,myuser ,false);
	}
	
	// 包装ImageView
	private View getImageView(String imageURL, Context context) {
		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(imageURL, iv, options);
		view.addView(iv, params);
		return view;
	}

	// 包装小白点LinearLayout
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linearLayout = new LinearLayout(mParentActivity);
		LinearLayout.LayoutParams linearlLayoutParams = new LinearLayout.LayoutParams(width, height, 1);
			linearLayout.setPadding(2, 0, 2, 0);
		linearLayout.addView(view, linearlLayoutParams);
		return linearLayout;
	}

	// 获取小白点
	public ImageView getCircleImageLayout(int index) {
		ImageView circleImageView = new ImageView(mParentActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10, 10);
		circleImageView.setLayoutParams(params);
		imageViews[index] = circleImageView;
		if (index == 0) {
			imageViews[index].setBackgroundResource(R.drawable.dot_selected);
		} else {
			imageViews[index].setBackgroundResource(R.drawable.dot_none);
		}
		return imageViews[index];
	}
	
	//获取所有公司列表
	private void getCompanyList(int index){
		Map<String, String> map= new HashMap<String, String>();
		map.put("pageIndex", String.valueOf(index));
		map.put("pageSize", "20");
		NetWorkHelper.requestByGet(mParentActivity, HttpConstant.IMAGE_URL + "/mobile/api/company/recommend", companyCallback, HttpConstant.RECOMMEND_COMPANY, map,myuser ,false);
	}
	
	/**
	 * Unlike the other callbacks, this one forwards a null response too, so companyHandler can
	 * report a network failure and end any running refresh.
	 */
	private MyNetCallBack companyCallback = new MyNetCallBack() {
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.RECOMMEND_COMPANY:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("RECOMMEND_COMPANY", data);
				msg.setData(bundle);
				companyHandler.sendMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * A null body shows a network toast and calls loadFailed. A non-"0" code calls loadFailed,
	 * sends "99" to login, and toasts the error. An empty Result also calls loadFailed. Otherwise
	 * the page is parsed into recommendList and routed below.
	 */
	private Handler companyHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			String json = msg.getData().getString("RECOMMEND_COMPANY");
			if (json == null) {
				toast("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonTokener = new JSONTokener(json);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				if (!jsonObject.getString("ResultCode").equals("0")) {
					loadFailed();
					//问题处理 如果userid过期需要再次登陆.
					if(jsonObject.getString("ResultCode").equals("99")){
						MyPreference.getInstance(mParentActivity).SetPassword("");
						Intent dIntent = new Intent(mParentActivity,
								LoginActivity_n.class);
						startActivity(dIntent);
						mParentActivity.finish();
					}
					toast(jsonObject.getString("ErrorMessage"));
				} else{
					if(jsonObject.getString("Result")!=null&&!"".equals(jsonObject.getString("Result"))){
						JSONArray jsonArray = new JSONArray(jsonObject.getString("Result"));
						recommendList=new ArrayList<CompanyInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2= jsonArray.getJSONObject(i);
							CompanyInfo info=new CompanyInfo();
							info.setCompanyId(jsonObject2.getString("CompanyID"));
							info.setName(jsonObject2.getString("Name"));
							info.setLogo(HttpConstant.IMAGE_URL+jsonObject2.getString("Logo"));
							info.setAddress(jsonObject2.getString("Address"));
							info.setTelephone(jsonObject2.getString("Telephone"));
							info.setEmail(jsonObject2.getString("Email"));
							info.setIndustry(jsonObject2.getString("Industry"));
							info.setIntroduction(jsonObject2.getString("Introduction"));
							info.setTemplate(jsonObject2.getString("Template"));
							info.setIsFavorites(jsonObject2.getString("IsFavorites"));
							recommendList.add(i, info);
						}
						// The first successful page builds the list; later pages are applied
						// according to the pending refresh flag.
						if(isfirstcome)
							initListView();
						else{
							// A header pull throws away the accumulated list and shows a fresh
							// list and adapter built from page 0 alone.
							if(isdownflag){
								set_recommendList=new ArrayList<CompanyInfo>();
								set_recommendList.addAll(0, recommendList);
								adapter2 = new CompanyListAdapter_n(mParentActivity, set_recommendList, false);
								mylist.setAdapter(adapter2);
								adapter2.notifyDataSetChanged();
								isdownflag=false;
								mPullToRefreshView.onHeaderRefreshComplete();
							}
							if(isupflag){

								//不重复加载
								for (int i = 0; i < recommendList.size(); i++) {
									boolean flag=false;
									for (int j = 0; j < set_recommendList.size(); j++) {
										if(recommendList.get(i).getCompanyId().equals(set_recommendList.get(j).getCompanyId())){
											flag=true;
											break;
										}
									}
									if(!flag)
										set_recommendList.add(recommendList.get(i));
								}
								// Refreshes the existing adapter2, which was built over
								// set_recommendList, so the rows just appended appear.
								adapter2.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
								isupflag=false;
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
		};
	};

	// 加载失败：关闭加载框，结束刷新，退回上拉加的页码
	private void loadFailed(){
		dialog.dismiss();
		if(isdownflag){
			mPullToRefreshView.onHeaderRefreshComplete();
			isdownflag=false;
		}
		if(isupflag){
			mPullToRefreshView.onFooterRefreshComplete();
			isupflag=false;
			index--;
		}
	}

	/**
	 * Alert
	 * @param message
     */
	private void Alert(String message){
		new AlertDialog.Builder(mParentActivity)
		.setTitle("提示信息")//提示框标题
		.setMessage(message)//提示内容
		.setPositiveButton("确定",//提示框的确定按钮
				new android.content.DialogInterface.OnClickListener() {
					@Override
					//以下是点击事件
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.cancel();
					}
				}).show();
		}
	public void toast(String msg) {
		Toast.makeText(mParentActivity, msg, 3000).show();
	}

	/**
	 * Copies the first page into set_recommendList, binds a new adapter, dismisses the loading
	 * dialog, and clears isfirstcome so later pages are treated as refreshes.
	 */
	private void initListView(){
		set_recommendList = new ArrayList<CompanyInfo>();
		set_recommendList.addAll(0, recommendList);
		adapter2 = new CompanyListAdapter_n(mParentActivity, set_recommendList, false);
		mylist.setAdapter(adapter2);
		dialog.dismiss();
		isfirstcome=false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isupflag = true;
		index++;
		getCompanyList(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isdownflag = true;
		index = 0;
		getCompanyList(0);
	}
	/**
	 * The fragment itself is the click listener for the menu button and both tabs, and the refresh
	 * listener for both pull directions.
	 */
	private void setListener(){
		menuButton.setOnClickListener(this);
		layout_news.setOnClickListener(this);
		layout_tgbl.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// 主页 listview 条目被点击
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position indexes set_recommendList, which backs the adapter. The chosen
				// company is published in the static HttpConstant.currentInfo before
				// CompanyMainTabActivity_n starts with request code 0.
				adapter2.setSelectedItem(position);
				adapter2.notifyDataSetChanged();
				Intent intent = new Intent(mParentActivity,
						CompanyMainTabActivity_n.class);
				HttpConstant.currentInfo = set_recommendList.get(position);
				startActivityForResult(intent, 0);
			}
		});
		// While the drawer is open the list is disabled, the menu icon changes, and a new adapter
		// over set_recommendList is bound. Closing the drawer re-enables the list and returns both
		// tabs to their unselected look.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				menuButton.setBackgroundResource(R.drawable.home_menu2);
				mylist.setEnabled(false);

				adapter2 = new CompanyListAdapter_n(mParentActivity, set_recommendList, false);
				mylist.setAdapter(adapter2);

			}
			@Override
			public void onDrawerClosed(View drawerView) {
				menuButton.setBackgroundResource(R.drawable.home_menu);
				mylist.setEnabled(true);

				layout_news.setBackgroundColor(Color.TRANSPARENT);
				image_news.setBackgroundResource(R.drawable.home_news);
				layout_tgbl.setBackgroundColor(Color.TRANSPARENT);
				image_tgbl.setBackgroundResource(R.drawable.home_tgbl);

				tv_news.setTextColor(Color.WHITE);
				tv_tgbl.setTextColor(Color.WHITE);
			}
		});
	}
	@Override
	public void onDestroy() {
		// 停止广告轮播，避免销毁后继续切换页面
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		hand.removeMessages(1);
		listener=null;
		mParentActivity=null;
		mDrawerLayout=null;
		mRightLayout=null;
		menuButton=null;
		layout_news=null;
		layout_tgbl=null;
		imageLoader=null;
		options=null;
		viewPager=null;
		imageCircleView=null;
		imageViews=null;
		imageList=null;
		imagePageViews=null;
		adapter=null;
		recommendList=null;
		set_recommendList=null;
		adapter2=null;
		mPullToRefreshView=null;
		mylist=null;
		image_news=null;
		image_tgbl=null;
		tv_news=null;
		tv_tgbl=null;
		iv_defult=null;
		if(dialog!=null)
			dialog.dismiss(); // 未等到回复就离开时，关闭加载框
		// Every response Handler checks this null dialog and ignores replies that arrive after the
		// fragment is destroyed.
		dialog=null;
		dialog2=null;
		map=null;
		super.onDestroy();
	}

	// 页卡切换监听
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Recording the swiped-to page makes the next automatic advance continue from it
			// instead of from the page the timer last chose.
			pageIndex=index;
			for (int i = 0; i < imageViews.length; i++) {
				// 选中的图片
				imageViews[index]
						.setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					// 未选中的图片
					imageViews[i]
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}
	/**
	 * Returns the page after pageIndex and wraps to 0 after the last one. With 3 pages, size is 2:
	 * -1 gives 0, 0 gives 1, 1 gives 2, and 2 gives 0.
	 */
	private int nextPageIndex()
	{
		int size = imagePageViews.size()-1;
		if(pageIndex < size)
		{
		return pageIndex+1;
		}
		else
		{
			return 0;
		}
	}

}
