package com.cocos.analytics.event;

import android.content.Context;

/** A level event (CALevels); failure also carries its cause. */
public class LevelEvent extends AnalyticsEvent {

    public LevelEvent(Context context, String action, String level) {
        super(context, "level", action, props("level", level));
    }

    public LevelEvent(Context context, String action, String level, String cause) {
        super(context, "level", action, props("level", level, "cause", cause));
    }
}
