/*
 * Interface for touch processors that report gestures to an OnGestureListener.
 */
package com.torsavio.images.show;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent event);

	void setOnGestureListener(OnGestureListener listener);

	boolean isScaling();
}
