package com.torsavio.images.show;

public interface OnGestureListener {
	
	/**
	 * 拖动事件的回调函数
	 * @param dx 拖动过程中x方向的单位位移
	 * @param dy 拖动过程中y方向的单位位移
	 */
	public void onDrag(float dx, float dy);
	
	/**
	 * 飞速滑动后的回调函数
	 * @param velocityX 完成滑动事件后最后的速度的x方向分量
	 * @param velocityY 完成滑动后最后的速度的y方向分量
	 */
	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	/**
	 * Called during a scale gesture with the factor and focus point to scale around.
	 */
	public void onScale(float scaleFactor, float focusX, float focusY);

}
