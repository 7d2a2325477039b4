/*
 * Shows one company's products for one series as a paged, pull-to-refresh list, and opens the edit
 * screen for a tapped product. Loading starts when the fragment becomes visible: initData reads
 * the arguments, and getCompanyProductList sends a GET whose reply reaches productsCallback. The
 * callback parses one page into productlist and posts to handler. On the handler's thread, the
 * first page is copied into set_productlist and bound to the adapter; later pages merge into that
 * copy by ProductID, with header pulls inserting and footer pulls appending. The flags
 * isfirstcome, isdownflag, isupflag and isShow carry the mode from the request to the handler, and
 * index counts footer pages.
 */
package com.torsavio.activity.companyinstall;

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

public class CompanyInstallProductFragment_n extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

 private  PullToRefreshView mPullToRefreshView;
 public int SET_NEWSLIST = 0;
 private ListView listView= null;
 CompanyProductAdapter_n mAdapter;
 String text;
 Activity activity;
 ImageView detail_loading;
 int channel_id;//频道id
 private boolean isShow;
 String companyId;
 String seriesId;
 Map<String,String> map;
 private List<Product> productlist;
 private List<Product> set_productlist;
 /**
  * True until a page has been bound; while it is set, the next successful page replaces the list
  * instead of merging into it.
  */
 private boolean isfirstcome = true;
 /**
  * isdownflag marks a pending header pull and isupflag a pending footer pull; the handler clears
  * each one when the matching reply or failure arrives.
  */
 private boolean isdownflag = false;
 private boolean isupflag = false;
 private int index=0;
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
 }


 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
  
  View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);
  
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
  listView = (ListView) view.findViewById(R.id.list);
 
  TextView item_textview = (TextView) view.findViewById(R.id.item_textview);
  
  detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
  // text is filled by initData, which runs from setUserVisibleHint.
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
   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
     // Positions index set_productlist, the list the adapter is bound to, so the highlight and the
     // productID refer to the same row.
     mAdapter.setSelectedItem(position);
     mAdapter.notifyDataSetChanged();
     Intent intent = new Intent(activity,CompanyInstallProductEditeActivity2_n.class);
     intent.putExtra("productID", set_productlist.get(position).getProductID());
     // Any result whose "what" extra is true makes onActivityResult reload the list from page 0.
     startActivityForResult(intent, 7);
    }
    
   });
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
   // A returned intent whose "what" extra is true switches back to first-load mode, so page 0
   // replaces the whole list instead of merging into it.
   if(data!=null){
    boolean type = data.getBooleanExtra("what", false);
    if(type){
     isfirstcome = true;
     index=0;
     getCompanyProductList(index);
    }
   }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
   // Returning to a tab that has data reuses productlist through the handler's isShow branch
   // instead of fetching; a tab with no data reads its arguments and fetches page 0.
   if (isVisibleToUser) {
    if(productlist != null && productlist.size() != 0){
     isShow = true;
     handler.obtainMessage(SET_NEWSLIST).sendToTarget();
    }else{
     isfirstcome =true;
     initData();
    }
   }
   super.setUserVisibleHint(isVisibleToUser);
  }
  
  private void initData() {
   Bundle args = getArguments();
   // Without arguments, text, companyId and seriesId fall back to "" and channel_id to 0.
   text = args != null ? args.getString("text") : "";
   channel_id = args != null ? args.getInt("id", 0) : 0;
   companyId = args != null ? args.getString("companyId") : "";
   seriesId = args != null ? args.getString("seriesId") : "";
   getCompanyProductList(0);
  }
  
  /**
   * Page size is fixed at 20. The tag COMPANY_PRODUCT is the only case productsCallback handles, so both must
   * change together.
   */
  private void getCompanyProductList(int index) {
   map = new HashMap<String, String>();
   map.put("SeriesID",seriesId);
   map.put("CompanyID", companyId);
   map.put("PageIndex", String.valueOf(index));
   map.put("PageSize", "20");
   // The reply arrives in productsCallback tagged with COMPANY_PRODUCT.
   NetWorkHelper.requestByGet(null,HttpConstant.IMAGE_URL + "/mobile/api/company/product", productsCallback, HttpConstant.COMPANY_PRODUCT,
      map, HttpConstant.currrentUser, false);
  }
  
  
  public void toast(final String msg) {
   final Activity parent = getActivity().getParent();
   parent.runOnUiThread(new Runnable() { // 网络回调在后台线程，Toast要在主线程弹出
    public void run() {
     Toast.makeText(parent, msg, 3000).show();
    }
   });
  }
  /**
   * Results are used only when ResultCode is "0" and Result is a non-empty JSON array string. Any
   * other reply (none, an error code, an empty Result, a missing field) sends message 1, which ends
   * the loading and refresh.
   */
  private MyNetCallBack productsCallback = new MyNetCallBack() {
   public void back(String data, int Url) {
    switch (Url) {
    case HttpConstant.COMPANY_PRODUCT:
     if (data != null) {
      JSONTokener jsonParser = new JSONTokener(data);
      try {
       JSONObject person = (JSONObject) jsonParser.nextValue();
       if (person.getString("ResultCode").equals("0")) {
        if(person.getString("Result")!=null&&!"".equals(person.getString("Result"))){
         JSONArray result = new JSONArray(person.getString("Result"));

         // Each successful reply replaces productlist with a new list holding only this page; the
         // handler then decides whether it replaces set_productlist or merges into it.
         productlist = new ArrayList<Product>();
         for (int i = 0; i < result.length(); i++) {
          JSONObject itemoJson = new JSONObject();
          itemoJson = result.getJSONObject(i);
           Product item = new Product();
           item.setProductID(itemoJson.getString("ProductID"));
           item.setName(itemoJson.getString("Name"));
           // The stored logo is the image base URL followed by the server's Logo string.
           item.setLogo(HttpConstant.IMAGE_URL
             + itemoJson.getString("Logo"));
           item.setSpecification(itemoJson
             .getString("Specification"));
           item.setPraise(itemoJson.getString("PraiseNumber"));
           productlist.add(i, item);
         }
         handler.obtainMessage(SET_NEWSLIST).sendToTarget();
        } else {
         handler.obtainMessage(1).sendToTarget();
        }
       } else {
        // 先通知界面收起刷新，再提示
        handler.obtainMessage(1).sendToTarget();
        toast(person.getString("ErrorMessage"));
        // ResultCode "99" also clears the saved password, opens LoginActivity_n and finishes the
        // parent activity, after the error toast.
        if (person.getString("ResultCode").equals("99")) {
         MyPreference mPreference = MyPreference
           .getInstance(getActivity().getParent());
         mPreference.SetPassword("");
         Intent dIntent = new Intent(getActivity().getParent(),
           LoginActivity_n.class);
         startActivity(dIntent);
         getActivity().getParent().finish();
        }
       }
      } catch (JSONException e) {
       // Malformed JSON or a missing field ends here and is treated like any failed reply.
       e.printStackTrace();
       handler.obtainMessage(1).sendToTarget();
      }
     } else {
      handler.obtainMessage(1).sendToTarget();
     }
     break;
    }
   }
  };
  
  

 /**
  * Built without a looper argument, so messages run on the thread that created the fragment, where
  * views can be touched; productsCallback only posts here.
  */
 Handler handler = new Handler() {
  public void handleMessage(android.os.Message msg) {
   // onDestroyView nulls mAdapter, so once a page has been bound, replies that arrive while the
   // view is gone are dropped here.
   if (mAdapter == null && !isfirstcome) {
    return; // 界面已关闭
   }
   switch (msg.what) {
   case 0:
    detail_loading.setVisibility(View.GONE);
    if(isShow){
     isShow = false;
     // HttpConstant.allflag and HttpConstant.which are shared across tabs. A set allflag reloads
     // only the "All" tab, and a which equal to this seriesId reloads this tab; otherwise the
     // adapter is rebuilt on the kept set_productlist. Each flag is cleared before the reload, so
     // one visit triggers at most one reload.
     if(HttpConstant.allflag){
      HttpConstant.allflag = false;
      if("All".equals(seriesId)){
       HttpConstant.which = "";
       isfirstcome =true;
       getCompanyProductList(0);
      }else{
       mAdapter = new CompanyProductAdapter_n(activity, set_productlist);
       listView.setAdapter(mAdapter);
      }
     }else{
      if(HttpConstant.which.equals(seriesId)){
       HttpConstant.which = "";
       isfirstcome =true;
       getCompanyProductList(0);
      }else{
       mAdapter = new CompanyProductAdapter_n(activity, set_productlist);
       listView.setAdapter(mAdapter);
      }
     }
    }else{
     if(isfirstcome){
      initListView();
     } else {
      // Header pull: each product not already present by ProductID is inserted at its index in the
      // new page. Example: shown [A,B,C] and page 0 returns [X,A,B]; X goes in at 0, giving
      // [X,A,B,C], and A and B are skipped.
      if (isdownflag) {
       for (int i = 0; i < productlist.size(); i++) {
        boolean type = false;
        for (int j = 0; j < set_productlist.size(); j++) {
         if (productlist.get(i).getProductID().equals(set_productlist.get(j).getProductID())) {
          type = true;
          break;
         }
        }
        if (!type) {
         set_productlist.add(i, productlist.get(i));
        }
       }
       mAdapter.mList = set_productlist;
       mAdapter.notifyDataSetChanged();
       mPullToRefreshView.onHeaderRefreshComplete();
       isdownflag = false;
      }
      // Footer pull: products not yet present are appended. Example: shown [X,A,B,C] and the next
      // page returns [C,D]; only D is added.
      if (isupflag) {
       for (int i = 0; i < productlist.size(); i++) {
        boolean type = false;
        for (int j = 0; j < set_productlist.size(); j++) {
         if (productlist.get(i).getProductID().equals(set_productlist.get(j).getProductID())) {
          type = true;
          break;
         }
        }
        if (!type) {
         set_productlist.add(productlist.get(i));
        }
       }
       mAdapter.notifyDataSetChanged();
       mPullToRefreshView.onFooterRefreshComplete();
       isupflag = false;
      }
     }
    }
    break;
   case 1:
    // 加载失败：收起加载图和刷新提示，退回上拉时多加的页数
    detail_loading.setVisibility(View.GONE);
    if (isdownflag) {
     mPullToRefreshView.onHeaderRefreshComplete();
     isdownflag = false;
    }
    if (isupflag) {
     mPullToRefreshView.onFooterRefreshComplete();
     isupflag = false;
     index--;
    }
    break;
   }

   super.handleMessage(msg);
  };
 };

 /**
  * Keeps a separate copy in set_productlist and binds the adapter to that copy. Clearing
  * isfirstcome makes later results merge instead of replace.
  */
 private void initListView() {
  set_productlist = new ArrayList<Product>();
  set_productlist.addAll(0, productlist);
  mAdapter = new CompanyProductAdapter_n(activity, set_productlist);
  listView.setAdapter(mAdapter);
  isfirstcome = false;
 }

 public void initCityChannel() {
  View headview = LayoutInflater.from(activity).inflate(
    R.layout.city_category_list_tip, null);

  TextView chose_city_tip = (TextView) headview.findViewById(R.id.chose_city_tip);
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
  // With the adapter gone, the handler's guard ignores replies until the view is rebuilt.
  mAdapter = null;
 }

 @Override
 public void onDestroy() {
  super.onDestroy();
 }

 @Override
 public void onFooterRefresh(PullToRefreshView view) {
  // isupflag tells the handler to append the reply and to step index back if it fails.
  isupflag = true;
  // The page index grows here and steps back when that page fails; it returns to 0 only in
  // onActivityResult.
  index++;
  getCompanyProductList(index);
 }

 @Override
 public void onHeaderRefresh(PullToRefreshView view) {
  // The header pull always fetches page 0 and leaves index unchanged, so the next footer pull
  // continues after the last page loaded.
  isdownflag = true;
  getCompanyProductList(0);
 }
}
