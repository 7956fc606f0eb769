package com.cocos.analytics.event;

import android.content.Context;

/** A custom event (CAEvent), keyed by its name. */
public class CustomEvent extends AnalyticsEvent {

    public CustomEvent(Context context, String action, String name) {
        super(context, "custom", action, props("name", name));
    }
}
