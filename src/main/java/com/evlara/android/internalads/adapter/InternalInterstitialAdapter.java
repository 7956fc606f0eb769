/*
 * Connects an InterstitialAdapter to the mediation layer. load() creates a fresh
 * InterstitialAdapter wired to the private listener, which turns its error, load, show, close and
 * click callbacks into the matching provider calls of InterstitialProviderAdapter. show() and
 * destroy() forward only after load() has created the ad, and pause() and resume() do nothing.
 */
package com.evlara.android.internalads.adapter;

import android.content.Context;

import com.evlara.android.InterstitialAdapter;
import com.evlara.android.InterstitialListener;
import com.evlara.android.mediation.InterstitialProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

/**
 * 内部广告的 interstitialAdapter
 */
public class InternalInterstitialAdapter extends InterstitialProviderAdapter {
    private InterstitialAdapter interstitialAd;

    @Override
    public void load(Context context, ProviderInfo providerInfo) {
        super.load(context, providerInfo);

        // Each load builds a new InterstitialAdapter and replaces the field.
        interstitialAd = new InterstitialAdapter(context);
        interstitialAd.setListener(listener);
        interstitialAd.loadAd(providerInfo);
    }

    @Override
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void pause() {
        //no-op
    }

    @Override
    public void resume() {
        //no-op
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public String getAdapterVersion() {
        return "2.0.0";
    }

    @Override
    public String getProviderSdkVersion() {
        return "2.0.0";
    }

    /**
     * Assigned in a field initializer, so it already exists when load() passes it to setListener.
     */
    private InterstitialListener listener = new InterstitialListener() {
        @Override
        public void onError(int code, String msg) {
            providerLoadFail(code, msg);
        }

        @Override
        public void onLoadSuccess() {
            providerLoadSuccess();
        }

        @Override
        public void onShowSuccess() {
            providerShowSuccess();
        }

        @Override
        public void onClose() {
            providerOnClose();
        }

        @Override
        public void onClick() {
            providerOnClicked();
        }
    };
}
