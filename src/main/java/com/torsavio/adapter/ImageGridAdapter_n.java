/*
 * Feeds a grid of picture cells, each showing one ImageItem's picture and a selection dot. getView
 * reuses recycled cells through a ViewHolder kept in the view tag. It picks the thumbnail path, or
 * the full image path when there is none, and hands it to the shared Universal Image Loader
 * instance for asynchronous loading.
 */
package com.torsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.entity.ImageItem;

import java.util.List;

/**
 * 一个相册里的图片格子：缩略图和选中标记
 */
public class ImageGridAdapter_n extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ImageItem> mList;

	public ImageGridAdapter_n(Context context, List<ImageItem> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ImageItem getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.item_image_grid, null);
			holder.image = (ImageView) convertView.findViewById(R.id.grid_image);
			holder.check = (ImageView) convertView.findViewById(R.id.grid_check);
			// Keeping the holder in the tag lets later binds of this recycled cell skip the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = getItem(position);
		// thumbnailPath is null when the media store had no thumbnail for this image, and then the
		// full-size file is loaded instead.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.sourcePath;
		ImageLoader.getInstance().displayImage("file://" + path, holder.image);
		holder.check.setImageResource(item.isSelected ? R.drawable.dot_selected : R.drawable.dot_none);
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		ImageView check;
	}
}
