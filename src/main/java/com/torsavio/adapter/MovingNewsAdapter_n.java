/*
 * Supplies ViewPager pages from a fixed list of ready-made views, one per page, adding each view
 * to the pager and removing it as pages come and go.
 */
package com.torsavio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图适配器：每页显示列表中的一个视图
 */
public class MovingNewsAdapter_n extends PagerAdapter {
	private List<View> views;

	public MovingNewsAdapter_n(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
