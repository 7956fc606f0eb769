package com.cocos.analytics.event;

import android.content.Context;

/** The start of a session (init, or a resume after a long pause). */
public class StartEvent extends AnalyticsEvent {

    public StartEvent(Context context) {
        super(context, "session", "start", props());
    }
}
