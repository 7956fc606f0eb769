package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Requests icon ads for one slot through AdRequestHandler, loads them through the providers the
 * response names, lowest priority number first, until one gives ads, and hands each ad to the
 * callback.
 */
public class IconAdLoader implements AdRequestHandler.Listener {
    /** Icon ads come as native ad data, so they are asked for as native ads (type 1). */
    private static final int AD_TYPE = 1;
    private Context mContext;
    private String slotId;
    private IconAdCallback callback;

    public IconAdLoader(Context context, String slotId, IconAdCallback callback) {
        this.mContext = context;
        this.slotId = slotId;
        this.callback = callback;
    }

    public void requestAds() {
        new AdRequestHandler(this).requestAds(mContext, AD_TYPE, slotId);
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        List providers = new ArrayList(adResponse.getProviders());
        Collections.sort(providers, OrderInterstitialProvider.BY_PRIORITY);
        loadNext(providers.iterator(), null);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        callback.onLoadFailed(new AdError(errorCode, errorMessage));
    }

    private void loadNext(Iterator providers, AdError lastError) {
        if (!providers.hasNext()) {
            callback.onLoadFailed(lastError != null ? lastError : AdError.RESPONSE_NULL);
            return;
        }
        new IconProvider(providers).loadAd((ProviderInfo) providers.next());
    }

    /**
     * Sends an ad's event (0 shown as current, 2 and 4 after a click) as an EventLog.
     */
    public void reportEvent(NativeAd.NativeAdData ad, int type) {
        if (ad == null) {
            return;
        }
        new EventLog.EventLogBuilder()
                .eventType(type)
                .adId(ad.getId())
                .platform(ad.getPlatform())
                .sdkVersion("2.0.0")
                .apiVersion("2.0.0")
                .build().send(mContext);
    }

    /**
     * One provider of the response: its ad data (in the response or asked for) is read with
     * NativeAd.parseAds; no ads or a failure moves on to the next provider.
     */
    private class IconProvider extends MediationAdapter {
        private Iterator rest;

        IconProvider(Iterator rest) {
            super(mContext);
            this.rest = rest;
        }

        @Override
        protected void handleParams(Map params, String data) {
            List ads = NativeAd.parseAds(data);
            if (ads.isEmpty()) {
                onLoadFailed(914, "icon ad error: no ads");
                return;
            }
            for (Object ad : ads) {
                callback.onAdLoaded(ad);
            }
        }

        @Override
        protected void onLoadFailed(int rc, String msg) {
            loadNext(rest, new AdError(rc, msg));
        }
    }
}
