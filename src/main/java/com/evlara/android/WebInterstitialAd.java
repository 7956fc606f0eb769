/*
 * Shows an interstitial ad as a web view inside AdActivity. load builds a WebAdView from the
 * template URL or HTML and posts a timeout on the main thread. Either the page's JS load callback
 * or the web view's own load event cancels the timeout and reports success. showAd hands this
 * object to AdActivity, and setActivity then places the web content in that activity and reports
 * the show. Clicks from the page's JS bridge and its native feature requests go to the provider
 * listener, and onDestroy reports the close and releases the web view.
 */
package com.evlara.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInterstitialAd implements InterstitialProvider {

    private String url = null;
    private String html = null;
    private String responseData = null;
    /**
     * Held in seconds and converted to milliseconds when the timeout is posted.
     */
    private long timeoutSeconds = 0;
    private Handler mHandler = null;
    private AdWebView webView = null;
    private JsCaller jsCaller = null;
    private WebAdView webAd = null;
    /**
     * Set by setActivity; until then openUrl does nothing.
     */
    private AdActivity activity = null;
    private InterstitialProvider.Listener listener = null;
    private int mApiType;

    // 支持的js方法集合
    private String[] supportedFeatures = new String[]{"calendar", "inlineVideo", "sms", "storePicture", "tel"};

    // js方法回调
    private JsBridge.Callback webEvents = new JsBridge.Callback() {

        @Override
        public void onAdClick(String data) {
            // js点击回调
            handleClick(data);
            // The click is reported even when the JS payload could not be parsed.
            if (listener != null) {
                listener.onClick();
            }
        }

        @Override
        public void onAdClose(String data) {
            // js关闭回调
            if (activity != null) {
                activity.onClose();
            }
        }

        // This JS callback and the web view's onLoaded can each end the load; each cancels the
        // timeout and reports onLoadSuccess.
        @Override
        public void onAdLoaded(String data) {
            // js加载回调
            mHandler.removeCallbacks(timeoutTask);
            handleLoaded(data);
            if (listener != null) {
                listener.onLoadSuccess();
            }
        }
    };

    // webview生命周期回调
    private WebAdViewListener webViewListener = new WebAdViewListener() {

        @Override
        public void onLoaded(WebAdView ad) {

            // 加载完成
            mHandler.removeCallbacks(timeoutTask);
            if (listener != null) {
                listener.onLoadSuccess();
            }
        }

        @Override
        public void onExpand(WebAdView ad) {
            // do nothing
        }

        @Override
        public void onCollapse(WebAdView ad) {
            // do nothing
        }

        @Override
        public boolean onResize(WebAdView ad, int w, int h, int unitSize, int timeout) {
            // Accepts every resize request, whatever the size.
            return true;
        }

    };

    // 超时runnable
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {

            // Runs timeoutSeconds after load unless a load callback removed it. In
            // InterstitialAdapter's display mode 0, this error triggers the native fallback.
            if (listener != null) {
                listener.onError(912, "timeout error");
            }
        }
    };

    private NativeFeatureListener nativeFeatureListener = new NativeFeatureListener() {
        // Each native feature request from the page counts as a click; only onOpenUrl also acts,
        // by opening the URL.
        @Override
        public void onStorePicture(String s) {
            onClick();
        }

        @Override
        public void onMakeCall(String s) {
            onClick();
        }

        @Override
        public void onCreateCalendarEvent(String s) {
            onClick();
        }

        @Override
        public void onPlayVideo(String s) {
            onClick();
        }

        @Override
        public void onSendSms(String s) {
            onClick();
        }

        @Override
        public void onOpenUrl(String url) {
            onClick();

            openUrl(url);
        }
    };

    public WebInterstitialAd(String url, String html, String data, long timeoutSeconds,
                             InterstitialProvider.Listener listener, int apiType) {

        this.url = url;
        this.html = html;
        this.responseData = data;
        this.listener = listener;
        this.timeoutSeconds = timeoutSeconds;
        // The handler is bound to the main looper, so the timeout runs on the main thread
        // whichever thread calls load.
        mHandler = new Handler(Looper.getMainLooper());
        mApiType = apiType;
    }

    private void initWebView(Context context) {

        // The template URL, response data and API type go to WebAdView here; the HTML is passed
        // later, in load.
        webAd = new WebAdView(context, url, responseData, supportedFeatures, webViewListener, webEvents, mApiType);
        webAd.setNativeFeatureListener(nativeFeatureListener);
        webView = (AdWebView) webAd.getWebView();
        jsCaller = webAd.getJsCaller();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webAd.setLayoutParams(params);
    }

    private void onClick() {

        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * "a" names a JS function called back with empty params, and "b" is an optional URL to open.
     * A missing "a" is only logged; the caller still reports the click.
     */
    private void handleClick(String data) {

        try {
            JSONObject obj = new JSONObject(data);
            String callbackName = obj.getString("a");
            String clickUrl = obj.optString("b", null);
            HashMap<String, String> params = new HashMap<String, String>();
            jsCaller.call(callbackName, 0, params);
            if (clickUrl != null) {
                openUrl(clickUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleLoaded(String data) {

        try {
            JSONObject obj = new JSONObject(data);
            // Requires "a" just as handleClick does; a load payload without it is only logged, and
            // success is still reported.
            String callbackName = obj.getString("a");
            HashMap<String, String> params = new HashMap<String, String>();
            jsCaller.call(callbackName, 0, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openUrl(String url) {

        // Empty URLs are skipped, and so is any URL before setActivity, because the activity is
        // what starts the viewer.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (activity == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            // 异常就算了吧
        }
    }

    @Override
    public void setActivity(AdActivity activity) {

        this.activity = activity;
        // Without a web view, that is before load or after onDestroy, nothing is shown and only an
        // error is logged.
        if (this.activity != null && webAd != null) {

            View adView = webAd.createContentView(activity);
            this.activity.setContentView(adView,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
            // The web view is told it was shown before the listener reports the show.
            webAd.onShown();
            if (listener != null) {
                listener.onShowSuccess();
            }
        } else {

            AdLogger.logError("error: cannot get activity or webview");
        }
    }

    @Override
    public void showAd(Context context) {

        try {

            // The provider is handed over statically before the start, since the intent carries no
            // reference to it. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
            AdActivity.setPendingCallback(this);
            Intent intent = new Intent(context, AdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {

            AdLogger.log("cannot start AdActivity, did you declare %s in AndroidManifest.xml file?",
                    AdActivity.class.getCanonicalName());
        } catch (Exception ex) {

            AdLogger.logThrowable(ex);
        }
    }

    @Override
    public void load(Context context) {

        // load must run before showAd so that setActivity finds a web view. With timeoutSeconds 5
        // the timeout is posted 5000 ms later; with 0 it runs on the next main-loop turn.
        initWebView(context);
        webAd.load(url, html);
        mHandler.postDelayed(timeoutTask, TimeUnit.SECONDS.toMillis(timeoutSeconds));
    }

    @Override
    public void onDestroy() {
        // The close is reported before teardown, because the listener is cleared below; later
        // callbacks then reach no one.
        if (listener != null) {
            listener.onClose();
        }

        mHandler.removeCallbacks(timeoutTask);
        if (webView != null) {
            // The web view is detached from its parent before it is destroyed.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }

        activity = null;
        listener = null;
        webView = null;
        webAd = null;
    }

}
