package com.evlara.android;

/**
 * What EvlaraInterstitial and EvlaraVideoAd drive once a config has loaded: the order and
 * concurrent controllers load their providers, show the one that loaded, and follow the host's
 * lifecycle.
 */
public interface AdController {
    void load();

    void show();

    void pause();

    void resume();

    void destroy();
}
