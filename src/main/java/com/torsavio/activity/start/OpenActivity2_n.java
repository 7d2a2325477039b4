/*
 * Shows a swipeable intro. The ViewPager gets three full-screen images from imgs, followed by a
 * last page inflated from a layout that holds an enter image. Tapping that image opens
 * MainTabActivity_n and closes the intro. setView must run before setListener, because button_in
 * only exists once the last page has been inflated.
 */
package com.torsavio.activity.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.xmpp.ActivitySupport;

import java.util.ArrayList;

public class OpenActivity2_n extends ActivitySupport {

	private ArrayList<View> imagePageViews;
	private ViewPager viewPager;
	private MovingNewsAdapter_n adapter;
	private int[] imgs = { R.drawable.yindao1, R.drawable.yindao2,
			R.drawable.yindao3, };
	private ImageView button_in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yindaofirst);
		initView();
		setListener();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.moveNews_viewpager);
		setView();
	}

	private void setView() {
		// Capacity 4 fits the three image pages plus the closing page; adding more images just
		// grows the list.
		imagePageViews = new ArrayList<View>(4);
		View view;
		for (int i = 0; i < imgs.length; i++) {
			// Each page is built with the inherited context field.
			view = getImageView(imgs[i], context);
			imagePageViews.add(view);
		}
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = factory.inflate(R.layout.activity_yindaoend, null);
		button_in = (ImageView) view.findViewById(R.id.iv_in);

		imagePageViews.add(view);
		adapter = new MovingNewsAdapter_n(imagePageViews);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Wraps one drawable in a LinearLayout that fills the page. FIT_XY stretches the image to the
	 * page size without keeping its aspect ratio.
	 */
	private View getImageView(int imageID, Context context) {
		LinearLayout imageLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		ImageView iv = new ImageView(context);
		iv.setImageResource(imageID);
		iv.setLayoutParams(imageLinearLayoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLinearLayout.addView(iv, imageLinearLayoutParams);
		return imageLinearLayout;
	}

	private void setListener() {
		button_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dIntent = new Intent(OpenActivity2_n.this,
						MainTabActivity_n.class);
				startActivity(dIntent);
				// finish() removes the intro, so pressing back from the main screen does not
				// return to it.
				finish();
			}
		});
	}
}
