// Stand-in for the Sina Weibo SDK (not served): an image to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		// Kept as PNG here, where the Weibo SDK compresses to JPEG.
		imageData = toPng(bitmap);
	}
}
