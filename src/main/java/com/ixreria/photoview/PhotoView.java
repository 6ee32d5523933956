/*
 * ImageView that hands all zoom, pan and tap handling to a PhotoViewAttacher. It forwards its own
 * drawable and size changes to the attacher, and each of these refits the picture and drops the
 * current zoom.
 */
package com.ixreria.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers and moved with one. The picture is
 * fitted into the view first; the zoom and the move are kept by a PhotoViewAttacher, which draws
 * through the image matrix.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		super(context);
		// The superclass setter is called directly because this class's own override ignores every
		// scale type.
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	/**
	 * The zoom on top of the fitted picture: 1 is the fitted size.
	 */
	public float getScale() {
		return mAttacher.getScale();
	}

	public float getMinimumScale() {
		return mAttacher.getMinimumScale();
	}

	/**
	 * Zooms about the centre of the view, animated or at once.
	 */
	public void setScale(float scale, boolean animate) {
		mAttacher.setScale(scale, animate);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	/**
	 * The picture is always fitted into the centre before any zoom; the view itself always draws
	 * through its image matrix, so the type is not taken.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// mAttacher is still null while the superclass constructor runs, so a call made then skips
		// the refit.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits for the new size; a fit computed before layout, with zero width or height, left
		// the base matrix as identity.
		mAttacher.update();
	}
}
