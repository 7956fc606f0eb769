/*
 * Runs a RewardedVideo for the mediation layer as a VideoProviderAdapter. load() keeps
 * providerInfo, builds the RewardedVideo with the private listener, applies an optional Volume
 * parameter and starts loading. The listener reports start and click to RewardedVideo before
 * forwarding them, and it builds the reward from the provider's reward JSON. show() and destroy()
 * forward only after load(), and pause() and resume() do nothing.
 */
package com.evlara.android.internalads.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evlara.android.AdEventReporter;
import com.evlara.android.Constants;
import com.evlara.android.JsonUtils;
import com.evlara.android.RewardedVideo;
import com.evlara.android.VideoReward;
import com.evlara.android.mediation.ProviderInfo;
import com.evlara.android.mediation.VideoProviderAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部使用的 videoAdapter
 */
public class InternalVideoAdapter extends VideoProviderAdapter {
    private RewardedVideo rewardedVideo;
    /**
     * Kept so that onReward can read the reward parameter long after load.
     */
    private ProviderInfo providerInfo;

    @Override
    public void load(Context context, ProviderInfo providerInfo) {
        super.load(context, providerInfo);

        this.providerInfo = providerInfo;
        rewardedVideo = new RewardedVideo(context, listener);

        // An absent or empty Volume leaves the player's default; "0.5" sets 0.5F; any value
        // Float.valueOf rejects sets -1.0F instead.
        if (!TextUtils.isEmpty(providerInfo.getParams().get("Volume"))) {
            try {
                rewardedVideo.setVolume(Float.valueOf(providerInfo.getParams().get("Volume")));
            } catch (Exception e) {
                rewardedVideo.setVolume(-1.0F);
            }
        }
        rewardedVideo.load(providerInfo);
    }

    @Override
    public void show() {
        if (rewardedVideo != null) {
            rewardedVideo.show();
        }
    }

    @Override
    public void pause() {
        //no-op
    }

    @Override
    public void resume() {
        //no-op
    }

    @Override
    public void destroy() {
        if (rewardedVideo != null) {
            rewardedVideo.destroy();
        }
    }

    @Override
    public String getAdapterVersion() {
        return "2.0.0";
    }

    @Override
    public String getProviderSdkVersion() {
        return "2.0.0";
    }

    private AdEventReporter.VideoListener listener = new AdEventReporter.VideoListener() {
        @Override
        public void onLoadSuccess() {
            providerLoadSuccess();
        }

        @Override
        public void onVideoStart() {
            // Video start counts as the show: it reports the start to RewardedVideo, then signals
            // show success and video start, in that order.
            rewardedVideo.reportStart();
            providerShowSuccess();
            providerOnVideoStart();
        }

        @Override
        public void onClose() {
            providerOnClose();
        }

        @Override
        public void onClick() {
            // The click is reported to RewardedVideo before it is forwarded.
            rewardedVideo.reportClick();
            providerOnClick();
        }

        @Override
        public void onReward() {
            // A reward is null when there is no providerInfo, no reward parameter, or a parse
            // error.
            if (providerInfo == null) {
                providerOnVideoReward(null);
                return;
            }
            String reward = providerInfo.getParams().get(Constants.KEY_REWARD);
            if (reward == null) {
                providerOnVideoReward(null);
            } else {
                try {
                    // For example, {"type":"Gems","amount":"10"} gives RewardImpl("Gems", 10);
                    // with both keys missing, the defaults give "Coins" and 0.
                    JSONObject jsonObject = new JSONObject(reward);
                    String type = JsonUtils.optString(jsonObject, "type", "Coins");
                    String amount = JsonUtils.optString(jsonObject, "amount", "0");
                    // A non-integer amount such as "5.5" gives a null reward, like malformed JSON.
                    providerOnVideoReward(new RewardImpl(type, Integer.parseInt(amount)));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    providerOnVideoReward(null);
                }
            }
        }

        @Override
        public void onLoadFail(int code, String msg) {
            providerLoadFail(code, msg);
        }
    };

    /**
     * Immutable pair of reward type and amount passed to providerOnVideoReward.
     */
    private class RewardImpl implements VideoReward {
        private String type;
        private int amount;

        public RewardImpl(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        @Override
        public int getAmount() {
            return amount;
        }

        @Override
        public String getType() {
            return type;
        }
    }
}
