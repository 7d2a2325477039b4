/*
 * Shows the user's favorited products and favorited companies in one shared ListView, switched
 * between by two header icons. On creation it shows a progress dialog and sends two GET requests
 * that share one callback. That callback routes each response by its request constant to a
 * handler, which parses the JSON into the product or company list. The flag field decides which
 * adapter the ListView holds, and currentPos remembers the tapped row so that results from the
 * product detail screen (request code 1) or the company screen (request code 5) can update or drop
 * that row.
 */
package com.torsavio.activity.install;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.companylist.CompanyListAdapter_n;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.product.ProductSearchActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.adapter.ProductAdapter;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.Product;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.CustomProgressDialog;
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

public class StoreActivity_n extends ActivitySupport implements View.OnClickListener {
	private Button returnImage;
	private ImageView iv_jpush;
	private List<Product> productlist;
	private ListView listview;
	/**
	 * Praise count of the tapped product, captured as a string before its detail screen opens; it
	 * is the base for the plus-one or minus-one adjustment when that screen returns.
	 */
	private String currentPraise;

	private CustomProgressDialog dialog;
	private ProductAdapter mAdapter;
	private CompanyListAdapter_n adapter;
	private List<CompanyInfo> companyList;
	private User myuser;
	// 界面左上角“产品”“产品库”图标，用于收藏列表切换
	private ImageView bt_product, bt_company;
	/**
	 * Index of the last tapped row in whichever list is showing, or -1 for none; it is reset to -1
	 * after a row is removed.
	 */
	private int currentPos = -1;
	/**
	 * True while the product page is showing and false while the company page is showing; it
	 * starts true, so products appear first.
	 */
	private boolean flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mystore);

		initView();

		setListener();
	}

	private void initView() {

		myuser = (User) getApplicationContext();
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		// Only productsHandler or initListView dismiss this dialog; the company response never
		// touches it.
		dialog.show();

		iv_jpush = (ImageView) findViewById(R.id.iv_jpush);
		// The push indicator is visible only when JpushList is non-empty; the same check is
		// repeated when the company screen returns.
		if (HttpConstant.JpushList != null && HttpConstant.JpushList.size() > 0) {
			iv_jpush.setVisibility(View.VISIBLE);
		} else {
			iv_jpush.setVisibility(View.GONE);
		}

		returnImage = (Button) findViewById(R.id.button_return);
		// 获取产品和产品库button
		bt_product = (ImageView)findViewById(R.id.bt_product);
		bt_company = (ImageView)findViewById(R.id.bt_company);
		listview = (ListView) findViewById(R.id.news_list);

		// Both requests go out back to back and their responses can arrive in either order, so
		// each handler checks flag before setting the list's adapter.
		getProducts();
		getCompanys();
	}

	private void getProducts() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());        
		NetWorkHelper.requestByGet(context,
				HttpConstant.IMAGE_URL + "/mobile/api/favorites/product", productsCallback,
				HttpConstant.PRODUCTS_FAVORITE, map, myuser, false);

	}
	
	private void getCompanys() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", myuser.getUserId_2());        
		NetWorkHelper.requestByGet(context,
				HttpConstant.IMAGE_URL + "/mobile/api/favorites/company_list", productsCallback,
				HttpConstant.COMPANYS_FAVORITE, map, myuser, false);
	}

	/**
	 * 弹出消息提示
	 * 
	 * @param msg
	 */
	public void toast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}

	private MyNetCallBack productsCallback = new MyNetCallBack() {

		@Override
		public void back(String data, int url) {
			// url is the request constant passed to requestByGet, not an address; it picks which
			// handler receives the response body.
			switch (url) {
			case HttpConstant.PRODUCTS_FAVORITE:// 产品收藏列表
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRODUCTS_FAVORITE", data);
					msg.setData(bundle);
					productsHandler.sendMessage(msg);
				} else {
					// An empty message carries an empty bundle, so the handler reads null for the
					// key and treats it as a network failure.
					productsHandler.sendEmptyMessage(0); // 网络失败也交给界面处理
				}
				break;
			case HttpConstant.COMPANYS_FAVORITE:// 公司收藏列表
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
	 * Created in a field initializer on the UI thread, so this handler runs there and may update
	 * views and the dialog.
	 */
	private Handler productsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets dialog to null, so a response that arrives after the screen closes is
			// dropped here.
			if (dialog == null) {
				return; // 界面已关闭
			}
			if (msg.getData().getString("PRODUCTS_FAVORITE") == null) {
				dialog.dismiss();
				toast("网络连接失败，请稍后再试");
				return;
			}
			// 收藏产品列表
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"PRODUCTS_FAVORITE"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// ResultCode is compared as a string; any code other than "0" shows the server's
				// ErrorMessage, and only "99" also forces a new login.
				if (!person.getString("ResultCode").equals("0")) {// 判断获取收藏列表请求是否正常
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {// 判断账号是否在另一设备登录
						/* ------------判断账号是否在另外一处登录------开始--- */
						MyPreference sharePreference = MyPreference
								.getInstance(StoreActivity_n.this);
						sharePreference.SetPassword("");
						Intent dIntent = new Intent(StoreActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						finish();
						/* ------------判断账号是否在另外一处登录------结束-- */
					}
				} else if (person.getString("Result") == null
						|| "".equals(person.getString("Result"))) {// 收藏产品列表返回结果为空

				} else {// 收藏产品列表不为空
					JSONArray result = new JSONArray(person.getString("Result"));
					productlist = new ArrayList<Product>();
					for (int i = 0; i < result.length(); i++) {
						JSONObject itemoJson = new JSONObject();
						itemoJson = result.getJSONObject(i);
						Product item = new Product();

						item.setProductID(itemoJson.getString("ProductID"));
						item.setName(itemoJson.getString("Name"));
						// Picture and Logo are appended to IMAGE_URL to form full addresses, e.g.
						// "/p.jpg" becomes IMAGE_URL + "/p.jpg".
						item.setPicture(HttpConstant.IMAGE_URL
								+ itemoJson.getString("Picture"));
						item.setLogo(HttpConstant.IMAGE_URL
								+ itemoJson.getString("Logo"));
						item.setSpecification(itemoJson
								.getString("Specification"));
						item.setWidth(itemoJson.getString("Width"));
						item.setWeight(itemoJson.getString("Weight"));
						item.setDensity(itemoJson.getString("Density"));
						// Praise is read as an int and stored as a string. A missing or mistyped
						// key throws JSONException, which aborts the whole loop and reaches the
						// catch below.
						item.setPraise(String.valueOf(itemoJson.getInt("Praise")));
						item.setSeriesID(itemoJson.getString("SeriesID"));
						item.setCompanyID(itemoJson.getString("CompanyID"));
						item.setCompanyName(itemoJson.getString("CompanyName"));
						item.setIfPraise(itemoJson.getBoolean("IsPraise"));
						// On a fresh list, inserting at index i is the same as appending, so rows
						// keep the server's order.
						productlist.add(i, item);
					}
					initListView();
					// The early return skips the dismiss below, because initListView already
					// dismisses the dialog.
					return;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after an error code, an empty result or a parse failure, so the dialog
			// always closes on these paths.
			dialog.dismiss();
		}
	};
	
	private Handler companysHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 我的品牌列表
			JSONTokener jsonParser = new JSONTokener(msg.getData().getString(
					"COMPANYS_FAVORITE"));
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("ResultCode").equals("0")) {// 判断获取收藏公司请求是否正常
					toast(person.getString("ErrorMessage"));
					if (person.getString("ResultCode").equals("99")) {// 判断账号是否在另一设备登录
						/* ------------判断账号是否在另外一处登录------开始--- */
						MyPreference sharePreference = MyPreference
								.getInstance(StoreActivity_n.this);
						sharePreference.SetPassword("");
						Intent dIntent = new Intent(StoreActivity_n.this, LoginActivity_n.class);
						startActivity(dIntent);
						finish();
						/* ------------判断账号是否在另外一处登录------结束-- */
					}
				} else if (person.getString("Result") == null
						|| "".equals(person.getString("Result"))) {// 收藏公司返回结果为空

				} else {// 收藏公司列表不为空
					JSONArray result = new JSONArray(person.getString("Result"));
					companyList = new ArrayList<CompanyInfo>();
					for (int i = 0; i < result.length(); i++) {
						JSONObject itemoJson = new JSONObject();
						itemoJson = result.getJSONObject(i);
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
					// While the product page is showing, the parsed list is only stored; it is
					// shown when the company icon is tapped.
					if (!flag) {// 公司页已打开，显示收到的列表
						adapter = new CompanyListAdapter_n(context, companyList,true);
						listview.setAdapter(adapter);
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	private void initListView() {
		// The adapter is always rebuilt from the new list, even when it is not attached, so
		// switching pages later needs no reload.
		mAdapter = new ProductAdapter(context, productlist);
		if (flag) {// 公司页已打开时不换掉它的列表
			listview.setAdapter(mAdapter);
		}
		dialog.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the product detail screen and 5 from the company screen, as
		// set in the item click listener.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// A "store" extra of false means the product was unfavorited, so its row is
				// removed; a missing extra defaults to true and keeps the row.
				if (!data.getBooleanExtra("store", true)) {
					productlist.remove(currentPos);
					mAdapter.notifyDataSetChanged();
					currentPos = -1;
					break;
				}
				// A "product" value of 1 adds one to the remembered praise count and 2 subtracts
				// one, e.g. a currentPraise of "7" becomes "8" or "6". Any other value leaves the
				// count unchanged.
				int i = data.getIntExtra("product", 0);
				switch (i) {
				case 1:
					int praise = Integer.parseInt(currentPraise) + 1;
					productlist.get(currentPos).setPraise(String.valueOf(praise));
					mAdapter.notifyDataSetChanged();
					break;

				case 2:
					int praise2 = Integer.parseInt(currentPraise) - 1;
					productlist.get(currentPos).setPraise(String.valueOf(praise2));
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		case 5:
			if (data != null) {
				// A "store_comapny" extra of false removes the company row; otherwise the push
				// icon is refreshed and the company adapter is rebuilt over the same list.
				if (!data.getBooleanExtra("store_comapny", true)) {
					companyList.remove(currentPos);
					adapter.notifyDataSetChanged();
					currentPos = -1;
				}
				else
				{
					if (HttpConstant.JpushList != null && HttpConstant.JpushList.size() > 0) {
						iv_jpush.setVisibility(View.VISIBLE);
					} else {
						iv_jpush.setVisibility(View.GONE);
					}
					adapter = new CompanyListAdapter_n(context, companyList,true);
					listview.setAdapter(adapter);
				}
			}
			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setListener() {
		returnImage.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Recorded before either screen starts, so onActivityResult can find the row to
				// change.
				currentPos = position;
				if(flag){
					mAdapter.setSelectedItem(position);
					mAdapter.notifyDataSetChanged();
					currentPraise = productlist.get(position).getPraise();
					Intent intent = new Intent(StoreActivity_n.this, CompanyProductDesActivity_n.class);
					intent.putExtra("productID", productlist.get(position).getProductID());
					intent.putExtra("showName", true);
					startActivityForResult(intent, 1);
				}
				else {
					adapter.setSelectedItem(position);
					adapter.notifyDataSetChanged();
					Intent intent = new Intent(StoreActivity_n.this, CompanyMainTabActivity_n.class);
					// The chosen company is handed over through the static
					// HttpConstant.currentInfo rather than through intent extras.
					HttpConstant.currentInfo = companyList.get(position);
					startActivityForResult(intent, 5);
				}
			}
		});
		/*产品库点击*/
		bt_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when switching away from the company page; tapping the icon of the
				// page already shown does nothing. It swaps both icon images and rebinds the
				// product adapter.
				if(!flag){
					bt_product.setImageResource(R.drawable.store_pro2);
					bt_company.setImageResource(R.drawable.store_comp1);
					mAdapter = new ProductAdapter(context, productlist);
					listview.setAdapter(mAdapter);
					flag = true;
				}
			}
			
		});
		/*公司库点击*/
		bt_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mirror of the product icon: it acts only when leaving the product page, then
				// swaps the icons and rebinds a fresh company adapter.
				if(flag){
					bt_product.setImageResource(R.drawable.store_pro1);
					bt_company.setImageResource(R.drawable.store_comp2);
					adapter = new CompanyListAdapter_n(context, companyList,true);
					listview.setAdapter(adapter);
					flag = false;
				}
			}
			
		});
	}

	@SuppressWarnings("unused")
	private void Alert(String message) {
		new AlertDialog.Builder(StoreActivity_n.this)
				.setTitle("提示信息")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// 跳转至搜索产品页面
			Intent intent = new Intent(StoreActivity_n.this,
					ProductSearchActivity_n.class);
			startActivityForResult(intent, 0);// 请求码，index，标识
			break;
		case R.id.button_return:
			// Returns the launching intent unchanged, with RESULT_OK, to the caller.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {

		// Setting dialog to null is the signal productsHandler checks before touching the dialog.
		dialog = null;
		returnImage = null;
		productlist = null;
		mAdapter = null;
		bt_product = null;
		bt_company = null;

		super.onDestroy();
	}
}
