package com.evlara.android;

import android.content.Context;

/**
 * Sends one item's conversion event to the ad server, on the calling thread.
 */
public class EventSender {
    private Context mContext;
    private AdItem item;

    public EventSender(Context context, AdItem item) {
        this.mContext = context;
        this.item = item;
    }

    public void send() {
        HttpUtils.get(mContext, "/conversion/event", item.packageName, item.trackingValue);
    }
}
