package com.cocos.analytics.event;

import android.content.Context;

import org.json.JSONObject;

/** An account event (CAAccount); the uid it carries is the one stored when it is built. */
public class AccountEvent extends AnalyticsEvent {

    public AccountEvent(Context context, String action, JSONObject props) {
        super(context, "account", action, props);
    }

    public AccountEvent(Context context, String action) {
        this(context, action, new JSONObject());
    }
}
