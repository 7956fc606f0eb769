package com.evlara.android;

/**
 * The app's listener for an EvlaraInterstitial; every call names the interstitial it is about.
 */
public interface EvlaraInterstitialListener {
    void onLoadFail(EvlaraInterstitial interstitial, AdError error);

    void onLoadSuccess(EvlaraInterstitial interstitial);

    void onShowSuccess(EvlaraInterstitial interstitial);

    void onClick(EvlaraInterstitial interstitial);

    void onClose(EvlaraInterstitial interstitial);
}
