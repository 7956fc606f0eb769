package com.evlara.android;

import com.evlara.android.mediation.NativeProviderAdapter;

/**
 * What a native ad's load and its provider report to EvlaraNativeAd.
 */
public interface NativeCallback {
    void onLoadFail(AdError error);

    void onLoadSuccess(NativeProviderAdapter provider);

    void onClick();

    void onImpress();
}
