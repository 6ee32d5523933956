/*
 * loadImage either shows a cached drawable at once or sets an AsyncDrawable placeholder that
 * points to a BitmapWorkerTask. That task runs processBitmap on a pool thread and caches the
 * result; back on the UI thread it shows the picture only if the view's placeholder still belongs
 * to it. The link from view to task lets a view reused for other data cancel its old load, and
 * lets a finished task see that its view has moved on. Without a cache, downloads go to the
 * temporary directory and nothing is kept in memory.
 */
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

import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixvolin.util.MD5;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 异步加载图片到 ImageView：先查内存缓存，再在后台读本地文件或磁盘缓存里下载好的图片（http 地址，
 * 没有时先下载），按 imageSize 缩小后显示并存入缓存。加载中显示 setLoadingImage 给的图片。
 */
public class ImageFetcher {
	private static final int FADE_IN_TIME = 200;

	/**
	 * Null until addImageCache is called, and again after closeCache.
	 */
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;

	private final Resources mResources;
	private final int mImageSize;

	/**
	 * @param imageSize the target width and height, in pixels, the pictures are reduced to
	 */
	public ImageFetcher(Context context, int imageSize) {
		mResources = context.getResources();
		mImageSize = imageSize;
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
			// The key is the data's string form, the same key the worker stores under.
			value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		}
		if (value != null) {
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
			// The placeholder goes in before the task runs, so a later call for this view finds
			// the task through it.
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
	 * Pictures reach the disk whole as they are downloaded, so nothing is pending.
	 */
	public void flushCache() {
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
	 * Loads one picture: the local file, or the downloaded one (downloaded first when missing).
	 */
	private Bitmap processBitmap(Object data) {
		String path = String.valueOf(data);
		if (path.startsWith("http://") || path.startsWith("https://")) {
			// Downloaded pictures are kept under the MD5 of the URL, in the disk cache or else the
			// temporary directory, so a second load skips the download.
			File file = mImageCache != null ? mImageCache.getDiskCacheFile(path) : null;
			if (file == null) {
				file = new File(System.getProperty("java.io.tmpdir"), new MD5().getMD5ofStrLowerCase(path));
			}
			// A downLoadFile result other than 0 counts as failure, and nothing is shown.
			if (!file.exists() && HttpDownloader.downLoadFile(path, file.getPath()) != 0) {
				return null;
			}
			path = file.getPath();
		}
		// Local paths and downloaded files are both read and reduced to mImageSize here.
		return PictureService.getPicByUri(path, mImageSize);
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
			// A task for other data, or for none, is cancelled; cancel(true) also interrupts its
			// thread.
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
			// The load is skipped, leaving a null result, when the task is cancelled, when the
			// view has moved on to another task or been collected, or while loads are told to exit
			// early.
			if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = processBitmap(data);
			}
			if (bitmap != null) {
				drawable = new RecyclingBitmapDrawable(mResources, bitmap);
				if (mImageCache != null) {
					// Cached even if the view has moved on, so a later request for the same data
					// hits memory.
					mImageCache.addBitmapToCache(dataString, drawable);
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			// Checked again on the UI thread, since either may have changed while the picture
			// loaded.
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
			// A view recycled for other data holds another placeholder, so this task no longer
			// owns it.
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
		/**
		 * Held weakly so that the placeholder does not keep a finished or abandoned task
		 * reachable.
		 */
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
			// Fades from transparent to the picture over FADE_IN_TIME milliseconds.
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), drawable });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}
}
