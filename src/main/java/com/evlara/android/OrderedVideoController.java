package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.ProviderInfo;
import com.evlara.android.mediation.VideoProviderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the response's video providers one after another, by priority, until one loads; that one
 * is shown.
 */
public class OrderedVideoController implements AdController, VideoProviderAdapter.LoadCallback {
    private final Context context;
    private final List<ProviderInfo> providers;
    private final VideoEventListener listener;
    private int index = -1;
    private VideoProviderAdapter current;
    private boolean loaded;
    private AdError lastError = AdError.RESPONSE_NULL;

    public OrderedVideoController(Context context, AdResponse response, VideoEventListener listener) {
        this.context = context;
        this.listener = listener;
        this.providers = new ArrayList<ProviderInfo>(response.getProviders());
        Collections.sort(providers, new Comparator<ProviderInfo>() {
            @Override
            public int compare(ProviderInfo a, ProviderInfo b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
    }

    @Override
    public void load() {
        index++;
        if (index >= providers.size()) {
            current = null;
            listener.onLoadFail(lastError);
            return;
        }
        ProviderInfo info = providers.get(index);
        current = VideoProviderAdapter.create(info.getClassName());
        if (current == null) {
            load();
            return;
        }
        current.setListeners(this, listener);
        current.load(context, info);
    }

    @Override
    public void onLoaded(VideoProviderAdapter adapter) {
        if (adapter == current && !loaded) {
            loaded = true;
            listener.onLoadSuccess(adapter);
        }
    }

    @Override
    public void onFailed(VideoProviderAdapter adapter, AdError error) {
        if (adapter == current && !loaded) {
            lastError = error;
            adapter.destroy();
            load();
        }
    }

    @Override
    public void show() {
        if (loaded) {
            current.show();
        }
    }

    @Override
    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    @Override
    public void resume() {
        if (current != null) {
            current.resume();
        }
    }

    @Override
    public void destroy() {
        if (current != null) {
            current.destroy();
            current = null;
        }
        loaded = false;
    }
}
