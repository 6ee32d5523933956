/*
 * Loads a picture into a fixed box in two steps. decodeResource subsamples while decoding to save
 * memory, and createScaledBitmap draws the centre crop of the result into a new ARGB_8888 bitmap
 * of the exact size. CROP is the only logic, so both helpers always compute the crop case.
 */
package com.ralrilia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales bitmaps to a destination size.
 */
public class ScalingUtilities {

	/**
	 * CROP fills the whole destination and cuts off what sticks out, keeping the centre.
	 */
	public enum ScalingLogic {
		CROP
	}

	/**
	 * Decodes a resource no larger than needed for dstWidth x dstHeight: it is subsampled by the
	 * largest whole factor that still leaves it at least as large as the destination needs.
	 */
	public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size into outWidth and outHeight; if the resource cannot
		// be read they stay non-positive and the factor falls back to 1.
		BitmapFactory.decodeResource(res, resId, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight,
				scalingLogic);
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * A new bitmap of exactly dstWidth x dstHeight from the part of the source the logic keeps.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth,
				dstHeight, scalingLogic);
		Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		// Filtering smooths the scaled pixels; the source is left for the caller to recycle.
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
			return 1;
		}
		final float srcAspect = (float) srcWidth / (float) srcHeight;
		final float dstAspect = (float) dstWidth / (float) dstHeight;
		// cropping keeps the side that fits exactly, so that side decides the factor
		int sampleSize;
		if (srcAspect > dstAspect) {
			// A 4000 by 3000 source for a 400 by 400 box is wider, so the factor is 3000 / 400 =
			// 7; the decoder may round this down to a power of two.
			sampleSize = srcHeight / dstHeight;
		} else {
			sampleSize = srcWidth / dstWidth;
		}
		return Math.max(1, sampleSize);
	}

	private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		final float srcAspect = (float) srcWidth / (float) srcHeight;
		final float dstAspect = (float) dstWidth / (float) dstHeight;
		if (srcAspect > dstAspect) {
			// wider than the destination: cut the sides
			final int srcRectWidth = (int) (srcHeight * dstAspect);
			final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
			// For 1600 by 900 into 400 by 400, the width is 900 and the left edge 350, giving
			// Rect(350, 0, 1250, 900).
			return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
		} else {
			// taller than the destination: cut top and bottom
			final int srcRectHeight = (int) (srcWidth / dstAspect);
			final int srcRectTop = (srcHeight - srcRectHeight) / 2;
			return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
		}
	}
}
