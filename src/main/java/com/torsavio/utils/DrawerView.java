/*
 * Builds a right-side SlidingMenu for an activity and routes clicks on its entries.
 * initSlidingMenu configures and attaches the menu and registers open and close listeners that
 * swap the iv_menu button background. It then calls initView, which finds the entry views and
 * makes this object their click listener. onClick opens the news or submission screen with a slide
 * transition, or only toggles the menu for home_menu.
 */
package com.torsavio.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torsavio.activity.R;
import com.torsavio.activity.news.NewsActivity_n;
import com.torsavio.activity.submission.SubmissionActivity_n;
import com.torsavio.util.slidingmenu.SlidingMenu;

public class DrawerView implements View.OnClickListener {
	private final Activity activity;
	private RelativeLayout layout_news;
	private RelativeLayout layout_tgbl;
	private RelativeLayout home_menu;
	private Button iv_menu;
	/**
	 * Null until initSlidingMenu runs; initView and onClick both dereference it, so
	 * initSlidingMenu must be called first.
	 */
	SlidingMenu slidingMenu;

	public DrawerView(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(activity, 1);
		slidingMenu.setSecondaryMenu(R.layout.profile_drawer_right);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		// iv_menu is read only when these listeners fire, and it is assigned later in initView, so
		// the menu must not open or close before initSlidingMenu returns.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {      
		    public void onOpened() {      
		    	iv_menu.setBackgroundResource(R.drawable.home_menu2);
		    }      
		});    
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {      
		     
		    public void onClosed() {    
		    	iv_menu.setBackgroundResource(R.drawable.home_menu);
		    }      
		});  
		
		// Looks up views through slidingMenu, so it must run after the menu and its layouts
		// are set.
		initView();
		return slidingMenu;
	}

	private void initView() {
		layout_news = (RelativeLayout) slidingMenu
				.findViewById(R.id.layout_news);
		layout_tgbl = (RelativeLayout) slidingMenu
				.findViewById(R.id.layout_tgbl);
		home_menu = (RelativeLayout) slidingMenu
				.findViewById(R.id.home_menu);
		iv_menu = (Button) slidingMenu
		.findViewById(R.id.iv_menu);
		// Only these three views get this listener, so onClick sees only their ids.
		layout_news.setOnClickListener(this);
		layout_tgbl.setOnClickListener(this);
		home_menu.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_news:
			// Starts the screen with a slide-in-from-right transition, then toggles the menu as
			// part of the same click.
			activity.startActivity(new Intent(activity,NewsActivity_n.class));
			activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			slidingMenu.toggle();
			break;
		case R.id.home_menu:
			slidingMenu.toggle();
			break;
		case R.id.layout_tgbl:
			activity.startActivity(new Intent(activity,SubmissionActivity_n.class));
			activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			slidingMenu.toggle();
			break;
		default:
			break;
		}
	}

}
