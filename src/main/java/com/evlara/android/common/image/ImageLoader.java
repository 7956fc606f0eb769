/*
 * Process-wide singleton that shows remote images in ImageViews. It reads from a BitmapCache first
 * and falls back to the ImageDownloader, posting downloaded bitmaps to the main thread and storing
 * them in the cache. init() must run first: until then display() returns without doing anything
 * because cache is null.
 */
package com.evlara.android.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.evlara.android.BitmapCache;
import com.evlara.android.ImageDownloader;

public class ImageLoader {
    /**
     * When true, caught exceptions are logged under TAG; otherwise they are swallowed silently.
     */
    public static boolean DEBUG = false;
    private static final String TAG = ImageLoader.class.getSimpleName();

    private BitmapCache cache;
    private ImageDownloader downloader;
    private Handler mHandler;

    private ImageLoader() {
    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first initialized, which
     * happens on the first getInstance call.
     */
    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns without effect for a null view, an empty URL or a missing cache. A cache hit sets
     * the bitmap synchronously on the caller's thread; a miss starts a download.
     */
    public void display(final ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (cache == null) {
                return;
            }
            Bitmap bitmap = null;
            try {
                // A failed cache read is treated like a miss.
                bitmap = cache.get(url);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                downloader.download(url, new ImageLoadListener() {
                    @Override
                    public void loadSuccess(final String url, final Bitmap bitmap) {
                        // The callback may arrive off the main thread, so the view update is
                        // posted to mHandler, while put and flush run on the callback's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                        cache.put(url, bitmap);
                        cache.flush();
                    }
                });
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * On a cache hit the listener is called at once and the downloader still runs, so the listener
     * can get loadSuccess twice. Before init(), the null cache throws and the exception is caught
     * here.
     */
    public void download(String url, ImageLoadListener imageLoadListener) {
        try {
            Bitmap bitmap = cache.get(url);
            if (bitmap != null && imageLoadListener != null) {
                //有缓存,直接回调
                imageLoadListener.loadSuccess(url, bitmap);
            }
            downloader.download(url, imageLoadListener);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Each member is created only if it is null, so a second call keeps the first config.
     */
    public void init(ImageLoaderConfig config) {
        if (cache == null) {
            cache = new BitmapCache(config.diskCacheDir, config.memoryCacheSize, config.diskCacheSize);
        }
        if (downloader == null) {
            downloader = ImageDownloader.getInstance();
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static class InstanceHolder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }
}
