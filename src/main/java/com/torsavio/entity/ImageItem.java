/*
 * Serializable record for one image: id, thumbnail and source paths, a selection flag, and an
 * optional decoded bitmap, all public fields.
 */
package com.torsavio.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 照片类
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = -7188270558443739436L;

	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected = false;
	public Bitmap bitmap;

}
