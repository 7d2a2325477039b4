/*
 * Wraps one scrollable child between hidden header and footer hints and turns drags at the child's
 * edges into refresh requests. onInterceptTouchEvent lets taps and ordinary scrolling reach the
 * child, and takes over only once a drag past the touch slop starts at the top or bottom edge.
 * onTouchEvent then updates the hint, and on a release past threshold it enters the refreshing
 * state and calls the matching listener. While refreshing, every touch goes to the child until the
 * caller calls onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.torsavio.util.pulllist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多：包住一个可滚动的子视图（ListView、GridView、ScrollView）。
 * 子视图已在顶部时下拉超过一定距离触发头部刷新，已在底部时上拉超过一定距离触发底部加载。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView header;
	private TextView footer;
	private View content;
	/**
	 * Direction of the current gesture; reset on every down, up and cancel.
	 */
	private int mode = NONE;
	private boolean refreshing;
	private float startY;
	private int touchSlop;
	/** 触发刷新所需的拖动距离 */
	private int threshold;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 density-independent pixels converted to pixels; at density 2.0 a pull must reach 120
		// px.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = newHint(context);
		footer = newHint(context);
	}

	private TextView newHint(Context context) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 20, 0, 20);
		hint.setTextColor(Color.GRAY);
		hint.setVisibility(GONE);
		return hint;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		// A MATCH_PARENT child would fill the layout and push the hints out, so it gets height 0
		// with weight 1 and takes only the space left over.
		if (content != null && content.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
			// 让出头部和底部提示的位置
			content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		// Content was read from index 0 before this, so the header now sits above it and the
		// footer below.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 按拖动方向和子视图位置判断是下拉、上拉还是都不是 */
	private int modeFor(float dy) {
		// A positive dy means the finger moved down, and canScrollVertically(-1) is false when the
		// child is at its top. A null content counts as being at both edges.
		if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
			return PULL_DOWN;
		}
		if (dy < -touchSlop && (content == null || !content.canScrollVertically(1))) {
			return PULL_UP;
		}
		return NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			mode = modeFor(ev.getY() - startY);
			// Returning true takes the rest of the gesture from the child, so later moves arrive
			// at onTouchEvent with mode already set.
			return mode != NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		float dy = ev.getY() - startY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			mode = NONE;
			// Returning true keeps further events coming when no child took the down event.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE) {
				mode = modeFor(dy);
			}
			if (mode == PULL_DOWN) {
				showHint(header, dy >= threshold ? "松开刷新" : "下拉刷新");
			} else if (mode == PULL_UP) {
				showHint(footer, -dy >= threshold ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mode == NONE) {
				mode = modeFor(dy);
			}
			// With a threshold of 120, a 130 px pull from the top starts a header refresh, while a
			// 100 px pull only hides the hints.
			if (mode == PULL_DOWN && dy >= threshold) {
				headerRefreshing();
			} else if (mode == PULL_UP && -dy >= threshold) {
				footerRefreshing();
			} else {
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
			}
			mode = NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(GONE);
			footer.setVisibility(GONE);
			mode = NONE;
			return true;
		}
		return true;
	}

	private void showHint(TextView hint, String text) {
		hint.setText(text);
		hint.setVisibility(VISIBLE);
	}

	private void headerRefreshing() {
		refreshing = true;
		footer.setVisibility(GONE);
		showHint(header, "正在刷新...");
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		header.setVisibility(GONE);
		showHint(footer, "正在加载...");
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** 头部刷新结束，收起头部提示 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/** 底部加载结束，收起底部提示 */
	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		onHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		onFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
