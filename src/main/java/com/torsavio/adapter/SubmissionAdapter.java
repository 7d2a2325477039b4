/*
 * Lists submissions with their title and the date part of the publish time, hiding the status
 * view, and highlights the row last passed to setSelectedItem. Selection lives in a
 * SparseBooleanArray keyed by position, and old remembers the previous position so that only one
 * entry is true at a time. getView reads that array on every bind.
 */
package com.torsavio.adapter;

import android.app.Activity;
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

/**
 * 爆料列表的适配器：标题和爆料时间，没有审核状态。选中的一行高亮显示。
 */
public class SubmissionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Submission> mList;
	/**
	 * Position last marked selected, or -1 before any selection.
	 */
	int old = -1;
	SparseBooleanArray selected;

	public SubmissionAdapter(Activity context, List<Submission> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		selected = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// Hidden only when a row is first inflated; recycled rows keep it hidden.
			convertView.findViewById(R.id.status).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Submission bean = getItem(position);
		holder.title.setText(bean.getTitle());
		// Keeps only the first 10 characters of publishDate, so the string must be at least 10
		// long; a 19-character timestamp shows just its leading 10.
		holder.time.setText("爆料时间：" + bean.getPublishDate().substring(0, 10));
		if (selected.get(position)) {
			holder.sublistitem.setBackgroundResource(R.drawable.myb2);
			holder.title.setTextColor(Color.parseColor("#ffff00"));
			holder.time.setTextColor(Color.parseColor("#ffffff"));
		} else {
			holder.sublistitem.setBackgroundResource(R.drawable.myb1);
			holder.title.setTextColor(Color.parseColor("#000000"));
			holder.time.setTextColor(Color.parseColor("#b3b3b3"));
		}
		return convertView;
	}

	/**
	 * Clears the previous position before marking the new one: selecting 2 then 5 leaves only 5
	 * true and old = 5. Nothing is redrawn here, so the caller must notify the adapter before the
	 * highlight moves.
	 */
	public void setSelectedItem(int position) {
		if (old != -1) {
			selected.put(old, false);
		}
		selected.put(position, true);
		old = position;
	}

	private class ViewHolder {
		RelativeLayout sublistitem;
		TextView title;
		TextView time;
	}

}
