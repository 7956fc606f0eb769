package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.VideoProviderAdapter;

/**
 * What the order and concurrent video controllers share: only the adapter that loaded is shown.
 */
abstract class VideoControllerBase implements AdController, VideoProviderAdapter.LoadCallback {
    protected final Context context;
    protected final VideoEventListener listener;
    protected VideoProviderAdapter loaded;

    VideoControllerBase(Context context, VideoEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void show() {
        if (loaded != null) {
            loaded.show();
        }
    }
}
