package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.NativeProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the providers of a native config one after another, in the server's order, until one
 * loads; each adapter is created by its class name. The adapter that loaded keeps reporting its
 * clicks and impressions to the callback.
 */
public class NativeAdLoader {
    private final Context mContext;
    private final List<ProviderInfo> providers;
    private final NativeCallback callback;
    private int index;
    private AdError lastError = AdError.RESPONSE_NULL;

    public NativeAdLoader(Context context, AdResponse config, NativeCallback callback) {
        this.mContext = context;
        this.providers = config.getProviders() == null ? new ArrayList<ProviderInfo>() : new ArrayList<ProviderInfo>(config.getProviders());
        this.callback = callback;
    }

    public void load() {
        if (index >= providers.size()) {
            callback.onLoadFail(lastError);
            return;
        }
        ProviderInfo info = providers.get(index++);
        final NativeProviderAdapter adapter;
        try {
            adapter = (NativeProviderAdapter) Class.forName(info.getClassName()).newInstance();
        } catch (Exception e) {
            AdLogger.logErrorFormat("cannot create native adapter %s", info.getClassName());
            lastError = new AdError(AdError.RESPONSE_NULL.getCode(), "cannot create adapter " + info.getClassName());
            load();
            return;
        }
        adapter.setCallback(new NativeCallback() {
            @Override
            public void onLoadFail(AdError error) {
                AdLogger.logFormat("platform %s load failed", adapter.getPlatformName());
                lastError = error;
                load();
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
        });
        adapter.load(mContext, info);
    }
}
