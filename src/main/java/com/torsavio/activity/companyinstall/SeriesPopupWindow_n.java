package com.torsavio.activity.companyinstall;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavio.activity.R;

import java.io.InputStream;

/**
 * 产品系列选择：26个面料系列（SD1001..SD1026 的顺序），点击交给调用者的监听
 */
public class SeriesPopupWindow_n extends PopupWindow {

	private View mMenuView;

	private ImageView mImageView;

	private TextView[] tv_menu = new TextView[26];

	private int[] tv_id = { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6,
			R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_10, R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14,
			R.id.tv_15, R.id.tv_16, R.id.tv_17, R.id.tv_18, R.id.tv_19, R.id.tv_20, R.id.tv_21, R.id.tv_22,
			R.id.tv_23, R.id.tv_24, R.id.tv_25 };

	public SeriesPopupWindow_n(Activity context, View.OnClickListener itemsOnClick, ImageView iv) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.series_popup, null);
		initView(itemsOnClick);
		mImageView = iv;
		setContentView(mMenuView);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		if (screenWidth == 480 && screenHeight == 800) {
			setWidth(300);
			setHeight(450);
		} else {
			setWidth(450);
			setHeight(600);
		}
		setFocusable(true);
		setAnimationStyle(R.style.AnimationFade);
		InputStream is = context.getResources().openRawResource(R.drawable.series_back);
		Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
		setBackgroundDrawable(drawable);
	}

	private void initView(View.OnClickListener itemsOnClick) {
		for (int i = 0; i < tv_menu.length; i++) {
			tv_menu[i] = (TextView) mMenuView.findViewById(tv_id[i]);
			tv_menu[i].setOnClickListener(itemsOnClick);
			// 按下的一项变蓝，其余变灰
			tv_menu[i].setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					for (int j = 0; j < tv_menu.length; j++) {
						tv_menu[j].setTextColor(Color.parseColor(tv_id[j] == v.getId() ? "#1b96d1" : "#666666"));
					}
					return false;
				}

			});
		}
	}

	@Override
	public void dismiss() {
		mImageView.setBackgroundResource(R.drawable.add_product);
		super.dismiss();
	}

}
