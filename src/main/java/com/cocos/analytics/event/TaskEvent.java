package com.cocos.analytics.event;

import android.content.Context;

import org.json.JSONObject;

/** A task event (CATask); props as CATask builds them. */
public class TaskEvent extends AnalyticsEvent {

    public TaskEvent(Context context, String action, JSONObject props) {
        super(context, "task", action, props);
    }
}
