// Stand-in for the Sina Weibo SDK (not served): what a Weibo message carries, with its thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		// Kept as PNG here, where the Weibo SDK compresses the thumbnail to JPEG.
		thumbData = toPng(bitmap);
	}

	static byte[] toPng(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
