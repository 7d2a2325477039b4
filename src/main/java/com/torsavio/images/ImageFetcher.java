/*
 * Scans the device media store for images and groups them into albums by bucket id, caching the
 * result in a process-wide singleton. getInstance binds that singleton to the application context
 * and drops the cache when the context changes. getImagesBucketList first builds a map from image
 * id to thumbnail path, then joins each image row to it. Both methods are synchronized because
 * they share the one instance and its cache.
 */
package com.torsavio.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torsavio.entity.ImageBucket;
import com.torsavio.entity.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机里的图片，按相册（bucket）分组
 */
public class ImageFetcher {

	private static ImageFetcher instance;
	private Context mContext;
	private List<ImageBucket> bucketList;

	public static synchronized ImageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFetcher();
		}
		if (instance.mContext != context.getApplicationContext()) {
			instance.mContext = context.getApplicationContext();
			// The cached buckets came from another context, so they are dropped and read again on
			// the next request.
			instance.bucketList = null;
		}
		return instance;
	}

	/**
	 * 得到图片的相册列表；refresh为false时返回上次读到的结果
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Returns the same list object until refresh is true, so every caller shares it and sees
		// any changes made to it.
		if (bucketList != null && !refresh) {
			return bucketList;
		}
		ContentResolver cr = mContext.getContentResolver();
		// 缩略图：图片ID -> 缩略图路径
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
			cur.close();
		}
		// A LinkedHashMap keeps insertion order, so albums appear in the order of their newest
		// image, since rows come sorted by DATE_MODIFIED descending.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(1);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.sourcePath = cur.getString(3);
				// Null when the image has no thumbnail row; ImageGridAdapter_n then loads
				// sourcePath instead.
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		bucketList = new ArrayList<ImageBucket>(buckets.values());
		return bucketList;
	}
}
