package com.evlara.android;

import android.widget.ImageView;

import com.evlara.android.common.image.ImageLoader;
import com.evlara.android.common.image.ImageLoaderConfig;

import java.io.File;

/**
 * Shows an ad image in an ImageView through ImageLoader, which it initialises on first use with a
 * cache under the app's cache dir.
 */
public class ImageHelper {
    private static final long DISK_CACHE_SIZE = 20L * 1024 * 1024;

    public static void display(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        // ImageLoader keeps only the first config, so this initialises it once.
        loader.init(new ImageLoaderConfig(new File(imageView.getContext().getCacheDir(), "evlara_images"),
                (int) (Runtime.getRuntime().maxMemory() / 8), DISK_CACHE_SIZE));
        loader.display(imageView, url);
    }
}
