package com.evlara.android;

/**
 * Holds the callbacks through which RewardedVideo reports its ad's events to the adapter that
 * created it.
 */
public class AdEventReporter {
    public interface VideoListener {
        void onLoadSuccess();

        void onLoadFail(int code, String msg);

        void onVideoStart();

        void onReward();

        void onClick();

        void onClose();
    }
}
