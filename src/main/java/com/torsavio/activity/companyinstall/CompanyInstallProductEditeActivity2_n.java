/*
 * Shows one company product's details to its owner and lets them edit or delete it. onCreate calls
 * initView, which inflates the layout, shows a loading dialog, reads the "productID" extra and
 * sends a GET; detailCallback hands the JSON to detailHandler, which fills a ProductDesc and calls
 * setViews to populate the text fields and build the poster pager. A Timer task posts to hand to
 * auto-advance the pager, and that handler shares pageIndex with the page listener. Delete runs
 * through deleteProduct, productCallback and productHandler and ends the screen with a result;
 * edit starts another activity with request code 2, and an update reported back makes
 * onActivityResult rerun initView.
 */
package com.torsavio.activity.companyinstall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torsavio.activity.R;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ImageSource;
import com.torsavio.entity.ProductDesc;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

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
 * The activity is its own click listener, so every view wired in setListener is routed by view id
 * into the single onClick switch.
 */
public class CompanyInstallProductEditeActivity2_n extends ActivitySupport implements View.OnClickListener{
	
	private Button button_return;
	private Button button_delete;
	private Button edite_button;
	private TextView desc_name;
	private ViewPager moveNews_viewpager;
	private LinearLayout layout_circle_images;
	private TextView text_compantname;
	private TextView text_companyprice;
	private TextView text_companyphone;
	private TextView text_companyaddress;
	/**
	 * The praise, store and share rows are hidden in initView, yet setViews still sets the best
	 * and store icons from the detail flags.
	 */
	private LinearLayout layout_parise;
	private Button best;
	private TextView text_best;
	private LinearLayout layout_share;
	private TextView text_share;
	private Button share;
	private LinearLayout layout_store;
	private TextView text_store;
	private Button store;
	private TextView text_guige;
	private TextView text_menfu;
	private TextView text_midu;
	private TextView text_kezhong;
	private TextView text_xilie;
	private TextView product_des;
	private ImageView iv_defult;
	
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CustomProgressDialog dialog;
	/**
	 * Stays null until the first detail response is parsed; setViews, the edit button and
	 * deleteProduct all read it.
	 */
	private ProductDesc desc;
	/**
	 * One indicator dot per poster, indexed like the pager pages, built in setPOSTER and
	 * recoloured by ImagePageChangeListener.
	 */
	private ImageView[] imageViews;
	private MovingNewsAdapter_n adapter;
	private ArrayList<View> imagePageViews;
	private String productId;
	
	/**
	 * -1 means the timer has not moved the pager yet, so the first tick goes to page 0;
	 * onActivityResult resets it before rebuilding.
	 */
	private int pageIndex = -1;
	private AlertDialog dialog2;
	
	Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		text_companyphone.setOnClickListener(this);
		button_delete.setOnClickListener(this);
		edite_button.setOnClickListener(this);
	}

	/**
	 * Also rebuilds the screen after an edit: setContentView inflates fresh views, so every lookup
	 * below must come after it, and dots or pages from the old layout are not carried over.
	 */
	private void initView() {
		setContentView(R.layout.activity_company_productdesc);
		
		// Dismissed only at the end of setViews, so it stays up when the response is null, carries
		// an error code, has an empty Result or fails to parse.
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();

		button_return = (Button) findViewById(R.id.button_return);
		button_delete = (Button) findViewById(R.id.button_delete);
		edite_button = (Button) findViewById(R.id.edite_button);
		button_delete.setVisibility(View.VISIBLE);
		edite_button.setVisibility(View.VISIBLE);
		

		desc_name = (TextView) findViewById(R.id.desc_name);
		moveNews_viewpager = (ViewPager) findViewById(R.id.moveNews_viewpager);
		layout_circle_images = (LinearLayout) findViewById(R.id.layout_circle_images);
		text_compantname = (TextView) findViewById(R.id.text_compantname);
		text_companyprice = (TextView) findViewById(R.id.text_companyprice);
		text_companyphone = (TextView) findViewById(R.id.text_companyphone);
		text_companyaddress = (TextView) findViewById(R.id.text_companyaddress);
		layout_parise = (LinearLayout) findViewById(R.id.layout_parise);
		best = (Button) findViewById(R.id.best);
		text_best = (TextView) findViewById(R.id.text_best);
		layout_store = (LinearLayout) findViewById(R.id.layout_store);
		store = (Button) findViewById(R.id.store);
		text_store = (TextView) findViewById(R.id.text_store);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		share = (Button) findViewById(R.id.share);
		text_share = (TextView) findViewById(R.id.text_share);
		text_guige = (TextView) findViewById(R.id.text_guige);
		text_menfu = (TextView) findViewById(R.id.text_menfu);
		text_midu = (TextView) findViewById(R.id.text_midu);
		text_kezhong = (TextView) findViewById(R.id.text_kezhong);
		text_xilie = (TextView) findViewById(R.id.text_xilie);
		product_des = (TextView) findViewById(R.id.product_des);
		iv_defult = (ImageView) findViewById(R.id.iv_defult);

		// Stub, empty-URI and failure cases all show the same placeholder drawable; RGB_565 and
		// IN_SAMPLE_INT reduce memory per poster, and both memory and disc caching are on.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head3)
				.showImageForEmptyUri(R.drawable.user_head3)
				.showImageOnFail(R.drawable.user_head3).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100))
				.build();

		layout_parise.setVisibility(View.GONE);
		layout_store.setVisibility(View.GONE);
		layout_share.setVisibility(View.GONE);
		
		productId = getIntent().getStringExtra("productID");
		
		setListener();
		getProductDesc();
	}

	/**
	 * The PRODUCT_DETAIL tag is what detailCallback switches on to recognise this response.
	 */
	private void getProductDesc() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", productId);
		NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/products/detail", detailCallback, HttpConstant.PRODUCT_DETAIL, map, HttpConstant.currrentUser, false); 
	}

	/**
	 * Only a non-null body is forwarded; the data travels in a Bundle so that parsing and view
	 * updates happen in detailHandler.
	 */
	private MyNetCallBack detailCallback = new MyNetCallBack() {
		
		@Override
		public void back(String data, int url) {
			
			switch (url) {
			// 获取产品详情
			case HttpConstant.PRODUCT_DETAIL:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if(data!=null){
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
	 * Created without an explicit Looper while the activity is constructed, so handleMessage runs
	 * on that thread, where touching views is allowed.
	 */
	private Handler detailHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			// onDestroy sets dialog to null, so a response that arrives after the screen has
			// closed is dropped here.
			if (dialog == null) {
				return; // 界面已关闭
			}
			
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PRODUCT_DETAIL"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// Any code other than "0" shows ErrorMessage; "99" also clears the saved password,
				// opens the login screen and closes this one.
				if(!person.getString("ResultCode").equals("0")){
					 toast(person.getString("ErrorMessage"));
					 if(person.getString("ResultCode").equals("99")){
							MyPreference.getInstance(CompanyInstallProductEditeActivity2_n.this).SetPassword("");
							Intent dIntent = new Intent(CompanyInstallProductEditeActivity2_n.this,LoginActivity_n.class);
							startActivity(dIntent);
							finish();
						}
			
				}
				else if (person.getString("Result")!=null && !"".equals(person.getString("Result"))) {
					
					// Result holds a JSON string rather than an object, so it is tokenised a
					// second time.
					JSONObject result = (JSONObject)new JSONTokener(person.getString("Result")).nextValue();
					
					desc = new ProductDesc();

					desc.setProductID(result.getString("ProductID"));
					
					desc.setName(result.getString("Name"));
					
					desc.setSpecification(result.getString("Specification"));
					
					desc.setWidth(result.getString("Width"));
					
					desc.setWeight(result.getString("Weight"));
					
					desc.setDensity(result.getString("Density"));
					
					desc.setPraise(result.getString("Praise"));
					
					desc.setIfPraise(result.getBoolean("IsPraise"));
					
					// Logo and poster addresses come back relative and are prefixed with IMAGE_URL
					// to form loadable URLs.
					desc.setLogo(HttpConstant.IMAGE_URL + result.getString("Logo"));
					
					// A JSON null read through getString arrives as the text "null", so it is
					// stored as an empty string instead.
					if(result.getString("Description")!=null && !"null".equals(result.getString("Description"))){
						desc.setDescription(result.getString("Description"));
					} else {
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
					} else {
						desc.setSeries("");
					}
					
					JSONArray imageaArray = new JSONArray();
					// getJSONArray throws if Posters is missing; the catch below then leaves desc
					// partly filled and the loading dialog still showing.
					imageaArray = result.getJSONArray("Posters");
					
					List<ImageSource> poslist = new ArrayList<ImageSource>();
					
					for (int j = 0; j < imageaArray.length(); j++) {
						
						JSONObject imageObject = new JSONObject();
						
						imageObject = imageaArray.getJSONObject(j);
						
						ImageSource pos = new ImageSource();
						
						pos.setPosterID(imageObject.getString("PosterID"));
						
						pos.setPosterAddress(HttpConstant.IMAGE_URL + imageObject.getString("PosterAddress"));
						
						// j always equals the list's current size, so add(j, pos) appends in
						// server order.
						poslist.add(j, pos);
					}
					
					desc.setPosters(poslist);
					
					setViews();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

	/**
	 * Requires desc to be fully parsed; called only from detailHandler after Posters is set.
	 */
	private void setViews() {
		
		desc_name.setText(desc.getName());
		
		setPOSTER();
		
		text_companyprice.setText(desc.getCompanyPrice() + "元/米");
		
		// Underlined and blue to mark it tappable; tapping it opens the call dialog in onClick.
		text_companyphone.setText(Html.fromHtml("<u>"+ desc.getCompanyPhone() + "</u>"));  
		text_companyphone.setTextColor(Color.BLUE);
		
		
		text_guige.setText(desc.getSpecification());
		text_menfu.setText(desc.getWidth() + "cm");
		text_midu.setText(desc.getDensity());
		text_kezhong.setText(desc.getWeight() + "g");
		text_companyaddress.setText(desc.getCompanyAddress());
		
		// Maps the series id to its display name by shared index, e.g. "SD1003" matches index 2
		// and shows seriesNames[2]; an empty or unknown series matches nothing and leaves the text
		// unchanged.
		for(int i=0; i<seriesIds.length; i++){
			if(seriesIds[i].equals(desc.getSeries())){
				text_xilie.setText(seriesNames[i]);
			}
		}
		
		product_des.setText(desc.getDescription());
		
		if(desc.isIfPraise()){
			best.setBackgroundResource(R.drawable.best2);
			
		} else {
			best.setBackgroundResource(R.drawable.best);
		}
		if(desc.isFavorites()){
			store.setBackgroundResource(R.drawable.store2);
		} else {
			store.setBackgroundResource(R.drawable.store);
		}
		
		text_compantname.setText(desc.getCompanyName());
		
		dialog.dismiss();
	}

	private void Alert(String message) {
		new AlertDialog.Builder(this)
		.setTitle("提示信息")
		.setMessage(message)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Builds one pager page and one dot per poster, then starts the auto-advance timer; with no
	 * posters the default image is shown and no timer starts.
	 */
	private void setPOSTER() {
		
		if(desc.getPosters()!=null && desc.getPosters().size()>0){
			imagePageViews = new ArrayList<View>(desc.getPosters().size());
			imageViews = new ImageView[desc.getPosters().size()];
			
			for (int i = 0; i < desc.getPosters().size(); i++) {
				
				String imageURL = desc.getPosters().get(i).getPosterAddress();

				View view = getImageView(imageURL,context);
				imagePageViews.add(view);

				imageViews[i] = getCircleImageLayout(i);

				// With a single poster no dots are added, since there is nothing to switch
				// between; each dot sits in a 65 by 15 weighted cell.
				if (desc.getPosters().size() > 1) {
					layout_circle_images.addView(getLinearLayout(imageViews[i],
							65, 15));
				}
				
			}
			
			adapter = new MovingNewsAdapter_n(imagePageViews);
			moveNews_viewpager.setAdapter(adapter);
			moveNews_viewpager
					.setOnPageChangeListener(new ImagePageChangeListener());
			setImageChange();
		} else {
			iv_defult.setVisibility(View.VISIBLE);
		}

	}
	
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		};

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Records the page in pageIndex so the next timer tick continues from a page the user
		 * swiped to, then marks that page's dot selected and clears the others.
		 */
		public void onPageSelected(int index) {
			pageIndex = index;

			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index].setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}
	
	/**
	 * 添加定时任务
	 */
	private void setImageChange() {

		// Reused when present; onActivityResult and onDestroy cancel and null it, because a
		// cancelled Timer cannot take new tasks.
		if (timer == null) {
			timer = new Timer();
		}

		// The first tick comes after 10 ms and the rest every 3000 ms. This is only reached when
		// there is at least one poster, so nextPageIndex() always has pages to index.
		timer.scheduleAtFixedRate(new Newtask(), 10, 3000);
	}

	/**
	 * Runs on the thread that created the activity, so it can move the pager on behalf of the
	 * Timer thread; only what == 1 is acted on.
	 */
	private Handler hand = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 1:
				// Stores the page it moved to, so consecutive ticks step forward even if
				// onPageSelected has not run yet.
				int r = nextPageIndex();
				moveNews_viewpager.setCurrentItem(r);
				pageIndex = r;
			}
		}
	};

	/**
	 * Runs on the Timer's own thread, which must not touch views, so it only posts a message to
	 * hand.
	 */
	private class Newtask extends TimerTask {

		public void run() {

			Message msg = new Message();
			msg.what = 1;
			hand.sendMessage(msg);
		}
	}

	/**
	 * Wraps to 0 after the last page: with 3 posters length is 2, so pageIndex -1 gives 0, 0 gives
	 * 1, 1 gives 2, and 2 gives 0 again.
	 */
	private int nextPageIndex() {
		int length = imagePageViews.size() - 1;
		int result = 0;
		if (pageIndex < length) {
			result = pageIndex + 1;
		}
		return result;
	}

	/**
	 * The weight of 1.0 lets the dot cells share the row evenly, and the 10-pixel side padding
	 * spaces them apart.
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linearLayout = new LinearLayout(context);

		LinearLayout.LayoutParams linearlLayoutParams = new LinearLayout.LayoutParams(
				width, height, 1.0f);

		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, linearlLayoutParams);
		return linearLayout;
	}

	/**
	 * Writes the new dot into imageViews itself as well as returning it; dot 0 starts selected to
	 * match the pager's initial page.
	 */
	public ImageView getCircleImageLayout(int index) {

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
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
	 * Each page is a LinearLayout wrapping a filling ImageView whose bitmap ImageLoader loads
	 * asynchronously with the shared options.
	 */
	private View getImageView(String imageURL, Context context) {

		LinearLayout imageLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(imageLinearLayoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(imageURL, iv, options);
		imageLinearLayout.addView(iv, imageLinearLayoutParams);
		return imageLinearLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.button_return:
			// Returns the launching intent unchanged; after a successful delete productHandler
			// adds the "what" extra to that same intent before finishing.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.edite_button:
			
			// Passes the whole ProductDesc as a Serializable extra; request code 2 is the one
			// onActivityResult checks for an update.
			Intent intent = new Intent(CompanyInstallProductEditeActivity2_n.this,CompanyInstallProductEditeActivity3.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ProductDesc", desc);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.button_delete:
			// The product is deleted only after the user confirms; cancel just closes the dialog.
			dialog2 = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您希望删除该产品")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							deleteProduct();
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					}).show();
			
			
			break;
			
		/** 拨打电话 */
			
			case R.id.text_companyphone:
				//创建对话框--
				new AlertDialog.Builder(context)
				.setTitle("呼叫")
				.setMessage("您希望联系该厂家？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Dials the number exactly as displayed, building a tel: URI from
								// the view's text.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + text_companyphone.getText()));
								startActivity(intent);
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
				break;
		}
	}
	
	/**
	 * Sends the ids from the loaded desc, so it depends on the detail response having been parsed
	 * first.
	 */
	private void deleteProduct(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("CompanyID", desc.getCompanyID());
		map.put("ProductID", desc.getProductID());	
		map.put("flag", "true");	
		// Uses the PRODUCT_DETAIL tag like the detail fetch. It goes to its own callback and handler,
		// so the two responses are never mixed.
		NetWorkHelper.requestByDelete(context, HttpConstant.IMAGE_URL + "/mobile/api/products/detail", productCallback, HttpConstant.PRODUCT_DETAIL, map, HttpConstant.currrentUser, false); 
	}
	
	private MyNetCallBack productCallback = new MyNetCallBack() {
		
		@Override
		public void back(String data, int url) {
			
			switch (url) {
			// 删除产品
			case HttpConstant.PRODUCT_DETAIL:
				if(data!=null){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRODUCT_DETAIL", data);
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
	 * Also on the activity's thread; any code other than "0" is handled as in detailHandler,
	 * including the "99" return to login.
	 */
	private Handler productHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PRODUCT_DETAIL"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if(!person.getString("ResultCode").equals("0")){
					toast(person.getString("ErrorMessage"));
					 if(person.getString("ResultCode").equals("99")){
							MyPreference.getInstance(CompanyInstallProductEditeActivity2_n.this).SetPassword("");
							Intent dIntent = new Intent(CompanyInstallProductEditeActivity2_n.this,LoginActivity_n.class);
							startActivity(dIntent);
							finish();
						}
			
				}
				else {
					
					// Marks the result intent so the caller can tell a deletion from a plain
					// return, both of which come back as RESULT_OK.
					getIntent().putExtra("what", true);
					toast("删除成功");
					setResult(RESULT_OK, getIntent());
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 2:
			
			if(data!=null){
				boolean isUpdate = data.getBooleanExtra("isUpdate", false);
				if(isUpdate){
					// The old timer is stopped and pageIndex reset before initView, so the rebuilt
					// pager starts from page 0 under a single new schedule.
					if (timer != null) {
						timer.cancel();
					}
					timer = null;
					 pageIndex = -1;
					initView();
				}
			}
			

			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows msg in a toast on this activity with the fixed duration value 3000.
	 */
	public void toast(String msg) {

		Toast.makeText(this, msg, 3000).show();
	}

	@Override
	public void onDestroy() {
		
		dialog=null;
		button_return=null;
		button_delete=null;
		edite_button=null;
		desc_name=null;
		layout_circle_images=null;
		text_compantname=null;
		text_companyprice=null;
		text_companyphone=null;
		text_companyaddress=null;
		layout_parise=null;
		best=null;
		text_best=null;
		layout_share=null;
		text_share=null;
		share=null;
		layout_store=null;
		text_store=null;
		store=null;
		text_guige=null;
		text_menfu=null;
		text_midu=null;
		text_kezhong=null;
		text_xilie=null;
		product_des=null;
		iv_defult=null;
		imageLoader=null;
		options=null;
		desc=null;
		adapter=null;
		if (timer != null) {
			timer.cancel();
		}
		timer=null;
		dialog2=null;
		seriesNames=null;
		seriesIds=null;
		super.onDestroy();
	}
	
	
	
	/**
	 * Parallel to seriesIds: both arrays hold 26 entries, and the entry at a given index in one
	 * belongs to the same index in the other, as used in setViews.
	 */
	private String[] seriesNames = {"涤塔夫", "轻盈纺", "春亚纺", "尼丝纺", "塔丝隆", "麂皮绒", "桃皮绒","水洗绒",
			"牛津布", "阳离子", "色丁", "人丝", "高丝宝 ", "顺纡绉", "色织", "灯芯绒", "涤锦棉", "涤棉","金属丝面料", "导电布",
			"欧根纱/柯根", "雪纺", "花瑶", "锦涤纺", "锦棉","棉锦"};
	private String[] seriesIds = {"SD1001", "SD1002", "SD1003", "SD1004", "SD1005", "SD1006",
			"SD1007", "SD1008", "SD1009", "SD1010", "SD1011", "SD1012", "SD1013", "SD1014"
			, "SD1015", "SD1016", "SD1017", "SD1018", "SD1019", "SD1020", "SD1021", "SD1022", "SD1023", "SD1024", "SD1025", "SD1026"};
}
