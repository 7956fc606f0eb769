package com.evlara.android;

import java.io.Serializable;

/**
 * What EvlaraVideoActivity's intent carries for one video: the video's address, the click-through
 * address, and the screen orientation (an ActivityInfo.SCREEN_ORIENTATION_* value, as the
 * server's X-Evlara-Orientation gives it).
 */
public class VastConfig implements Serializable {
    private final String videoUrl;
    private final String clickThroughUrl;
    private final int orientation;

    public VastConfig(String videoUrl, String clickThroughUrl, int orientation) {
        this.videoUrl = videoUrl;
        this.clickThroughUrl = clickThroughUrl;
        this.orientation = orientation;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public int getOrientation() {
        return orientation;
    }
}
