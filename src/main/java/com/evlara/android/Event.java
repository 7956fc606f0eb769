package com.evlara.android;

import android.content.Context;
import android.content.Intent;

/**
 * The video activity's events, sent as broadcasts inside the app. The broadcast id ties each
 * event to the RewardedVideo that started the activity.
 */
public class Event {
    public static final String SHOW = "interstitial.show";
    public static final String CLICK = "interstitial.click";
    public static final String COMPLETE = "interstitial.complete";
    public static final String DISMISS = "interstitial.dismiss";
    public static final String FAIL = "interstitial.fail";
    public static final String BROADCAST_ID = "BROADCAST_IDENTIFIER_KEY";

    public static void broadcastAction(Context context, long broadcastId, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(BROADCAST_ID, broadcastId);
        context.sendBroadcast(intent);
    }
}
