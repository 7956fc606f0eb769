package com.cocos.analytics.event;

import android.content.Context;

import org.json.JSONObject;

/** A item event (CAItem); props as CAItem builds them. */
public class ItemEvent extends AnalyticsEvent {

    public ItemEvent(Context context, String action, JSONObject props) {
        super(context, "item", action, props);
    }
}
