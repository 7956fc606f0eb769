package com.evlara.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Holds an ad page's web view and its bridge. With API type 1 the page is the ad itself and a
 * finished page counts as loaded; with type 0 the page is a template that reads the ad data
 * through the bridge and reports adLoaded itself once it has drawn it.
 */
public class WebAdView extends FrameLayout {
    private final AdWebView webView;
    private final JsBridge bridge;
    private final JsCaller jsCaller;

    public WebAdView(Context context, String url, String data, String[] features,
                     final WebAdViewListener listener, JsBridge.Callback events, final int apiType) {
        super(context);
        bridge = new JsBridge(events, data, features);
        webView = new AdWebView(context, bridge, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (apiType == 1 && listener != null) {
                    listener.onLoaded(WebAdView.this);
                }
            }
        });
        jsCaller = new JsCaller(webView);
        addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setNativeFeatureListener(NativeFeatureListener listener) {
        bridge.setNativeFeatureListener(listener);
    }

    public WebView getWebView() {
        return webView;
    }

    public JsCaller getJsCaller() {
        return jsCaller;
    }

    /**
     * The page named by url, or html shown with url as its base when html is given.
     */
    public void load(String url, String html) {
        if (TextUtils.isEmpty(html)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * This view, taken off any earlier parent so that the activity can hold it.
     */
    public View createContentView(Activity activity) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return this;
    }

    public void onShown() {
        webView.requestFocus();
    }
}
