/*
 * Shows the product list of one series, loaded page by page from the server and refreshed by
 * pulling down or extended by pulling up. Each fetch goes through getProductList, whose callback
 * parses the JSON into productlist and posts SET_NEWSLIST or LOAD_FAILED to handler. handler reads
 * isfirstcome, isdownflag and isupflag to decide whether to build a new adapter, replace the rows
 * or append only unseen products to set_productlist. Tapping a row opens the product detail screen
 * through the parent activity, and onActivityResult adjusts the tapped product's praise count from
 * the returned extra.
 */
package com.torsavio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.activity.R;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.adapter.ProductAdapter;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.Product;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.product.NewsEntity;
import com.torsavio.util.pulllist.PullToRefreshView;
import com.torsavio.utils.MyPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsFragment_n extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = "NewsFragment";
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	ProductAdapter mAdapter;
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	Activity activity;
	ImageView detail_loading;
	
	private List<Product> productlist;
	Map<String, String> map;
	String seriesId;
	/**
	 * Set before each request and read in handler to pick how the response is applied: isfirstcome
	 * builds a new adapter, isdownflag replaces the rows, isupflag appends; initListView and the
	 * handler clear them again.
	 */
	private boolean isfirstcome = true;
	private boolean isdownflag = false;
	private boolean isupflag = false;
	public static final int SET_NEWSLIST = 0;
	public static final int LOAD_FAILED = 1;
	/**
	 * Page number of the last page requested: 0 after a first load or a pull-down, raised by one
	 * for each pull-up and lowered again if that load fails.
	 */
	private int index = 0;
	/**
	 * Rows the adapter shows; productlist holds only the most recently parsed page and is merged
	 * into this list.
	 */
	private List<Product> set_productlist;

	int channel_id;
	String text;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	private void setListener() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.setSelectedItem(position);
				mAdapter.notifyDataSetChanged();
				// Remembered so onActivityResult knows which row's praise count to change.
				currentProduct = set_productlist.get(position);
				Intent intent = new Intent(activity, CompanyProductDesActivity_n.class);
				intent.putExtra("productID", set_productlist.get(position).getProductID());
				intent.putExtra("companyID", set_productlist.get(position).getCompanyID());
				intent.putExtra("showName", true);
				// Started from the parent activity with request code 5; the detail screen gets the
				// product and company IDs plus showName set to true.
				getActivity().getParent().startActivityForResult(intent, 5);
			}
		});
	}
	
	private Product currentProduct;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Praise is stored as a String and parsed back here; an extra "product" of 1 adds one and
		// 2 subtracts one, so "7" becomes "8" or "6", and any other value or a null intent leaves
		// it as is.
		int count=Integer.parseInt(currentProduct.getPraise());
		if(data!=null&&data.getIntExtra("product", 0)==1){
			count++;
			currentProduct.setPraise(String.valueOf(count));
		}else if(data!=null&&data.getIntExtra("product", 0)==2){
			count--;
			currentProduct.setPraise(String.valueOf(count));
		}
		mAdapter.notifyDataSetChanged();
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			// Both branches, and the else below, do the same thing: every visibility change resets
			// isfirstcome and reloads page 0, so the adapter is rebuilt each time.
			if (set_productlist == null || set_productlist.size() == 0) {
				isfirstcome = true;
				initData();
			}else{
				isfirstcome = true;
				initData();
			}
		}else{
			isfirstcome = true;
			initData();
		}
		
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);
		listView = (ListView) view.findViewById(R.id.list);
		
		TextView item_textview = (TextView) view.findViewById(R.id.item_textview);
		
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		item_textview.setText(text);
		setListener();
		
		 return view;
	}

	private void initData() {
		Bundle args = getArguments();
		// Without arguments the text and series are empty and the channel is 0, and the request
		// still goes out with an empty SeriesID.
		text = args != null ? args.getString("text") : "";
		channel_id = args != null ? args.getInt("id", 0) : 0;
		seriesId = args != null ? args.getString("seriesId") : "";
		// Resets paging so later pull-ups continue from page 1.
		index = 0;
		getProductList(0);
	}
	
	/**
	 * Pages hold 20 items. The PRODUCTS id lets productsCallback recognise this response.
	 */
	private void getProductList(int index){
		// The parameter shadows the index field, so onHeaderRefresh can request page 0 whatever
		// the field holds.
		map = new HashMap<String, String>();
        map.put("SeriesID",seriesId);
        map.put("PageIndex",String.valueOf(index));
        map.put("PageSize","20");
        NetWorkHelper.requestByGet(null, HttpConstant.IMAGE_URL + "/mobile/api/recommend/products", productsCallback, HttpConstant.PRODUCTS, map, HttpConstant.currrentUser,false);
	}

	/**
	 * Parses the response into a fresh productlist and reports the outcome only through handler
	 * messages; the list views are touched only in handleMessage.
	 */
	private MyNetCallBack productsCallback = new MyNetCallBack() {

		@Override
		public void back(String str, int id) {
			switch (id) {
			case HttpConstant.PRODUCTS:
				if (str != null) {
					JSONTokener jsonParser = new JSONTokener(str);
					try {
						JSONObject person = (JSONObject) jsonParser
								.nextValue();

						// Any code other than "0" counts as a failed load and the server's
						// ErrorMessage is shown as a toast.
						if (!person.getString("ResultCode").equals("0")) {
							handler.obtainMessage(NewsFragment_n.LOAD_FAILED).sendToTarget();
							// result code 99: session invalid, clear password and go back to login
							if (person.getString("ResultCode").equals("99")) {
								MyPreference.getInstance(
										getActivity().getParent())
										.SetPassword("");
								Intent dIntent = new Intent(getActivity()
										.getParent(), LoginActivity_n.class);
								startActivity(dIntent);
								getActivity().getParent().finish();
							}
							toast(person.getString("ErrorMessage"));
							return;
						} else {
							// An empty Result ends the loading as a failure does.
							if (person.getString("Result") != null
									&& !"".equals(person.getString("Result"))) {
								// Result holds a JSON array encoded as a string, so it is parsed a
								// second time.
								JSONArray result = new JSONArray(person
										.getString("Result"));
								productlist = new ArrayList<Product>();
								for (int i = 0; i < result.length(); i++) {
									JSONObject itemoJson = new JSONObject();
									itemoJson = result.getJSONObject(i);
									Product item = new Product();
									item.setProductID(itemoJson
											.getString("ProductID"));
									item.setName(itemoJson.getString("Name"));
									item.setPicture(HttpConstant.IMAGE_URL+itemoJson.getString("Picture"));
									item.setLogo(HttpConstant.IMAGE_URL+itemoJson.getString("Logo"));
									item.setSpecification(itemoJson
											.getString("Specification"));

									item.setWidth(itemoJson.getString("Width"));
									item.setWeight(itemoJson
											.getString("Weight"));
									item.setDensity(itemoJson
											.getString("Density"));
									// Read as an int, so a missing or non-numeric Praise throws
									// JSONException and the whole page ends as LOAD_FAILED.
									item.setPraise(String.valueOf(itemoJson
											.getInt("Praise")));
									item.setSeriesID(itemoJson
											.getString("SeriesID"));
									item.setCompanyID(itemoJson
											.getString("CompanyID"));
									item.setCompanyName(itemoJson
											.getString("CompanyName"));
									item.setIfPraise(itemoJson.getBoolean("IsPraise"));
									// i always equals the list's size here, so this inserts at the
									// end.
									productlist.add(i, item);
								}
								handler.obtainMessage(NewsFragment_n.SET_NEWSLIST).sendToTarget();
							} else {
								handler.obtainMessage(NewsFragment_n.LOAD_FAILED).sendToTarget();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.obtainMessage(NewsFragment_n.LOAD_FAILED).sendToTarget();

					}
				} else {
					handler.obtainMessage(NewsFragment_n.LOAD_FAILED).sendToTarget();
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * A Handler made with the no-argument constructor runs handleMessage on the thread the
	 * fragment was created on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NewsFragment_n.SET_NEWSLIST:
				detail_loading.setVisibility(View.GONE);
					// On a first load the break skips the pull-up merge below even if isupflag is
					// set.
					if (isfirstcome) {
						initListView();
						break;
					} else if (isdownflag) {
						// A pull-down drops all earlier pages and shows only page 0 in a new
						// adapter.
						set_productlist = new ArrayList<Product>();
						set_productlist.addAll(0, productlist);
						mAdapter = new ProductAdapter(activity, set_productlist);
						listView.setAdapter(mAdapter);
						
						mAdapter.notifyDataSetChanged();
						isdownflag = false;
						mPullToRefreshView.onHeaderRefreshComplete();
					}
	
					if (isupflag) {
						// append only products that are not already in the list
						for (int i = 0; i < productlist.size(); i++) {
							boolean flag=false;
							// Linear search by ProductID: with rows A and B shown and a page
							// returning B and C, only C is appended, giving A, B, C.
							for(int j=0;j<set_productlist.size();j++){
								if(productlist.get(i).getProductID().equals(set_productlist.get(j).getProductID())){
									flag=true;
									break;
								}
							}
							if(!flag){
								set_productlist.add(productlist.get(i));
							}
						}
						
						// Assigned straight into the adapter's list so the added rows appear
						// without creating a new adapter.
						mAdapter.mList = set_productlist;
						mAdapter.notifyDataSetChanged();
						mPullToRefreshView.onFooterRefreshComplete();
						isupflag = false;
					}
				break;
			case NewsFragment_n.LOAD_FAILED: // 加载失败：结束刷新，退回上拉加的页码
				detail_loading.setVisibility(View.GONE);
				if (isdownflag) {
					isdownflag = false;
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				if (isupflag) {
					isupflag = false;
					mPullToRefreshView.onFooterRefreshComplete();
					index -= 1;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the first page into set_productlist and binds a new adapter; clearing isfirstcome
	 * sends later responses to the pull-down or pull-up paths.
	 */
	private void initListView() {
		set_productlist = new ArrayList<Product>();
		set_productlist.addAll(0, productlist);
		
		mAdapter = new ProductAdapter(activity, set_productlist);
		listView.setAdapter(mAdapter);

		isfirstcome = false;
	}
	
	/**
	 * Adds the city tip layout above the list; its click handler does nothing, and listView must
	 * exist, so it can only run after onCreateView.
	 */
	public void initCityChannel() {
		View headview = LayoutInflater.from(activity).inflate(
				R.layout.city_category_list_tip, null);
		TextView chose_city_tip = (TextView) headview
				.findViewById(R.id.chose_city_tip);
		chose_city_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		listView.addHeaderView(headview);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + channel_id);
		mAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + channel_id);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number moves before the request; a failed load moves it back, so the next
		// pull-up asks for the same page again.
		isupflag = true;
		index += 1;
		getProductList(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts from page 0; the response replaces every row.
		isdownflag = true;
		index = 0;
		getProductList(0);
	}
	
	public void toast(final String msg) {
		// Uses the parent activity both for running on the UI thread and as the toast's context,
		// so it needs the fragment attached to an activity that has a parent.
		final Activity parent = getActivity().getParent();
		parent.runOnUiThread(new Runnable() { // 网络回调在后台线程，Toast要在主线程弹出
			public void run() {
				Toast.makeText(parent, msg, 3000).show();
			}
		});
	}

}
