/*
 * Shows one company's home page inside a parent activity: a poster carousel, a paged news list
 * with pull-to-refresh, and either a share button or a favorite toggle. initView sends the info,
 * poster and first news requests. Each MyNetCallBack wraps its raw response string in a Message
 * for a matching Handler, which parses the JSON and updates views. The flags isfirstcome,
 * isdownflag and isupflag, together with index, tell the news handler whether to build, replace or
 * extend the list. A Timer posts to hand every three seconds to turn the carousel, and onDestroy
 * nulls dialog and some handlers so late messages are dropped.
 */
package com.torsavio.activity.companyhome;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.companynews.CompanyNewsActivity_n;
import com.torsavio.activity.news.CompanyNewsAdapter_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ImageSource;
import com.torsavio.entity.NewsMessage;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.pulllist.PullToRefreshView;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * A ListActivity, so the news rows live in the layout's built-in list. It also receives clicks and
 * both edges of PullToRefreshView.
 */
public class CompanyHomeActivity_n extends ListActivity implements 
	View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	
	private ViewPager vp;
	
	private TextView company_title;

	private CustomProgressDialog dialog;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	DisplayImageOptions options;
	
	private Button button_return;
	
	private List<ImageSource> imageSource;
	
	private ArrayList<View> imagePageViews;
	
	//resource list, identify image dots
	private ImageView[] imageViews;
	
	//a linearlayout, add a bar for identify image dots
	private LinearLayout imageCircleView;
	
	private MovingNewsAdapter_n adapter;
	
	private Timer timer;
	
	private CompanyNewsAdapter_n newsAdapter;
	
	private PullToRefreshView mPullToRefreshView;
	
	private List<CompanyNews> newsList;
	
	private List<CompanyNews> set_newsList;
	
	private Context context;
	
	/**
	 * Starts at -1 so the first timer tick lands on page 0: nextPageIndex returns -1 + 1 = 0.
	 */
	private int pageIndex = -1;
	
	private ImageView iv_defult;
	
	private boolean isfirstcome = true;//判断是否是第一次进入activity
	private boolean isdownflag = false;//判断从下拉刷新回来
	private boolean isupflag = false;  //判断从上拉刷新回来
	/**
	 * Zero-based page number sent by getCompanyNews. onFooterRefresh raises it before the request,
	 * onHeaderRefresh resets it to 0, and newsFailed lowers it again after a failed footer load.
	 */
	private int index = 0;             //record page index
	
	private Button button_share;
	
	private ImageView iv_store;
	
	/**
	 * "0" means not a favorite, and any other value means favorite. This comparison picks the icon
	 * in infoHandler and chooses add or delete in onClick.
	 */
	private String storeString;//是否已经收藏
	
	/**
	 * Set to false only by a successful un-favorite in favoriteHandler. The return button then
	 * reports it to the parent in the result intent.
	 */
	private boolean isStore = true;//判断是否收藏过
	
	//接口回调
	private MyNetCallBack infoCallback = new MyNetCallBack() {
		@Override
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
	//解析json,正确返回响应数据，
    private Handler infoHandler = new Handler() {
        // Result arrives as a JSON string nested inside the outer object, so it is tokenized a
        // second time. A signed-in non-guest user (IsGuest 0) viewing their own company gets the
        // share button. For any other company they get the favorite icon in its current state, and
        // guests or a missing user get neither.
        public void handleMessage(Message msg) {
        Bundle data = msg.getData(); 
        String val = data.getString("COMPANY_INFO");
        JSONTokener jsonParser = new JSONTokener(val);  
        try {  
            JSONObject person = (JSONObject) jsonParser.nextValue();  
            if (person.getString("ResultCode").equals("0")) {
            	JSONObject result = (JSONObject) (new JSONTokener(person.getString("Result")).nextValue());
            	if (result.getString("IsFavorites") != null) {
            		storeString = result.getString("IsFavorites");
				} else {
					storeString = "0";
				}
            	if (HttpConstant.currrentUser!=null && 
            			HttpConstant.currentInfo!=null && HttpConstant.currrentUser.getIsGuest() == 0) {
					if (HttpConstant.currentInfo.getCompanyId().equals(HttpConstant.currrentUser.getMyCompanyID())) {//我的公司
						button_share.setVisibility(View.VISIBLE);
						iv_store.setVisibility(View.GONE);
					} else {
						button_share.setVisibility(View.GONE);
						iv_store.setVisibility(View.VISIBLE);
						if ("0".equals(storeString)) {
							iv_store.setBackgroundResource(R.drawable.company_store);
						} else {
							iv_store.setBackgroundResource(R.drawable.company_store2);
						}
					}
				} else {
					button_share.setVisibility(View.GONE);
					iv_store.setVisibility(View.GONE);
				}
            } else {  
                // ResultCode "99" clears the saved password and opens the login screen before
                // finishing. The user must then enter credentials again.
                toast(person.getString("ErrorMessage"));  
                if (person.getString("ResultCode").equals("99")) {
                	MyPreference.getInstance(CompanyHomeActivity_n.this).SetPassword("");
                	Intent dIntent=new Intent(CompanyHomeActivity_n.this,LoginActivity_n.class);  
    				startActivity(dIntent);  
					finish();
				}
            }  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        }  
    }; 
	//接口回调
	private MyNetCallBack homeCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
	        switch (url) {
	            case HttpConstant.COMPANY_POSTER:
	                if (data != null && homeHandler != null) {//界面关闭后homeHandler为null
	                    Message msg = new Message();
	                    Bundle bundle = new Bundle();
	                    bundle.putString("COMPANY_POSTER", data);
	                    msg.setData(bundle);
	                    homeHandler.sendMessage(msg);
	                }
	                break;
	        }
		}
    };
	//解析json,正确返回响应数据，
	private Handler homeHandler = new Handler() {
        public void handleMessage(Message msg) {
	        // Uses dialog as a closed-page marker, because onDestroy sets it to null. A poster
	        // response arriving after that is ignored.
	        if (dialog == null) {
	        	return; // 界面已关闭
	        }
	        Bundle data = msg.getData(); 
	        String val = data.getString("COMPANY_POSTER");
	        JSONTokener jsonParser = new JSONTokener(val);  
	        try {  
	            JSONObject person = (JSONObject) jsonParser.nextValue();  
	            if (person.getString("ResultCode").equals("0")) {
	            	// An empty Result returns before setPosters, so the carousel and the default
	            	// image both stay as the layout left them.
	            	if (person.getString("Result") == null || "".equals(person.getString("Result"))) {
	            		return;
	            	}
	            	JSONTokener jsonToken = new JSONTokener(person.getString("Result"));
	            	JSONObject jsonObject = (JSONObject) jsonToken.nextValue();
	            	// Posters is itself a JSON array string. Each PosterAddress is relative, so
	            	// HttpConstant.IMAGE_URL is prefixed before it is stored.
	            	JSONArray result = new JSONArray(jsonObject.getString("Posters"));
	            	imageSource = new ArrayList<ImageSource>();
	            	for (int i = 0; i < result.length(); i++) {
	            		JSONObject jsonObject2 = result.getJSONObject(i);
	            		ImageSource image = new ImageSource();
	            		image.setPosterID(jsonObject2.getString("PosterID"));
	            		image.setPosterAddress(HttpConstant.IMAGE_URL + jsonObject2.getString("PosterAddress"));
	            		imageSource.add(i, image);
					}
	            	setPosters();
	            } else {  
	                toast(person.getString("ErrorMessage"));  
	                if (person.getString("ResultCode").equals("99")) {
	                	MyPreference.getInstance(CompanyHomeActivity_n.this).SetPassword("");
	                	Intent dIntent=new Intent(CompanyHomeActivity_n.this,LoginActivity_n.class);  
	    				startActivity(dIntent);  
						finish();
					}
	            }  
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
        }  
    }; 
    /**
     * Handles only what == 1 from Newtask and moves the pager one page. It stores the new position
     * in pageIndex so the next tick continues from there.
     */
    private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return; // 界面已关闭
			}
			switch (msg.what) {
			case 1:
				int n = nextPageIndex();
				vp.setCurrentItem(n);
				pageIndex = n;
				break;
			default:
				break;
			}
		}
    };
    /**
	 * Task
	 */
	private class Newtask extends TimerTask {
		
		/**
		 * Runs on the Timer's thread, which may not touch views, so it only posts a message.
		 * Copying hand into a local makes the null check and the send use the same reference, even
		 * if onDestroy clears the field in between.
		 */
		public void run() {
			// next page, run
			Message msg = new Message();			
			msg.what = 1;
			Handler handler = hand;//界面关闭后hand为null
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		
	}
	
	//返回下一页的索引，到最后一页后回到0
	private int nextPageIndex(){
		// Wraps past the last page. For example, with 3 pages length is 2, so pageIndex 1 gives 2,
		// and pageIndex 2 or the initial -1 gives 0.
		int length = imagePageViews.size()-1;
		int result = -1;
		if(pageIndex < length){
			result = pageIndex + 1;
		}else{
			result = 0;
		}
		return result;
	}
    //接口回调
	private MyNetCallBack companyCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
	        switch (url) {
	            case HttpConstant.COMPANY_NEWS:
	                if (data != null) {
	                    Message msg = new Message();
	                    Bundle bundle = new Bundle();
	                    bundle.putString("COMPANY_NEWS", data);
	                    msg.setData(bundle);
	                    companyHandler.sendMessage(msg);
	                }
	                break;
	        }
		}
    };
	//解析json,正确返回响应数据，
    private Handler companyHandler = new Handler() {
        public void handleMessage(Message msg) {
	        // Same closed-page check as homeHandler: responses after onDestroy are discarded.
	        if (dialog == null) {
	        	return; // 界面已关闭
	        }
	        Bundle data = msg.getData(); 
	        String val = data.getString("COMPANY_NEWS");
	        JSONTokener jsonTokener = new JSONTokener(val);  
	        try {  
	            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();  
	            if (jsonObject.getString("ResultCode").equals("0")) {
	            	// An empty Result is treated as a failed load, so the dialog and refresh
	            	// indicators are closed and a pending footer page number is rolled back.
	            	if (jsonObject.getString("Result") == null || "".equals(jsonObject.getString("Result"))) {
	            		newsFailed();
	            		return;
	            	}
	            	// Picture and PublisherLogo paths are relative, so IMAGE_URL is prefixed to
	            	// both. Any missing key throws JSONException, which the catch below only
	            	// prints, and the whole page is dropped.
	            	JSONArray jsonArray = new JSONArray(jsonObject.getString("Result"));
	            	newsList = new ArrayList<CompanyNews>();  
	            	for (int i = 0; i < jsonArray.length(); i++) {
	            		JSONObject jsonObject2 = jsonArray.getJSONObject(i);
	            		CompanyNews info = new CompanyNews();
	            		info.setNewsId(jsonObject2.getString("NewsID"));
	            		info.setTitle(jsonObject2.getString("Title"));
	            		info.setPicture(HttpConstant.IMAGE_URL + jsonObject2.getString("Picture"));
	            		info.setContent(jsonObject2.getString("Content"));
	            		info.setPublisher(jsonObject2.getString("CompanyName"));
	            		info.setCompanyId(jsonObject2.getString("CompanyID"));
	         
	            		JSONArray jsonArray2 = jsonObject2.getJSONArray("NewsComments");
	            		List<NewsMessage> list = new ArrayList<NewsMessage>();
	            		for (int j = 0; j < jsonArray2.length(); j++) {
	            			JSONObject object = jsonArray2.getJSONObject(j);
	            			NewsMessage message = new NewsMessage();
	            			message.setUserImage(HttpConstant.IMAGE_URL + object.getString("PublisherLogo"));
	            			message.setUserName(object.getString("PublisherName"));
	            			message.setPublishDate(object.getString("PublishTime"));
	            			message.setNewsId(object.getString("NewsCommentID"));
	            			message.setContent(object.getString("Content"));
	            			list.add(message);
						}
	            		info.setNewscomments(list);
	            		info.setPublishdate(jsonObject2.getString("PublishDate"));
	            		newsList.add(i, info);
	            	}
	            	
	            	// The first load, or one reset by onResume or onActivityResult, builds a fresh
	            	// list and returns, so the refresh flags below are not checked on this pass.
	            	if (isfirstcome) {
	            		initListView();  
	            		return;
					}
	            	// A pull-down replaces everything with page 0 and installs a new adapter over
	            	// a new copy of the list.
	            	if (isdownflag) {
						set_newsList = new ArrayList<CompanyNews>();
						set_newsList.addAll(0, newsList);
						newsAdapter = new CompanyNewsAdapter_n(CompanyHomeActivity_n.this, set_newsList);
						setListAdapter(newsAdapter);
						mPullToRefreshView.onHeaderRefreshComplete();//下拉刷新完成
						isdownflag = false;
					}
					if (isupflag) {
						// A pull-up appends only news whose NewsId is not already listed,
						// comparing each new item with every shown item. For example, shown A,B
						// plus returned B,C appends only C. It refreshes the existing adapter in
						// place.
						for (int i = 0; i < newsList.size(); i++) {
							boolean isadd = true;
							for (int j = 0; j < set_newsList.size(); j++) {
								if (newsList.get(i).getNewsId().equals(set_newsList.get(j).getNewsId())) {// 已有相同NewsId的新闻则不再添加
									isadd = false;
									break;
								} 
							}
							if (isadd) {
								set_newsList.add(newsList.get(i));
							}
						}
						newsAdapter.notifyDataSetChanged();
						mPullToRefreshView.onFooterRefreshComplete();//上拉刷新完成
						isupflag = false;
					}
	            } else {  
	            	// A non-zero code also runs newsFailed, so the loading dialog and refresh
	            	// headers close before the error is shown.
	            	newsFailed();
	                toast(jsonObject.getString("ErrorMessage"));  
	                if (jsonObject.getString("ResultCode").equals("99")) {
	                	MyPreference.getInstance(CompanyHomeActivity_n.this).SetPassword("");
	                	Intent dIntent=new Intent(CompanyHomeActivity_n.this,LoginActivity_n.class);  
	    				startActivity(dIntent);  
						finish();
					}
	            }  
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
        }  
    }; 
	//接口回调
	private MyNetCallBack favoriteCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			// Unlike the other callbacks, this one forwards null data too, so favoriteHandler can
			// re-enable iv_store and report a network failure.
			switch (url) {
				case HttpConstant.COMPANYS_FAVORITE:
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("FAVORITE", data);
					msg.setData(bundle);
					favoriteHandler.sendMessage(msg);
					break;
			}
		}
	};
	//解析json,正确返回响应数据，
	private Handler favoriteHandler = new Handler() {
		// Add and delete share this handler, so on success it flips whatever state held before the
		// request. For example, "0" becomes "1" with the filled icon and isStore true. It then
		// reloads the favorites list to refresh push tags.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String val = data.getString("FAVORITE");
			if (val == null) {
				iv_store.setEnabled(true);
				toast("网络连接失败，请稍后再试");
				return;
			}
			JSONTokener jsonParser = new JSONTokener(val);
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (person.getString("ResultCode").equals("0")) {
					if ("0".equals(storeString)) {
						storeString = "1";
						iv_store.setBackgroundResource(R.drawable.company_store2);
						isStore = true;
					} else {
						storeString = "0";
						iv_store.setBackgroundResource(R.drawable.company_store);
						isStore = false;
					}
					// iv_store was disabled in onClick to block a second request while one is
					// pending. It is re-enabled on success, on a failure code and on a null
					// response.
					iv_store.setEnabled(true);
					getCompanys();//重新获取收藏的公司列表
				} else {
					iv_store.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(CompanyHomeActivity_n.this).SetPassword("");
						Intent dIntent=new Intent(CompanyHomeActivity_n.this,LoginActivity_n.class);  
						startActivity(dIntent);  
						finish();
					}
				}
			} catch (JSONException e) {  
				e.printStackTrace();  
			}  
		}  
	}; 
	//接口回调
	private MyNetCallBack companysCallback = new MyNetCallBack() {
		@Override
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
	//解析json,正确返回响应数据，
	private Handler companysHandler = new Handler() {
		// Rebuilds companyList from the favorites response, then derives one JPush tag per
		// favorite company.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String val = data.getString("COMPANYS_FAVORITE");
			JSONTokener jsonParser = new JSONTokener(val);
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (person.getString("ResultCode").equals("0")) {
					if (person.getString("Result") == null || "".equals(person.getString("Result"))) {
						return;
					}
					JSONArray result = new JSONArray(person.getString("Result"));
					companyList = new ArrayList<CompanyInfo>();
					for (int i = 0; i < result.length(); i++) {
						JSONObject itemoJson = result.getJSONObject(i);
						CompanyInfo item = new CompanyInfo();
						item.setCompanyId(itemoJson.getString("CompanyID"));
						item.setName(itemoJson.getString("Name"));
						item.setLogo(HttpConstant.IMAGE_URL + itemoJson.getString("Logo"));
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
						// Tag = user id + first four characters of the company id, with hyphens
						// removed. For example, user "ab-cd" and company "12-3456" give
						// "ab-cd12-3", then "abcd123". Company ids must be at least four
						// characters long.
						String tag = (myuser.getUserId_2() + companyList.get(i).getCompanyId().substring(0, 4)).replace("-", "");
						tags.add(tag);
					}
					// Passes the whole set in one call. The outcome is reported to
					// tagAliasCallback.
					JPushInterface.setTags(context, tags, tagAliasCallback);
				} else {
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {
						MyPreference.getInstance(CompanyHomeActivity_n.this).SetPassword("");
						Intent dIntent=new Intent(CompanyHomeActivity_n.this,LoginActivity_n.class);
						startActivity(dIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}; 
	private Set<String> tags;
	private List<CompanyInfo> companyList;
	private User myuser;
	/**
	 * Any non-zero response code is shown in a toast with the code appended.
	 */
	private TagAliasCallback tagAliasCallback = (responseCode, alias, tags)-> {
		if (responseCode != 0) {  
			toast("推送标签设置错误："+responseCode);
			JPushInterface.filterValidTags(tags); 
		} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        initView();
	}
	
    @Override  
    protected void onResume () {
    	// HttpConstant.isUpdate is a global flag. Clearing it first means the full reload,
    	// including new requests and a fresh loading dialog, runs once per raised flag.
    	if (HttpConstant.isUpdate) {
    		HttpConstant.isUpdate = false;
    		isfirstcome = true;
    		initView();
		}
    	super.onResume();
    }
    
	/**
	 * Replaces the whole layout and re-finds every view, so a reload from onResume starts from an
	 * empty carousel and list. HttpConstant.currentInfo must be set before this runs, since the
	 * requests read its company id.
	 */
	private void initView(){
        setContentView(R.layout.activity_company_home);
        context = this;
        // The dialog stays up until initListView or newsFailed dismisses it. The poster and news
        // handlers also rely on it being non-null.
        dialog = CustomProgressDialog.createDialog(context);
        dialog.setMessage("正在加载中...");
        dialog.show();
        // One placeholder serves for loading, empty URIs and failures. RGB_565 uses two bytes per
        // pixel instead of four, and images fade in over 100 ms.
        options = new DisplayImageOptions.Builder()   
	        .showStubImage(R.drawable.user_head3)
	        .showImageForEmptyUri(R.drawable.user_head3) 
	        .showImageOnFail(R.drawable.user_head3)     
	        .cacheInMemory(true)                        
	        .cacheOnDisc(true)                          
	        .bitmapConfig(Bitmap.Config.RGB_565) 
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .displayer(new FadeInBitmapDisplayer(100))
	        .build();
        // The application object is cast to User, so the app's Application class must be User.
        myuser = (User) getApplicationContext();
		vp = (ViewPager) findViewById(R.id.moveNews_viewpager);
        company_title = (TextView) findViewById(R.id.company_title);
        if (HttpConstant.currentInfo!=null) {
        	company_title.setText(HttpConstant.currentInfo.getName());
		}
        imageCircleView = (LinearLayout) findViewById(R.id.layout_circle_images);
        button_return = (Button) findViewById(R.id.button_return);
        iv_defult = (ImageView) findViewById(R.id.iv_defult);
        iv_store = (ImageView) findViewById(R.id.iv_store);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        button_share = (Button) findViewById(R.id.button_share);
        
        getCompanyInfo(HttpConstant.currentInfo.getCompanyId());
        setShareLogo();
        getCompanyHeader();
        getCompanyNews(0);
        setListener();
	}
	
	private void setShareLogo() {
		// Runs on a background thread because loadImageSync blocks. It falls back to
		// R.drawable.logo when the company has no logo or loading returns null, and writes the
		// fixed file that showShare later attaches.
		new Thread() {//网络下载不能在主线程进行
			public void run() {
				if (HttpConstant.currentInfo.getLogo() != null) {
					Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(HttpConstant.currentInfo.getLogo());
					if (bitmap == null) {
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
						saveMyBitmap(bmp, "test_CompanyHomeActivity_n");
					} else {
						saveMyBitmap(bitmap, "test_CompanyHomeActivity_n");
					}
				} else {
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
					saveMyBitmap(bmp, "test_CompanyHomeActivity_n");
				}
			}
		}.start();
	}
	
	/**
	 * Replaces any earlier file and writes a JPEG at quality 100. If the file cannot be opened it
	 * returns silently, and flush or close errors are only printed.
	 */
	public void saveMyBitmap(Bitmap mBitmap,String bitName)  {
		File f = new File("/sdcard/" + bitName + ".jpg");
		if (f.exists()) {
			f.delete();
			f = new File("/sdcard/" + bitName + ".jpg");
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private void getCompanyInfo(String companyId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", companyId);
		// Sends HttpConstant.currrentUser as the request user, while the poster and news requests
		// send myuser.
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/information", infoCallback, HttpConstant.COMPANY_INFO, map, HttpConstant.currrentUser, false);
	}
	
	private void getCompanyHeader() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", HttpConstant.currentInfo.getCompanyId());
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/company", homeCallback, HttpConstant.COMPANY_POSTER, map, myuser, false);
	}
	private void getHeaderTest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/poster/home", homeCallback, HttpConstant.COMPANY_POSTER, map, myuser, false);
	}
	
	/**
	 * Builds one full-size page and one dot per poster. Dots are added only when there are two or
	 * more, since a single poster needs no position marker. With no posters the default image is
	 * shown instead.
	 */
	private void setPosters(){
		if (imageSource != null && imageSource.size() > 0) {
			imagePageViews = new ArrayList<View>(imageSource.size());
			imageViews = new ImageView[imageSource.size()];
			for (int i = 0; i < imageSource.size(); i++) {
				String imageURL = imageSource.get(i).getPosterAddress();
				View view = getImageView(imageURL, context);
				imagePageViews.add(view);
				imageViews[i] = getCircleImageLayout(i);
				//show the dots only when there is more than one picture
				if (imageSource.size()>1) {
					// Each 10x10 dot sits in a 50x10 weighted cell with 10 px padding on each
					// side.
					imageCircleView.addView(getLinearLayout(imageViews[i],50,10));
				}
			}
			adapter = new MovingNewsAdapter_n(imagePageViews); 
			vp.setAdapter(adapter);
			vp.setOnPageChangeListener(new ImagePageChangeListener());
			setImageChange();
		} else {
			iv_defult.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * set image switch change
	 * */
	private void setImageChange(){
		// Reuses the existing Timer if present. The first tick comes after 10 ms, then one every
		// 3000 ms.
		if(timer == null)
			timer = new Timer();
		timer.scheduleAtFixedRate(new Newtask(), 10, 3000);	
	}
		
	/**
	 * add padding
	 */
	public View getLinearLayout(View view,int width,int height){
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearlLayoutParams = new LinearLayout.LayoutParams(width, height,1);
		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, linearlLayoutParams);
		return linearLayout;
	}
	
	/**
	 * load a network image into a full-size layout
	 */
	private View getImageView(String imageURL, Context context) {
		LinearLayout imageLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(imageLayoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(imageURL, iv, options);
		imageLayout.addView(iv, imageLayoutParams);
		return imageLayout;
	}
	
	/**
	 * set image circle bar
	 */
	private ImageView getCircleImageLayout(int index) {
	    ImageView imageView = new ImageView(context);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
	    imageView.setLayoutParams(params);
	    // Also writes into imageViews itself, so the array must already be sized to the poster
	    // count. Only the first dot starts selected.
	    imageViews[index] = imageView;
	    if (index == 0) {
	    	imageViews[index].setBackgroundResource(R.drawable.dot_selected);// 默认选中第一张图片
	    } else {
	    	imageViews[index].setBackgroundResource(R.drawable.dot_none);
	    }
	      
	    return imageViews[index];
	}
	
	private void getCompanyNews(int index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", HttpConstant.currentInfo.getCompanyId());
		map.put("pageIndex", String.valueOf(index));
		// Requests page index of 20 items, so a pull-up asks for items 20*index onward.
		map.put("pageSize", "20");//每页加载20条数据
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/news", companyCallback, HttpConstant.COMPANY_NEWS, map, myuser, false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Highlights the tapped row, then opens the news detail through the parent activity with
		// request code 3. position indexes set_newsList directly.
		super.onListItemClick(l, v, position, id);
		newsAdapter.setSelectedItem(position);
		newsAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, CompanyNewsActivity_n.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CompanyNews", set_newsList.get(position));
		intent.putExtras(bundle);
		getParent().startActivityForResult(intent, 3);
	}
	
	private void initListView() {
		// Copies newsList so later pull-up appends do not alter the parsed page. Clearing
		// isfirstcome routes later responses into the refresh branches.
		set_newsList = new ArrayList<CompanyNews>();
		set_newsList.addAll(0, newsList);
		newsAdapter = new CompanyNewsAdapter_n(this, set_newsList);
		setListAdapter(newsAdapter);
		isfirstcome = false;
		dialog.dismiss();
	}
	
	//没有取到新闻：关掉加载框，收起刷新，上拉时退回页码
	private void newsFailed() {
		dialog.dismiss();
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
		if (isupflag) {
			// Undoes the raise in onFooterRefresh so the next pull-up asks for the same page
			// again.
			index--;
		}
		isdownflag = false;
		isupflag = false;
	}
	
	private void setListener(){
		button_return.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		button_share.setOnClickListener(this);
		iv_store.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// ActivityUtils.isFastClick filters rapid repeat taps, so a double tap cannot send two
		// favorite requests.
		if (!ActivityUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.button_return:
				// Reuses the parent's own intent as the result with code 4. It adds store_comapny
				// only after an un-favorite, so the parent can tell this company was removed.
				Intent intent=getParent().getIntent();
				
				if (!isStore) {
					intent.putExtra("store_comapny", isStore);
				}
				getParent().setResult(4, intent);
				getParent().finish();
				break;
			case R.id.button_share:
				showShare();
				break;
			case R.id.iv_store:
				// Disabled here and re-enabled by favoriteHandler. The current storeString decides
				// whether to add or delete.
				iv_store.setEnabled(false);
				if ("0".equals(storeString)) {
					addFavorite();
				} else {
					delFavorite();
				}
				break;
			}
		} 
	}
	
	private void delFavorite() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", HttpConstant.currentInfo.getCompanyId());
		// Sends a DELETE with the company id. Its reply goes to the same handler as adding, which
		// flips the state.
		NetWorkHelper.requestByDelete(context, HttpConstant.IMAGE_URL + "/mobile/api/favorites/company_delete", favoriteCallback, HttpConstant.COMPANYS_FAVORITE, 
				map, HttpConstant.currrentUser, false);
	}
	
	private void addFavorite() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("CompanyID", HttpConstant.currentInfo.getCompanyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    String json = jsonObject.toString(); 
	    setFavorite(json);
	}
	
	private void setFavorite(String json){
		// ActivityUtils.getJsonParser turns the JSON body into a map for requestForJSON.
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/favorites/company", favoriteCallback, HttpConstant.COMPANYS_FAVORITE, 
				map, HttpConstant.currrentUser, false);
	}
	
	private void getCompanys() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());
		// Reloads the user's favorite companies. companysHandler turns the reply into push tags.
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/favorites/company_list", companysCallback, HttpConstant.COMPANYS_FAVORITE,
				map, myuser, false);
	}
	
	 public void showShare() {
	        // Initializes ShareSDK and opens the OnekeyShare dialog without SSO. The attached
	        // image is the file written by setShareLogo.
	        ShareSDK.initSDK(context);
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 
	        
	    	oks.setSilent(false);
	        oks.setDialogMode();
	        // title标题
	    	oks.setTitle("企业分享");
	        // titleUrl标题链接
	        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");
	        // text是分享文本
	        oks.setText("纺织圈欢迎您的关注 http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");
	        // imagePath是图片的本地路径
	        oks.setImagePath("/sdcard/test_CompanyHomeActivity_n.jpg");
	        // url是分享链接
	        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");
	        // comment是我对这条分享的评论
	        oks.setComment("我是测试评论文本");
	        // site是分享此内容的网站名称
	        oks.setSite("示例网络有限公司");
	        // siteUrl是分享此内容的网站地址
	        oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");

	       //启动分享GUI
	        oks.show(context);
	 }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Raises index before requesting. newsFailed lowers it again if the page fails, and
		// companyHandler merges a successful page using isupflag.
		isupflag = true;
		index++;
		getCompanyNews(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always restarts from page 0. companyHandler replaces the list because
		// isdownflag is set.
		isdownflag = true;
		index = 0;
		getCompanyNews(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 is the news detail. An "update" extra resets isfirstcome and index, so
		// the reloaded first page rebuilds the list through initListView.
		switch (requestCode) {
		case 3:
			if (data != null) {
				if (data.getBooleanExtra("update", false)) {
					isfirstcome = true;
					index = 0;
					getCompanyNews(index);
				}  
			}
			break;
		}
	}
	
	public void toast(String msg) {
		// Passes 3000 as the duration argument of Toast.makeText.
		Toast.makeText(this, msg, 3000).show();
	}
	
	@Override
	protected void onDestroy() {
		// Nulling dialog, hand and homeHandler makes the checks in homeHandler, hand,
		// companyHandler and Newtask drop late messages. The timer is cancelled so no further
		// ticks are scheduled.
		vp = null;
		dialog = null;
		imageLoader = null;
		options = null;
		button_return = null;
		imageSource = null;
		newsList = null;
		imagePageViews = null;
		imageViews = null;
		imageCircleView = null;
		adapter = null;
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		newsAdapter = null;
		mPullToRefreshView = null;
		set_newsList = null;
		context = null;
		iv_defult = null;
		homeHandler = null;
		hand = null;
		super.onDestroy();
	}
	
	/**
	 * Keeps the dots and pageIndex in step with swipes, so auto-advance continues from the page
	 * the user chose.
	 */
	private final class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			// Saving the swiped position here is what lets nextPageIndex pick the neighbour of the
			// page now shown, not of the last timer page.
			pageIndex = index;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index].setBackgroundResource(R.drawable.dot_selected);// 选中某一张
				if (index != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_none);// 清理其它
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
	}
	
	
	
}
