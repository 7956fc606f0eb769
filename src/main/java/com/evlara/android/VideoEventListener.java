/*
 * Callbacks for a video ad's load outcome and its playback lifecycle; onLoadSuccess passes the
 * adapter that loaded.
 */
package com.evlara.android;

import com.evlara.android.mediation.VideoProviderAdapter;

/**
 * What the video controllers report to EvlaraVideoAd.
 */
public interface VideoEventListener {
    void onLoadSuccess(VideoProviderAdapter adapter);

    void onLoadFail(AdError error);

    void onShow();

    void onVideoStart();

    void onVideoComplete();

    void onReward(VideoReward reward);

    void onClick();

    void onClose();
}
