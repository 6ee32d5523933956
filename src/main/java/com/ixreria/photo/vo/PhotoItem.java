/*
 * Value holder for one gallery entry: an image Uri set once at construction, and a checked flag
 * the gallery can change.
 */
package com.ixreria.photo.vo;

import android.net.Uri;

/**
 * One picture of the device in the photo gallery: the file Uri of the full image and whether the
 * user has ticked it.
 */
public class PhotoItem {

	private Uri fullImageUri;
	private boolean checked;

	public PhotoItem(Uri fullImageUri) {
		this.fullImageUri = fullImageUri;
	}

	public Uri getFullImageUri() {
		return fullImageUri;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
