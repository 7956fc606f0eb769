/*
 * Fetches images through one shared instance whose thread pool runs one task per download request.
 * fetch opens the connection through HttpHelper with a 15-second value for both timeouts, checks
 * for a 2xx status and decodes the body; every failure ends in null, which download drops without
 * telling the listener.
 */
package com.evlara.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evlara.android.common.image.ImageLoadListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and decodes images on background threads; the listener hears of each image that
 * decoded, on that thread. A failed download is only logged.
 */
public class ImageDownloader {
    private static final ImageDownloader INSTANCE = new ImageDownloader();

    /**
     * A cached pool starts a new thread whenever none is idle, so simultaneous downloads run in
     * parallel with no fixed bound.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ImageDownloader() {
    }

    public static ImageDownloader getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final ImageLoadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = fetch(url);
                // A body that does not decode also gives null, so the listener hears nothing for
                // it either.
                if (bitmap != null && listener != null) {
                    listener.loadSuccess(url, bitmap);
                }
            }
        });
    }

    static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            int timeout = (int) TimeUnit.SECONDS.toMillis(15);
            connection = HttpHelper.openConnection(null, url, null, timeout, timeout);
            // Integer division keeps only the status class: 200 and 204 give 2 and pass, 304 gives
            // 3 and fails.
            if (connection.getResponseCode() / 100 != 2) {
                AdLogger.logErrorFormat("image download failed, code: %d, url: %s", connection.getResponseCode(), url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AdLogger.logError("image download failed: " + e.getMessage());
            return null;
        } finally {
            // Null when opening the connection threw, so there is nothing to release.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
