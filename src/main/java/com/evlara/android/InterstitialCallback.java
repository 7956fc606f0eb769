package com.evlara.android;

import com.evlara.android.mediation.InterstitialProviderAdapter;

/**
 * What the order and concurrent controllers report to EvlaraInterstitial; onLoadSuccess names the
 * adapter that loaded.
 */
public interface InterstitialCallback {
    void onLoadFail(AdError error);

    void onLoadSuccess(InterstitialProviderAdapter adapter);

    void onShowSuccess();

    void onClick();

    void onClose();
}
