/*
 * Loads icon ads through IconAdLoader and keeps one current ad per instance, plus a static queue
 * of spare ads that all instances share under queueLock. Loader results arrive in
 * providerCallback: the first ad becomes current and the listener hears of it on the main thread,
 * and later ones are queued. load() moves to the next queued ad and asks for more when fewer than
 * three are waiting. show() opens the current ad's click target, reports it and moves on.
 */
package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class EvlaraIconAd {
    private static final Object queueLock = new Object();
    /**
     * Shared across instances: ads fetched for any slot go into this one queue, and any instance's
     * load() may take them.
     */
    private static LinkedList adQueue;
    private Context mContext;
    private IconAdLoader adLoader;
    private EvlaraIconAdListener listener;
    private final Handler mainHandler;
    private NativeAd.NativeAdData currentAd = null;

    private IconAdCallback providerCallback = new IconAdCallback() {
        @Override
        public void onLoadFailed(AdError error) {
            if (EvlaraIconAd.this.listener == null) {
                return;
            }

            boolean queueEmpty;
            synchronized (EvlaraIconAd.queueLock) {
                queueEmpty = EvlaraIconAd.adQueue.size() == 0;
            }
            if (EvlaraIconAd.this.currentAd == null && queueEmpty) {
                EvlaraIconAd.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // destory() may have run since the post.
                        if (EvlaraIconAd.this.listener != null) {
                            EvlaraIconAd.this.listener.onFailed(EvlaraIconAd.this, error);
                        }
                    }
                });
            }
        }

        @Override
        public void onAdLoaded(Object data) {
            // The lock stops a concurrent load() from polling while currentAd is decided. Null or
            // non-NativeAdData results are dropped, and an ad that arrives while one is current
            // waits in the queue.
            synchronized (EvlaraIconAd.queueLock) {
                if (data != null && (data instanceof NativeAd.NativeAdData)) {
                    NativeAd.NativeAdData loadedAd = (NativeAd.NativeAdData) data;

                    if (EvlaraIconAd.this.currentAd == null) {
                        EvlaraIconAd.this.currentAd = loadedAd;
                        EvlaraIconAd.this.deliverAd(loadedAd);
                    } else {
                        if(adQueue != null )
                        {
                            adQueue.add(loadedAd);
                        }
                    }
                }
            }
        }
    };

    public EvlaraIconAd(Context context, String slotId) {
        this.mContext = context;
        this.adLoader = new IconAdLoader(context.getApplicationContext(), slotId, this.providerCallback);
        this.mainHandler = new Handler(Looper.getMainLooper());
        initQueue();
    }

    /**
     * Reports event code 0 for the ad, then posts the success callback; the listener is read again
     * inside the Runnable because destory() may clear it before the post runs.
     */
    private void deliverAd(NativeAd.NativeAdData ad) {

        if (this.adLoader != null) {
            this.adLoader.reportEvent(ad, 0);
        }

        if (this.listener != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (EvlaraIconAd.this.listener != null) {
                        EvlaraIconAd.this.listener.onLoadSuccess(EvlaraIconAd.this);
                    }
                }
            });
        }
    }

    private void initQueue() {
        if (EvlaraIconAd.adQueue == null) {
            EvlaraIconAd.adQueue = new LinkedList();
        }
    }

    /**
     * Sends codes 2 then 4 for the current ad; show() calls this after the click target is opened.
     */
    private void reportAdEvents() {
        if (this.adLoader == null) {
            return;
        }

        this.adLoader.reportEvent(this.currentAd, 2);
        this.adLoader.reportEvent(this.currentAd, 4);
    }

    /**
     * currentAd is kept, so isReady() and getIcon() still answer, but with no loader load() and
     * show() stop requesting ads.
     */
    public void destory() {
        this.mContext = null;
        this.adLoader = null;
        this.listener = null;
    }

    public String getIcon() {
        if (!isReady()) {
            return null;
        }
        return this.currentAd.icon.getUrl();
    }

    public boolean isReady() {
        return this.currentAd != null;
    }

    public void load() {
        try {
            // currentAd takes the next queued ad, or is cleared when none is queued, so isReady()
            // is false until a fresh response arrives.
            synchronized (queueLock) {
                this.currentAd = (NativeAd.NativeAdData) adQueue.poll();
            }
            if (this.currentAd != null) {
                if (this.adLoader != null) {
                    this.adLoader.reportEvent(this.currentAd, 0);
                }
                if (this.listener != null) {
                    // Unlike deliverAd, this calls the listener directly on the caller's thread.
                    this.listener.onLoadSuccess(this);
                }
            }
            // Refills the shared queue while fewer than three ads wait: with 2 queued a request
            // goes out, with 3 it does not.
            if ((EvlaraIconAd.adQueue.size() < 3) && (this.adLoader != null)) {
                this.adLoader.requestAds();

            }
        } catch (Exception e) {

        }
    }

    public void setOnIconLoadListerner(EvlaraIconAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        // With no current ad this only requests, and after destory() does nothing; otherwise it
        // opens the click target and moves to the next ad.
        if ((this.currentAd == null) && (this.adLoader != null)) {
            this.adLoader.requestAds();
        } else if (this.currentAd != null) {
            AdClicker.handleClick(this.mContext, this.currentAd.getClickUrl());
            reportAdEvents();
            load();
        }
    }
}
