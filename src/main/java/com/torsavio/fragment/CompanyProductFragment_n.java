/*
 * Shows a paged, pull-to-refresh list of one company's products. Each time the fragment becomes
 * visible it reads the company and series ids from its arguments and requests page 0; a header
 * pull reloads page 0 and a footer pull requests the next page. The network callback parses the
 * JSON reply into productlist and posts to handler, which on the main thread either replaces
 * set_productlist (first load or header pull) or appends unseen products (footer pull), and on
 * failure undoes the page step. set_productlist is what the adapter shows; productlist holds only
 * the latest page. Tapping a row opens a detail screen whose result adjusts that product's praise
 * count.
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
import com.torsavio.activity.companyproduct.CompanyProductAdapter_n;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.Product;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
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

public class CompanyProductFragment_n extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView mPullToRefreshView;

    private ListView listView;
    private List<Product> productlist;
    Activity activity;
    CompanyProductAdapter_n mAdapter;

    Map<String, String> map;

    /**
     * Message code for a page that parsed successfully; handler treats 1 as a failed or empty
     * page.
     */
    public int SET_NEWSLIST = 0;

    String text;
    String companyId;
    private boolean isShow;
    /**
     * The product last tapped, kept so onActivityResult can change its praise count in place.
     */
    private Product currentProduct;
    ImageView detail_loading;

    /**
     * Set whenever the fragment becomes visible so the next successful page replaces the shown
     * list instead of going through the header or footer paths.
     */
    private boolean isfirstcome = true;
    private boolean isdownflag = false;
    private boolean isupflag = false;
    /**
     * Zero-based page number last requested; raised by a footer pull and lowered again by handler
     * if that page fails.
     */
    private int index = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no container layout params are applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        listView = (ListView) view.findViewById(R.id.list);
        TextView item_textview = (TextView) view.findViewById(R.id.item_textview);
        detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
        item_textview.setText(text);
        setListener();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    private void setListener() {
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from set_productlist, the list the adapter shows, so the position
                // matches what the user tapped.
                mAdapter.setSelectedItem(position);
                mAdapter.notifyDataSetChanged();
                currentProduct = set_productlist.get(position);
                Intent intent = new Intent(activity, CompanyProductDesActivity_n.class);
                intent.putExtra("productID", set_productlist.get(position).getProductID());
                intent.putExtra("companyID", set_productlist.get(position).getCompanyID());
                intent.putExtra("showName", false);
                // The request is started from the parent activity with request code 5 rather than
                // from this fragment.
                getActivity().getParent().startActivityForResult(intent, 5);

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Praise is stored as a string, so it is parsed, changed and written back; e.g. "7" with
        // extra product 1 becomes "8", with 2 becomes "6", and with no data stays "7" while the
        // list still redraws.
        int count = Integer.parseInt(currentProduct.getPraise());
        if (data != null && data.getIntExtra("product", 0) == 1) {
            count++;
            currentProduct.setPraise(String.valueOf(count));
        } else if (data != null && data.getIntExtra("product", 0) == 2) {
            count--;
            currentProduct.setPraise(String.valueOf(count));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Both branches do the same thing: every time the fragment becomes visible it marks a
            // first load and refetches page 0.
            if (productlist == null || productlist.size() == 0) {
                isfirstcome = true;
                initData();
            } else {
                isfirstcome = true;
                initData();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    int channel_id;

    private void initData() {
        Bundle args = getArguments();
        // Missing arguments fall back to empty strings and channel 0, and the ids are sent as
        // request parameters unchanged.
        text = args != null ? args.getString("text") : "";
        channel_id = args != null ? args.getInt("id", 0) : 0;
        companyId = args != null ? args.getString("companyId") : "";
        seriesId = args != null ? args.getString("seriesId") : "";
        // Resetting the page to 0 keeps a later footer pull asking for page 1.
        index = 0;
        getCompanyProductList(0);

    }

    String seriesId;


    private void getCompanyProductList(int index) {
        map = new HashMap<String, String>();
        map.put("SeriesID", seriesId);
        map.put("CompanyID", companyId);
        map.put("PageIndex", String.valueOf(index));
        // Pages hold 20 products; page index and size go as query parameters together with the
        // series and company ids.
        map.put("PageSize", "20");
        NetWorkHelper.requestByGet(null, HttpConstant.IMAGE_URL + "/mobile/api/company/product",
                productsCallback, HttpConstant.COMPANY_PRODUCT, map, HttpConstant.currrentUser, false);
    }

    private MyNetCallBack productsCallback = new MyNetCallBack() {
        public void back(String data, int url) {
            switch (url) {
                case HttpConstant.COMPANY_PRODUCT:
                    if (data != null) {
                        JSONTokener jsonParser = new JSONTokener(data);
                        try {
                            JSONObject person = (JSONObject) jsonParser.nextValue();
                            if (person.getString("ResultCode").equals("0")) {
                                // Result holds a JSON array encoded as a string, so it is parsed a
                                // second time; an empty Result counts as a missing page.
                                if (person.getString("Result") != null && !"".equals(person.getString("Result"))) {
                                    JSONArray result = new JSONArray(person.getString("Result"));
                                    productlist = new ArrayList<Product>();
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject itemoJson = result.getJSONObject(i);
                                        Product item = new Product();
                                        item.setProductID(itemoJson.getString("ProductID"));
                                        item.setName(itemoJson.getString("Name"));
                                        // Logo paths are relative, so the image base URL is
                                        // prefixed to make them loadable.
                                        item.setLogo(HttpConstant.IMAGE_URL + itemoJson.getString("Logo"));
                                        item.setSpecification(itemoJson.getString("Specification"));
                                        item.setPraise(itemoJson.getString("PraiseNumber"));
                                        item.setCompanyID(itemoJson.getString("CompanyID"));
                                        // Each parse builds a fresh productlist, so it holds only
                                        // this page; handler merges it into set_productlist.
                                        productlist.add(i, item);
                                    }
                                    // Parsing may run off the main thread, so list changes are
                                    // posted to handler instead of touching views here.
                                    handler.obtainMessage(SET_NEWSLIST).sendToTarget();

                                } else {
                                    handler.sendEmptyMessage(1); // 没有取到这一页
                                }
                            } else {
                                handler.sendEmptyMessage(1); // 没有取到这一页
                                toast(person.getString("ErrorMessage"));
                                // Result code 99 clears the saved password, opens the login screen
                                // and finishes the parent activity, after the error message is
                                // shown.
                                if (person.getString("ResultCode").equals("99")) {
                                    MyPreference.getInstance(getActivity().getParent()).SetPassword("");
                                    Intent dIntent = new Intent(getActivity().getParent(), LoginActivity_n.class);
                                    startActivity(dIntent);
                                    getActivity().getParent().finish();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed: no message is posted, so the
                            // refresh indicator stays shown and a raised page index is not rolled
                            // back.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    public void toast(final String msg) {
        final Activity parent = getActivity().getParent();
        parent.runOnUiThread(new Runnable() { // 网络回调在后台线程，Toast要在主线程弹出
            public void run() {
                Toast.makeText(parent, msg, 3000).show();
            }
        });
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the view is destroyed; without this check the calls below
            // would touch views of a closed screen.
            if (getView() == null) {
                return; // 界面已关闭
            }
            switch (msg.what) {
                case 1: // 收起刷新，上拉时退回页码
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    if (isupflag) {
                        // Example: after pages 0 and 1 loaded, a footer pull raises index to 2; if
                        // page 2 fails it drops back to 1, so the next pull asks for 2 again.
                        index--;
                    }
                    isdownflag = false;
                    isupflag = false;
                    break;
                case 0:
                    detail_loading.setVisibility(View.GONE);
                    if (isShow) {
                        isShow = false;
                        mAdapter = new CompanyProductAdapter_n(activity, set_productlist);
                        listView.setAdapter(mAdapter);
                    }
                    // The break means a page arriving while isfirstcome is set always replaces the
                    // list, even if a header or footer pull requested it.
                    if (isfirstcome) {
                        initListView();
                        break;
                    }
                    if (isdownflag) {
                        // A header pull discards the old rows and shows only the fresh page 0
                        // through a new adapter.
                        set_productlist = new ArrayList<Product>();
                        set_productlist.addAll(0, productlist);
                        mAdapter = new CompanyProductAdapter_n(activity, set_productlist);
                        listView.setAdapter(mAdapter);
                        mPullToRefreshView.onHeaderRefreshComplete();
                        isdownflag = false;
                    }
                    if (isupflag) {
                        // Only products whose ProductID is not already shown are appended; e.g.
                        // shown A, B plus page B, C gives A, B, C.
                        for (int i = 0; i < productlist.size(); i++) {
                            boolean flag = false;
                            for (int j = 0; j < set_productlist.size(); j++) {
                                if ((productlist.get(i).getProductID()).equals(set_productlist.get(j).getProductID())) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                set_productlist.add(productlist.get(i));
                            }
                        }
                        // The adapter's list is reassigned and redrawn rather than rebuilt, which
                        // keeps the current scroll position.
                        mAdapter.mList = set_productlist;
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshView.onFooterRefreshComplete();
                        isupflag = false;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private List<Product> set_productlist;


    private void initListView() {
        // Copies the page into a separate list so later pages can be appended without changing
        // productlist.
        set_productlist = new ArrayList<>();
        set_productlist.addAll(0, productlist);
        mAdapter = new CompanyProductAdapter_n(activity, set_productlist);
        listView.setAdapter(mAdapter);
        // Cleared here so later header and footer replies take their own paths in handler.
        isfirstcome = false;
    }

    public void initCityChannel() {
        View headview = LayoutInflater.from(activity).inflate(R.layout.city_category_list_tip, null);
        TextView chose_city_tip = (TextView) headview.findViewById(R.id.chose_city_tip);

        chose_city_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        listView.addHeaderView(headview);
    }

    public void onDestroyView() {
        super.onDestroyView();
        Log.d("onDestroyView", "channel_id = " + channel_id);
        // The adapter goes with the view; the next successful page creates a new one before it is
        // used again.
        mAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        isupflag = true;
        // The page number rises before the request, and handler lowers it if that page fails.
        index++;
        getCompanyProductList(index);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isdownflag = true;
        // A header pull always starts again from page 0, so following footer pulls continue from
        // page 1.
        index = 0;
        getCompanyProductList(0);
    }
}
