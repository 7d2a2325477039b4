/*
 * Searches companies by keyword and lists the matches. A search click shows the progress dialog,
 * disables the search button and sends a GET with the keyword and a fixed first page of 20 rows.
 * productsCallback only forwards the raw response in a Message, and productsHandler parses it,
 * builds companyList and a fresh adapter. Every parse path, whether success, empty result, server
 * error, null body or JSON failure, ends by dismissing the dialog and re-enabling the button.
 * Tapping a row stores the chosen CompanyInfo in the static HttpConstant.currentInfo and then
 * opens CompanyMainTabActivity_n.
 */
package com.torsavio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torsavio.activity.companylist.CompanyListAdapter_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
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

public class ProductSearchActivity_n extends ActivitySupport implements View.OnClickListener {

    private Button returnImage;
    private Button btnSearch;
    private EditText etSearch;
    private ImageView ivDeleteText;
    private Context context;
    private User myuser;
    private ListView listview;
    private List<CompanyInfo> companyList;
    private CompanyListAdapter_n mAdapter;
    private CustomProgressDialog dialog;

    /**
     * A "product" extra is added to the returned Intent only when this is true, and
     * onActivityResult reads the same key.
     */
    private boolean isParise = false;
    /**
     * Forwards the raw body, which may be null, under the PRODUCTS_SEARCH key so that parsing and
     * view updates happen in productsHandler. Responses tagged with any other request code are
     * ignored.
     */
    private MyNetCallBack productsCallback = new MyNetCallBack() {
        @Override
        public void back(String data, int url) {
            switch (url) {
                case HttpConstant.PRODUCTS_SEARCH://企业搜索
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("PRODUCTS_SEARCH", data);
                    msg.setData(bundle);
                    productsHandler.sendMessage(msg);
                    break;
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, the main thread, which is why handleMessage may touch views directly.
     */
    private Handler productsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null body means the request produced no data, so it is reported as a network
            // failure and the controls are unlocked.
            if (msg.getData().getString("PRODUCTS_SEARCH") == null) {
                dialog.dismiss();
                btnSearch.setEnabled(true);
                toast("网络连接失败，请稍后再试");
                return;
            }
            JSONTokener jsonParser = new JSONTokener(msg.getData().getString("PRODUCTS_SEARCH"));
            try {
                JSONObject person = (JSONObject) jsonParser.nextValue();
                // ResultCode is compared as a string, and anything but "0" is an error. "99" also
                // blanks the stored password and opens LoginActivity_n before the server's
                // ErrorMessage is toasted. A missing key throws and lands in the catch.
                if (!person.getString("ResultCode").equals("0")) {
                    dialog.dismiss();
                    btnSearch.setEnabled(true);
                    if (person.getString("ResultCode").equals("99")) {
                        MyPreference.getInstance(ProductSearchActivity_n.this).SetPassword("");
                        Intent dIntent = new Intent(ProductSearchActivity_n.this, LoginActivity_n.class);
                        startActivity(dIntent);
                        finish();
                    }
                    toast(person.getString("ErrorMessage"));
                } else {
                    // Result carries the array as a JSON string, so it is parsed a second time. An
                    // empty string skips the list update and leaves whatever adapter was attached
                    // still showing.
                    if (person.getString("Result") != null && !"".equals(person.getString("Result"))) {
                        JSONArray jsonArray = new JSONArray(person.getString("Result"));
                        JSONObject jsonObject2;
                        companyList = new ArrayList<CompanyInfo>();
                        // Every field is read with getString, so an entry missing any of these
                        // keys throws into the catch, leaving companyList partly filled and the
                        // list view unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject2 = jsonArray.getJSONObject(i);
                            CompanyInfo info = new CompanyInfo();
                            info.setCompanyId(jsonObject2.getString("CompanyID"));
                            info.setName(jsonObject2.getString("Name"));
                            // Logo is prefixed with the same IMAGE_URL base the request uses, so a
                            // Logo value "/a.png" becomes IMAGE_URL + "/a.png".
                            info.setLogo(HttpConstant.IMAGE_URL + jsonObject2.getString("Logo"));
                            info.setAddress(jsonObject2.getString("Address"));
                            info.setTelephone(jsonObject2.getString("Telephone"));
                            info.setEmail(jsonObject2.getString("Email"));
                            info.setIndustry(jsonObject2.getString("Industry"));
                            info.setIntroduction(jsonObject2.getString("Introduction"));
                            info.setTemplate(jsonObject2.getString("Template"));
                            companyList.add(i, info);
                        }
                        // An empty array detaches the adapter so old rows disappear, and an alert
                        // is shown instead of a list.
                        if (companyList.size() > 0) {
                            mAdapter = new CompanyListAdapter_n(ProductSearchActivity_n.this, companyList, false);
                            listview.setAdapter(mAdapter);
                        } else {
                            listview.setAdapter(null);
                            Alert("未找到相关的企业");
                        }
                        dialog.dismiss();
                        btnSearch.setEnabled(true);
                    } else {
                        dialog.dismiss();
                        btnSearch.setEnabled(true);
                    }
                }
            } catch (JSONException e) {
                // Any malformed body or missing key ends here. The error is only logged, and the
                // controls are unlocked so the user can search again.
                e.printStackTrace();
                dialog.dismiss();
                btnSearch.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        initView();
        setListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back returns result code 2 with the launching Intent unchanged. Other keys are not
        // handled here, and false is returned for all of them.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(2, getIntent());
            finish();
        }
        return false;
    }

    /**
     * Must run after setContentView so that the findViewById lookups resolve. The application
     * context is cast to User, which supplies the user id and is passed to NetWorkHelper.
     */
    private void initView() {
        context = this;
        myuser = (User) getApplicationContext();
        returnImage = (Button) findViewById(R.id.button_return);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        listview = (ListView) findViewById(R.id.news_list);
        ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
        etSearch = (EditText) findViewById(R.id.etSearch);
        dialog = CustomProgressDialog.createDialog(context);
        dialog.setMessage("正在加载中...");
    }

    private void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // position indexes both the adapter's selection and companyList, since both back
                // the same rows.
                mAdapter.setSelectedItem(position);
                mAdapter.notifyDataSetChanged();

                Intent intent2 = new Intent(ProductSearchActivity_n.this, CompanyMainTabActivity_n.class);
                // The chosen company travels through a static field rather than an Intent extra,
                // so it has to be set before startActivity.
                HttpConstant.currentInfo = companyList.get(position);
                startActivity(intent2);
            }
        });

        returnImage.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        ivDeleteText.setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field has text. Its click empties the
                // field, which runs this watcher again and hides the icon.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                Intent intent = getIntent();
                if (isParise) {
                    intent.putExtra("product", isParise);
                }
                setResult(2, intent);
                finish();
                break;
            case R.id.btnSearch:
                // An empty keyword triggers an alert instead of a search. Whitespace is not
                // trimmed and is sent as typed.
                if (etSearch.getText().toString().equals("")) {
                    Alert("请输入关键字");
                } else {
                    dialog.show();
                    // The button stays disabled until productsHandler handles the response, which
                    // blocks a second concurrent search.
                    btnSearch.setEnabled(false);
                    if (companyList != null) {
                        // Previous results are dropped before the new request, but the list keeps
                        // showing the old adapter until the response replaces or clears it.
                        companyList = null;
                    }
                    getProducts();
                }
                break;
            case R.id.ivDeleteText:
                etSearch.setText("");
                break;
        }
    }

    private void Alert(String message) {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Always requests page 0 with 20 rows, so no later page is ever fetched. The PRODUCTS_SEARCH
     * code is what productsCallback switches on to route the response.
     */
    private void getProducts() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserID", myuser.getUserId_2());
        map.put("keyName", etSearch.getText().toString());
        map.put("PageIndex", "0");
        map.put("PageSize", "20");
        NetWorkHelper.requestByGet(context, HttpConstant.IMAGE_URL + "/mobile/api/company/recommend", productsCallback, HttpConstant.PRODUCTS_SEARCH, map, myuser, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is examined, and a null data Intent is skipped.
        switch (requestCode) {
            case 2:
                if (data == null) {
                    break;
                }
                data.getBooleanExtra("product", false);
                break;
        }
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, 3000).show();
    }
}
