/*
 * Builds a new set of image display options on every call, for pictures shown in lists.
 */
package com.torsavio.util.product;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torsavio.activity.R;

/**
 * 列表图片的显示选项
 */
public class Options {
	public static DisplayImageOptions getListOptions() {
		// One drawable covers loading, an empty URI and failure. Images are cached in memory and
		// on disk, decoded with integer subsampling, and kept as RGB_565, which uses two bytes per
		// pixel instead of four.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_head3)
				.showImageForEmptyUri(R.drawable.user_head3)
				.showImageOnFail(R.drawable.user_head3)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
