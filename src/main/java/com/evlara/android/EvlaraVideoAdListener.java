/*
 * Receives one video ad's life cycle, from the load outcome through show, start, reward, click and
 * close, each call naming its ad.
 */
package com.evlara.android;

/**
 * The app's callbacks for one EvlaraVideoAd.
 */
public interface EvlaraVideoAdListener {
    void onVideoLoaded(EvlaraVideoAd ad);

    void onVideoLoadFailed(EvlaraVideoAd ad, AdError error);

    void onVideoShow(EvlaraVideoAd ad);

    void onVideoStarted(EvlaraVideoAd ad);

    void onVideoRewarded(EvlaraVideoAd ad, VideoReward reward);

    void onVideoClick(EvlaraVideoAd ad);

    void onVideoClosed(EvlaraVideoAd ad);
}
