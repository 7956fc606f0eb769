/*
 * load hands off to loadAd, whose outcome comes back through handleParams or onLoadFailed. A
 * successful load stores vastConfig, and show needs it. show registers a receiver before starting
 * the activity, the receiver turns broadcasts into listener events, and the receiver is removed on
 * close or on destroy.
 */
package com.evlara.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evlara.android.mediation.ProviderInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The platform's own rewarded video: loads the ad through the mediation request flow, plays it in
 * EvlaraVideoActivity, and turns the activity's broadcasts (under this video's broadcast id) into
 * the adapter's events. Start and click fire the ad's trackers.
 */
public class RewardedVideo extends TrackingMediationAdapter {
    /**
     * The counter is shared by every instance, so each show gets a new id. The first id is 2, so
     * the -1 default in onReceive never matches.
     */
    private static final AtomicLong lastBroadcastId = new AtomicLong(1);
    private final Context mContext;
    private final AdEventReporter.VideoListener listener;
    /**
     * -1 means no volume was set; the value is passed to the activity as it is.
     */
    private float volume = -1.0F;
    private VastConfig vastConfig;
    private long broadcastId;
    private BroadcastReceiver receiver;

    public RewardedVideo(Context context, AdEventReporter.VideoListener listener) {
        super(context);
        mContext = context.getApplicationContext();
        this.listener = listener;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void load(ProviderInfo providerInfo) {
        loadAd(providerInfo);
    }

    /**
     * The video's address comes from the X-Evlara-Video header, the click-through from the ad
     * entry, the orientation from X-Evlara-Orientation (0 when it is no number).
     */
    @Override
    protected void handleParams(Map params, String data) {
        JSONObject ad = parseResponse(data);
        String videoUrl = (String) params.get(BaseConfig.KEY_VIDEO);
        // Load fails when the response has no ad entry or the video address is empty.
        if (ad == null || StringUtils.isEmpty(videoUrl)) {
            listener.onLoadFail(914, "no video ad");
            return;
        }
        int orientation = 0;
        try {
            // A missing "c" value makes parseInt throw NumberFormatException too, so the
            // orientation stays 0.
            orientation = Integer.parseInt((String) params.get("c"));
        } catch (NumberFormatException e) {
            // keeps 0
        }
        vastConfig = new VastConfig(videoUrl, ad.optString(AdConstants.REDIRECT), orientation);
        listener.onLoadSuccess();
    }

    @Override
    protected void onLoadFailed(int rc, String msg) {
        listener.onLoadFail(rc, msg);
    }

    @Override
    public void show() {
        if (vastConfig == null) {
            return;
        }
        // A receiver left from an earlier show is removed first, so one instance never holds two
        // receivers.
        unregister();
        broadcastId = lastBroadcastId.incrementAndGet();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts from other videos, or from an earlier show of this one, carry a
                // different id and are ignored.
                if (intent.getLongExtra(Event.BROADCAST_ID, -1) == broadcastId) {
                    onEvent(intent.getAction());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Event.SHOW);
        filter.addAction(Event.CLICK);
        filter.addAction(Event.COMPLETE);
        filter.addAction(Event.DISMISS);
        filter.addAction(Event.FAIL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
        // The activity starts only after the receiver is registered, so its first SHOW broadcast
        // is not missed.
        EvlaraVideoActivity.startVast(mContext, vastConfig, broadcastId, volume);
    }

    /**
     * A video that could not start closes like a dismissed one, without a reward.
     */
    private void onEvent(String action) {
        if (Event.SHOW.equals(action)) {
            listener.onVideoStart();
        } else if (Event.CLICK.equals(action)) {
            listener.onClick();
        } else if (Event.COMPLETE.equals(action)) {
            listener.onReward();
        } else {
            // The receiver is removed before onClose, so no further events from this show reach
            // the listener.
            unregister();
            listener.onClose();
        }
    }

    private void unregister() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void reportStart() {
        fireImpressionTrackers();
    }

    public void reportClick() {
        fireClickTrackers();
    }

    @Override
    public void destroy() {
        unregister();
        // With vastConfig cleared, show does nothing until a new load succeeds.
        vastConfig = null;
    }
}
