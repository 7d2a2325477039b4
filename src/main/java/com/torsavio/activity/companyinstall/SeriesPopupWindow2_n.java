/*
 * Builds a focusable popup of series entries from a layout and an array of TextView ids, and wires
 * each entry to the caller's click listener. Touching an entry gives it the highlight colour and
 * resets the others. Dismissing the popup restores the background of the ImageView that opened it.
 */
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

public class SeriesPopupWindow2_n extends PopupWindow {

    private View mMenuView;
    
    private ImageView mImageView;
    
    /**
     * One TextView for each id in tv_id; the layout must contain all of them.
     */
    private TextView[] tv_menu;
	
	/**
	 * Runs parallel to tv_menu: tv_id[i] is the id looked up for tv_menu[i] and compared in the
	 * touch handler.
	 */
	private int[] tv_id;

    public SeriesPopupWindow2_n(Activity context,View.OnClickListener itemsOnClick,ImageView iv) {
        this(context, itemsOnClick, iv, R.layout.series_dialog2, new int[] { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3,
			R.id.tv_4, R.id.tv_5, R.id.tv_6,R.id.tv_7 });
    }

    /** 换用另一个布局和其中的条目id（26个系列的 SeriesPopupWindow_n） */
    SeriesPopupWindow2_n(Activity context,View.OnClickListener itemsOnClick,ImageView iv,int layout,int[] ids) {
        super(context);
        tv_id = ids;
        tv_menu = new TextView[ids.length];
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layout, null);
        initView(itemsOnClick);
        mImageView = iv;
        setContentView(mMenuView);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = manager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // A display of exactly 480 by 800 pixels gets a 300 by 450 popup; every other size gets
        // 450 by 600.
        if(screenWidth == 480 && screenHeight == 800){
	        setWidth(300);
	        setHeight(450);
        }else{
        	setWidth(450);
	        setHeight(600);
        }
        // Focusable, so the popup takes key and touch input while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.AnimationFade);
        InputStream is = context.getResources().openRawResource(R.drawable.series_back);
        Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
        setBackgroundDrawable(drawable);
    }
    
    private void initView(View.OnClickListener itemsOnClick){
    	for(int i = 0;i<tv_menu.length;i++){
    		tv_menu[i]= (TextView) mMenuView.findViewById(tv_id[i]);
    		tv_menu[i].setOnClickListener(itemsOnClick);
    		tv_menu[i].setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					for(int j = 0;j<tv_menu.length;j++){
						TextView tv =tv_menu[j];
						// Entries are matched by id, so the touched entry gets the highlight
						// colour and every other entry the default colour.
						if(tv_id[j] == v.getId()){
							tv.setTextColor(Color.parseColor("#1b96d1"));
						}else{
							tv.setTextColor(Color.parseColor("#666666"));
						}
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// fires.
					return false;
				}
    			
    		});
    	}
    }
    
    @Override
    public void dismiss(){
    	// Any call to dismiss resets the anchor icon to add_product before the window closes.
    	mImageView.setBackgroundResource(R.drawable.add_product);
    	super.dismiss();
    }
    
}
