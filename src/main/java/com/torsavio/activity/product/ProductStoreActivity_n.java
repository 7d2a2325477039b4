/*
 * Product library tab with one page per fabric series. The pages are built up front into fragments
 * and served by a FragmentPagerAdapter, and a row of clickable series names is kept in step with
 * the pager through onPageSelected. Subclasses change the page type through newPage. The search
 * button opens a reused SearchPopupWindow_n below the title bar, and results that the tab host
 * forwards with request code 5 go to the visible page.
 */
package com.torsavio.activity.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavio.activity.BasicActivity_n;
import com.torsavio.activity.R;
import com.torsavio.fragment.NewsFragment_n;

import java.util.ArrayList;
import java.util.List;

//产品库标签：每个面料系列一页 NewsFragment_n，上方一排系列名切换，右上角搜索弹出 SearchPopupWindow_n
public class ProductStoreActivity_n extends BasicActivity_n implements PopupListener_n {

	// 系列名与编号一一对应（同 SearchPopupWindow_n 的表），"全部"在前
	public static final String[] seriesNames = { "全部", "棉锦", "涤塔夫", "轻盈纺", "春亚纺", "尼丝纺", "塔丝隆", "麂皮绒",
			"桃皮绒", "水洗绒", "牛津布", "阳离子", "色丁", "人丝", "高丝宝", "顺纡绉", "色织", "灯芯绒", "涤锦棉", "涤棉",
			"金属丝面料", "导电布", "欧根纱/柯根", "雪纺", "花瑶", "锦涤纺", "锦棉" };
	/**
	 * Parallel to seriesNames by index, so both arrays must be edited together: index 1 pairs 棉锦
	 * with SD1026, and index 2 pairs 涤塔夫 with SD1001.
	 */
	public static final String[] seriesIds = { "All", "SD1026", "SD1001", "SD1002", "SD1003", "SD1004", "SD1005",
			"SD1006", "SD1007", "SD1008", "SD1009", "SD1010", "SD1011", "SD1012", "SD1013", "SD1014", "SD1015",
			"SD1016", "SD1017", "SD1018", "SD1019", "SD1020", "SD1021", "SD1022", "SD1023", "SD1024", "SD1025" };

	protected TextView product_title;
	protected Button product_search;
	private HorizontalScrollView series_scroll;
	private LinearLayout layout_series;
	private ViewPager viewPager;
	/**
	 * Filled once in onCreate, with index i holding series i; the adapter and onActivityResult
	 * both read it by pager position.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private SearchPopupWindow_n searchWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_store);
		product_title = (TextView) findViewById(R.id.product_title);
		product_search = (Button) findViewById(R.id.product_search);
		series_scroll = (HorizontalScrollView) findViewById(R.id.series_scroll);
		layout_series = (LinearLayout) findViewById(R.id.layout_series);
		viewPager = (ViewPager) findViewById(R.id.product_viewpager);
		product_search.setOnClickListener(this);

		for (int i = 0; i < seriesNames.length; i++) {
			Bundle args = new Bundle();
			args.putString("text", seriesNames[i]);
			args.putInt("id", i);
			args.putString("seriesId", seriesIds[i]);
			Fragment page = newPage(args);
			// The arguments are attached after newPage returns, so any keys an override adds to
			// args are kept.
			page.setArguments(args);
			fragments.add(page);

			TextView tv = new TextView(this);
			tv.setText(seriesNames[i]);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(20, 0, 20, 0);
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

		// Every page comes from the prebuilt list, so the pager never creates fragments of its
		// own.
		viewPager.setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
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

	// 一页的 fragment，参数 text、id、seriesId 已备好
	protected Fragment newPage(Bundle args) {
		return new NewsFragment_n();
	}

	// 选中的系列名变蓝并滚到中间
	private void selectSeries(int position) {
		for (int i = 0; i < layout_series.getChildCount(); i++) {
			((TextView) layout_series.getChildAt(i)).setTextColor(Color.parseColor(i == position ? "#1b96d1"
					: "#666666"));
		}
		View tv = layout_series.getChildAt(position);
		// Centres the chosen name: left 400 and width 100 in a 720-wide scroll view give a scroll
		// position of 400 + 50 - 360 = 90.
		series_scroll.smoothScrollTo(tv.getLeft() + tv.getWidth() / 2 - series_scroll.getWidth() / 2, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_search:
			// Built on first use and reused afterwards; this activity serves as both the context
			// and the PopupListener_n.
			if (searchWindow == null) {
				searchWindow = new SearchPopupWindow_n(this, this);
			}
			searchWindow.showAsDropDown(findViewById(R.id.product_title_layout));
			break;
		}
	}

	// 返回键交给标签宿主（双击退出）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (KeyEvent.KEYCODE_BACK == keyCode) ? false : super.onKeyDown(keyCode, event);
	}

	// 标签宿主转来的结果；请求码5（产品详情返回）交给当前页更新点赞数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5) {
			// Picks the fragment by the pager's current position, so the result goes to whichever
			// series is on screen when it returns.
			fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
	}
}
