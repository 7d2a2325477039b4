/*
 * Groups images under one bucket name with a count and a selection flag; imageList starts null.
 */
package com.torsavio.entity;

import java.util.List;

/**
 * 照片的文件夹类
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public boolean selected = false;
	public List<ImageItem> imageList;
}
