/*
 * The state that drives the sequence is next, the index of the next provider to try, and current,
 * the adapter that is loading now. A callback counts only when it comes from current and nothing
 * has loaded yet, so stale or repeated callbacks are ignored. Once an adapter loads, the base
 * class shows it and forwards its events.
 */
package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.InterstitialProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the config's providers one after another, lowest priority number first, until one loads;
 * the load fails with the last provider's error when none does.
 */
public class OrderInterstitialProvider extends InterstitialControllerBase {
    private final List<ProviderInfo> providers;
    private int next;
    private InterstitialProviderAdapter current;

    public OrderInterstitialProvider(Context context, AdResponse response, InterstitialCallback callback) {
        super(context, callback);
        this.providers = new ArrayList<ProviderInfo>(response.getProviders());
        Collections.sort(this.providers, BY_PRIORITY);
    }

    /**
     * Sorts by ascending priority number, so priorities 3, 1, 2 are tried as 1, 2, 3.
     * Collections.sort is stable, so equal priorities keep their order from the config. The native
     * and video loaders use this comparator too.
     */
    static final Comparator<ProviderInfo> BY_PRIORITY = new Comparator<ProviderInfo>() {
        @Override
        public int compare(ProviderInfo a, ProviderInfo b) {
            return a.getPriority() < b.getPriority() ? -1 : (a.getPriority() == b.getPriority() ? 0 : 1);
        }
    };

    @Override
    public void load() {
        next = 0;
        // The code 914 reaches the callback only when no provider yields an adapter at all.
        // Otherwise the last adapter's error is reported.
        loadNext(914, "no provider loaded");
    }

    private void loadNext(int code, String msg) {
        // A provider whose create returns null is skipped, with no error and no callback.
        while (next < providers.size()) {
            ProviderInfo info = providers.get(next++);
            current = InterstitialProviderAdapter.create(info, this);
            if (current != null) {
                AdLogger.logFormat("loading platform %s", info.getPlatform());
                current.load(mContext, info);
                return;
            }
        }
        // Example: if A fails with 3 and then B fails with 5, onLoadFail gets 5. Clearing current
        // first means pause and resume do nothing afterwards.
        current = null;
        callback.onLoadFail(new AdError(code, msg));
    }

    @Override
    public void onLoadSuccess(InterstitialProviderAdapter adapter) {
        // A second success, or a success from an adapter that is no longer current, is ignored.
        if (adapter == current && loaded == null) {
            loaded = adapter;
            callback.onLoadSuccess(adapter);
        }
    }

    @Override
    public void onLoadFail(InterstitialProviderAdapter adapter, int code, String msg) {
        if (adapter == current && loaded == null) {
            AdLogger.logFormat("platform %s load failed: %d %s", adapter.getPlatformName(), code, msg);
            // The failed adapter is destroyed before the next provider is tried.
            adapter.destroy();
            loadNext(code, msg);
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

    /**
     * Later callbacks of the destroyed adapter find neither current nor loaded and are dropped.
     */
    @Override
    public void destroy() {
        if (current != null) {
            current.destroy();
        }
        current = null;
        loaded = null;
        // Moving next to the end means only a new load(), which resets next to 0, starts the
        // sequence again.
        next = providers.size();
    }
}
