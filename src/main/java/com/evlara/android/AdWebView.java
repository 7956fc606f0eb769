package com.evlara.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view an ad page runs in: JavaScript on, the bridge added as window.evlara, and the
 * page-finished event handed to the given client.
 */
public class AdWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public AdWebView(Context context, JsBridge bridge, WebViewClient client) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(bridge, JsBridge.NAME);
        setWebViewClient(client);
    }
}
