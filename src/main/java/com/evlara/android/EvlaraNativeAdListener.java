package com.evlara.android;

/**
 * The app's callbacks for an EvlaraNativeAd.
 */
public interface EvlaraNativeAdListener {
    void onLoadSuccess(EvlaraNativeAd nativeAd);

    void onLoadError(EvlaraNativeAd nativeAd, AdError error);

    void onClick(EvlaraNativeAd nativeAd);

    void onImpress(EvlaraNativeAd nativeAd);
}
