/*
 * Binds a list of CompanyNews to rows built from list_companynews_item and loads each row's
 * picture through the shared ImageLoader with the list display options. Row views are reused
 * through a ViewHolder stored as the view tag. The adapter also tracks one highlighted row:
 * setSelectedItem records its position in a SparseBooleanArray and clears the previous one, and
 * getView reads that array to pick background and text colours. The caller must call
 * notifyDataSetChanged after setSelectedItem for the highlight to show.
 */
package com.torsavio.activity.news;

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
import com.torsavio.entity.CompanyNews;
import com.torsavio.util.product.Options;

import java.util.List;

public class CompanyNewsAdapter_n extends BaseAdapter{

	private LayoutInflater inflater;
	private List<CompanyNews> newsList;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Maps a row position to whether it is highlighted; positions never stored read as false.
	 */
	SparseBooleanArray selected;
	boolean isSingle = true;
	/**
	 * Position of the last selected row, or -1 until the first selection.
	 */
	int old = -1;
	
	public CompanyNewsAdapter_n(Activity activity,List<CompanyNews> newsList){
		this.newsList = newsList;
		inflater = LayoutInflater.from(activity);
		this.options = Options.getListOptions();
		selected = new SparseBooleanArray();
	}
	
	@Override
	public int getCount() {
		
		// A null list yields zero rows instead of throwing.
		return newsList==null?0:newsList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null for a null or empty list; otherwise it delegates to List.get, so the
		// position must be in range.
		return newsList==null||newsList.size()==0?null:newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 View vi = convertView;
         ViewHolder mHolder = null;    
        // A null convertView means a fresh row that needs inflating; otherwise the view is
        // recycled and its holder comes back from the tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.list_companynews_item, null);
            
            mHolder = new ViewHolder();
            
            mHolder.item_news = (RelativeLayout) vi.findViewById(R.id.item_news);
            mHolder.newsImage = (ImageView) vi.findViewById(R.id.newsImage);
            mHolder.newsTitle = (TextView) vi.findViewById(R.id.newsTitle);
            mHolder.newsContent = (TextView) vi.findViewById(R.id.newsContent);
            mHolder.newsDate = (TextView) vi.findViewById(R.id.newsDate);
            
            vi.setTag(mHolder);
        } else {
        	mHolder = (ViewHolder) vi.getTag();
        }

        // Every field is rebound on each call because a recycled row still shows the previous
        // item; getContent must not be null because trim is called on it.
        CompanyNews news = newsList.get(position);
        mHolder.newsTitle.setText(news.getTitle());
        mHolder.newsContent.setText(news.getContent().trim());
        mHolder.newsDate.setText(news.getPublishdate());
        imageLoader.displayImage(news.getPicture(), mHolder.newsImage, options);
        mHolder.newsImage.setScaleType(ImageView.ScaleType.FIT_XY);
        
        // Both branches set the background and both text colours, so a recycled row that was
        // highlighted is fully reset.
        if(selected.get(position)){
        	mHolder.item_news.setBackgroundResource(R.color.new_blue);
        	mHolder.newsTitle.setTextColor(Color.parseColor("#ffff00"));
        	mHolder.newsContent.setTextColor(Color.parseColor("#ffffff"));
        }else{
        	mHolder.item_news.setBackgroundResource(R.color.white);
        	mHolder.newsTitle.setTextColor(Color.parseColor("#000000"));
        	mHolder.newsContent.setTextColor(Color.parseColor("#666666"));
        }
		
		return vi;
	}
	
	/**设置当前选中行*/
	public void setSelectedItem(int selected) {
		// For example, selecting 3 then 5: the first call sees old == -1 and only marks 3; the
		// second unmarks 3 and marks 5, so at most one position stays true.
		isSingle = old != -1;
		if (isSingle)
			this.selected.put(old, false);
		this.selected.put(selected, true);
		old = selected;
	}
	
	 class ViewHolder{
		
	    RelativeLayout item_news;
	    ImageView newsImage;
	    TextView newsTitle;
	    TextView newsContent;
	    TextView newsDate;
	}
}
