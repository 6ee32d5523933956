/*
 * Defines the gesture source contract: touch input, scaling state and listener registration.
 */
package com.ixreria.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
