/*
 * Binds Relay entries to list rows showing a nickname, a time, the content and a head image. The
 * caller supplies the InputStream that is handed to every image load. The ImageLoaderHelper is
 * built from the activity's application context. Rows are recycled through a ViewHolder kept in
 * each view's tag, and getView refills every field on each bind.
 */
package com.torsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavio.activity.R;
import com.torsavio.entity.Relay;
import com.torsavio.utils.ImageLoaderHelper;

import java.io.InputStream;
import java.util.List;

public class RelayAdapter extends BaseAdapter {

	private LayoutInflater  mInflater;

	private List<Relay> mList;
	private Context mContext;
	private Activity mActivity;
	private InputStream is;
	/**
	 * Public, so code holding the adapter can reach the same helper that loads the row images.
	 */
	public ImageLoaderHelper imageLoader;
	
	public RelayAdapter(Activity activity,Context context, List<Relay> list,InputStream in){

		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mActivity=activity;
		this.mList = list;	
		is=in;
		// Built from the application context rather than the activity itself, so the helper is not
		// tied to the activity instance.
		imageLoader =new ImageLoaderHelper(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return mList==null?0:mList.size();
	}

	@Override
	public Relay getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row. On reuse, the cached holder is read
		// back from the tag and all four fields are overwritten below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_relay, null);
			holder.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
			holder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
			holder.relay_content = (TextView) convertView.findViewById(R.id.relay_content);
			holder.friend_header = (ImageView) convertView.findViewById(R.id.friend_header);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Relay bean = getItem(position);
		holder.friend_name.setText(bean.getNickName());
		holder.publish_time.setText(bean.getDateTime());
		holder.relay_content.setText(bean.getContent());
		// Every row passes the same stream given to the constructor; only the head URL and target
		// view differ per row.
		imageLoader.DisplayImage(bean.getHeadUrl(), holder.friend_header,1,is);
		return convertView;
	}

	private class ViewHolder {
		TextView friend_name;
		TextView publish_time;
		TextView relay_content;
		ImageView friend_header;
	}

}
