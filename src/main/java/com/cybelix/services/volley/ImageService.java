/*
 * Keeps one shared Volley RequestQueue and ImageLoader whose image cache has two levels: an
 * in-memory LruCache and one file per image under CACHE_DIR. getBitmap looks in memory first,
 * drops recycled bitmaps, and then tries the file; putBitmap writes to both. File names come from
 * getRealUrl, which strips anything before "http" in the cache key, so an image's file depends
 * only on its url. The instance is created lazily on the first getInstance call.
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

public class ImageService {
    private static final String TAG = "=====" + ImageService.class.getSimpleName() + "=====";

    /**
     * ImageLoader passes keys that put a size prefix before the url; "#W0#H0" followed by an image
     * url comes back as just that url.
     */
    public static String getRealUrl(String url) {
        // A key without "http" (a user with no head photo has an empty url) is taken as it is.
        int at = url.indexOf("http");
        return at < 0 ? url : url.substring(at);
    }

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static ImageService instance;
    /**
     * Static and set by the constructor; getRequestQueue takes its application context.
     */
    private static Context mCtx;

    /**
     * ImageServiceV2 builds the same directory string, so both classes write files into one
     * folder.
     */
    public static final String CACHE_DIR = ConnectionService.FILE_PATH_PIC + "/volley/";

    private ImageService(Context context) {
        mCtx = context;
        // mRequestQueue is still null here, so this creates the queue the ImageLoader below needs.
        mRequestQueue = getRequestQueue();

        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            @SuppressWarnings("deprecation")
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

            @SuppressWarnings("deprecation")
            @Override
            public Bitmap getBitmap(String url) {
                Log.d(TAG, "cache get begin size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());

                Bitmap bm = cache.get(url);

                if (bm != null) {
                    // A recycled bitmap can no longer be drawn, so it is removed and the lookup
                    // falls through to the file.
                    if (!bm.isRecycled()) {
                        return bm;
                    } else {
                        cache.remove(url);
                    }
                }

                String rUrl = getRealUrl(url);
                String path = CACHE_DIR + UrlUtil.encodeUrl(rUrl);
                Log.d(TAG, "url[%s] path[%s]", rUrl, path);

                Log.d(TAG, "cache get end size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());
                // A file hit is returned without being put back into memory; when this is null,
                // ImageLoader fetches the image over the network.
                bm = PictureService.getPicByUri(path);

                return bm;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                Log.d(TAG, "cache put begin size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());
                // Every image goes into memory and also into its file, whose name is derived from
                // the trimmed url.
                cache.put(url, bitmap);

                String rUrl = getRealUrl(url);
                String path = CACHE_DIR + UrlUtil.encodeUrl(rUrl);
                Log.d(TAG, "url[%s] path[%s]", rUrl, path);
                PictureService.pic2File(bitmap, path);
                Log.d(TAG, "cache put end size=[%d] hit=[%d] miss=[%d]", cache.size(), cache.hitCount(),
                        cache.missCount());
            }
        });
    }

    /**
     * synchronized so two threads cannot each create an instance; the context from the first call
     * is kept and later ones are ignored.
     */
    public static synchronized ImageService getInstance(Context context) {
        if (instance == null) {
            instance = new ImageService(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context is used so the queue does not keep an Activity alive.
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
        // With a null view or url nothing is loaded and no placeholder is set.
        if (iv == null || url == null) {
            // DO NOTHING
        } else {
            // Volley's listener shows drawableId while loading and errorImageId if the request
            // fails.
            mImageLoader.get(url, ImageLoader.getImageListener(iv, drawableId, errorImageId));
        }
    }

    public void setImage(NetworkImageView iv, String url) {
        iv.setImageUrl(url, mImageLoader);
    }
}
