package com.evlara.android;

/**
 * What the user earned by watching a rewarded video to its end.
 */
public interface VideoReward {
    int getAmount();

    String getType();
}
