package com.evlara.android.mediation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlara.android.AdError;
import com.evlara.android.NativeCallback;

/**
 * Base of the native adapters that NativeAdLoader creates by the class name the server gives
 * (ProviderInfo.getClassName). A subclass loads its platform's ad in load and reports through the
 * provider* methods, which reach the callback given at creation.
 */
public abstract class NativeProviderAdapter {
    protected Context context;
    protected ProviderInfo providerInfo;
    private NativeCallback callback;

    /**
     * Creates the adapter that providerInfo names, or returns null when that class cannot be
     * created as a native adapter.
     */
    public static NativeProviderAdapter create(ProviderInfo providerInfo, NativeCallback callback) {
        NativeProviderAdapter adapter = providerInfo.newAdapter(NativeProviderAdapter.class);
        if (adapter != null) {
            adapter.callback = callback;
        }
        return adapter;
    }

    public void load(Context context, ProviderInfo providerInfo) {
        this.context = context;
        this.providerInfo = providerInfo;
    }

    public String getPlatformName() {
        return providerInfo == null ? "" : providerInfo.getPlatform();
    }

    protected void providerLoadSuccess() {
        if (callback != null) {
            callback.onLoadSuccess(this);
        }
    }

    protected void providerLoadFail(int code, String msg) {
        if (callback != null) {
            callback.onLoadFail(new AdError(code, msg));
        }
    }

    protected void providerOnClicked() {
        if (callback != null) {
            callback.onClick();
        }
    }

    protected void providerOnImpress() {
        if (callback != null) {
            callback.onImpress();
        }
    }

    public abstract void registerActionView(View actionView);

    public abstract void destroy();

    public abstract void pause();

    public abstract void resume();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getActionName();

    public abstract void displayIcon(ImageView iconView);

    public abstract View createMain(Context context);

    public abstract String getProviderSdkVersion();

    public abstract String getAdapterVersion();
}
