/*
 * Background loader for the gallery list. loadInBackground queries the media store for image file
 * paths, newest added first, and wraps each path in a PhotoItem. deliverResult keeps the list, and
 * onStartLoading hands back the kept list and reloads only when none exists or the content has
 * changed.
 */
package com.ixreria.photo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.ixreria.photo.vo.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's pictures from the media store, newest first, as file Uris (the gallery shows
 * and returns them by their file path). The list is loaded once and kept until the loader is reset.
 */
public class PhotoGalleryAsyncLoader extends AsyncTaskLoader<List<PhotoItem>> {

	private List<PhotoItem> mPhotoListItem;

	public PhotoGalleryAsyncLoader(Context context) {
		super(context);
	}

	@Override
	public List<PhotoItem> loadInBackground() {
		List<PhotoItem> items = new ArrayList<PhotoItem>();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list rather than an error.
		if (cursor == null) {
			return items;
		}
		try {
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataColumn);
				// Rows with a null path are left out, so the list may be shorter than the cursor.
				if (path != null) {
					items.add(new PhotoItem(Uri.fromFile(new File(path))));
				}
			}
		} finally {
			// Closed in finally so a failing column lookup does not leave the cursor open.
			cursor.close();
		}
		return items;
	}

	@Override
	public void deliverResult(List<PhotoItem> data) {
		// A result that arrives after reset is dropped and not kept.
		if (isReset()) {
			return;
		}
		mPhotoListItem = data;
		// While stopped, the list is only kept; the next onStartLoading delivers it.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mPhotoListItem != null) {
			deliverResult(mPhotoListItem);
		}
		if (takeContentChanged() || mPhotoListItem == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mPhotoListItem = null;
	}
}
