package com.cocos.analytics.event;

import android.content.Context;

import org.json.JSONObject;

/** A virtual event (CAVirtual); props as CAVirtual builds them. */
public class VirtualEvent extends AnalyticsEvent {

    public VirtualEvent(Context context, String action, JSONObject props) {
        super(context, "virtual", action, props);
    }
}
