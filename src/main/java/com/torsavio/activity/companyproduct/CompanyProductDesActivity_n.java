/*
 * Shows one product's detail screen. On create it builds the views, uses the current user to
 * decide which action areas to show, and requests the product by the intent's productID. Each
 * network reply comes through a MyNetCallBack, is wrapped in a Bundle and posted to a matching
 * Handler, which parses the JSON and updates views; ResultCode "0" is the success path, and "99"
 * clears the saved password and goes to login. The parsed ProductDesc in desc is shared by
 * setViews, the praise and favorite toggles, messaging and company lookup, so those actions assume
 * the detail reply has arrived. Posters scroll in a ViewPager driven by a Timer, the logo is saved
 * as a JPEG for the share sheet, and the return button either hands back praise and favorite
 * changes as a result or logs in again and opens the main tab.
 */
package com.torsavio.activity.companyproduct;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ImageSource;
import com.torsavio.entity.ProductDesc;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * 产品的描述
 */
public class CompanyProductDesActivity_n extends ActivitySupport implements View.OnClickListener {

	private Button button_return, button_share,best,store,share;
	private TextView desc_name,text_best,text_companyprice,text_companyaddress,text_share;
	private TextView text_store;
	private TextView text_xilie,text_compantname;
	private TextView text_companyphone,product_des;
	private TextView text_guige,text_menfu,text_midu,text_kezhong;
	private RelativeLayout message_button;
	private LinearLayout layout_circle_images;
	private LinearLayout layout_parise , layout_store ,layout_share;
	private MovingNewsAdapter_n adapter;
	private ViewPager moveNews_viewpager;
	private ImageView iv_defult;
	/**
	 * Index of the poster page shown last. Starting at -1 makes the first timer tick move to page
	 * 0, and onPageSelected keeps it in step when the user swipes.
	 */
	private int pageIndex = -1;
	private ImageView[] imageViews;// 小圆圈的图标
	private ArrayList<View> imagePageViews;// 滚动图片的合集
	private InputStream  input;
	/**
	 * Filled only by detailHandler after a successful reply. setViews, the praise and favorite
	 * handlers, messaging and company lookup all read it, so they expect the detail to have loaded
	 * first.
	 */
	private ProductDesc desc;
	private User myuser;
	private CustomProgressDialog dialog;
	/**
	 * Net praise change since the screen opened, returned as the "product" extra: 0 none, 1
	 * praised, 2 praise removed. For example, praising an unpraised product gives 1, and removing
	 * that praise again brings it back to 0.
	 */
	private int isParise = 0;
	/**
	 * Starts true. A successful unfavorite sets it false and a favorite sets it true again; only a
	 * false value is put into the result intent as "store".
	 */
	private boolean isStore = true;
	private AlertDialog dialog2;
	/**
	 * Draft text of the message dialog, kept between openings. It is set when the user submits and
	 * cleared only after the server accepts it, so a failed post reappears next time.
	 */
	private String messageStr = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_productdesc);
		initView();
		setListener();
	}

	private void initView() {
		// The loading dialog stays up until setViews finishes, or until a detail error or a parse
		// failure dismisses it.
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();

		input = getResources().openRawResource(R.drawable.user_head2);

		button_return = (Button) findViewById(R.id.button_return); // 返回
		button_share  = (Button) findViewById(R.id.button_share); // 分享
		desc_name = (TextView) findViewById(R.id.desc_name);
		message_button = (RelativeLayout) findViewById(R.id.message_button);

		// 产品海报
		moveNews_viewpager = (ViewPager) findViewById(R.id.moveNews_viewpager);
		layout_circle_images = (LinearLayout) findViewById(R.id.layout_circle_images);
		//厂家信息
		text_compantname = (TextView) findViewById(R.id.text_compantname);
		text_companyprice = (TextView) findViewById(R.id.text_companyprice);
		text_companyphone = (TextView) findViewById(R.id.text_companyphone);
		text_companyaddress = (TextView) findViewById(R.id.text_companyaddress);

		//点赞
		layout_parise = (LinearLayout) findViewById(R.id.layout_parise);
		best = (Button) findViewById(R.id.best);
		text_best = (TextView) findViewById(R.id.text_best);
		
		//收藏
		layout_store = (LinearLayout) findViewById(R.id.layout_store);
		store = (Button) findViewById(R.id.store);
		text_store = (TextView) findViewById(R.id.text_store);
		
		//留言或分享		
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		share = (Button) findViewById(R.id.share);
		text_share = (TextView)findViewById(R.id.text_share);
		
		//产品质地
		text_guige = (TextView) findViewById(R.id.text_guige);
		text_menfu = (TextView) findViewById(R.id.text_menfu);
		text_midu = (TextView) findViewById(R.id.text_midu);
		text_kezhong = (TextView) findViewById(R.id.text_kezhong);
		text_xilie = (TextView) findViewById(R.id.text_xilie);
		
		//产品描述
		product_des = (TextView) findViewById(R.id.product_des);
		
		iv_defult = (ImageView) findViewById(R.id.iv_defult); // 默认海报
		
		// Built before the detail reply arrives, since getImageView passes these options to the
		// loader for every poster.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.user_head3).showImageForEmptyUri(R.drawable.user_head3)
		.showImageOnFail(R.drawable.user_head3).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置为RGB565比起默认的ARGB_8888要节省大量的内存
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100))// 设置显示的图片渐显的时间
		.build();// 构建完成
		//判断是否 游客
        if(HttpConstant.currrentUser.getIsGuest() == 0){//非游客
        	// A signed-in user viewing a product of their own company gets the share button and
        	// loses the message, praise, favorite and message-list areas. Other signed-in users
        	// lose only the share button. Guests lose the four areas, and the share button keeps
        	// its layout default.
        	if(HttpConstant.currrentUser.getMyCompanyID().equals(getIntent().getStringExtra("companyID"))){
        		message_button.setVisibility(View.GONE);
        		layout_parise.setVisibility(View.GONE);
        		layout_store.setVisibility(View.GONE);
        		layout_share.setVisibility(View.GONE);
        		button_share.setVisibility(Button.VISIBLE);
        	}else {
        		button_share.setVisibility(Button.GONE);
        	}
        }else{
        	message_button.setVisibility(View.GONE);
        	layout_parise.setVisibility(View.GONE);
    		layout_store.setVisibility(View.GONE);
    		layout_share.setVisibility(View.GONE);
        }
        // Read before the request is sent; setViews uses it to decide whether the company name is
        // clickable.
        showName = getIntent().getBooleanExtra("showName", false);
		getProductDesc();
	}
	
	/**
	 * True only when the caller passed "showName". The company name is then underlined, blue, and
	 * opens the company's page on click.
	 */
	private boolean showName;
	
	/**
	 * 获取产品描述
	 */
	private void getProductDesc(){
		Map<String, String> map = new HashMap<String, String>();
		// The product id comes from the "productID" intent extra. The reply is tagged
		// PRODUCT_DETAIL so detailCallback can recognize it.
		map.put("productId", getIntent().getStringExtra("productID"));
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/products/detail", detailCallback, HttpConstant.PRODUCT_DETAIL, map, HttpConstant.currrentUser, false);
	}

	/**
	 * 产品描述接收Handler
	 */
	private MyNetCallBack detailCallback = new MyNetCallBack(){
		@Override
		public void back(String data, int url) {
			// Only PRODUCT_DETAIL replies are handled; a null body posts nothing, so detailHandler
			// never runs for it.
			switch (url) {
			case HttpConstant.PRODUCT_DETAIL:
				// The text is wrapped in a Bundle and posted to detailHandler, which runs on the
				// thread that created it, so all parsing and view work happen there.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if(null != data ){
					bundle.putString("PRODUCT_DETAIL", data);
					msg.setData(bundle);
					detailHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 产品描述接收
	 */
	private Handler detailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return; // 界面已关闭，不再启动海报计时器
			}
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("PRODUCT_DETAIL"));
			try {
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// Any ResultCode other than "0" ends loading with an alert; "99" also clears the saved
			// password, opens the login screen and closes this one.
			if(!person.getString("ResultCode").equals("0")){
				dialog.dismiss();
				Alert(person.getString("ErrorMessage"));
				if(person.getString("ResultCode").equals("99")){
					MyPreference.getInstance(CompanyProductDesActivity_n.this).SetPassword("");
				    Intent dIntent = new Intent(CompanyProductDesActivity_n.this, LoginActivity_n.class);
                    startActivity(dIntent);
                    finish();
				}
			}else if(person.getString("Result") != null && !"".equals(person.getString("Result"))){
				
				// Result is itself JSON text, so it is parsed a second time into an object.
				JSONObject result = (JSONObject) new JSONTokener(person.getString("Result")).nextValue();
				desc = new ProductDesc();
				// Server paths are relative, so the logo and each poster address are prefixed with
				// HttpConstant.IMAGE_URL.
				desc.setLogo(HttpConstant.IMAGE_URL + result.getString("Logo"));
				desc.setProductID(result.getString("ProductID"));
				desc.setName(result.getString("Name"));
				desc.setSpecification(result.getString("Specification"));
				desc.setWidth(result.getString("Width"));
				desc.setWeight(result.getString("Weight"));
				desc.setDensity(result.getString("Density"));
				desc.setPraise(result.getString("Praise"));
				desc.setIfPraise(result.getBoolean("IsPraise"));
				// getString returns a JSON null as the text "null", so that text is replaced with
				// an empty string; Series below is treated the same way.
				if(result.getString("Description") != null && !"null".equals(result.getString("Description"))){
					desc.setDescription(result.getString("Description"));
				}else{
					desc.setDescription("");
				}
				desc.setCompanyID(result.getString("CompanyID"));
				desc.setCompanyAddress(result.getString("CompanyAddress"));
				desc.setCompanyName(result.getString("CompanyName"));
				desc.setCompanyPhone(result.getString("CompanyPhone"));
				desc.setCompanyPrice(result.getString("CompanyPrice"));
				desc.setFavorites(result.getBoolean("IsFavorites"));
				if(result.getString("Series") != null && !"null".equals(result.getString("Series"))){
					desc.setSeries(result.getString("Series"));
				}else{
					desc.setSeries("");
				}
				
				// Each poster becomes an ImageSource, kept in server order. An empty array leaves
				// the list empty, and setPOSTER then shows the default poster.
				JSONArray imageaArray = result.getJSONArray("Posters");
				List<ImageSource> poslist = new ArrayList<ImageSource>();
				for (int j = 0; j < imageaArray.length(); j++) {
					JSONObject imageObject = imageaArray.getJSONObject(j);
					ImageSource pos = new ImageSource();
					pos.setPosterID(imageObject.getString("PosterID"));
					pos.setPosterAddress(HttpConstant.IMAGE_URL + imageObject.getString("PosterAddress"));
					poslist.add(j, pos);
				}
				desc.setPosters(poslist);
				
				// setViews runs only when ResultCode is "0" and Result is non-empty.
				setViews();
			}
			} catch (JSONException e) {
				// On malformed JSON only the loading dialog is dismissed; no views are filled, and
				// desc may be missing or partly filled.
				dialog.dismiss();
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 提示框
	 */
	private void Alert(String message){
		// Shows the message in a dialog whose only button closes it.
		new AlertDialog.Builder(CompanyProductDesActivity_n.this)
		.setTitle("提示信息")// 设置提示框标题
		.setMessage(message)
		.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * 显示产品的相关信息
	 */
	private void setViews(){
		// Poster views are built before the logo save starts on its own thread.
		desc_name.setText(desc.getName());
		setPOSTER();
		setLogo();
		
		// Price, width and weight are shown with fixed unit suffixes; for example, a width of
		// "150" appears as "150cm".
		text_companyprice.setText(desc.getCompanyPrice()+"/米");
		// The phone number is underlined and blue to mark it as tappable; onClick handles the tap
		// and dials it.
		text_companyphone.setText(Html.fromHtml("<u>" + desc.getCompanyPhone() + "</u>"));
		text_companyphone.setTextColor(Color.BLUE);
		
		text_guige.setText(desc.getSpecification());
		text_menfu.setText(desc.getWidth()+"cm");
		text_midu.setText(desc.getDensity());
		text_kezhong.setText(desc.getWeight()+"g");
		
		text_companyaddress.setText(desc.getCompanyAddress());
		
		// seriesIds and seriesNames are parallel arrays: a Series of "SD1003" matches index 2 and
		// shows the third name. With no match, including an empty Series, the text is left
		// unchanged.
		for (int i = 0; i < seriesIds.length; i++) {
			if(seriesIds[i].equals(desc.getSeries())){
				text_xilie.setText(seriesNames[i]);
			}
		}
		
		product_des.setText(desc.getDescription());
		
		// The praise and favorite icons start from the server's state; the toggle handlers later
		// flip the icon and desc together.
		if(desc.isIfPraise()){
			best.setBackgroundResource(R.drawable.best2);
		}else{
			best.setBackgroundResource(R.drawable.best);
		}
		
		//判断该产品是否被收藏
		if(desc.isFavorites()){
			store.setBackgroundResource(R.drawable.store2);
		}else{
			store.setBackgroundResource(R.drawable.store);
		}
		
		/**
		 * 是否显示可点击的厂家名
		 */
		if(showName){
			text_compantname.setText(Html.fromHtml("<u>"+desc.getCompanyName()+"</u>"));
			text_compantname.setTextColor(Color.BLUE);
			text_compantname.setOnClickListener(this);
		}else{
			text_compantname.setText(desc.getCompanyName());
		}
		
		// Dismissing here ends the loading started in initView.
		dialog.dismiss();
	}
	
	/**
	 * Display names by position. Each entry must stay at the same index as its id in seriesIds;
	 * both arrays hold 26 entries.
	 */
	private String[] seriesNames = new String[]{"涤塔夫", "轻盈纺", "春亚纺", "尼丝纺", "塔丝隆",
            "麂皮绒", "桃皮绒", "水洗绒", "牛津布", "阳离子", "色丁", "人丝",
            "高丝宝 ", "顺纡绉", "色织", "灯芯绒", "涤锦棉", "涤棉", "金属丝面料", 
            "导电布", "欧根纱/柯根", "雪纺", "花瑶", "锦涤纺", "锦棉", "棉锦"};
	
	/**
	 * Ids the server sends as Series, matched against desc.getSeries() in setViews.
	 */
	private String[] seriesIds = new String[]{"SD1001", "SD1002", "SD1003", "SD1004",
            "SD1005", "SD1006", "SD1007", "SD1008", "SD1009", "SD1010", "SD1011",
            "SD1012", "SD1013", "SD1014", "SD1015", "SD1016", "SD1017", "SD1018",
            "SD1019", "SD1020", "SD1021", "SD1022", "SD1023", "SD1024", "SD1025",
            "SD1026"};
	
	/**
	 * 保存分享用的logo图片
	 */
	private void setLogo(){
		// loadImageSync blocks until the logo is fetched. A null result falls back to the bundled
		// logo drawable, so saveMyBitmap always gets a bitmap.
		new Thread() {//网络下载不能在主线程进行
			public void run() {
				ImageLoader instance = ImageLoader.getInstance();//定义ImageLoader类 用于显示
				Bitmap bitmap = instance.loadImageSync(desc.getLogo());//加载原图
				if(bitmap == null){
					Bitmap	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				     // The fixed name matches the image path that showShare hands to the share
				     // sheet.
				     saveMyBitmap(bmp, "test_CompanyProductDesActivity_n");
				}else{
				    saveMyBitmap(bitmap, "test_CompanyProductDesActivity_n");
				}
			}
		}.start();
	}

	/**
	 * 保存图片
	 * @param mBitmap
	 * @param bitName
	 */
	public void saveMyBitmap(Bitmap mBitmap, String bitName) {
		// Any earlier file of that name is deleted first, so each save replaces the image that
		// showShare shares.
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
		// If the stream cannot be opened, the method returns without writing.
		if (fOut == null) {
			return;
		}
		// Writes the image as JPEG at quality 100, then flushes and closes; each step logs its own
		// failure.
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
	
	/**
	 * 设置产品海报
	 */
	private void setPOSTER() {

		// 判断海报滚动
		if(desc.getPosters() != null && desc.getPosters().size() > 0){
			// 设置滚动图片
			imagePageViews = new ArrayList<View>(desc.getPosters().size()); // 海报集合

			// 定义小圆点图片集
			imageViews = new ImageView[desc.getPosters().size()];

			// Each poster gets one page view and one dot at the same index, so imagePageViews and
			// imageViews stay aligned with the ViewPager position.
			for (int i = 0; i < desc.getPosters().size(); i++) {
				String imageURL = desc.getPosters().get(i).getPosterAddress();
				View view = getImageView(imageURL, context); // 得到该布局
				imagePageViews.add(view); // 把布局放到集合中
				
				imageViews[i] = getCircleImageLayout(i); // 设置圆点的位置
				
				// Dots are added to the layout only when there is more than one poster. With a
				// single poster the dot is still created and kept in imageViews but not shown.
				if(desc.getPosters().size()>1){
					layout_circle_images.addView(getLinearLayout(imageViews[i], 50, 10));
				}
			}
			
			// 填充ViewPager的数据适配器
			adapter = new MovingNewsAdapter_n(imagePageViews);
			moveNews_viewpager.setAdapter(adapter);
			// The listener keeps pageIndex and the selected dot in step with manual swipes.
			moveNews_viewpager.setOnPageChangeListener(new ImagePageChangeListener());

			// 设置滚动新闻页面
			setImageChange();
		}else{
			// With no posters the default image is shown and no timer is started.
			iv_defult.setVisibility(ImageView.VISIBLE);
		}
	}

	/**
	 * 自动滚动部分
	 */
	Timer timer;

	/**
	 * Reuses one Timer; each call schedules another repeating task on it.
	 */
	private void setImageChange() {
		if (timer == null) {
			timer = new Timer();
		}
		// The task first fires after 10 ms and then every 3000 ms, on the timer's own thread.
		timer.scheduleAtFixedRate(new Newtask(), 10, 3000);// 10毫秒之后，每隔3000毫秒执行一次

	}

	private class Newtask extends TimerTask {
		public void run() {
			// The timer thread only sends message 1 to hand. The page change itself happens in
			// hand's handleMessage, which runs on the thread that created hand.
			Message msg = new Message();
			msg.what = 1;
			hand.sendMessage(msg);
		}
	}

	private Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Moves to the next page and records it, so the next tick continues from here.
				int r = nextPageIndex();// 下一个轮播页面的位置
				moveNews_viewpager.setCurrentItem(r);
				pageIndex = r;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 切换到下一页面
	 * 
	 * @return
	 */
	private int nextPageIndex() {
		// With 3 posters, length is 2: a pageIndex of -1, 0 or 1 gives 0, 1 or 2, and a pageIndex
		// of 2 wraps to 0.
		int length = imagePageViews.size() - 1;// 向下一页滚动一个
		int result = 0;
		if (pageIndex < length) { // 小于总的条目时，按序加1
			result = pageIndex + 1;
		} else { // 等于最后一页时，刷新为第一个页面
			result = 0;
		}
		return result;
	}

	/**
	 * 滚动标志位显示
	 * 
	 * @return
	 */
	public View getLinearLayout(View view, int width, int height) {
		// Wraps a dot in its own LinearLayout with 10 px side padding. The dot gets the given
		// width and height with weight 1; setPOSTER passes 50 by 10.
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearlLayoutParams = new LinearLayout.LayoutParams(
				width, height, 1);

		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, linearlLayoutParams);

		return linearLayout;
	}

	/**
	 * 小圆圈disk
	 * 
	 * @return
	 */

	public ImageView getCircleImageLayout(int index) {
		// Builds a 10 by 10 dot, stores it into imageViews at index and returns it. Index 0 starts
		// selected to match the first page.
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				10, 10);
		imageView.setLayoutParams(linearLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageViews[index] = imageView;

		if (index == 0) {
			imageViews[index].setBackgroundResource(R.drawable.dot_selected);
		} else {
			imageViews[index].setBackgroundResource(R.drawable.dot_none);
		}

		return imageViews[index];
	}

	/**
	 * 得到滚动的图片
	 * @param imageURL
	 * @param c
	 * @return
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set in initView. Stub, empty and failed loads show user_head3; images are cached in memory
	 * and on disk, decoded as RGB_565 and faded in over 100 ms.
	 */
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Returns a LinearLayout holding an ImageView that fills it. The image loads asynchronously,
	 * so the page shows the stub image first.
	 */
	private View getImageView(String imageURL, Context c) {
		LinearLayout imageLinearLayout = new LinearLayout(c);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		ImageView iv = new ImageView(c);
		iv.setLayoutParams(imageLinearLayoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(imageURL, iv, options);
		imageLinearLayout.addView(iv, imageLinearLayoutParams);

		return imageLinearLayout;
	}

	/**
	 * 海报滚动监听类
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Recording the swiped-to page lets the auto-scroll continue from it.
			pageIndex = index;
			// The selected dot gets dot_selected and every other dot gets dot_none.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index].setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_none); // 圆点背景切换
				}
			}
		}
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		// text_compantname is not registered here; setViews adds its listener only when showName
		// is true.
		button_return.setOnClickListener(this);
		text_companyphone.setOnClickListener(this);
		best.setOnClickListener(this);
		store.setOnClickListener(this);
		share.setOnClickListener(this);
		button_share.setOnClickListener(this);
		message_button.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// When ActivityUtils.isFastClick returns true, the click is dropped before any branch
		// runs.
		if (ActivityUtils.isFastClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.button_return: // 返回
				// With the "back" extra, the saved name and password are used to log in again, and
				// the login reply opens the main tab. Otherwise the screen closes with result code
				// 3.
				if(getIntent().getBooleanExtra("back",false)){
			    	 String username = MyPreference.getInstance(context).getLoginName();
			    	   String password = MyPreference.getInstance(context).getPassword();
				       getLoginJSON(username,password);
			     }else{
			    	    Intent intent = getIntent();
					    // The caller receives isParise under "product". "store" is sent as false
					    // only when the product was unfavorited here and not favorited again.
					    intent.putExtra("product", isParise);
					    if(!isStore){
					    	  intent.putExtra("store", isStore);
					    }
					    setResult(3, intent);
					    finish();
				    }
				break;
			case R.id.button_share: // 分享
				showShare();
				break;
			case R.id.message_button: // 留言Button
				// Signed-in users get a dialog with an editable box prefilled with the kept draft;
				// guests are asked whether to sign in.
				if(HttpConstant.currrentUser.getIsGuest() == 0){//非游客
			    	//消息显示框
					EditText et1 = new EditText(this);
					et1.setText(messageStr);
					et1.setSelection(et1.length());
					dialog2 = new AlertDialog.Builder(this)
							.setTitle("产品留言")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(et1)
							.setPositiveButton("发布", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									String input = et1.getText().toString();
									// Empty text only shows a toast. Otherwise the text becomes
									// messageStr before PostProductMessage reads it.
									if (input.equals("")) {
										toast("留言不能为空");
									} else {
										messageStr = input;
										PostProductMessage();
										dialog.dismiss();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									dialog.cancel();
								}
							}).show();
			        	}else{
			        		new AlertDialog.Builder(context)
							.setTitle("系统提示")
							.setMessage("游客无法留言，您是否需要成为正是用户")
							.setPositiveButton("是",// 提示框的两个按钮
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(android.content.DialogInterface dialog,int which) {
											dialog.cancel();
											// Agreeing clears the saved name and password and
											// opens login; this screen is not finished.
											MyPreference.getInstance(context).SetLoginName("");
											MyPreference.getInstance(context).SetPassword("");
											Intent dIntent = new Intent(context, LoginActivity_n.class);
		    								context.startActivity(dIntent);
										}
									}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(android.content.DialogInterface dialog,int which) {
											dialog.cancel();
										}
									}).show();
			        	}
				break;
			case R.id.best: // 点赞
				 if(HttpConstant.currrentUser.getIsGuest() == 0){//非游客
					 // The praise area stays disabled until productHandler reports back. An
					 // already praised product sends a delete; otherwise a put is sent.
					 layout_parise.setEnabled(false);
						// 已点赞则取消点赞，否则加点赞
						if (desc.isIfPraise()) {
							delParise();
						} else {
							getPariseJSON();
						}
			        }else{
			        	new AlertDialog.Builder(context)
						.setTitle("系统提示")
						.setMessage("游客无法点赞，您是否需要成为正是用户")
						.setPositiveButton("是",// 提示框的两个按钮
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog,	int which) {
										dialog.cancel();
										MyPreference.getInstance(context).SetLoginName("");
										MyPreference.getInstance(context).SetPassword("");
										Intent dIntent = new Intent(context, LoginActivity_n.class);
										context.startActivity(dIntent);
									}
								}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog,	int which) {
										dialog.cancel();
									}
								}).show();
			        }
				break;
			case R.id.store: // 收藏
				if(HttpConstant.currrentUser.getIsGuest() == 0){//非游客
					// The favorite area stays disabled until favoriteHandler reports back. An
					// existing favorite sends a delete; otherwise a post is sent.
					layout_store.setEnabled(false);
					// 已收藏则取消收藏，否则加收藏
					if (desc.isFavorites()) {
						delFavorite();
					} else {
						getFavoriteJSON();
					}
				}else{
					new AlertDialog.Builder(context)
					.setTitle("系统提示")
					.setMessage("游客无法收藏产品，您是否需要成为正是用户")
					.setPositiveButton("是",// 提示框的两个按钮
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog,int which) {
									dialog.cancel();
									MyPreference.getInstance(context).SetLoginName("");
									MyPreference.getInstance(context).SetPassword("");
									Intent dIntent = new Intent(context, LoginActivity_n.class);
									context.startActivity(dIntent);
								}
							}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog,int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.share: // 留言
				if(HttpConstant.currrentUser.getIsGuest() == 0){//非游客
					// Swaps the icon to the message drawable and opens ProductMessageActivity_n
					// with the whole desc as the "ProductDesc" extra.
					share.setBackgroundResource(R.drawable.message);
                    Intent intent = new Intent(CompanyProductDesActivity_n.this,ProductMessageActivity_n.class);
                    intent.putExtra("ProductDesc", desc);
                    startActivity(intent);
				}else{
					new AlertDialog.Builder(context)
					.setTitle("系统提示")
					.setMessage("游客无法留言，您是否需要成为正是用户")
					.setPositiveButton("是",// 提示框的两个按钮
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog,int which) {
									dialog.cancel();
									MyPreference.getInstance(context).SetLoginName("");
									MyPreference.getInstance(context).SetPassword("");
									Intent dIntent = new Intent(context, LoginActivity_n.class);
									context.startActivity(dIntent);
								}
							}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog,int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case R.id.text_compantname: //供应商名字
				// Reached only when showName made the name clickable in setViews.
				getCompanyInfo(desc.getCompanyID());
				break;	
			case R.id.text_companyphone: //电话
				new AlertDialog.Builder(context)
				.setTitle("呼叫")
				.setMessage("您希望联系该厂家？")
				.setPositiveButton("是",// 提示框的两个按钮
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(android.content.DialogInterface dialog,	int which) {
								dialog.cancel();
								// The number is read back from the view; concatenating the
								// underlined text yields its plain characters after "tel:".
								// ACTION_CALL places the call directly rather than opening the
								// dialer.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ text_companyphone.getText()));
								startActivity(intent); 
							}
						}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(android.content.DialogInterface dialog,	int which) {
								dialog.cancel();
							}
						}).show();
				break;
			}
		}
	}
	
	/**
	 * 获取商家详情
	 */
	private void getCompanyInfo(String value) {
		Map<String, String> map = new HashMap<String, String>();
		// Looks up the company by the id from the loaded product; the reply is tagged COMPANY_INFO
		// for infoCallback.
		map.put("CompanyID", value);
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/information", infoCallback, HttpConstant.COMPANY_INFO, map, HttpConstant.currrentUser, false); 
	}

	/**
	 * 获取商家信息
	 */
	private MyNetCallBack infoCallback = new MyNetCallBack(){
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.COMPANY_INFO:
				if(null != data ){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_INFO", data);
					msg.setData(bundle);
					infoHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取商家信息
	 * 
	 * @param msg
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("COMPANY_INFO"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Errors show a toast; code "99" also clears the saved password and goes to login.
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyProductDesActivity_n.this).SetPassword("");
					    Intent dIntent = new Intent(CompanyProductDesActivity_n.this, LoginActivity_n.class);
	                    startActivity(dIntent);
	                    finish();
					}
				} else {
					JSONObject result = (JSONObject) new JSONTokener(person.getString("Result")).nextValue();
					// The company is stored in the static HttpConstant.currentInfo, replacing any
					// earlier one, rather than passed in the intent; its logo path is prefixed
					// with HttpConstant.IMAGE_URL.
					HttpConstant.currentInfo = new CompanyInfo();
					HttpConstant.currentInfo
							.setName(result.getString("Name"));
					HttpConstant.currentInfo.setCompanyId(result
							.getString("CompanyID"));
					HttpConstant.currentInfo.setIntroduction(result
							.getString("Introduction"));
					HttpConstant.currentInfo.setTemplate(result
							.getString("Template"));
					HttpConstant.currentInfo.setTelephone(result
							.getString("Telephone"));
					HttpConstant.currentInfo.setEmail(result
							.getString("Email"));
					HttpConstant.currentInfo.setLogo(HttpConstant.IMAGE_URL
							+ result.getString("Logo"));
					HttpConstant.currentInfo.setAddress(result
							.getString("Address"));
					HttpConstant.currentInfo.setIndustry(result
							.getString("Industry"));
					Intent intent = new Intent(CompanyProductDesActivity_n.this, CompanyMainTabActivity_n.class);
					startActivityForResult(intent, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 储存留言 
	 */
	private void PostProductMessage(){	
		// Sends the company id, product id and messageStr; ActivityUtils.getJsonParser turns the
		// JSON into a map before posting.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CompanyID", desc.getCompanyID());
			jsonObject.put("ProductID", desc.getProductID());
			jsonObject.put("Content", messageStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> map = ActivityUtils.getJsonParser(jsonObject.toString());
		// The reply is tagged COMPANY_MESSAGE and goes through favoriteCallback, which routes it
		// to messageHandler.
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/company/message", favoriteCallback, HttpConstant.COMPANY_MESSAGE, map, HttpConstant.currrentUser, false); 
	}
	
	/**
	 * 接收收藏和留言数据Handler
	 */
	private MyNetCallBack favoriteCallback = new MyNetCallBack(){
		@Override
		public void back(String data, int url) {
			// One callback serves two requests and routes by tag: COMPANY_MESSAGE goes to
			// messageHandler and PRODUCTS_FAVORITE to favoriteHandler.
			switch (url) {
			case HttpConstant.COMPANY_MESSAGE:
				if(null != data ){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("COMPANY_MESSAGE", data);
					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				}
				break;
			case HttpConstant.PRODUCTS_FAVORITE:
				if(null != data ){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("FAVORITE", data);
					msg.setData(bundle);
					favoriteHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 留言数据接收
	 * 
	 * @param msg
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("COMPANY_MESSAGE"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyProductDesActivity_n.this).SetPassword("");
					    Intent dIntent = new Intent(CompanyProductDesActivity_n.this, LoginActivity_n.class);
	                    startActivity(dIntent);
	                    finish();
					}
				} else {
					// The draft is cleared only on success, so the text stays for a retry after a
					// failure.
					messageStr = "";
					toast("发布成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 添加收藏
	 */
	private void getFavoriteJSON(){
		// Only the product id is sent; setFavorite posts it to the favorites endpoint.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ProductID", desc.getProductID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setFavorite(jsonObject.toString());
	}
	
	/**
	 * 收藏产品
	 */

	private void setFavorite(String json) {
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/favorites/product", favoriteCallback, HttpConstant.PRODUCTS_FAVORITE, map, HttpConstant.currrentUser, false); 
	}
	
	/**
	 * 接受收藏产品
	 */

	private Handler favoriteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("FAVORITE"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					// Re-enabled on an error reply so the user can try again.
					layout_store.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyProductDesActivity_n.this).SetPassword("");
					    Intent dIntent = new Intent(CompanyProductDesActivity_n.this, LoginActivity_n.class);
	                    startActivity(dIntent);
	                    finish();
					}
				} else {
					
					// A success reply does not carry the new state, so the local flag is flipped.
					// Favorited becomes unfavorited with isStore false, and the reverse sets
					// isStore true.
					if(desc.isFavorites()){
						desc.setFavorites(false);
						store.setBackgroundResource(R.drawable.store);
						isStore = false;
					}else{
						desc.setFavorites(true);
						store.setBackgroundResource(R.drawable.store2);
						isStore = true;
					}
					layout_store.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 取消收藏
	 */
	private void delFavorite() {
		// The delete uses the query keys userId and productId. It shares the PRODUCTS_FAVORITE
		// tag, so favoriteHandler flips the state.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", HttpConstant.currrentUser.getUserId_2());
		map.put("productId", desc.getProductID());
		NetWorkHelper.requestByDelete(context, HttpConstant.IMAGE_URL + "/mobile/api/favorites/product", favoriteCallback, HttpConstant.PRODUCTS_FAVORITE, map, HttpConstant.currrentUser, false); 
	}

	/**
	 * 取消产品点赞
	 */
	private void delParise() {
		// Removal sends UserID and ProductID with a DELETE; getPariseJSON sends the same keys as
		// JSON with a PUT. Both replies come back tagged PRODUCTS_PRAISE.
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserID", HttpConstant.currrentUser.getUserId_2());
		map.put("ProductID", desc.getProductID());
		NetWorkHelper.requestByDelete(context, HttpConstant.IMAGE_URL + "/mobile/api/praise/product", productCallback, HttpConstant.PRODUCTS_PRAISE, map, HttpConstant.currrentUser, false); 
	}

	/**
	 * 产品点赞
	 */
	private void getPariseJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", HttpConstant.currrentUser.getUserId_2());
			jsonObject.put("ProductID", desc.getProductID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setParise(jsonObject.toString());
	}

	/**
	 * 产品的点赞
	 */
	private void setParise(String json) {
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		NetWorkHelper.requestByPut(context, HttpConstant.IMAGE_URL + "/mobile/api/praise/product", productCallback, HttpConstant.PRODUCTS_PRAISE, map, HttpConstant.currrentUser, false);
	}
	
	/**
	 * 点赞数据接收Handler
	 */
	private MyNetCallBack productCallback = new MyNetCallBack() {
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.PRODUCTS_PRAISE:
				if(null != data ){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRODUCTS_PRAISE", data);
					msg.setData(bundle);
					productHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 点赞数据接收
	 */
	private Handler productHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(
					msg.getData().getString("PRODUCTS_PRAISE"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {
					// Re-enabled on an error reply so the user can try again; code "99" leads to
					// login as in the other handlers.
					layout_parise.setEnabled(true);
					toast(person.getString("ErrorMessage"));
					if(person.getString("ResultCode").equals("99")){
						MyPreference.getInstance(CompanyProductDesActivity_n.this).SetPassword("");
					    Intent dIntent = new Intent(CompanyProductDesActivity_n.this, LoginActivity_n.class);
	                    startActivity(dIntent);
	                    finish();
					}
				} else {
					
					// Flips the local praise state and updates isParise. Removing a praise added
					// here returns it to 0, otherwise it becomes 2; adding one after a removal
					// returns it to 0, otherwise it becomes 1.
					if(desc.isIfPraise()){
						desc.setIfPraise(false);
						best.setBackgroundResource(R.drawable.best);
						isParise = isParise == 1 ? 0 : 2;
					}else{
						desc.setIfPraise(true);
						best.setBackgroundResource(R.drawable.best2);
						isParise = isParise == 2 ? 0 : 1;
					}
					layout_parise.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * 分享
	 */
	// 分享您看好的产品
	public void showShare() {
		// Initializes ShareSDK on every call. The share sheet then opens as a dialog, with SSO
		// authorization off and the image saved by setLogo as its picture.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setSilent(false);

		// 标题
		oks.setTitle("产品分享");
		// 标题的网络链接
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");
		// 分享文本
		oks.setText("纺织圈欢迎您的关注 http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");
		// 图片的本地路径
		oks.setImagePath("/sdcard/test_CompanyProductDesActivity_n.jpg");

		// 分享链接
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");
		// 评论
		oks.setComment("我是测试评论文本");
		// 网站名称
		oks.setSite("Example Ltd");
		// 网站地址
		oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.torsavio.activity");
		oks.setDialogMode();

		// 启动分享GUI
		oks.show(context);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}
	
	/**
	 * 返回获取登录信息
	 */
	private void getLoginJSON(String userNameValue, String passwordValue){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserName", userNameValue);
			// The saved password is hashed with ActivityUtils.MD5 before it is sent.
			jsonObject.put("Password", ActivityUtils.MD5(passwordValue));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		setLogin(jsonObject.toString());
	}
	
	/**
	 * 获取登录信息
	 */
	private void setLogin(String json){
		// The application object is the User. Its version, OS "1" and device id are filled and its
		// user id emptied, and it becomes HttpConstant.currrentUser before the request, which also
		// carries it.
		myuser = (User) getApplicationContext();
		myuser.setAppVerion(getAPPVersion());											//版本
		myuser.setOS("1");
		myuser.setDeviceId(getDeviceId_2());								//设备ID
		myuser.setUserId("");
		
		HttpConstant.currrentUser = myuser;
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		NetWorkHelper.requestForJSON(context, HttpConstant.IMAGE_URL + "/mobile/api/user/login", loginCallback, HttpConstant.LoginCode, map, myuser, false); 
	}

	/**
	 * 登录接收Handler
	 */
	private MyNetCallBack loginCallback = new MyNetCallBack(){
		@Override
		public void back(String data, int url) {
			switch (url) {
			case HttpConstant.LoginCode:
				// A null body is dropped, so loginHandler is never called for it.
				if(null != data ){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("Login", data);
					msg.setData(bundle);
					loginHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 登录数据接收
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("Login"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// On failure, code "99" clears only the password; any other code also clears the
				// login name and the save-password flag. Either way an alert is shown, login opens
				// and this screen finishes.
				if(!person.getString("ResultCode").equals("0")){
					if(person.getString("ResultCode").equals("99")){
						//更新MyPreference
						MyPreference.getInstance(context).SetPassword("");
					}else{
						//更新MyPreference
						MyPreference.getInstance(context).SetLoginName("");
						MyPreference.getInstance(context).SetPassword("");
						MyPreference.getInstance(context).SetIsSavePwd(false);
					}
					Alert(person.getString("ErrorMessage"));
					Intent dIntent = new Intent(CompanyProductDesActivity_n.this, LoginActivity_n.class);
                    startActivity(dIntent);
                    finish();
				}else{
					JSONObject result =  (JSONObject) new JSONTokener(person.getString("Result")).nextValue();
					myuser.setUserId(result.getString("UserID"));
					myuser.setAge(result.getInt("Age"));
					// An empty or "null" Area, Industry or CompanyID falls back to a default: a
					// fixed area name, a fixed industry name and an empty company id. An empty or
					// "null" Email becomes empty.
					if(result.getString("Area").trim().equals("") || result.getString("Area").trim().equals("null") || result.getString("Area").trim() == null ){
						myuser.setArea("吴江区盛泽镇");
					}else{
						myuser.setArea(result.getString("Area"));
					}
					if(result.getString("Email").trim().equals("") || result.getString("Email").trim().equals("null") || result.getString("Email").trim() == null){
						myuser.setEmail("");
					}else{
						myuser.setEmail(result.getString("Email"));
					}
					myuser.setGender(result.getInt("Gender"));
					if(result.getString("Industry").trim().equals("") || result.getString("Industry").trim().equals("null") || result.getString("Industry").trim() == null ){
						myuser.setIndustry("纺织业");
					}else{
						myuser.setIndustry(result.getString("Industry"));
					}
					myuser.setIsGuest(result.getInt("IsGuest"));
					myuser.setNickname(result.getString("Nickname"));
					myuser.setUsername(result.getString("UserName"));
					myuser.setRecommend(result.getBoolean("IsRecommend"));
					if(result.getString("CompanyID").trim().equals("") || result.getString("CompanyID").trim().equals("null") || result.getString("CompanyID").trim() == null ){
						myuser.setMyCompanyID("");
					}else{
						myuser.setMyCompanyID(result.getString("CompanyID"));
					}
					myuser.setHeaderURL(HttpConstant.IMAGE_URL + result.getString("HeaderURL"));
					myuser.setCompanyUser(result.getBoolean("IsCompanyUser"));//说明该用户是厂家用户
				    // Once the User is filled, the main tab opens with "checkversion" true and
				    // this screen finishes.
				    Intent dIntent = new Intent(CompanyProductDesActivity_n.this, MainTabActivity_n.class);
                    dIntent.putExtra("checkversion", true);
                    startActivity(dIntent);
                    finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取应用版本号
	 */
	private String getAPPVersion(){
		// Reads the versionName of this app's own package from PackageManager.
		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return String.valueOf(info.versionName);
	}
	
	/**
	 * 获取手机唯一标识码
	 */
	private String getDeviceId_2() {
		// Returns TelephonyManager.getDeviceId, which setLogin sends as the User's device id at
		// login.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	@Override
	public void onDestroy() {
		// Cancelling the timer stops further page-turn messages; detailHandler's isDestroyed check
		// keeps a late reply from starting a new one.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
