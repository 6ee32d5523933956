package com.ixreria.bitmapfun.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pengim.R;
import com.ixreria.util.widget.RecyclingGifDrawable;

/**
 * ImageView that tells a {@link RecyclingBitmapDrawable} or {@link RecyclingGifDrawable} when it
 * starts and stops being shown, so it can be recycled once unused. The attributes roundWidth and roundHeight (pixels) give
 * the picture rounded corners; 0 (the default) keeps square corners.
 */
public class RecyclingImageView extends ImageView {

	private int roundWidth = 0;
	private int roundHeight = 0;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclingImageView, defStyle, 0);
		roundWidth = a.getDimensionPixelSize(R.styleable.RecyclingImageView_roundWidth, 0);
		roundHeight = a.getDimensionPixelSize(R.styleable.RecyclingImageView_roundHeight, 0);
		a.recycle();
	}

	/**
	 * @see android.widget.ImageView#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		setImageDrawable(null);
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

	@Override
	protected void onDraw(Canvas canvas) {
		if (roundWidth <= 0 && roundHeight <= 0) {
			super.onDraw(canvas);
			return;
		}
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * Notifies the drawable that it's displayed state has changed.
	 */
	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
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
