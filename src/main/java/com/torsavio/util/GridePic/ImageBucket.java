/*
 * Holds one image folder: its name, its image count and its list of ImageItem entries.
 */
package com.torsavio.util.GridePic;

import java.util.List;

/**
 * 封装图片文件夹
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
