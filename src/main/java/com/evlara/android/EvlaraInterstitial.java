/*
 * Loads and shows one interstitial at a time for a slot. load() refuses while loading or showing;
 * otherwise it sets loading, posts a three-minute timeout, drops the previous provider and
 * requests a config through AdRequestHandler. configCallback turns a good response into an order
 * or concurrent provider that reports through adListener. adListener updates the ready, loading
 * and showing flags, cancels timeouts and forwards events to the user listener. show() runs on the
 * main thread, and closing destroys the provider, so a new load() is needed before the next show.
 */
package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlara.android.mediation.InterstitialProviderAdapter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EvlaraInterstitial {
    private Context mContext;
    private final Handler mainHandler;
    /**
     * Built from each successful config response and destroyed on close, on destroy() and at the
     * start of each load; show(), onPause() and onResume() act on it only while it is non-null.
     */
    private AdController currentProvider;
    /**
     * The adapter that reported success; in the shown code it only feeds getPlatform().
     */
    private InterstitialProviderAdapter selectedAdapter;
    private EvlaraInterstitialListener listener;
    private String slotId;
    /**
     * ready is true from load success until close or destroy(). loading is true from the start of
     * a load until success, failure, the timeout or destroy(). showing is true from show success
     * until close, the one-hour timeout or destroy().
     */
    private final AtomicBoolean ready;
    private final AtomicBoolean loading;
    private final AtomicBoolean showing;

    private AdRequestHandler.Listener configCallback = new AdRequestHandler.Listener() {
        @Override
        public void onSuccess(AdResponse config) {
            if (config != null) {
                if (config.getCode() == 0) {
                    // Order 0 selects OrderInterstitialProvider and any other value selects
                    // ConcurrentInterstitialProvider; both report through adListener, so the flag
                    // handling there covers either.
                    if (config.getOrder() == 0) {
                        AdLogger.logDebug("Interstitial is Loading by order");
                        EvlaraInterstitial.this.currentProvider = new OrderInterstitialProvider(EvlaraInterstitial.this.mContext, config, EvlaraInterstitial.this.adListener);
                    } else {
                        AdLogger.logDebug("Interstitial is Loading by Concurrent");
                        EvlaraInterstitial.this.currentProvider = new ConcurrentInterstitialProvider(EvlaraInterstitial.this.mContext, config, EvlaraInterstitial.this.adListener);
                    }
                    EvlaraInterstitial.this.currentProvider.load();
                } else {
                    // config.getCode() != 0
                    AdError error = new AdError(config.getCode(), config.getMessage());
                    // A non-zero code counts as a failed load: adListener is told first, which
                    // clears loading, and then the error is sent as a report event.
                    adListener.onLoadFail(error);
                    reportError(error);
                }
            } else {
                // config == null
                adListener.onLoadFail(AdError.RESPONSE_NULL);
                reportError(AdError.RESPONSE_NULL);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            AdError error = new AdError(code, msg);
            adListener.onLoadFail(error);
            reportError(error);
        }
    };

    private InterstitialCallback adListener = new InterstitialCallback() {
        @Override
        public void onLoadFail(AdError error) {
            // Clearing loading and cancelling the three-minute timeout lets the next load() start
            // at once.
            loading.compareAndSet(true, false);
            mainHandler.removeCallbacks(loadTimeoutTask);

            if (EvlaraInterstitial.this.listener != null) {
                EvlaraInterstitial.this.listener.onLoadFail(EvlaraInterstitial.this, error);
            }
        }

        @Override
        public void onLoadSuccess(InterstitialProviderAdapter adapter) {
            loading.compareAndSet(true, false);
            ready.compareAndSet(false, true);
            mainHandler.removeCallbacks(loadTimeoutTask);

            // A null adapter still marks the ad ready; only getPlatform() is affected, returning
            // an empty string.
            if (adapter != null) {
                AdLogger.logFormat("platform %s load success", adapter.getPlatformName());
                EvlaraInterstitial.this.selectedAdapter = adapter;
            }

            if (EvlaraInterstitial.this.listener != null) {
                EvlaraInterstitial.this.listener.onLoadSuccess(EvlaraInterstitial.this);
            }
        }

        @Override
        public void onShowSuccess() {
            showing.compareAndSet(false, true);
            // Arms a one-hour fallback that clears showing if onClose never arrives, so load() is
            // not refused indefinitely.
            mainHandler.postDelayed(showTimeoutTask, TimeUnit.HOURS.toMillis(1));

            if (EvlaraInterstitial.this.listener != null) {
                EvlaraInterstitial.this.listener.onShowSuccess(EvlaraInterstitial.this);
            }
        }

        @Override
        public void onClick() {
            if (EvlaraInterstitial.this.listener != null) {
                EvlaraInterstitial.this.listener.onClick(EvlaraInterstitial.this);
            }
        }

        @Override
        public void onClose() {
            // Closing resets showing and ready and destroys the provider, so show() only logs an
            // error until a new load succeeds.
            showing.compareAndSet(true, false);
            ready.compareAndSet(true, false);
            mainHandler.removeCallbacks(showTimeoutTask);

            if (currentProvider != null) {
                currentProvider.destroy();
                currentProvider = null;
            }

            if (EvlaraInterstitial.this.listener != null) {
                EvlaraInterstitial.this.listener.onClose(EvlaraInterstitial.this);
            }
        }
    };

    /**
     * Posted by load() with a three-minute delay. If neither success nor failure cancels it first,
     * it clears loading so load() can start again; the listener is not told.
     */
    private Runnable loadTimeoutTask = new Runnable() {

        @Override
        public void run() {
            if(loading!=null) {
                loading.set(false);
            }
        }
    };

    /**
     * Posted on show success with a one-hour delay, and removed by onClose; it clears showing if
     * no close arrives before then.
     */
    private Runnable showTimeoutTask = new Runnable() {

        @Override
        public void run() {
            if(loading!=null) {
                showing.set(false);
            }
        }
    };

    /**
     * Reports a failed load as an event.
     */
    private void reportError(AdError error) {
        // Builds a report of type 6 carrying the error's code and message and this slot, sent with
        // the stored context.
        new ReportEvent.ReportEventBuilder().setType(6).setCode(error.getCode()).setMessage(error.getMessage()).setSlotId(this.slotId).build().send(this.mContext);
    }

    public EvlaraInterstitial(Context context, String slotId) {
        this.mContext = context;
        this.slotId = slotId;
        this.ready = new AtomicBoolean(false);
        this.loading = new AtomicBoolean(false);
        this.showing = new AtomicBoolean(false);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Resets all three flags and drops the provider and adapter without notifying the listener;
     * the listener itself is kept for later loads.
     */
    public void destroy() {
        this.selectedAdapter = null;

        if (this.currentProvider != null) {
            this.currentProvider.destroy();
            this.currentProvider = null;
        }

        if(this.loading!= null) {
            this.loading.set(false);
        }

        if(this.showing!= null) {
            this.showing.set(false);
        }

        if(this.ready!= null) {
            this.ready.set(false);
        }
    }

    public String getPlatform(){
        if(selectedAdapter!=null){
            return selectedAdapter.getPlatformName();
        }

        return "";
    }

    public String getSlotId(){
        return this.slotId;
    }

    public boolean isReady() {
        return this.ready.get();
    }

    public void load() {
        try {
            // A load is refused while one is in flight or an ad is on screen; the call only logs.
            if (this.loading.get() || this.showing.get()) {
                AdLogger.logDebug("Interstitial is Loading or Showing");
            } else {
                AdLogger.logDebug("request new interstitial ad");
                this.loading.compareAndSet(false, true);
                this.mainHandler.postDelayed(this.loadTimeoutTask, TimeUnit.MINUTES.toMillis(3));

                if (this.selectedAdapter != null) {
                    this.selectedAdapter = null;
                }

                if (this.currentProvider != null) {
                    this.currentProvider.destroy();
                    this.currentProvider = null;
                }

                // With no network the failure goes through adListener, which clears loading and
                // removes the timeout posted just above.
                if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
                    this.adListener.onLoadFail(AdError.NETWORK_NOT_AVAILABLE);
                } else {
                    // The config response arrives in configCallback, which builds and starts the
                    // provider.
                    new AdRequestHandler(this.configCallback).requestAds(this.mContext, 0, this.slotId);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Follows load() but adds targetProvider as an extra to the request. It posts no timeout and
     * keeps selectedAdapter, so loading stays set until success, failure or destroy().
     */
    public void loadTargetProvider(String targetProvider) {
        try {
            if (this.loading.get() || this.showing.get()) {
                AdLogger.logDebug("Interstitial is Loading or Showing");
            } else {
                AdLogger.logDebug("requesting new interstitial ad");
                this.loading.set(true);

                if (this.currentProvider != null) {
                    this.currentProvider.destroy();
                    this.currentProvider = null;
                }

                if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
                    this.adListener.onLoadFail(AdError.NETWORK_NOT_AVAILABLE);
                } else {
                    new AdRequestHandler(this.configCallback).requestAdsWithExtra(this.mContext, 0, this.slotId, targetProvider);
                }
            }
        } catch (Exception e) {

        }
    }

    public void onPause() {
        if (currentProvider != null) {
            currentProvider.pause();
        }
    }

    public void onResume() {
        if (currentProvider != null) {
            currentProvider.resume();
        }
    }

    public void setListener(EvlaraInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Posts to the main thread, so it can be called from any thread. It checks only that a
     * provider exists, not isReady().
     */
    public void show() {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (EvlaraInterstitial.this.currentProvider != null) {
                        EvlaraInterstitial.this.currentProvider.show();
                    } else {
                        AdLogger.logError("no provider is ready");
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
