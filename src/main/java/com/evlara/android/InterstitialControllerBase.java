package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.InterstitialProviderAdapter;

/**
 * What the order and concurrent controllers share: only the adapter that loaded is shown, and
 * only its show, click and close reach EvlaraInterstitial's callback.
 */
abstract class InterstitialControllerBase implements AdController, InterstitialProviderAdapter.Listener {
    protected final Context mContext;
    protected final InterstitialCallback callback;
    protected InterstitialProviderAdapter loaded;

    InterstitialControllerBase(Context context, InterstitialCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    @Override
    public void onShowSuccess(InterstitialProviderAdapter adapter) {
        if (adapter == loaded) {
            callback.onShowSuccess();
        }
    }

    @Override
    public void onClick(InterstitialProviderAdapter adapter) {
        if (adapter == loaded) {
            callback.onClick();
        }
    }

    @Override
    public void onClose(InterstitialProviderAdapter adapter) {
        if (adapter == loaded) {
            callback.onClose();
        }
    }

    @Override
    public void show() {
        if (loaded != null) {
            loaded.show();
        }
    }
}
