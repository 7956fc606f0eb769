package com.cocos.analytics.event;

import android.content.Context;

import org.json.JSONObject;

/** A payment event (CAPayment); props as CAPayment builds them. */
public class PaymentEvent extends AnalyticsEvent {

    public PaymentEvent(Context context, String action, JSONObject props) {
        super(context, "payment", action, props);
    }
}
