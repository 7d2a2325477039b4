/*
 * Holds one image's id, thumbnail path and full path, with a selection flag that starts false.
 */
package com.torsavio.util.GridePic;

import java.io.Serializable;

/**
 * 封装单个图片
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
