/*
 * Binds a list of product messages to rows showing the publisher logo, name, content, time and a
 * read or unread icon, and highlights one selected row. setSelectedItem records the selection in a
 * SparseBooleanArray that getView checks for each position. The caller must call
 * notifyDataSetChanged for a change to show.
 */
package com.torsavio.activity.companyinstall;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.entity.ProductMessage;
import com.torsavio.util.product.Options;

import java.util.List;

public class ProductMessageAdapter_n extends BaseAdapter {
	
	private List<ProductMessage> messageList;
	private LayoutInflater inflater;
	/**
	 * Positions marked true are drawn highlighted; after calls to setSelectedItem, at most one
	 * position is true.
	 */
	SparseBooleanArray selected;
	boolean isSingle = true;
	 /**
	  * The last selected position, or -1 before the first selection.
	  */
	 int old = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	public ProductMessageAdapter_n(Activity activity,
								  List<ProductMessage> messageList) {
		this.messageList = messageList;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
		selected = new SparseBooleanArray();
	}
	
	@Override
	public int getCount() {
		return messageList == null ? 0:messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list returns null instead of throwing.
		return (messageList != null && messageList.size()!=0) ?messageList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder mHolder = null;
		
		// Inflated rows keep their child views in a ViewHolder tag, so a recycled convertView
		// skips the lookups.
		if(vi == null){
			vi = inflater.inflate(R.layout.list_product_message_item, null);
			mHolder = new ViewHolder();
			mHolder.myrelyitem = (RelativeLayout) vi.findViewById(R.id.myrelyitem);
			mHolder.publisherImage = (ImageView)vi.findViewById(R.id.publisherImage);
			mHolder.publisherName = (TextView)vi.findViewById(R.id.publisherName);
			mHolder.Content = (TextView)vi.findViewById(R.id.Content);
			mHolder.publisherDate = (TextView)vi.findViewById(R.id.publisherDate);
			mHolder.image_read = (ImageView)vi.findViewById(R.id.image_read);
			vi.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) vi.getTag();
		}
		
		ProductMessage message = messageList.get(position);
		mHolder.publisherName.setText(message.getPublisherName());
		mHolder.Content.setText(message.getContent());
		mHolder.publisherDate.setText(message.getPublishTime());
		// Both branches here and below set every styled property, so a recycled row never keeps
		// the icon or colours of the message it showed before.
		if(message.isRead()){
			mHolder.image_read.setImageResource(R.drawable.message_isread);
		}else{
			mHolder.image_read.setImageResource(R.drawable.message_notread);
		}
		imageLoader.displayImage(message.getPublisherLogo(), mHolder.publisherImage,options);
		if(selected.get(position)){
	    	   mHolder.myrelyitem.setBackgroundResource(R.drawable.myb2);	        
	    	   mHolder.publisherName.setTextColor(Color.parseColor("#ffff00"));
	       	   mHolder.publisherDate.setTextColor(Color.parseColor("#ffff00"));
	    	   mHolder.Content.setTextColor(Color.parseColor("#ffffff"));
	       }else{
		        mHolder.myrelyitem.setBackgroundResource(R.drawable.myb1);
	    	    mHolder.publisherName.setTextColor(Color.parseColor("#b3b3b3"));
	    	    mHolder.publisherDate.setTextColor(Color.parseColor("#b3b3b3"));
	    	    mHolder.Content.setTextColor(Color.parseColor("#000000"));
	       }
		return vi;
	}

	class ViewHolder{
		RelativeLayout myrelyitem;
		ImageView publisherImage;
		TextView publisherName;
		TextView Content;
		TextView publisherDate;
		ImageView image_read;
	}
	
    /**
     * On the first call old is -1, so nothing is cleared; later calls clear the old position
     * before marking the new one. Example: selecting 2 then 5 stores 2→true, then 2→false and
     * 5→true, leaving old at 5.
     */
    public void setSelectedItem(int selected) {  
    	isSingle = old != -1;
    	if(isSingle)
    		this.selected.put(old,false);
        this.selected.put(selected, true);  
        old = selected;
    }
}
