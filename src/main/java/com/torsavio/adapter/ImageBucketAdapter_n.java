/*
 * Supplies one list row per album from the list given at construction, reusing row views through a
 * ViewHolder kept in each view's tag. Each row shows the album name, the image count followed by
 * 张, a selected or unselected dot, and the album's first image as its cover, loaded through
 * ImageLoader.
 */
package com.torsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.entity.ImageBucket;
import com.torsavio.entity.ImageItem;

import java.util.List;

/**
 * 相册列表的适配器：封面、相册名、图片数量和选中标记
 */
public class ImageBucketAdapter_n extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ImageBucket> mList;

	public ImageBucketAdapter_n(Context context, List<ImageBucket> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows nothing instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ImageBucket getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.item_bucket, null);
			holder.image = (ImageView) convertView.findViewById(R.id.bucket_image);
			holder.name = (TextView) convertView.findViewById(R.id.bucket_name);
			holder.count = (TextView) convertView.findViewById(R.id.bucket_count);
			holder.check = (ImageView) convertView.findViewById(R.id.bucket_check);
			// The holder is stored in the view's tag so recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = getItem(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText(bucket.count + "张");
		holder.check.setImageResource(bucket.selected ? R.drawable.dot_selected : R.drawable.dot_none);
		// Cleared first so a recycled row never shows the previous album's cover while the new one
		// loads, or at all when this album has no images.
		holder.image.setImageDrawable(null);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem cover = bucket.imageList.get(0);
			String path = cover.thumbnailPath != null ? cover.thumbnailPath : cover.sourcePath;
			ImageLoader.getInstance().displayImage("file://" + path, holder.image);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView count;
		ImageView check;
	}
}
