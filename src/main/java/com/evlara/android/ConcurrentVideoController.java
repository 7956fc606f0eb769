package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.ProviderInfo;
import com.evlara.android.mediation.VideoProviderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads all of the response's video providers at once; the first that loads is shown.
 */
public class ConcurrentVideoController implements AdController, VideoProviderAdapter.LoadCallback {
    private final Context context;
    private final List<ProviderInfo> providers;
    private final VideoEventListener listener;
    private final List<VideoProviderAdapter> adapters = new ArrayList<VideoProviderAdapter>();
    private VideoProviderAdapter winner;
    private int failures;
    private boolean destroyed;

    public ConcurrentVideoController(Context context, AdResponse response, VideoEventListener listener) {
        this.context = context;
        this.listener = listener;
        this.providers = new ArrayList<ProviderInfo>(response.getProviders());
    }

    @Override
    public void load() {
        for (ProviderInfo info : providers) {
            VideoProviderAdapter adapter = VideoProviderAdapter.create(info.getClassName());
            if (adapter == null) {
                onFailed(null, AdError.RESPONSE_NULL);
                continue;
            }
            adapters.add(adapter);
            adapter.setListeners(this, listener);
            adapter.load(context, info);
        }
        if (providers.isEmpty()) {
            listener.onLoadFail(AdError.RESPONSE_NULL);
        }
    }

    @Override
    public void onLoaded(VideoProviderAdapter adapter) {
        if (winner == null && !destroyed) {
            winner = adapter;
            listener.onLoadSuccess(adapter);
        }
    }

    @Override
    public void onFailed(VideoProviderAdapter adapter, AdError error) {
        failures++;
        if (winner == null && !destroyed && failures == providers.size()) {
            listener.onLoadFail(error);
        }
    }

    @Override
    public void show() {
        if (winner != null) {
            winner.show();
        }
    }

    @Override
    public void pause() {
        if (winner != null) {
            winner.pause();
        }
    }

    @Override
    public void resume() {
        if (winner != null) {
            winner.resume();
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        for (VideoProviderAdapter adapter : adapters) {
            adapter.destroy();
        }
        adapters.clear();
        winner = null;
    }
}
