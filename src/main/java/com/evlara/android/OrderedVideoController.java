/*
 * The same loading order as the interstitial controller, but results go to a VideoEventListener
 * and errors travel as AdError objects. Only callbacks from current count, and only while nothing
 * has loaded yet. Each adapter receives both this controller, for load results, and the listener.
 */
package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.ProviderInfo;
import com.evlara.android.mediation.VideoProviderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the config's video providers one after another, lowest priority number first, until one
 * loads; the load fails with the last provider's error when none does.
 */
public class OrderedVideoController extends VideoControllerBase {
    private final List<ProviderInfo> providers;
    private int next;
    private VideoProviderAdapter current;

    public OrderedVideoController(Context context, AdResponse response, VideoEventListener listener) {
        super(context, listener);
        this.providers = new ArrayList<ProviderInfo>(response.getProviders());
        // Uses the interstitial comparator, so ties keep their order from the config here as well.
        Collections.sort(this.providers, OrderInterstitialProvider.BY_PRIORITY);
    }

    @Override
    public void load() {
        next = 0;
        // The code 914 is reported only when no provider produces an adapter.
        loadNext(new AdError(914, "no provider loaded"));
    }

    private void loadNext(AdError error) {
        while (next < providers.size()) {
            ProviderInfo info = providers.get(next++);
            current = VideoProviderAdapter.create(info, this, listener);
            if (current != null) {
                current.load(context, info);
                return;
            }
        }
        // Once every provider is used up, current is cleared so pause and resume do nothing, and
        // the last adapter's error is passed on.
        current = null;
        listener.onLoadFail(error);
    }

    @Override
    public void onLoaded(VideoProviderAdapter adapter) {
        // Only the first success from the current adapter is accepted.
        if (adapter == current && loaded == null) {
            loaded = adapter;
            listener.onLoadSuccess(adapter);
        }
    }

    @Override
    public void onFailed(VideoProviderAdapter adapter, AdError error) {
        if (adapter == current && loaded == null) {
            // The failing adapter is destroyed before the loop moves on, and its error becomes the
            // one reported if no later provider loads.
            adapter.destroy();
            loadNext(error);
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
        }
        current = null;
        loaded = null;
        // After destroy, only a new load(), which resets next, tries the providers again.
        next = providers.size();
    }
}
