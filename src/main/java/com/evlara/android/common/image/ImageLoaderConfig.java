package com.evlara.android.common.image;

import java.io.File;

/**
 * Where ImageLoader keeps its disk cache and how large its memory (bytes of bitmaps) and disk
 * caches may grow.
 */
public class ImageLoaderConfig {
    final File diskCacheDir;
    final int memoryCacheSize;
    final long diskCacheSize;

    public ImageLoaderConfig(File diskCacheDir, int memoryCacheSize, long diskCacheSize) {
        this.diskCacheDir = diskCacheDir;
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
    }
}
