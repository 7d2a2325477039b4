/*
 * Wraps the shared ImageLoader singleton to show a remote image in an ImageView. One placeholder
 * is used while loading, for an empty URL and on failure. The placeholder is decoded from the
 * caller's stream and kept together with that stream object. Repeated calls with the same object
 * reuse the decoded drawable, and a different object replaces it.
 */
package com.torsavio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

/**
 * 列表图片加载：ImageLoader 加上默认图（加载中、无地址、失败时显示）
 */
public class ImageLoaderHelper {

	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private InputStream defaultStream;
	private BitmapDrawable defaultDrawable;

	public ImageLoaderHelper(Context context) {
		mContext = context;
	}

	/**
	 * @param url 图片地址
	 * @param imageView 显示的控件
	 * @param sampleSize 解码缩小倍数，1为原图
	 * @param defaultImage 默认图的数据流，同一个流只解码一次
	 */
	public void DisplayImage(String url, ImageView imageView, int sampleSize, InputStream defaultImage) {
		// The comparison is by object identity, so a new stream holding the same image still
		// triggers a fresh decode. Decoding reads the stream, so a stream object is decoded only
		// on its first call.
		if (defaultImage != defaultStream) {
			defaultStream = defaultImage;
			defaultDrawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(defaultImage));
		}
		BitmapFactory.Options decoding = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half the width and height, a quarter of the pixels; 1 keeps
		// full size.
		decoding.inSampleSize = sampleSize;
		// The options are rebuilt on every call because the sample size and the placeholder can
		// differ between calls. Loaded images are cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable).cacheInMemory(true)
				.cacheOnDisk(true).decodingOptions(decoding).build();
		imageLoader.displayImage(url, imageView, options);
	}
}
