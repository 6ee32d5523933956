package com.ixreria.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载图片到 ImageView：先查内存缓存，再在后台查磁盘缓存、下载（http 地址）或读本地文件，
 * 按 imageSize 缩小后显示并存入缓存。加载中显示 setLoadingImage 给的图片。
 */
public class ImageFetcher {
	private static final String TAG = "=====ImageFetcher=====";
	private static final int FADE_IN_TIME = 200;
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;

	protected Resources mResources;
	protected int mImageWidth;
	protected int mImageHeight;

	/**
	 * @param imageSize the target width and height, in pixels, the pictures are reduced to
	 */
	public ImageFetcher(Context context, int imageSize) {
		mResources = context.getResources();
		mImageWidth = imageSize;
		mImageHeight = imageSize;
	}

	/**
	 * Loads the picture named by data (an http(s) URL or a local file path) into the view.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		BitmapDrawable value = null;
		if (mImageCache != null) {
			value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		}
		if (value != null) {
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		}
	}

	/**
	 * Set placeholder bitmap that shows when the background thread is running.
	 */
	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	/**
	 * Adds an {@link ImageCache} to this fetcher, kept by the fragment manager.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * If set to true, the image will fade-in once it has been loaded by the background thread.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * While true (e.g. the screen is paused), running loads stop early and show nothing.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Disk entries are written whole as each picture is cached, so nothing stays pending; this only
	 * makes sure the cache directory still exists for later writes.
	 */
	public void flushCache() {
		if (mImageCache != null) {
			File f = mImageCache.getDiskCacheFile("");
			if (f != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
		}
	}

	/**
	 * Releases the memory cache; the fetcher loads without a cache afterwards.
	 */
	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
			mImageCache = null;
		}
	}

	/**
	 * Loads one picture: disk cache, then the network or the local file.
	 */
	protected Bitmap processBitmap(Object data) {
		String dataString = String.valueOf(data);
		File file = null;
		if (dataString.startsWith("http://") || dataString.startsWith("https://")) {
			file = mImageCache != null ? mImageCache.getDiskCacheFile(dataString + "#src") : null;
			if (file == null) {
				file = new File(System.getProperty("java.io.tmpdir"), ImageCache.hashKeyForDisk(dataString));
			}
			if (!file.exists() && !downloadUrlToFile(dataString, file)) {
				return null;
			}
		} else {
			file = new File(dataString);
			if (!file.exists()) {
				return null;
			}
		}
		return decodeSampledBitmapFromFile(file.getAbsolutePath(), mImageWidth, mImageHeight);
	}

	private boolean downloadUrlToFile(String urlString, File file) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(tmp), IO_BUFFER_SIZE);
			byte[] buf = new byte[IO_BUFFER_SIZE];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			Log.e(TAG, "Error in downloadBitmap - " + e);
			tmp.delete();
			return false;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Decodes a file to a bitmap no smaller than the requested size, sampled down by a power of 2.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Cancels a load already running for this view when it is for other data.
	 *
	 * @return true when a new load should start
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private final Object data;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			final String dataString = String.valueOf(data);
			Bitmap bitmap = null;
			BitmapDrawable drawable = null;
			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(dataString);
			}
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = processBitmap(data);
			}
			if (bitmap != null) {
				drawable = new RecyclingBitmapDrawable(mResources, bitmap);
				if (mImageCache != null) {
					mImageCache.addBitmapToCache(dataString, drawable);
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			if (isCancelled() || mExitTasksEarly) {
				value = null;
			}
			final ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				setImageDrawable(imageView, value);
			}
		}

		/**
		 * @return the view, while it still waits for this task's picture
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}
	}

	/**
	 * The placeholder shown while a load runs; it remembers its task.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	private void setImageDrawable(ImageView imageView, Drawable drawable) {
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), drawable });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}
}
