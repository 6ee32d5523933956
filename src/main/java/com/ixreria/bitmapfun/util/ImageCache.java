/*
 * Keeps decoded pictures in an LruCache bounded in kilobytes, and names files in a disk directory
 * after the MD5 of each picture's key. The single instance lives in a retained fragment without a
 * view, so getInstance returns the same cache after an activity is recreated. A
 * RecyclingBitmapDrawable is flagged while the memory cache holds it and unflagged when it leaves.
 */
package com.ixreria.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import com.ixvolin.util.MD5;

import java.io.File;

/**
 * 图片缓存：内存（LruCache，按字节计）加磁盘（下载的图片存在缓存目录下，以地址的 MD5 为名）。
 */
public class ImageCache {
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB, in KB

	private final ImageCacheParams mCacheParams;
	private LruCache<String, BitmapDrawable> mMemoryCache;

	private ImageCache(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		// The LruCache budget is in the unit that sizeOf returns, kilobytes.
		mMemoryCache = new LruCache<String, BitmapDrawable>(mCacheParams.memCacheSize) {
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
					BitmapDrawable newValue) {
				// Runs whenever an entry leaves, whether by eviction, remove or replacement, so
				// the flag tracks whether the cache still holds the drawable.
				if (oldValue instanceof RecyclingBitmapDrawable) {
					((RecyclingBitmapDrawable) oldValue).setIsCached(false);
				}
			}

			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				Bitmap bitmap = value.getBitmap();
				// Example: a 100x100 ARGB_8888 bitmap has 400-byte rows, 40000 bytes in all,
				// counted as 39 KB; anything under 1 KB counts as 1, so no entry is free.
				int kb = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				return kb == 0 ? 1 : kb;
			}
		};
		// The disk directory is made up front so that downloads can be written into it.
		if (mCacheParams.diskCacheDir != null && !mCacheParams.diskCacheDir.exists()) {
			mCacheParams.diskCacheDir.mkdirs();
		}
	}

	/**
	 * Returns the cache kept by the fragment manager (so it outlives a configuration change), or
	 * makes one with these parameters.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		RetainFragment mRetainFragment = findOrCreateRetainFragment(fragmentManager);
		ImageCache imageCache = (ImageCache) mRetainFragment.getObject();
		// The parameters apply only when no cache exists yet; a retained cache keeps the ones it
		// was made with.
		if (imageCache == null) {
			imageCache = new ImageCache(cacheParams);
			mRetainFragment.setObject(imageCache);
		}
		return imageCache;
	}

	public void addBitmapToCache(String data, BitmapDrawable value) {
		if (data == null || value == null) {
			return;
		}
		if (value instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) value).setIsCached(true);
		}
		mMemoryCache.put(data, value);
	}

	public BitmapDrawable getBitmapFromMemCache(String data) {
		BitmapDrawable value = mMemoryCache.get(data);
		// A drawable whose bitmap has been recycled cannot be drawn, so it is dropped and reported
		// as a miss.
		if (value != null && value.getBitmap().isRecycled()) {
			mMemoryCache.remove(data);
			return null;
		}
		return value;
	}

	/**
	 * @return the file the disk cache keeps the picture of this key in, or null without a disk cache
	 */
	public File getDiskCacheFile(String data) {
		if (mCacheParams.diskCacheDir == null) {
			return null;
		}
		// This only builds the file's name; the file may not exist yet.
		return new File(mCacheParams.diskCacheDir, new MD5().getMD5ofStrLowerCase(data));
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * 缓存参数
	 */
	public static class ImageCacheParams {
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public File diskCacheDir;

		/**
		 * @param diskCacheDirectory the directory of the disk cache (a full path)
		 */
		public ImageCacheParams(Context context, String diskCacheDirectory) {
			diskCacheDir = diskCacheDirectory == null ? null : new File(diskCacheDirectory);
		}

		/**
		 * Sets the memory cache size to a share of the largest heap the app may use.
		 *
		 * @param percent between 0.01 and 0.8
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.01 and 0.8 (inclusive)");
			}
			// Example: 0.25 of a 64 MB heap, 67108864 bytes, gives 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private static final String RETAIN_TAG = "ImageCache";

	private static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
		RetainFragment mRetainFragment = (RetainFragment) fm.findFragmentByTag(RETAIN_TAG);
		if (mRetainFragment == null) {
			mRetainFragment = new RetainFragment();
			// commitAllowingStateLoss lets the fragment be added even after the activity's state
			// has been saved.
			fm.beginTransaction().add(mRetainFragment, RETAIN_TAG).commitAllowingStateLoss();
		}
		return mRetainFragment;
	}

	/**
	 * A fragment without a view, kept across configuration changes, that holds the cache.
	 */
	public static class RetainFragment extends Fragment {
		private Object mObject;

		public RetainFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this instance, and the cache in it, when the activity is recreated.
			setRetainInstance(true);
		}

		public void setObject(Object object) {
			mObject = object;
		}

		public Object getObject() {
			return mObject;
		}
	}
}
