/*
 * Makes a fresh full-page view for each banner picture url.
 */
package com.caldetra.util.cycleViewPager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds the image views the turning banner shows.
 */
public class ViewFactory {

	/**
	 * An image view filling its page that loads the picture at url through the image loader
	 * (configured by the screen that shows the banner).
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The loader fetches and sets the picture later, so the view is returned before it has an
		// image.
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
