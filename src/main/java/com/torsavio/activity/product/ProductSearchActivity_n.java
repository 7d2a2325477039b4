/*
 * Runs a paged product search from the filters in its starting Intent and shows the results in a
 * pull-to-refresh list. getSearchProductList sends a GET request, and its callback forwards the
 * raw response to productsHandler, which parses it on the activity's thread into Product objects.
 * The first successful page builds the adapter. A header pull reloads page 0 and replaces the
 * list, while a footer pull asks for the next page and appends only new products. The flags
 * isdownflag and isupflag record which pull is pending, and loadFailed clears them whenever a
 * request ends without usable data.
 */
package com.torsavio.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.torsavio.activity.R;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.adapter.ProductAdapter;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.Product;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.pulllist.PullToRefreshView;
import com.torsavio.utils.MyPreference;
import com.torsavio.xmpp.ActivitySupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductSearchActivity_n extends ActivitySupport implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private Button button_return;
	private Button moresearch;
	private PullToRefreshView mPullToRefreshView;
	private Map<String, String> map;
	private List<Product> productlist;
	/**
	 * Products currently shown and backing the adapter, while productlist holds only the most
	 * recently parsed page.
	 */
	private List<Product> set_productlist;
	/**
	 * True until the first successful page creates the adapter through initListView, and false
	 * after that.
	 */
	private boolean isfirstcome = true;
	/**
	 * Set by onHeaderRefresh and cleared once the reload has replaced the list or loadFailed has
	 * ended the pull.
	 */
	private boolean isdownflag = false;
	/**
	 * Set by onFooterRefresh and cleared once the new page is merged or loadFailed has rolled
	 * index back.
	 */
	private boolean isupflag = false;
	private ProductAdapter mAdapter;
	private ListView listview;
	/**
	 * Zero-based page number of the last request: a footer pull raises it by one and a header pull
	 * sets it back to 0.
	 */
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search3);
		initView();
		initListener();
	}  
	
	@Override
	public void onDestroy() {
		// Nulling listview here lets productsHandler drop any response that arrives after the
		// screen is gone.
		button_return=null;
		moresearch=null;
		mPullToRefreshView=null;
		map=null;
		productlist=null;
		set_productlist=null;
		mAdapter=null;
		listview=null;
		super.onDestroy();
	}
	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		moresearch = (Button) findViewById(R.id.moresearch);
		mPullToRefreshView= (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		listview = (ListView) findViewById(R.id.list);
		// The first request asks for page 0, and its response takes the isfirstcome branch in the
		// handler.
		getSearchProductList(0);
	}

	private MyNetCallBack productsCallback = new MyNetCallBack() {

		public void back(String msg, int type) {

			switch (type) {
			// PRODUCTS_SEARCH is the type tag passed to requestByGet in getSearchProductList, so only this
			// search's responses reach the handler.
			case HttpConstant.PRODUCTS_SEARCH:
				// A null msg (failed request) goes through too, so the handler can end a pull.
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("PRODUCTS_SEARCH", msg);
				m.setData(bundle);
				productsHandler.sendMessage(m);
				break;

			default:
				break;
			}
		}

	}; 
	/**
	 * Created on the main thread without a Looper argument, so handleMessage runs there and may
	 * touch the views.
	 */
	private Handler productsHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (listview == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("PRODUCTS_SEARCH") == null) {
				toast("网络连接失败，请稍后再试");
				loadFailed();
				return;
			}
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
							"PRODUCTS_SEARCH"));
			try {
				JSONArray result;
				JSONObject person = (JSONObject) jsonParser.nextValue();

				// ResultCode "0" means success. An empty Result leaves the list unchanged and ends
				// a pull as a failure does.
				if (person.getString("ResultCode").equals("0")) {
					if (person.getString("Result") == null
							|| "".equals(person.getString("Result"))) {
						loadFailed();
					} else {
						result = new JSONArray(person.getString("Result"));

						// Each response builds a fresh page list, and merging it into
						// set_productlist happens further down.
						productlist = new ArrayList<Product>();
						for (int i = 0; i < result.length(); i++) {

							JSONObject itemoJson = new JSONObject();
							itemoJson = result.getJSONObject(i);
							Product item = new Product();
							item.setProductID(itemoJson.getString("ProductID"));
							item.setName(itemoJson.getString("Name"));
							// Picture and Logo are relative paths and become full URLs with the
							// HttpConstant.IMAGE_URL prefix, the same base the request URL uses.
							item.setPicture(HttpConstant.IMAGE_URL+itemoJson.getString("Picture"));
							item.setLogo(HttpConstant.IMAGE_URL+itemoJson.getString("Logo"));
							item.setSpecification(itemoJson.getString("Specification"));
							item.setWidth(itemoJson.getString("Width"));
							item.setWeight(itemoJson
									.getString("Weight"));
							item.setDensity(itemoJson.getString("Density"));
							// Praise must be numeric, because getInt throws JSONException
							// otherwise and the whole page is then dropped through loadFailed.
							item.setPraise(String.valueOf(itemoJson.getInt("Praise")));
							item.setSeriesID(itemoJson.getString("SeriesID"));
							item.setCompanyID(itemoJson.getString("CompanyID"));
							item.setCompanyName(itemoJson.getString("CompanyName"));
							item.setIfPraise(itemoJson.getBoolean("IsPraise"));

							productlist.add(i, item);
						}

						if (isfirstcome) {
							initListView();
						} else {
							if (isdownflag) {
								// A header pull discards everything shown and rebuilds the adapter
								// from page 0 alone.
								set_productlist = new ArrayList<Product>();
								set_productlist.addAll(0, productlist);
								mAdapter = new ProductAdapter(
										ProductSearchActivity_n.this, set_productlist);
								listview.setAdapter(mAdapter);
								mPullToRefreshView.onHeaderRefreshComplete();
								isdownflag = false;
							}
							if (isupflag) {
								// Appends only products whose ProductID is not already listed. For
								// example, with A and B shown and a page holding B and C, only C
								// is added, giving A, B, C.
								for (int i = 0; i < productlist.size(); i++) {
									boolean flag = false;
									for (int j = 0; j < set_productlist.size(); j++) {
										if (productlist.get(i).getProductID()
												.equals(set_productlist.get(j)
														.getProductID())) {
											// 表明已经存在
											flag = true;
											break;
										}

									}
									if (flag == false) {
										// 表明不存在集合中
										set_productlist.add(productlist.get(i));

									}

								}
								// The adapter is pointed at the merged list before it is told to
								// redraw.
								mAdapter.mList = set_productlist;
								mAdapter.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
								isupflag = false;
							}
						}
					}

				} else {
					toast(person.getString("ErrorMessage"));
					loadFailed();
					// Code 99 also clears the stored password, opens the login screen and closes
					// this activity.
					if (person.getString("ResultCode").equals("99")) {
						// 清空密码
						MyPreference.getInstance(ProductSearchActivity_n.this).SetPassword(
								"");
						Intent dIntent = new Intent(ProductSearchActivity_n.this,
								LoginActivity_n.class);
						startActivity(dIntent);
						ProductSearchActivity_n.this.finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loadFailed();
			}
		}
	};

	// 加载失败：结束刷新，退回上拉加的页码
	private void loadFailed() {
		if (isdownflag) {
			mPullToRefreshView.onHeaderRefreshComplete();
			isdownflag = false;
		}
		if (isupflag) {
			mPullToRefreshView.onFooterRefreshComplete();
			isupflag = false;
			// For example, a footer pull moves index from 2 to 3; if that request fails, index
			// returns to 2, so the next pull asks for page 3 again.
			index -= 1;
		}
	}
    /**
     * 点击more进来之后的
     * @param index
     */
	 private void getSearchProductList(int index) {
		 
		 // SeriesID is always sent, while Name, Specification and Width are sent only when the
		 // Intent carries them, so fields left empty in the search form add no filter.
		 map = new HashMap<String, String>();
		 map.put("SeriesID", getIntent().getStringExtra("SeriesID"));
		 if(getIntent().getStringExtra("Name")!=null){
			 map.put("Name", getIntent().getStringExtra("Name"));
		 }if(getIntent().getStringExtra("Specification")!=null){
			 map.put("Specification", getIntent().getStringExtra("Specification"));
		 }if(getIntent().getStringExtra("Width")!=null){
			 map.put("Width", getIntent().getStringExtra("Width"));
		 }
		 map.put("PageIndex", String.valueOf(index));
		 map.put("PageSize", "20");
		 NetWorkHelper.requestByGet(null, HttpConstant.IMAGE_URL + "/mobile/api/products/search", productsCallback,
		 HttpConstant.PRODUCTS_SEARCH, map, HttpConstant.currrentUser,
		 false);
	 }
	 
	 /**
	  * Copies the first page into set_productlist, warns when nothing matched and attaches a new
	  * adapter. Clearing isfirstcome routes later responses to the pull branches.
	  */
	 private void initListView() {
		    set_productlist = new ArrayList<Product>();
			set_productlist.addAll(0, productlist);
			if(set_productlist.size()==0) {
				toast("对不起，没有找到相应产品");
			}
			mAdapter = new ProductAdapter(ProductSearchActivity_n.this, set_productlist);
			listview.setAdapter(mAdapter);
			isfirstcome = false;
		    }

	private void initListener() {
		button_return.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the tapped row as selected and opens the detail screen with its ProductID.
				// position indexes set_productlist because that is the list the adapter shows.
				mAdapter.setSelectedItem(position);
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent(ProductSearchActivity_n.this,
						CompanyProductDesActivity_n.class);
				 intent.putExtra("productID", set_productlist.get(position).getProductID());
				 startActivity(intent);
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isupflag = true;
		// The next page is requested from the incremented index, and a failure undoes the
		// increment in loadFailed.
		index += 1;
		getSearchProductList(index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isdownflag = true;
		// A header pull restarts paging, so a later footer pull continues from page 1.
		index = 0;
		getSearchProductList(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	public void toast(String msg) {
		Toast.makeText(ProductSearchActivity_n.this, msg, 3000).show();
	}

}
