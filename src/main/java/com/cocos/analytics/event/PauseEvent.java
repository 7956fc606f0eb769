package com.cocos.analytics.event;

import android.content.Context;

/** The app going to the background (CAAgent.onPause). */
public class PauseEvent extends AnalyticsEvent {

    public PauseEvent(Context context) {
        super(context, "session", "pause", props());
    }
}
