package com.evlara.android;

/**
 * Life of a WebAdView's page as its host hears it.
 */
public interface WebAdViewListener {
    void onLoaded(WebAdView ad);

    void onExpand(WebAdView ad);

    void onCollapse(WebAdView ad);

    boolean onResize(WebAdView ad, int w, int h, int unitSize, int timeout);
}
