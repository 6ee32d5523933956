/*
 * Defines the callbacks for drag, fling and scale gestures, all with float screen values.
 */
package com.ixreria.photoview.gestures;

public interface OnGestureListener {
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
