package com.evlara.android.mediation;

import android.content.Context;

/**
 * Base of the interstitial adapters that a controller creates by the class name the server gives
 * (ProviderInfo.getClassName). A subclass loads its platform's ad in load and reports through the
 * provider* methods, which reach the controller that set itself as the listener.
 */
public abstract class InterstitialProviderAdapter {

    /**
     * Implemented by the order and concurrent controllers; each call names the adapter it came
     * from.
     */
    public interface Listener {
        void onLoadSuccess(InterstitialProviderAdapter adapter);

        void onLoadFail(InterstitialProviderAdapter adapter, int code, String msg);

        void onShowSuccess(InterstitialProviderAdapter adapter);

        void onClick(InterstitialProviderAdapter adapter);

        void onClose(InterstitialProviderAdapter adapter);
    }

    protected Context context;
    protected ProviderInfo providerInfo;
    private Listener listener;

    /**
     * Creates the adapter that providerInfo names, or returns null when that class cannot be
     * created as an interstitial adapter.
     */
    public static InterstitialProviderAdapter create(ProviderInfo providerInfo, Listener listener) {
        InterstitialProviderAdapter adapter = providerInfo.newAdapter(InterstitialProviderAdapter.class);
        if (adapter != null) {
            adapter.listener = listener;
        }
        return adapter;
    }

    public void load(Context context, ProviderInfo providerInfo) {
        this.context = context;
        this.providerInfo = providerInfo;
    }

    public abstract void show();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public abstract String getAdapterVersion();

    public abstract String getProviderSdkVersion();

    public String getPlatformName() {
        return providerInfo != null ? providerInfo.getPlatform() : "";
    }

    protected void providerLoadSuccess() {
        if (listener != null) {
            listener.onLoadSuccess(this);
        }
    }

    protected void providerLoadFail(int code, String msg) {
        if (listener != null) {
            listener.onLoadFail(this, code, msg);
        }
    }

    protected void providerShowSuccess() {
        if (listener != null) {
            listener.onShowSuccess(this);
        }
    }

    protected void providerOnClicked() {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    protected void providerOnClose() {
        if (listener != null) {
            listener.onClose(this);
        }
    }
}
