package com.evlara.android.mediation;

import android.content.Context;

import com.evlara.android.AdError;
import com.evlara.android.VideoEventListener;
import com.evlara.android.VideoReward;

/**
 * Base of a rewarded-video provider's adapter, created by class name from the server's provider
 * list. The load outcome goes to the controller that created the adapter, the ad's events to
 * EvlaraVideoAd's listener.
 */
public abstract class VideoProviderAdapter {
    /**
     * How an adapter tells its controller whether it has loaded.
     */
    public interface LoadCallback {
        void onLoaded(VideoProviderAdapter adapter);

        void onFailed(VideoProviderAdapter adapter, AdError error);
    }

    private ProviderInfo providerInfo;
    private LoadCallback loadCallback;
    private VideoEventListener listener;

    /**
     * Creates the adapter that providerInfo names by class, or null when that class cannot be
     * created as a video adapter.
     */
    public static VideoProviderAdapter create(ProviderInfo providerInfo, LoadCallback loadCallback,
                                              VideoEventListener listener) {
        VideoProviderAdapter adapter = providerInfo.newAdapter(VideoProviderAdapter.class);
        if (adapter != null) {
            adapter.loadCallback = loadCallback;
            adapter.listener = listener;
        }
        return adapter;
    }

    public void load(Context context, ProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }

    public String getPlatformName() {
        return providerInfo == null ? "" : providerInfo.getPlatform();
    }

    public abstract void show();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public abstract String getAdapterVersion();

    public abstract String getProviderSdkVersion();

    protected void providerLoadSuccess() {
        loadCallback.onLoaded(this);
    }

    protected void providerLoadFail(int code, String msg) {
        loadCallback.onFailed(this, new AdError(code, msg));
    }

    protected void providerShowSuccess() {
        listener.onShow();
    }

    protected void providerOnVideoStart() {
        listener.onVideoStart();
    }

    protected void providerOnClick() {
        listener.onClick();
    }

    protected void providerOnClose() {
        listener.onClose();
    }

    protected void providerOnVideoReward(VideoReward reward) {
        listener.onReward(reward);
    }
}
