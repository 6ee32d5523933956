/*
 * ImageView that reports drawable changes to reference-counted drawables. setImageDrawable tells
 * the new drawable it is shown before telling the old one it is not, and detaching from the window
 * clears the drawable so its count drops. Because the new one is counted first, setting the same
 * drawable again goes 1 → 2 → 1 and never reaches zero, so it is not recycled while still shown.
 */
package com.ixreria.bitmapfun.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixreria.util.widget.RecyclingGifDrawable;

/**
 * ImageView that tells a {@link RecyclingBitmapDrawable} or {@link RecyclingGifDrawable} when it
 * starts and stops being shown, so it can be recycled once unused.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @see android.widget.ImageView#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		setImageDrawable(null);
		// The drawable is cleared before the superclass detaches, so the displayed count is
		// already down when the view leaves the window.
		super.onDetachedFromWindow();
	}

	/**
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();

		// Call super to set new Drawable
		super.setImageDrawable(drawable);

		// Notify new Drawable that it is being displayed
		notifyDrawable(drawable, true);

		// Notify old Drawable so it is no longer being displayed
		notifyDrawable(previousDrawable, false);
	}

	/**
	 * Notifies the drawable that it's displayed state has changed.
	 */
	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
		// A null drawable matches none of these checks, so a first set or a clear notifies
		// nothing; other drawable types are ignored.
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof RecyclingGifDrawable) {
			((RecyclingGifDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			// The drawable is a LayerDrawable, so recurse on each layer
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}
}
