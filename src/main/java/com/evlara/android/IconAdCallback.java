package com.evlara.android;

/**
 * What IconAdLoader reports to EvlaraIconAd: each loaded ad (a NativeAd.NativeAdData) or the
 * failure of a request.
 */
public interface IconAdCallback {
    void onLoadFailed(AdError error);

    void onAdLoaded(Object data);
}
