/*
 * Lays a menu panel over an activity's content. attachToActivity moves the existing content views
 * into contentFrame, and menuFrame sits above that frame, hidden until toggle shows it. layoutMenu
 * rebuilds the panel's gravity and margin from mode and behindOffset, so it runs again after
 * either changes. Inside the panel the shadow strip comes first and the menu layout after it.
 */
package com.torsavio.util.slidingmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 侧滑菜单：包住界面内容，菜单从右侧（RIGHT）或左侧显示在内容之上，阴影在菜单左边，toggle() 打开/关闭。
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private final FrameLayout contentFrame;
	private final LinearLayout menuFrame;
	private final View shadow;
	private int mode = LEFT;
	private int behindOffset;
	private float fadeDegree;
	private OnOpenedListener onOpenedListener;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		contentFrame = new FrameLayout(activity);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame = new LinearLayout(activity);
		// Clickable, so taps on the open panel are consumed and never reach the content beneath.
		menuFrame.setClickable(true);
		menuFrame.setVisibility(GONE);
		shadow = new View(activity);
		// Shadow width of 10 dp, converted to pixels by screen density.
		menuFrame.addView(shadow, new LinearLayout.LayoutParams(
				(int) (10 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT));
		addView(menuFrame);
		layoutMenu();
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutMenu();
	}

	/** 不支持手势拖出菜单，菜单只由 toggle() 打开/关闭 */
	public void setTouchModeAbove(int touchModeAbove) {
	}

	/** 菜单打开后内容仍露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		layoutMenu();
	}

	/** 菜单打开时内容变暗的程度（0-1） */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	private void layoutMenu() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT) {
			// On a 1080 px wide screen with behindOffset 200, the RIGHT panel spans x 200 to 1080,
			// leaving a 200 px strip of content visible at the left.
			params.leftMargin = behindOffset;
		} else {
			params.rightMargin = behindOffset;
		}
		menuFrame.setLayoutParams(params);
	}

	/** 把界面原有内容移入菜单容器中 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// Always takes index 0, so the children keep their order as they move into contentFrame.
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			contentFrame.addView(child);
		}
		root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 右侧菜单的布局 */
	public void setSecondaryMenu(int layoutRes) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, false);
		// Zero width with weight 1 lets the menu fill whatever the shadow leaves; each call
		// appends another menu view.
		menuFrame.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/** 菜单左侧的阴影 */
	public void setSecondaryShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	private boolean isMenuShowing() {
		return menuFrame.getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			menuFrame.setVisibility(GONE);
			contentFrame.setAlpha(1f);
			if (onClosedListener != null) {
				onClosedListener.onClosed();
			}
		} else {
			menuFrame.setVisibility(VISIBLE);
			// A fadeDegree of 0.35 gives content alpha 0.65; a degree changed while the menu is
			// open applies at the next opening.
			contentFrame.setAlpha(1f - fadeDegree);
			if (onOpenedListener != null) {
				onOpenedListener.onOpened();
			}
		}
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}
}
