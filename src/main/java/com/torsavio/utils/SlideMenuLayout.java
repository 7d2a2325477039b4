/*
 * Builds a horizontal row of text menu items and handles their selection. getSlideMenuLinearLayout
 * makes one TextView per string, records it in menuList and attaches the shared click listener. A
 * click highlights the clicked item, clears the background of items with other text, then empties
 * the activity's content container and shows a toast for the first five product labels. The
 * activity must contain a view with id linearLayoutContent before any item is clicked.
 */
package com.torsavio.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.activity.R;

import java.util.ArrayList;

public class SlideMenuLayout {
	private Activity activity;
	private ArrayList<TextView> menuList;
	/**
	 * Its count lives as long as this object, so only the first item ever built here starts
	 * highlighted, even across repeated calls to getSlideMenuLinearLayout.
	 */
	private SlideMenuUtil menuUtil;
	private TextView textView;
	
	public SlideMenuLayout(Activity activity){
		this.activity=activity;
		menuList=new ArrayList<TextView>();
		this.menuUtil=new SlideMenuUtil();
	}
	
	//创建由menuStrings组成、每项宽度为menuWidth的菜单
	public View getSlideMenuLinearLayout(String[] menuStrings,int menuWidth){
		//首先创建一个用来装载TextView的LinearLayout容器
		LinearLayout menuLinearLayout=new LinearLayout(activity);
		//设置LinearLayout容器里面的元素的排列方式为横向（默认是纵向）
		menuLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// One params object is shared by every item: each is menuWidth wide, and weight 1 splits spare
		// row width evenly among them.
		LinearLayout.LayoutParams menuLayoutParams=new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		menuLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
		
		
		for(int i=0;i<menuStrings.length;i++){
			TextView tvMenu=new TextView(activity);
			// Tag and text hold the same string; the click handler uses the tag as the selection
			// key and compares it against other items' text.
			tvMenu.setTag(menuStrings[i]);
			tvMenu.setLayoutParams(new ViewGroup.LayoutParams(menuWidth,30));
			tvMenu.setPadding(20,20,20,10);
			tvMenu.setText(menuStrings[i]);
			tvMenu.setTextSize(12);
			tvMenu.setTextColor(Color.WHITE);
			tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
			tvMenu.setOnClickListener(slideMenuOnClickListener);
			menuUtil.count++;
			if(menuUtil.count==1){
				tvMenu.setBackgroundResource(R.drawable.menu_bg);
			}
			menuLinearLayout.addView(tvMenu,menuLayoutParams);
			menuList.add(tvMenu);
		}
		return menuLinearLayout;
	}
	
	View.OnClickListener slideMenuOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String menuTag=v.getTag().toString();
			if(v.isClickable()){
				textView=(TextView)v;
				textView.setBackgroundResource(R.drawable.menu_bg);
			
				//清除其他菜单项的背景
				for(int i=0;i<menuList.size();i++){
					// Items whose text equals the clicked tag keep their background, so duplicate
					// labels stay highlighted together.
					if(!menuTag.equals(menuList.get(i).getText())){
						menuList.get(i).setBackgroundDrawable(null);
					}
				}		
				slideMenuOnChange(menuTag);
			}
		}
	};
	
	private void slideMenuOnChange(String tag){		
		activity.getLayoutInflater();
		ViewGroup linearLayoutContent=(ViewGroup)activity.findViewById(R.id.linearLayoutContent);
		linearLayoutContent.removeAllViews();
		
		// A label matching none of the first five constants still clears the content area but
		// shows no toast.
		if(tag.equals(SlideMenuUtil.ITEM_PRODUCT1)){
			toast(SlideMenuUtil.ITEM_PRODUCT1);
		}else if(tag.equals(SlideMenuUtil.ITEM_PRODUCT2)){
			toast(SlideMenuUtil.ITEM_PRODUCT2);
		}else if(tag.equals(SlideMenuUtil.ITEM_PRODUCT3)){
			toast(SlideMenuUtil.ITEM_PRODUCT3);
		}else if(tag.equals(SlideMenuUtil.ITEM_PRODUCT4)){
			toast(SlideMenuUtil.ITEM_PRODUCT4);
		}else if(tag.equals(SlideMenuUtil.ITEM_PRODUCT5)){
			toast(SlideMenuUtil.ITEM_PRODUCT5);
		}	
	}
	
	 public void toast(String text){
		 Toast.makeText(activity, text, 3000).show();
	 }
}
