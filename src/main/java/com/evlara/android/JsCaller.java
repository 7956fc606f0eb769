package com.evlara.android;

import android.webkit.WebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Calls a function of the ad page: call("done", 0, {}) runs done(0, {}) in the page.
 */
public class JsCaller {
    private final WebView webView;

    public JsCaller(WebView webView) {
        this.webView = webView;
    }

    public void call(String function, int code, Map<String, String> params) {
        webView.loadUrl("javascript:" + function + "(" + code + "," + new JSONObject(params) + ")");
    }
}
