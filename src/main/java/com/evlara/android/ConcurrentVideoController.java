/*
 * Loads every video provider of the response in parallel for VideoControllerBase and keeps the
 * first one that loads. Each adapter gets both this controller, which it tells of its own load
 * outcome through onLoaded or onFailed, and the app-facing listener. The adapters list and the
 * inherited loaded field decide which reports still count: once loaded is set or an adapter has
 * left the list, its reports are ignored. After a win the list holds only the winner, which pause,
 * resume and destroy then act on.
 */
package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.ProviderInfo;
import com.evlara.android.mediation.VideoProviderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads all of the config's video providers at once; the first that loads is the one shown and
 * the others are destroyed. The load fails with the last error once every provider has failed.
 */
public class ConcurrentVideoController extends VideoControllerBase {
    private final List<ProviderInfo> providers;
    private final List<VideoProviderAdapter> adapters = new ArrayList<VideoProviderAdapter>();
    /**
     * Counted against adapters.size(), so with two adapters the second failure ends the load.
     */
    private int failed;

    public ConcurrentVideoController(Context context, AdResponse response, VideoEventListener listener) {
        super(context, listener);
        this.providers = response.getProviders();
    }

    @Override
    public void load() {
        // Kept index-aligned with adapters so each adapter loads with its own ProviderInfo; infos
        // whose create gave null are left out.
        List<ProviderInfo> started = new ArrayList<ProviderInfo>();
        for (ProviderInfo info : providers) {
            VideoProviderAdapter adapter = VideoProviderAdapter.create(info, this, listener);
            if (adapter != null) {
                adapters.add(adapter);
                started.add(info);
            }
        }
        if (adapters.isEmpty()) {
            listener.onLoadFail(new AdError(914, "no provider loaded"));
            return;
        }
        // Every adapter exists before the first load starts, so a failure reported at once counts
        // against the full number.
        List<VideoProviderAdapter> created = new ArrayList<VideoProviderAdapter>(adapters);
        // Uses a snapshot because onLoaded may clear and refill adapters during a load call; once
        // loaded is set, the remaining adapters are never started.
        for (int i = 0; i < created.size() && loaded == null; i++) {
            created.get(i).load(context, started.get(i));
        }
    }

    @Override
    public void onLoaded(VideoProviderAdapter adapter) {
        if (loaded != null || !adapters.contains(adapter)) {
            return;
        }
        loaded = adapter;
        // The losers are destroyed before the list is narrowed to the winner.
        for (VideoProviderAdapter other : adapters) {
            if (other != adapter) {
                other.destroy();
            }
        }
        adapters.clear();
        adapters.add(adapter);
        listener.onLoadSuccess(adapter);
    }

    @Override
    public void onFailed(VideoProviderAdapter adapter, AdError error) {
        if (loaded != null || !adapters.contains(adapter)) {
            return;
        }
        failed++;
        // Unlike the interstitial path, failures are not logged here; the error object of the last
        // failing adapter goes to the listener unchanged.
        if (failed == adapters.size()) {
            listener.onLoadFail(error);
        }
    }

    @Override
    public void pause() {
        for (VideoProviderAdapter adapter : adapters) {
            adapter.pause();
        }
    }

    @Override
    public void resume() {
        for (VideoProviderAdapter adapter : adapters) {
            adapter.resume();
        }
    }

    @Override
    public void destroy() {
        for (VideoProviderAdapter adapter : adapters) {
            adapter.destroy();
        }
        adapters.clear();
        // Clearing the list and the winner leaves both report handlers rejecting every later call.
        loaded = null;
    }
}
