package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.NativeProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads a native config's providers one after another, lowest priority number first, until one
 * loads; the load fails with the last provider's error when none does. The adapter that loaded
 * keeps reporting its clicks and impressions to the callback.
 */
public class NativeAdLoader {
    private final Context mContext;
    private final NativeCallback callback;
    private final List<ProviderInfo> providers;
    private int next;

    public NativeAdLoader(Context context, AdResponse config, NativeCallback callback) {
        this.mContext = context;
        this.callback = callback;
        this.providers = new ArrayList<ProviderInfo>(config.getProviders());
        Collections.sort(this.providers, OrderInterstitialProvider.BY_PRIORITY);
    }

    public void load() {
        next = 0;
        loadNext(new AdError(914, "no provider loaded"));
    }

    private void loadNext(AdError error) {
        while (next < providers.size()) {
            ProviderInfo info = providers.get(next++);
            NativeProviderAdapter adapter = NativeProviderAdapter.create(info, relay);
            if (adapter != null) {
                AdLogger.logFormat("loading platform %s", info.getPlatform());
                adapter.load(mContext, info);
                return;
            }
        }
        callback.onLoadFail(error);
    }

    private final NativeCallback relay = new NativeCallback() {
        @Override
        public void onLoadFail(AdError error) {
            loadNext(error);
        }

        @Override
        public void onLoadSuccess(NativeProviderAdapter provider) {
            callback.onLoadSuccess(provider);
        }

        @Override
        public void onClick() {
            callback.onClick();
        }

        @Override
        public void onImpress() {
            callback.onImpress();
        }
    };
}
