/*
 * Binds a list of CompanyInfo to rows showing name, telephone, address and a round logo loaded
 * through Universal Image Loader. The constructor keeps the caller's list rather than copying it,
 * so the caller's additions show after notifyDataSetChanged. Row highlight comes from a
 * position-keyed SparseBooleanArray that setSelectedItem keeps at one true entry. With isJpush
 * true, each row shows a badge counting the matching entries in HttpConstant.JpushList.
 */
package com.torsavio.activity.companylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torsavio.activity.R;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.utils.CircleBitmapDisplayer;

import java.util.List;

public class CompanyListAdapter_n extends BaseAdapter {
	private List<CompanyInfo> companyList;
	private LayoutInflater inflater;
	Context context;
	/**
	 * Holder of the row last bound in getView; setButton writes to it, so it is meant to run only
	 * inside getView.
	 */
	private ViewHolder mHolder;
	SparseBooleanArray selected;
	boolean isSingle = true;
	/**
	 * Position of the current highlight, -1 while nothing has been selected.
	 */
	int old = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private boolean jpush_flag;

	
		
		
	public CompanyListAdapter_n(Context c, List<CompanyInfo> list,boolean isJpush) {
		context      = c;
		companyList  = list;
		jpush_flag   = isJpush;
		inflater     = LayoutInflater.from(context);
	    // Logos use user_head2 while loading, for an empty address and on failure, are cached in
	    // memory and on disc, decoded as RGB_565 and drawn as circles.
	    options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.user_head2) // 加载时显示
        .showImageForEmptyUri(R.drawable.user_head2)
        .showImageOnFail(R.drawable.user_head2)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片的显示比例
       
        .cacheOnDisc(true) // 设置是否缓存到sd卡
    
        .displayer(new CircleBitmapDisplayer()) // 圆形头像
         
        .build();
        selected     = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return companyList == null ? 0 : companyList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// For a non-empty list the position goes straight to get without a range check.
		return companyList == null||companyList.size()==0 ? null : companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null){
			// A new row inflates the layout and stores its views in a ViewHolder tag; a recycled
			// row reuses that holder, so each field below is set on every call to overwrite the
			// previous row's values.
			vi = inflater.inflate(R.layout.list_company_item, null);
			mHolder          =  new ViewHolder();
			mHolder.companyLogo = (ImageView) vi.findViewById(R.id.companyLogo);
			mHolder.companyName = (TextView) vi.findViewById(R.id.companyName);
			mHolder.companyTel = (TextView) vi.findViewById(R.id.companyTel);
			mHolder.companyAddress = (TextView) vi.findViewById(R.id.companyAddress);
			mHolder.lay_item = (RelativeLayout) vi.findViewById(R.id.lay_item);
			mHolder.bt_relay2 = (Button) vi.findViewById(R.id.bt_relay2);
		    vi.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) vi.getTag();
		}
		 CompanyInfo info = companyList.get(position);
		 mHolder.companyName.setText(info.getName());
		 mHolder.companyTel.setText("企业电话："+info.getTelephone());
		 mHolder.companyAddress.setText("企业地址："+info.getAddress());
		 imageLoader.displayImage(info.getLogo(),mHolder.companyLogo, options);
		 if(jpush_flag){
			 // Counts each JpushList entry whose CompanyId equals this row's; two matching entries
			 // show a badge of "2", and none hides the button.
			 int count = 0;
			 if(HttpConstant.JpushList!=null&&HttpConstant.JpushList.size()>0){
				 for(int i = 0;i<HttpConstant.JpushList.size();i++)
				 { 
					 if(info.getCompanyId().equals(HttpConstant.JpushList.get(i).getCompanyId()))
					 {
						 count++;
					 }
				 }
			 }
			 if(count>0){
				mHolder.bt_relay2.setVisibility(View.VISIBLE);
				setButton(String.valueOf(count));
			}else{
				mHolder.bt_relay2.setVisibility(View.GONE);
			}
		 }else{
			 mHolder.bt_relay2.setVisibility(View.GONE);
		 }
		 
		// Colours are set in both branches because a recycled row keeps the colours of the row it
		// last showed.
		if (selected.get(position)) { //选中
			mHolder.lay_item.setBackgroundResource(R.color.new_blue);
			mHolder.companyName.setTextColor(Color.parseColor("#ffff00"));
			mHolder.companyTel.setTextColor(Color.parseColor("#ffffff"));
			mHolder.companyAddress.setTextColor(Color.parseColor("#ffffff"));
		} else {   //未选中
			mHolder.lay_item.setBackgroundResource(R.color.white);
			mHolder.companyName.setTextColor(Color.parseColor("#0789ba"));
			mHolder.companyTel.setTextColor(Color.parseColor("#6e6e6e"));
			mHolder.companyAddress.setTextColor(Color.parseColor("#6e6e6e"));
		}
		return vi;
	}
	
	private void setButton(String str){
		 if (str.equals("0")) {
			 mHolder.bt_relay2.setVisibility(View.GONE);
		    } else {
			  mHolder.bt_relay2.setVisibility(View.VISIBLE);
			  mHolder.bt_relay2.setText(str);
		    }
	}
	
	class ViewHolder {
		ImageView companyLogo;
		TextView companyName;
		TextView companyTel;
		TextView companyAddress;
		RelativeLayout lay_item;
		Button bt_relay2;
		
		
	}
	
	/**
	 * Unsets the previous position before setting the new one. Selecting 3 and then 5 leaves 3
	 * false and 5 true, with old at 5. Selecting the same position twice leaves it true.
	 */
	public void setSelectedItem(int selected)
	{
		this.isSingle = old!=-1;
		if(isSingle)
		{
			this.selected.put(old, false);
		}
		this.selected.put(selected, true);
		this.old = selected;
	}

}
