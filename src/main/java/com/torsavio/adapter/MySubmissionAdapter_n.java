/*
 * Shows the user's submissions as rows with a title, a shortened publish date and a status label,
 * and highlights one selected row. Selection lives in a SparseBooleanArray keyed by position.
 * setSelectedItem clears the position kept in old and marks the new one, and getView reads that
 * array to choose the highlighted or plain colours. The change appears only when rows are bound
 * again.
 */
package com.torsavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavio.activity.R;
import com.torsavio.entity.Submission;

import java.util.List;

public class MySubmissionAdapter_n extends BaseAdapter {

	private LayoutInflater  mInflater;
	private List<Submission> mList;
	private Context mContext;
	boolean isSingle = true;
	/**
	 * Last position passed to setSelectedItem; -1 means nothing has been selected yet.
	 */
	int old = -1;
	/**
	 * Positions missing from the array read as false, so only the marked position is highlighted.
	 */
	SparseBooleanArray selected;

	public MySubmissionAdapter_n(Context context, List<Submission> list){
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = list;	
		selected = new SparseBooleanArray();
		
	}

	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Submission getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_mysubmission_item, null);
			holder.sublistitem = (RelativeLayout) convertView.findViewById(R.id.mysublistitem);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.status = (TextView) convertView.findViewById(R.id.status); 
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Submission bean = getItem(position);
		holder.title.setText(bean.getTitle());

		// Keeps the first ten characters of the publish date, so the date string must have at
		// least ten characters or substring throws.
		holder.time.setText("爆料时间：" + bean.getPublishDate().substring(0, 10));
		// Status codes "0" to "3" each set a label. Any other value sets nothing, so a recycled
		// row keeps the label of the item it showed before.
		if(bean.getStatus().equals("0")){
			holder.status.setText("审核中");
		}
		else if(bean.getStatus().equals("1")){
			holder.status.setText("发布中");
		}
		else if(bean.getStatus().equals("2")){
			holder.status.setText("锁定中");
		}
		else if(bean.getStatus().equals("3")){
			holder.status.setText("已驳回");
		}		
		// Both branches set the background and all three text colours, so a recycled row never
		// carries another row's highlight.
		if(selected.get(position)){
			holder.sublistitem.setBackgroundResource(R.drawable.myb2);
			holder.title.setTextColor(Color.parseColor("#ffff00"));
			holder.time.setTextColor(Color.parseColor("#ffffff"));
			holder.status.setTextColor(Color.parseColor("#ffff00"));
		}
		else{
			holder.sublistitem.setBackgroundResource(R.drawable.myb1);
			holder.title.setTextColor(Color.parseColor("#000000"));
			holder.time.setTextColor(Color.parseColor("#b3b3b3"));
			holder.status.setTextColor(Color.parseColor("#cf2555"));
		}
		return convertView;
	}

	/**
	 * Example: the first call with 2 finds old at -1 and only marks 2. A later call with 5 sets 2
	 * to false, marks 5 and stores 5 in old. Nothing is redrawn here.
	 */
	public void setSelectedItem(int selectedity){
		this.isSingle = old != -1;
		if (isSingle) {			
			selected.put(old, false);			
		}	
		selected.put(selectedity, true);	
		old = selectedity;
	}

	private class ViewHolder {
		RelativeLayout sublistitem;
		TextView title;
		TextView status;
		TextView time;
	}

}
