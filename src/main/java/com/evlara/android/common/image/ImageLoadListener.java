package com.evlara.android.common.image;

import android.graphics.Bitmap;

/**
 * Told when an image has been downloaded and decoded; it may be called off the main thread.
 */
public interface ImageLoadListener {
    void loadSuccess(String url, Bitmap bitmap);
}
