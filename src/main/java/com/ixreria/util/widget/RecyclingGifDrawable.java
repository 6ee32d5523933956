package com.ixreria.util.widget;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ixreria.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A GifDrawable that recycles itself once its display count falls to zero after it has been shown
 * at least once.
 */
public class RecyclingGifDrawable extends GifDrawable {
    static final String LOG_TAG = "CountingRecyclingGifDrawable";

    private int mDisplayRefCount = 0;
    private boolean mHasBeenDisplayed;

    public RecyclingGifDrawable(AssetFileDescriptor afd) throws IOException {
    	super(afd);
    	init();
    }
    
    public RecyclingGifDrawable(AssetManager assets, String assetName) throws IOException {
    	super(assets, assetName);
    	init();
    }
    
    public RecyclingGifDrawable(Resources res, int resId) throws Resources.NotFoundException, IOException {
    	super(res, resId);
    	init();
    }
    
    public RecyclingGifDrawable(FileDescriptor fd) throws IOException {
    	super(fd);
    	init();
    }
    
    public RecyclingGifDrawable(InputStream stream) throws IOException {
    	super(stream);
    	init();
    }
    
    public RecyclingGifDrawable(String filePath) throws IOException {
    	super(filePath);
    	init();
    }


    private void init()
    {
    	// Bounds are set to the intrinsic size so callers that read getBounds(), such as
    	// ImageSpan, can draw it without sizing it first.
    	setBounds(0, 0, this.getIntrinsicWidth(), this.getIntrinsicHeight());
    }
    /**
     * Notify the drawable that the displayed state has changed. Internally a
     * count is kept so that the drawable knows when it is no longer being
     * displayed.
     *
     * @param isDisplayed - Whether the drawable is being displayed or not
     */
    public void setIsDisplayed(boolean isDisplayed) {
        // Every true must be paired with exactly one false. An extra false drives the count below
        // zero, which still counts as unused.
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                // A drawable that was never shown is never recycled, even when the count is zero.
                mHasBeenDisplayed = true;
            } else {
                mDisplayRefCount--;
            }
        }

        // Check to see if recycle() can be called
        checkState();
    }

    /**
     * Recycles the drawable once it is no longer displayed.
     */
    private synchronized void checkState() {
        // If the display ref count = 0, and this drawable
        // has been displayed, then recycle
        if (mDisplayRefCount <= 0 && mHasBeenDisplayed) {
        	Log.d(LOG_TAG, "No longer being used or cached so recycling. " + toString());
            // recycle() frees the GIF's native data, and nothing here reloads it. Every later call
            // made while the count is at or below zero recycles again.
            recycle();
        }
    }

}
