package com.evlara.android;

/**
 * Client callbacks of EvlaraIconAd.
 */
public interface EvlaraIconAdListener {
    void onLoadSuccess(EvlaraIconAd iconAd);

    void onFailed(EvlaraIconAd iconAd, AdError error);
}
