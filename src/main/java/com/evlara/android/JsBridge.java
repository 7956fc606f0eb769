package com.evlara.android;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.Arrays;
import java.util.List;

/**
 * The object an ad page sees as window.evlara (added with addJavascriptInterface). The page reads
 * the ad data with getData() and reports adLoaded, adClick and adClose with a JSON string; the
 * calls arrive on the web engine's thread and are handed to the main thread.
 */
public class JsBridge {
    public static final String NAME = "evlara";

    /**
     * The page's events; data is the page's JSON string ("a" a function to call back, "b" a URL).
     */
    public interface Callback {
        void onAdClick(String data);

        void onAdClose(String data);

        void onAdLoaded(String data);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private final String data;
    private final List<String> features;
    private NativeFeatureListener featureListener;

    public JsBridge(Callback callback, String data, String[] features) {
        this.callback = callback;
        this.data = data;
        this.features = Arrays.asList(features);
    }

    public void setNativeFeatureListener(NativeFeatureListener featureListener) {
        this.featureListener = featureListener;
    }

    @JavascriptInterface
    public String getData() {
        return data;
    }

    @JavascriptInterface
    public void adLoaded(String json) {
        deliver("loaded", json);
    }

    @JavascriptInterface
    public void adClick(String json) {
        deliver("click", json);
    }

    @JavascriptInterface
    public void adClose(String json) {
        deliver("close", json);
    }

    @JavascriptInterface
    public boolean supports(String feature) {
        return features.contains(feature);
    }

    /**
     * "open" is always served; the other features only when supports(feature) is true.
     */
    @JavascriptInterface
    public void feature(String feature, String arg) {
        if (featureListener != null && ("open".equals(feature) || supports(feature))) {
            deliver(feature, arg);
        }
    }

    private void deliver(final String event, final String arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event, arg);
            }
        });
    }

    private void dispatch(String event, String arg) {
        if ("loaded".equals(event)) {
            callback.onAdLoaded(arg);
        } else if ("click".equals(event)) {
            callback.onAdClick(arg);
        } else if ("close".equals(event)) {
            callback.onAdClose(arg);
        } else if ("open".equals(event)) {
            featureListener.onOpenUrl(arg);
        } else if ("calendar".equals(event)) {
            featureListener.onCreateCalendarEvent(arg);
        } else if ("inlineVideo".equals(event)) {
            featureListener.onPlayVideo(arg);
        } else if ("sms".equals(event)) {
            featureListener.onSendSms(arg);
        } else if ("storePicture".equals(event)) {
            featureListener.onStorePicture(arg);
        } else if ("tel".equals(event)) {
            featureListener.onMakeCall(arg);
        }
    }
}
