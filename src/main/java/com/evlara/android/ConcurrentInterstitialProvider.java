/*
 * Runs a race among interstitial providers for InterstitialControllerBase. load creates one
 * adapter per ProviderInfo and starts each, and the adapters report back through onLoadSuccess and
 * onLoadFail, passing themselves. The adapters list is shared state: it holds every live adapter
 * until a winner is chosen, then only the winner, so pause, resume and destroy reach just the
 * adapters still alive. The inherited loaded field marks the race as decided and turns later
 * reports into no-ops.
 */
package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.InterstitialProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads all of the config's providers at once; the first that loads is the one shown and the
 * others are destroyed. The load fails with the last error once every provider has failed.
 */
public class ConcurrentInterstitialProvider extends InterstitialControllerBase {
    private final List<ProviderInfo> providers;
    private final List<InterstitialProviderAdapter> adapters = new ArrayList<InterstitialProviderAdapter>();
    /**
     * Failure reports accepted so far; the load fails only when this reaches adapters.size(), e.g.
     * with three adapters only the third report reaches the callback.
     */
    private int failed;

    public ConcurrentInterstitialProvider(Context context, AdResponse response, InterstitialCallback callback) {
        super(context, callback);
        this.providers = response.getProviders();
    }

    @Override
    public void load() {
        // Holds only the infos whose adapter was created, so started.get(i) stays paired with the
        // i-th adapter; a provider for which create gives null is skipped.
        List<ProviderInfo> started = new ArrayList<ProviderInfo>();
        for (ProviderInfo info : providers) {
            InterstitialProviderAdapter adapter = InterstitialProviderAdapter.create(info, this);
            if (adapter != null) {
                adapters.add(adapter);
                started.add(info);
            }
        }
        if (adapters.isEmpty()) {
            callback.onLoadFail(new AdError(914, "no provider loaded"));
            return;
        }
        // All adapters exist before the first load starts, so a failure reported at once is
        // counted against the full number.
        List<InterstitialProviderAdapter> created = new ArrayList<InterstitialProviderAdapter>(adapters);
        // Walks a copy because a success reported inside load shrinks adapters to the winner,
        // which would break the pairing with started; the loaded check stops starting further
        // providers once one has won.
        for (int i = 0; i < created.size() && loaded == null; i++) {
            created.get(i).load(mContext, started.get(i));
        }
    }

    @Override
    public void onLoadSuccess(InterstitialProviderAdapter adapter) {
        // Drops reports that come after the race is decided, or from an adapter that is not in the
        // list.
        if (loaded != null || !adapters.contains(adapter)) {
            return;
        }
        loaded = adapter;
        for (InterstitialProviderAdapter other : adapters) {
            if (other != adapter) {
                other.destroy();
            }
        }
        // From here on adapters holds only the winner.
        adapters.clear();
        adapters.add(adapter);
        callback.onLoadSuccess(adapter);
    }

    @Override
    public void onLoadFail(InterstitialProviderAdapter adapter, int code, String msg) {
        if (loaded != null || !adapters.contains(adapter)) {
            return;
        }
        AdLogger.logFormat("platform %s load failed: %d %s", adapter.getPlatformName(), code, msg);
        failed++;
        // The error passed on is the last failing adapter's; the earlier ones are only logged.
        if (failed == adapters.size()) {
            callback.onLoadFail(new AdError(code, msg));
        }
    }

    @Override
    public void pause() {
        for (InterstitialProviderAdapter adapter : adapters) {
            adapter.pause();
        }
    }

    @Override
    public void resume() {
        for (InterstitialProviderAdapter adapter : adapters) {
            adapter.resume();
        }
    }

    @Override
    public void destroy() {
        for (InterstitialProviderAdapter adapter : adapters) {
            adapter.destroy();
        }
        // With adapters empty, a late report from a destroyed adapter fails the contains check and
        // is ignored.
        adapters.clear();
        loaded = null;
    }
}
