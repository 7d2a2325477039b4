/*
 * Lets a company owner manage the company profile, poster, news, visitor messages and products,
 * with products split into one swipeable page per fabric series. A row of series names drives the
 * ViewPager, and onPageSelected keeps the highlighted name in step with the page. Every editing
 * screen is started for result with request code 6, through the tab host when there is one. The
 * result flows back to onActivityResult, which hands it to the visible series page and rebuilds
 * all pages when HttpConstant.allflag or which signal a product change.
 */
package com.torsavio.activity.companyinstall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavio.activity.R;
import com.torsavio.entity.HttpConstant;

/**
 * 公司安普：企业主管理本公司的信息、海报、新闻、留言和产品（按系列分页）
 */
public class CompanyInstallActivity_n extends FragmentActivity implements View.OnClickListener {

	// 系列名与编号（同 SearchPopupWindow_n 的表），"全部"在前
	private String[] seriesNames = { "全部", "涤塔夫", "轻盈纺", "春亚纺", "尼丝纺", "塔丝隆", "麂皮绒", "桃皮绒", "水洗绒", "牛津布",
			"阳离子", "色丁", "人丝", "高丝宝 ", "顺纡绉", "色织", "灯芯绒", "涤锦棉", "涤棉", "金属丝面料", "导电布", "欧根纱/柯根", "雪纺",
			"花瑶", "锦涤纺", "锦棉", "棉锦" };
	/**
	 * Must match seriesNames in length and order, since both are read by the same position:
	 * position 1 pairs 涤塔夫 with SD1001. getCount uses this array's length.
	 */
	private String[] seriesIds = { "All", "SD1001", "SD1002", "SD1003", "SD1004", "SD1005", "SD1006", "SD1007",
			"SD1008", "SD1009", "SD1010", "SD1011", "SD1012", "SD1013", "SD1014", "SD1015", "SD1016", "SD1017",
			"SD1018", "SD1019", "SD1020", "SD1021", "SD1022", "SD1023", "SD1024", "SD1025", "SD1026" };

	private Button button_return, button_info, button_poster, button_news, button_message, button_add;
	private HorizontalScrollView series_scroll;
	private LinearLayout layout_series;
	private ViewPager viewPager;
	private PagerAdapter adapter;
	/**
	 * Set in setPrimaryItem and read in onActivityResult; null until the pager has shown a page.
	 */
	private Fragment currentPage;// 当前显示的系列页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_install);
		initView();
		setListener();
	}

	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		// 注册公司后单独打开时才有返回键，作为标签页时没有
		button_return.setVisibility(getIntent().getBooleanExtra("return", false) ? View.VISIBLE : View.GONE);
		button_info = (Button) findViewById(R.id.button_info);
		button_poster = (Button) findViewById(R.id.button_poster);
		button_news = (Button) findViewById(R.id.button_news);
		button_message = (Button) findViewById(R.id.button_message);
		button_add = (Button) findViewById(R.id.button_add);
		series_scroll = (HorizontalScrollView) findViewById(R.id.series_scroll);
		layout_series = (LinearLayout) findViewById(R.id.layout_series);
		viewPager = (ViewPager) findViewById(R.id.install_viewpager);

		for (int i = 0; i < seriesNames.length; i++) {
			TextView tv = new TextView(this);
			tv.setText(seriesNames[i]);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(20, 0, 20, 0);
			// Copied into a final local so each name's listener opens its own page rather than the
			// loop's last index.
			final int position = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			layout_series.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

		// A FragmentStatePagerAdapter builds each page on demand from the arguments below, so
		// pages built after a rebuild read the company id current at that moment.
		adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putString("text", seriesNames[position]);
				args.putInt("id", position);
				args.putString("seriesId", seriesIds[position]);
				// Comes from the User object, so it is "" until a company id has been set.
				args.putString("companyId", HttpConstant.currrentUser.getMyCompanyID());
				Fragment page = new CompanyInstallProductFragment_n();
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				return seriesIds.length;
			}

			// notifyDataSetChanged 时各页重新建立，重新加载产品
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// Tracks the page the pager last made primary, so results can be forwarded to the
				// series on screen.
				currentPage = (Fragment) object;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectSeries(position);
			}
		});
		// Highlights the first name at start, because onPageSelected does not fire for the initial
		// page.
		selectSeries(0);
	}

	// 选中的系列名变蓝并滚到中间
	private void selectSeries(int position) {
		for (int i = 0; i < layout_series.getChildCount(); i++) {
			((TextView) layout_series.getChildAt(i)).setTextColor(Color.parseColor(i == position ? "#1b96d1"
					: "#666666"));
		}
		View tv = layout_series.getChildAt(position);
		// Centres the chosen name: a name at left 400 with width 100 in a 720-wide scroll view
		// scrolls to 400 + 50 - 360 = 90.
		series_scroll.smoothScrollTo(tv.getLeft() + tv.getWidth() / 2 - series_scroll.getWidth() / 2, 0);
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		button_info.setOnClickListener(this);
		button_poster.setOnClickListener(this);
		button_news.setOnClickListener(this);
		button_message.setOnClickListener(this);
		button_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.button_info:// 企业信息
			startForResult(new Intent(this, CompanyInstallInfoActivity_n.class));
			break;
		case R.id.button_poster:// 企业海报
			startForResult(new Intent(this, CompanyInstallPosterActivity_n.class));
			break;
		case R.id.button_news:// 企业新闻
			startForResult(new Intent(this, CompanyInstallNewsActivity_n.class));
			break;
		case R.id.button_message:// 访客留言
			startForResult(new Intent(this, CompanyInstallMessageActivity_n.class));
			break;
		case R.id.button_add:// 新增产品
			startForResult(new Intent(this, CompanyInstallProductAddActivity_n.class));
			break;
		}
	}

	// 作为标签页时由标签宿主启动，结果以请求码6转回本页；单独打开时自己启动
	private void startForResult(Intent intent) {
		if (getParent() != null) {
			// The tab host receives the result, and its forwarding is what brings it to
			// onActivityResult below.
			getParent().startActivityForResult(intent, 6);
		} else {
			startActivityForResult(intent, 6);
		}
	}

	// 系列页打开的产品详情同样经标签宿主启动，否则其结果到不了这里
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		if (getParent() != null) {
			// The fragment's own request code is replaced by 6 here, so the result arrives at
			// onActivityResult as code 6 and reaches the fragment through currentPage, not through
			// the fragment manager.
			getParent().startActivityForResult(intent, 6);
		} else {
			super.startActivityFromFragment(fragment, intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 标签宿主转来的结果交给当前系列页（删除产品后带 what=true，该页重新加载）
		if (requestCode == 6 && currentPage != null) {
			currentPage.onActivityResult(requestCode, resultCode, data);
		}
		// 新增或修改了产品：各系列页重新建立、重新加载
		if (HttpConstant.allflag || !"".equals(HttpConstant.which)) {
			// The flags are reset before the rebuild so the same change does not trigger another
			// rebuild on the next result.
			HttpConstant.allflag = false;
			HttpConstant.which = "";
			// Because getItemPosition returns POSITION_NONE, this discards every page and builds
			// each one again.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping these references lets the finished screen's views and pages go once the
		// superclass teardown completes.
		button_return = null;
		button_info = null;
		button_poster = null;
		button_news = null;
		button_message = null;
		button_add = null;
		series_scroll = null;
		layout_series = null;
		viewPager = null;
		adapter = null;
		currentPage = null;
		super.onDestroy();
	}
}
