/*
 * Exposes a NativeAd to the mediation layer as a NativeProviderAdapter. load() creates the
 * NativeAd with the private listener and starts loading it with providerInfo. The text getters,
 * registerActionView, pause, resume and destroy forward to that ad, while displayIcon and
 * createMain pass its image URLs to ImageHelper.
 */
package com.evlara.android.internalads.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlara.android.ImageHelper;
import com.evlara.android.NativeAd;
import com.evlara.android.NativeAdListener;
import com.evlara.android.mediation.NativeProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

/**
 * 内部广告的 nativeAdAdapter
 */
public class InternalNativeAdAdapter extends NativeProviderAdapter {
    private NativeAd nativeAd;

    @Override
    public void load(Context context, ProviderInfo providerInfo) {
        super.load(context, providerInfo);

        nativeAd = new NativeAd(context);
        nativeAd.setListener(listener);
        nativeAd.loadAd(providerInfo);
    }

    /**
     * This and the other forwarding methods dereference nativeAd without a check, so they need
     * load() to have run and destroy() not to have run, since destroy() sets nativeAd to null.
     */
    @Override
    public void registerActionView(View actionView) {
        nativeAd.registerActionView(actionView);
    }

    @Override
    public void destroy() {
        nativeAd.destroy();
        nativeAd = null;
    }

    @Override
    public void pause() {
        nativeAd.onPause();
    }

    @Override
    public void resume() {
        nativeAd.onResume();
    }

    @Override
    public String getDescription() {
        return nativeAd.getDescription();
    }

    @Override
    public String getActionName() {
        return nativeAd.getActionName();
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public void displayIcon(ImageView iconView) {
        // getIcon's result is used without a check, so the loaded ad must provide an icon.
        NativeAd.AdImage icon = nativeAd.getIcon();
        ImageHelper.display(iconView, icon.getUrl());
    }

    @Override
    public String getProviderSdkVersion() {
        return "2.0.0";
    }

    @Override
    public String getAdapterVersion() {
        return "2.0.0";
    }

    /**
     * Returns an ImageView with FrameLayout params that fill the parent. FIT_XY stretches the
     * image to the view bounds, ignoring its aspect ratio, and ImageHelper fills in the image from
     * the ad's main image URL.
     */
    @Override
    public View createMain(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(params);

        ImageHelper.display(imageView, nativeAd.getImage().getUrl());

        return imageView;
    }

    /**
     * Only load, click and impression events are forwarded; the loaded NativeAd instance itself
     * is not used.
     */
    private NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onError(int code, String msg) {
            providerLoadFail(code, msg);
        }

        @Override
        public void onLoaded(NativeAd ad) {
            providerLoadSuccess();
        }

        @Override
        public void onClick() {
            providerOnClicked();
        }

        @Override
        public void onImpress() {
            providerOnImpress();
        }
    };
}
