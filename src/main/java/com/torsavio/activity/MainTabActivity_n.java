/*
 * Shows four child screens (home, product store, company list, install) as tabs of a TabHost whose
 * content activities run inside a LocalActivityManager. Four RelativeLayout buttons act as the tab
 * bar: a click paints the chosen one #1b96d1, clears the other three and switches the tab by its
 * tag string. The "index" extra picks the starting tab, and "checkversion" is passed on to the
 * home tab. An indicator image is shown while HttpConstant.JpushList is non-empty. Activity
 * results are handed to whichever child activity is currently shown, chosen by request code.
 */
package com.torsavio.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.torsavio.activity.companylist.CompanyListActivity_n;
import com.torsavio.activity.home.HomeActivity2_n;
import com.torsavio.activity.install.InstallActivity_n;
import com.torsavio.activity.product.ProductStoreActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.LoginConfig;
import com.torsavio.xmpp.ActivitySupport;
import com.torsavio.xmpp.MainPageAdapter;
import com.torsavio.xmpp.UserManager;

public class MainTabActivity_n extends ActivitySupport implements
        View.OnClickListener {
    private ImageView iHome;
    private ImageView iProduct;
    private ImageView iPublish;
    private ImageView iInstall;
    /**
     * Visible only while HttpConstant.JpushList is non-null and has at least one entry; it is
     * re-evaluated in initView, on every tab click and for result codes 0 and 1, so it can lag
     * behind changes to the list between those points.
     */
    private ImageView iv_jpush;

    /**
     * These act as the tab buttons; the selected one carries the #1b96d1 background and the rest
     * are transparent, and that colour is the only selection marker here.
     */
    private RelativeLayout layout_iHome;
    private RelativeLayout layout_iProduct;
    private RelativeLayout layout_iCompany;
    private RelativeLayout layout_iInstall;

    /**
     * Owns the activities embedded as tab content; onActivityResult reads the shown one back
     * through getCurrentActivity.
     */
    private LocalActivityManager activityGroup;
    private TabHost tabHost;
    private MainPageAdapter adapter;
    private UserManager userManager;
    private LoginConfig loginConfig;

    /**
     * Starting tab from the launching intent; only 1 (product) and 3 (install) change the
     * selection, and any other value leaves home selected.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView(savedInstanceState);
        setListener();
    }

    private void initView(Bundle savedInstanceState) {
        iv_jpush = (ImageView) findViewById(R.id.iv_jpush);
        if (HttpConstant.JpushList != null && HttpConstant.JpushList.size() > 0) {
            iv_jpush.setVisibility(View.VISIBLE);
        } else {
            iv_jpush.setVisibility(View.GONE);

        }

        iHome = (ImageView) findViewById(R.id.iHome);
        iProduct = (ImageView) findViewById(R.id.iProduct);
        iPublish = (ImageView) findViewById(R.id.iPublish);
        iInstall = (ImageView) findViewById(R.id.iInstall);

        layout_iHome = (RelativeLayout) findViewById(R.id.layout_iHome);
        // Home is highlighted up front because it is the first tab added, which the TabHost shows
        // unless a later branch switches it.
        layout_iHome.setBackgroundColor(Color.parseColor("#1b96d1"));
        layout_iProduct = (RelativeLayout) findViewById(R.id.layout_iProduct);
        layout_iCompany = (RelativeLayout) findViewById(R.id.layout_iCompany);
        layout_iInstall = (RelativeLayout) findViewById(R.id.layout_iInstall);

        activityGroup = new LocalActivityManager(this, true);
        // The manager is resumed before it is handed to the TabHost, so child activities launched
        // into tabs are brought up alongside this parent.
        activityGroup.dispatchResume();

        tabHost = (TabHost) findViewById(R.id.tabhost);
        // Passing the manager to setup is required before addTab when tab content is given as an
        // Intent.
        tabHost.setup(activityGroup);

        Intent homeIntent = new Intent(this, HomeActivity2_n.class);

        // The flag is forwarded to the home tab only when the launching intent set it to true;
        // otherwise the home intent carries no such extra.
        if (getIntent().getBooleanExtra("checkversion", false)) {
            homeIntent.putExtra("checkversion", true);
        }

        // The tag strings are the keys later passed to setCurrentTabByTag; the company list is
        // tagged "ipublish" even though its button is layout_iCompany.
        tabHost.addTab(tabHost.newTabSpec("ihome").setIndicator("iHome")
                .setContent(homeIntent));
        tabHost.addTab(tabHost
                .newTabSpec("iproduct")
                .setIndicator("iProduct")
                .setContent(new Intent(this, ProductStoreActivity_n.class)));
        tabHost.addTab(tabHost.newTabSpec("ipublish").setIndicator("iPublish")
                .setContent(new Intent(this, CompanyListActivity_n.class)));
        tabHost.addTab(tabHost.newTabSpec("iinstall").setIndicator("iInstall")
                .setContent(new Intent(this, InstallActivity_n.class)));
        // 加载进入时要显示的页码
        index = getIntent().getIntExtra("index", 0);

        // Example: index 1 highlights layout_iProduct and shows "iproduct". Index 2 matches no
        // branch, so the company tab is never chosen at start and home stays selected.
        if (index != 0) {
            if (index == 1) {
                layout_iHome.setBackgroundColor(Color.TRANSPARENT);
                layout_iProduct.setBackgroundColor(Color.parseColor("#1b96d1"));
                layout_iCompany.setBackgroundColor(Color.TRANSPARENT);
                layout_iInstall.setBackgroundColor(Color.TRANSPARENT);
                tabHost.setCurrentTabByTag("iproduct");
            } else if (index == 3) {
                layout_iHome.setBackgroundColor(Color.TRANSPARENT);
                layout_iProduct.setBackgroundColor(Color.TRANSPARENT);
                layout_iCompany.setBackgroundColor(Color.TRANSPARENT);
                layout_iInstall.setBackgroundColor(Color.parseColor("#1b96d1"));
                tabHost.setCurrentTabByTag("iinstall");
            }
        }
    }

    private void setListener() {
        // All four buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        layout_iHome.setOnClickListener(this);
        layout_iProduct.setOnClickListener(this);
        layout_iCompany.setOnClickListener(this);
        layout_iInstall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (HttpConstant.JpushList != null && HttpConstant.JpushList.size() > 0) {
            iv_jpush.setVisibility(View.VISIBLE);
        } else {
            iv_jpush.setVisibility(View.GONE);

        }

        // Each case repaints all four backgrounds before switching, so exactly one stays
        // highlighted; clicks from other ids change nothing but the indicator.
        switch (v.getId()) {
            case R.id.layout_iHome:
                layout_iHome.setBackgroundColor(Color.parseColor("#1b96d1"));
                layout_iProduct.setBackgroundColor(Color.TRANSPARENT);
                layout_iCompany.setBackgroundColor(Color.TRANSPARENT);
                layout_iInstall.setBackgroundColor(Color.TRANSPARENT);
                tabHost.setCurrentTabByTag("ihome");
                break;
            case R.id.layout_iProduct:
                layout_iHome.setBackgroundColor(Color.TRANSPARENT);
                layout_iProduct.setBackgroundColor(Color.parseColor("#1b96d1"));
                layout_iCompany.setBackgroundColor(Color.TRANSPARENT);
                layout_iInstall.setBackgroundColor(Color.TRANSPARENT);
                tabHost.setCurrentTabByTag("iproduct");
                break;
            case R.id.layout_iCompany:
                layout_iHome.setBackgroundColor(Color.TRANSPARENT);
                layout_iProduct.setBackgroundColor(Color.TRANSPARENT);
                layout_iCompany.setBackgroundColor(Color.parseColor("#1b96d1"));
                layout_iInstall.setBackgroundColor(Color.TRANSPARENT);
                tabHost.setCurrentTabByTag("ipublish");
                break;
            case R.id.layout_iInstall:
                layout_iHome.setBackgroundColor(Color.TRANSPARENT);
                layout_iProduct.setBackgroundColor(Color.TRANSPARENT);
                layout_iCompany.setBackgroundColor(Color.TRANSPARENT);
                layout_iInstall.setBackgroundColor(Color.parseColor("#1b96d1"));
                tabHost.setCurrentTabByTag("iinstall");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers exitBy2Click; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
        }

        return false;
    }

    // 将返回结果转交给当前标签页的界面处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 and 1 go to the current child cast as InstallActivity_n, and 2, 3 and 5 to it
        // cast as ProductStoreActivity_n, so each cast holds only while that tab is the one shown.
        // Other codes are ignored.
        switch (requestCode) {
            case 0:
            case 1:
                // Only codes 0 and 1 refresh the indicator before forwarding.
                if (HttpConstant.JpushList != null && HttpConstant.JpushList.size() > 0) {
                    iv_jpush.setVisibility(View.VISIBLE);
                } else {
                    iv_jpush.setVisibility(View.GONE);
                }
                InstallActivity_n installactivity2 = (InstallActivity_n) activityGroup
                        .getCurrentActivity();
                installactivity2.onActivityResult(requestCode, resultCode, data);
                break;

            case 2:
                ProductStoreActivity_n productactivity2 = (ProductStoreActivity_n) activityGroup
                        .getCurrentActivity();
                productactivity2.onActivityResult(requestCode, resultCode, data);
                break;

            case 3:
                ProductStoreActivity_n productactivity4 = (ProductStoreActivity_n) activityGroup
                        .getCurrentActivity();
                productactivity4.onActivityResult(requestCode, resultCode, data);
                break;
            case 5:
                ProductStoreActivity_n productactivity5 = (ProductStoreActivity_n) activityGroup
                        .getCurrentActivity();
                productactivity5.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops view and helper references before the superclass teardown runs.
        iHome = null;
        iProduct = null;
        iPublish = null;
        iInstall = null;

        layout_iHome = null;
        layout_iProduct = null;
        layout_iCompany = null;
        layout_iInstall = null;

        tabHost = null;
        adapter = null;
        userManager = null;
        loginConfig = null;
        activityGroup = null;

        super.onDestroy();
    }

}
