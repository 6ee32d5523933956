/*
 * Works like ImageService, with a shared Volley queue and ImageLoader and a 10-entry memory cache
 * backed by files under CACHE_DIR. The difference is that file names come from the full
 * ImageLoader cache key, without trimming. setImage can also take a maximum width and height for
 * the decoded image. The single instance is created on the first getInstance call.
 */
package com.cybelix.services.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.util.Log;
import com.ixreria.util.UrlUtil;

public class ImageServiceV2 {
    /**
     * This is the same text ImageService's tag produces, so the logs of both classes appear under
     * one tag.
     */
    private static final String TAG = "=====ImageService=====";

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static ImageServiceV2 instance;
    /**
     * Static and set by the constructor; only its application context is used.
     */
    private static Context mCtx;

    public static final String CACHE_DIR = ConnectionService.FILE_PATH_PIC + "/volley/";

    private ImageServiceV2(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();

        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            @SuppressWarnings("deprecation")
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

            @Override
            public Bitmap getBitmap(String url) {
                Log.d(TAG, "cache get begin size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());

                Bitmap bm = cache.get(url);

                if (bm != null) {
                    // A recycled bitmap is dropped so that the file on disk is tried instead.
                    if (!bm.isRecycled()) {
                        return bm;
                    } else {
                        cache.remove(url);
                    }
                }

                // The whole key, size prefix included, names the file, so one url loaded with
                // maxWidth 0 and with maxWidth 200 is stored in two different files.
                String path = CACHE_DIR + UrlUtil.encodeUrl(url);
                Log.d(TAG, "url[%s] path[%s]", url, path);

                Log.d(TAG, "cache get end size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());
                // null here makes ImageLoader fetch the image over the network.
                bm = PictureService.getPicByUri(path);

                return bm;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                Log.d(TAG, "cache put begin size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());
                // Stored in memory, then written to its file under CACHE_DIR.
                cache.put(url, bitmap);

                String path = CACHE_DIR + UrlUtil.encodeUrl(url);
                Log.d(TAG, "url[%s] path[%s]", url, path);
                PictureService.pic2File(bitmap, path);
                Log.d(TAG, "cache put end size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());
            }
        });
    }

    /**
     * synchronized lazy creation; later contexts are ignored.
     */
    public static synchronized ImageServiceV2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageServiceV2(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Application context, so the queue outlives any single Activity.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImage(ImageView iv, String url, int drawableId, int errorImageId) {
        // In Volley, 0 for both limits means the image is decoded at full size.
        setImage(iv, url, drawableId, errorImageId, 0, 0);
    }

    public void setImage(ImageView iv, String url, int drawableId, int errorImageId, int maxWidth, int maxHeight) {
        // A null view or url loads nothing and sets no placeholder.
        if (iv == null || url == null) {
            // DO NOTHING
        } else {
            // The image is scaled down to fit maxWidth by maxHeight, and the placeholder and error
            // images are handled by Volley's listener.
            mImageLoader.get(url, ImageLoader.getImageListener(iv, drawableId, errorImageId), maxWidth, maxHeight);
        }

    }

    public void setImage(NetworkImageView iv, String url) {
        // NetworkImageView requests the url through this shared loader and its cache.
        iv.setImageUrl(url, mImageLoader);
    }
}
