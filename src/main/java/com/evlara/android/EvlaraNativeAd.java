/*
 * Loads one native ad for a slot and exposes its text, icon and views. load() sets loading, checks
 * the network, destroys any previous provider and requests a config. configCallback starts
 * NativeAdLoader on a zero code, and loadCallback stores the resulting provider, clears loading
 * and forwards events to the user listener. isReady() means a provider is held, and each getter or
 * view helper delegates to it only then.
 */
package com.evlara.android;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlara.android.mediation.NativeProviderAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public class EvlaraNativeAd {
    private Context mContext;
    /**
     * Set when a request starts and cleared by success, failure or destroy(); while it is set,
     * load() and loadTargetProvider() only log.
     */
    private AtomicBoolean loading;
    private EvlaraNativeAdListener listener;
    /**
     * A non-null provider is what isReady() tests; getters fall back to empty strings, and
     * createNativeAdView to null, when it is absent.
     */
    private NativeProviderAdapter provider;
    private String slotId;

    private AdRequestHandler.Listener configCallback = new AdRequestHandler.Listener() {
        @Override
        public void onSuccess(AdResponse config) {
            AdLogger.logInfo("ad configure success.");

            // A zero code starts NativeAdLoader with this response, and its success or failure
            // comes back through loadCallback.
            if (config.getCode() == 0) {
                new NativeAdLoader(mContext, config, loadCallback).load();
            } else {
                // config.getCode() != 0
                AdError error = new AdError(config.getCode(), config.getMessage());
                loadCallback.onLoadFail(error);
                reportError(error);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            AdLogger.logErrorFormat("Ad configure load failed, code: %d, msg: %s", code, msg);
            AdError error = new AdError(code, msg);
            loadCallback.onLoadFail(error);
            reportError(error);
        }
    };

    private NativeCallback loadCallback = new NativeCallback() {
        @Override
        public void onLoadFail(AdError error) {
            // A failed no-network load leaves the previous provider in place, so it may be logged
            // here and isReady() can still be true after onLoadError.
            if (EvlaraNativeAd.this.provider != null) {
                AdLogger.logFormat("platform %s load failed", EvlaraNativeAd.this.provider.getPlatformName());
            }
            EvlaraNativeAd.this.loading.compareAndSet(true, false);
            AdLogger.logErrorFormat("native ad load failed. code: %d, msg: %s", error.getCode(), error.getMessage());

            if (listener != null) {
                listener.onLoadError(EvlaraNativeAd.this, error);
            }
        }

        @Override
        public void onLoadSuccess(NativeProviderAdapter provider) {
            loading.compareAndSet(true, false);
            AdLogger.logInfo("native ad load success.");

            // The new adapter becomes the ad; a null one leaves isReady() false even though
            // onLoadSuccess is still sent.
            EvlaraNativeAd.this.provider = provider;

            if (EvlaraNativeAd.this.provider != null) {
                AdLogger.logFormat("platform %s load success", EvlaraNativeAd.this.provider.getPlatformName());
            }

            if (listener != null) {
                listener.onLoadSuccess(EvlaraNativeAd.this);
            }
        }

        @Override
        public void onClick() {
            if (EvlaraNativeAd.this.provider != null) {
                AdLogger.logFormat("platform %s got clicked", EvlaraNativeAd.this.provider.getPlatformName());
            }

            if (listener != null) {
                listener.onClick(EvlaraNativeAd.this);
            }
        }

        @Override
        public void onImpress() {
            if (EvlaraNativeAd.this.provider != null) {
                AdLogger.logFormat("platform %s impress", EvlaraNativeAd.this.provider.getPlatformName());
            }
            if (listener != null) {
                listener.onImpress(EvlaraNativeAd.this);
            }
        }
    };

    /**
     * Reports a failed load as an event.
     */
    private void reportError(AdError error) {
        // Sends a report of type 6 with the error's code, message and this slot.
        new ReportEvent.ReportEventBuilder().setType(6).setCode(error.getCode()).setMessage(error.getMessage()).setSlotId(this.slotId).build().send(this.mContext);
    }

    public EvlaraNativeAd(Context context, String slotId) {
        this.mContext = context;
        this.slotId = slotId;
        loading = new AtomicBoolean(false);
    }

    /**
     * Builds the main ad view from the provider with the given context, or returns null if no ad
     * is ready.
     */
    public View createNativeAdView(Context context) {
        if (isReady()) {
            return provider.createMain(context);
        }
        return null;
    }

    /**
     * Destroying the provider makes isReady() false, and clearing loading lets a new load()
     * through; the listener is kept.
     */
    public void destroy() {
        if (provider != null) {
            provider.destroy();
            provider = null;
        }
        if(this.loading!= null){
            this.loading.set(false);
        }
    }

    public void displayIcon(ImageView view) {
        if (!isReady()) {
            return;
        }
        provider.displayIcon(view);
    }

    public String getActionName() {
        if (isReady()) {
            return provider.getActionName();
        }
        return "";
    }

    public String getDescription() {
        if (isReady()) {
            return provider.getDescription();
        }
        return "";
    }

    public String getPlatform(){
        if(this.provider!=null){
            return provider.getPlatformName();
        }

        return "";
    }

    public String getTitle() {
        if (isReady()) {
            return provider.getTitle();
        }
        return "";
    }

    public boolean isReady() {
        return this.provider != null;
    }

    public void load() {
        try {
            if (this.loading.get()) {
                AdLogger.logDebug("native ad is already in loading");
            } else {
                AdLogger.logDebug("request new native ad ");
                this.loading.compareAndSet(false, true);
                // The network is checked before the old provider is destroyed, so an attempt with
                // no network keeps the previous ad.
                if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
                    this.loadCallback.onLoadFail(AdError.NETWORK_NOT_AVAILABLE);
                    AdLogger.logError("error, network not available.");
                } else {
                    if (this.provider != null) {
                        this.provider.destroy();
                        this.provider = null;
                    }
                    // Requests with type 1 for this slot; the response arrives in configCallback.
                    new AdRequestHandler(this.configCallback).requestAds(this.mContext, 1, this.slotId);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as load(), but the request carries targetProvider as an extra.
     */
    public void loadTargetProvider(String targetProvider) {
        try {
            if (this.loading.get()) {
                AdLogger.logDebug("native ad is already in loading");
            } else {
                AdLogger.logDebug("request new native ad ");
                this.loading.compareAndSet(false, true);
                if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
                    this.loadCallback.onLoadFail(AdError.NETWORK_NOT_AVAILABLE);
                    AdLogger.logError("error, network not available.");
                } else {
                    if (this.provider != null) {
                        this.provider.destroy();
                        this.provider = null;
                    }
                    new AdRequestHandler(this.configCallback).requestAdsWithExtra(this.mContext, 1, this.slotId, targetProvider);
                }
            }
        } catch (Exception e) {

        }
    }

    public void pause() {
        if (this.provider != null) {
            provider.pause();
        }
    }

    /**
     * Delegates only while an ad is ready; otherwise the view is left untouched.
     */
    public void registerActionView(View view) {
        if (isReady()) {
            provider.registerActionView(view);
        }
    }

    public void resume() {
        if (this.provider != null) {
            provider.resume();
        }
    }

    public void setNativeListener(EvlaraNativeAdListener listener) {
        this.listener = listener;
    }
}
