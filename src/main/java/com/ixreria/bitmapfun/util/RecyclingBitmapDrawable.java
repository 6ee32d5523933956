/*
 * Reference-counted bitmap drawable: views call setIsDisplayed and caches call setIsCached, each
 * true or false call moving one of two counters up or down. Every change runs checkState, which
 * recycles the bitmap once both counts are at or below zero. The counters are changed under the
 * object's lock, so calls from different threads keep the counts whole.
 */
package com.ixreria.bitmapfun.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixreria.util.Log;

/**
 * A BitmapDrawable that counts how many views show it and how many caches hold it, and recycles
 * its bitmap once neither does (after it has been shown or cached at least once).
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	static final String TAG = "CountingRecyclingBitmapDrawable";

	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;
	/**
	 * Stays false until the first display, so a drawable that was only cached and then evicted
	 * keeps its bitmap.
	 */
	private boolean mHasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * @param isDisplayed whether a view starts (true) or stops (false) showing this drawable
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed = true;
			} else {
				mDisplayRefCount--;
			}
		}
		checkState();
	}

	/**
	 * @param isCached whether a cache starts (true) or stops (false) holding this drawable
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		// Example: cached once and shown in one view gives counts (1, 1); the view drops it (1, 0)
		// and it is kept; the cache evicts it (0, 0) and the bitmap is recycled.
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
			Log.d(TAG, "No longer being used or cached so recycling. " + toString());
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
