/*
 * Loads an interstitial ad from a mediation response and shows it either as a web page or as a
 * native view. handleParams parses the response, picks a display mode from the "e" parameter and
 * builds a WebInterstitialAd or a NativeInterstitialAd; each provider reports back through its own
 * inner listener. Every provider event then passes through proxyListener, which fires the
 * inherited click and impression trackers before forwarding the event to the client listener given
 * to setListener. In display mode 0, a failed web load falls back to a native ad built from the
 * provider's "d" parameter. show has an effect only once a load has created a provider.
 */
package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.ProviderInfo;

import java.util.Map;

import org.json.JSONObject;

public class InterstitialAdapter extends TrackingMediationAdapter {

    // 上下文
    private Context mContext = null;
    // 底层Provider，可能是原生插页广告，也可能是Web插页广告
    private InterstitialProvider provider = null;
    // 插页回调
    private InterstitialListener listener = null;
    // 服务器返回广告模板
    private String html = null;
    // 当前广告显示类型
    private int displayMode = 0;

    // provider回调，Adapter依次代理，自己适配再回调给客户层
    private InterstitialProvider.Listener preloadListener = new InterstitialProvider.Listener() {
        // Handles errors from the web provider; this is the only path that can switch to a native
        // ad.
        @Override
        public void onError(int errorCode, String errorMessage) {

            // Event 3 is reported for every web provider error, including errors that then fall
            // back to native.
            reportEvent(3);

            // With no client listener the error is dropped, and no native fallback is tried.
            if (listener == null) {
                return;
            }

            // 如果是web视图加载失败，则读取服务器返回的原生d字段再加载原生
            if (displayMode == 0 && providerInfo != null) {
                // Only display mode 0 falls back; mode 2 errors go straight to the client. The
                // fallback parses the provider parameter "d", not the response that fed the web
                // ad, and it replaces the provider field, so show then displays the native ad.
                String data = (String)providerInfo.getParams().get("d");
                preloadNative(data);
                return;
            }
            proxyListener.onError(errorCode, errorMessage);
        }

        @Override
        public void onClick() {
            proxyListener.onClick();
        }

        @Override
        public void onClose() {
            proxyListener.onClose();
        }

        @Override
        public void onLoadSuccess() {
            proxyListener.onLoadSuccess();
        }

        @Override
        public void onShowSuccess() {
            proxyListener.onShowSuccess();
        }
    };

    // 原生视图provider回调
    private InterstitialProvider.Listener nativeListener = new InterstitialProvider.Listener() {
        // Native provider errors are never retried; they go straight to the client.
        @Override
        public void onError(int errorCode, String errorMessage) {
            proxyListener.onError(errorCode, errorMessage);
        }

        @Override
        public void onClick() {
            proxyListener.onClick();
        }

        @Override
        public void onClose() {
            proxyListener.onClose();
        }

        @Override
        public void onLoadSuccess() {
            proxyListener.onLoadSuccess();
        }

        @Override
        public void onShowSuccess() {
            proxyListener.onShowSuccess();
        }
    };

    // 代理listener回调
    private InterstitialListener proxyListener = new InterstitialListener() {

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (listener != null) {
                listener.onError(errorCode, errorMessage);
            }
        }

        @Override
        public void onClick() {

            // Click trackers fire even when no client listener is set, and they fire before the
            // client hears of the click.
            fireClickTrackers();

            if (listener != null) {
                listener.onClick();
            }
        }

        @Override
        public void onClose() {
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onLoadSuccess() {
            if (listener != null) {
                listener.onLoadSuccess();
            }
        }

        @Override
        public void onShowSuccess() {

            // Impression trackers fire on each show success, before the client callback.
            fireImpressionTrackers();

            if (listener != null) {
                listener.onShowSuccess();
            }
        }
    };

    public InterstitialAdapter(Context context) {
        super(context);

        mContext = context;
    }

    /**
     * API type 1 reads URL; type 0 and any other value read TEMPLATE_URL. A missing key gives an
     * empty string.
     */
    private String readTemplate(JSONObject data, int type) {

        String ret = "";
        try {
            switch (type) {
                case 0:
                    ret = data.optString(AdConstants.TEMPLATE_URL);
                    break;
                case 1:
                    ret = data.optString(AdConstants.URL);
                    break;
                default:
                    ret = data.optString(AdConstants.TEMPLATE_URL);
                    break;
            }
        } catch (Exception ex) {
            // do nothing
        }

        return ret;
    }

    /**
     * Builds an event log from the provider parameters ID, "a" and "b" plus the provider's
     * platform, with fixed SDK and API version strings. Nothing is sent before loadAd has supplied
     * provider info.
     */
    private void reportEvent(int eventId) {

        if (providerInfo == null) {
            return;
        }

        String appId = null;
        String mediaId = null;
        String adId = null;
        String platform = null;
        Map map = providerInfo.getParams();
        appId = (String) map.get(AdConstants.ID);
        mediaId = (String) map.get("a");
        adId = (String) map.get("b");
        platform = providerInfo.getPlatform();
        new EventLog.EventLogBuilder()
                .eventType(eventId)
                .appId(appId)
                .mediaId(mediaId)
                .adId(adId)
                .platform(platform)
                .sdkVersion("2.0.0")
                .apiVersion("2.0.0")
                .build().send(mContext);
    }


    @Override
    public void loadAd(ProviderInfo providerInfo) {
        super.loadAd(providerInfo);
    }

    @Override
    protected void handleParams(Map params, String data) {

        // Each failure path below reports 914 or 913 to the client and stops. An unknown display
        // flag also stops, but without any callback.
        JSONObject obj = parseResponse(data);
        if (obj == null) {
            if (listener != null) {
                listener.onError(914, "examplenet didn't has ad");
            }
            return;
        }

        // Event 0 marks a parsed response and is logged before any template or flag check.
        reportEvent(0);

        // 检查广告api类型
        int type = getApiType(obj);
        // 读取模板
        String template = readTemplate(obj, type);
        // Only API type 1 stores an HTML template. For other types html is cleared, so an earlier
        // load's template is not shown again.
        html = null;
        if (type == 1) {

            // 存储API2的广告模板
            try {
                html = obj.optString(AdConstants.TEMPLATE_HTML);
            } catch (Exception ex) {
                // do nothing
            }
        }

        // At least one of the template URL or the stored HTML is needed, so a response of API type
        // 0 must carry TEMPLATE_URL.
        if (StringUtils.isEmpty(template) && StringUtils.isEmpty(html)) {

            if (listener != null) {
                listener.onError(914, "examplenet didn't has ad");
            }
            return;
        }

        // 检查e字段
        String displayFlagText = (String) params.get("e");
        // The B parameter stays as text here; preloadWeb parses it as a timeout in seconds.
        String timeoutText = (String) params.get(AdConstants.B);
        int displayFlag = 0;
        try {
            // A missing or non-numeric "e" makes parseInt throw, so null or "x" both give error
            // 913.
            displayFlag = Integer.parseInt(displayFlagText);
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(913, "cannot get display flag");
            }
            return;
        }

        // Mode 1 skips the web path and builds a native ad from the whole response. Modes 0 and 2
        // both go on to preloadWeb and differ only in whether a web error falls back to native.
        switch (displayFlag) {

            case 0: {

                displayMode = 0;
                break;
            }
            case 1: {

                displayMode = 1;
                preloadNative(data);
                return;
            }
            case 2: {

                displayMode = 2;
                break;
            }
            default: {

                return;
            }
        }

        // 设置web视图
        preloadWeb(template, html, data, timeoutText, type);
    }

    @Override
    protected void onLoadFailed(int code, String msg) {
        // The code and message passed in are replaced by the fixed 914 no-ad error.
        if (listener != null) {
            listener.onError(914, "examplenet didn't has ad");
        }
    }

    /**
     * 读取接口类型
     *
     * @param obj
     * @return 类型编号
     */
    private int getApiType(JSONObject obj) {

        // A missing or non-integer "api" field leaves the default 0, which readTemplate treats
        // like TEMPLATE_URL.
        int ret = 0;
        try {
            ret = obj.getInt("api");
        } catch (Exception e) {
            // 抛出异常使用预设值
        }
        return ret;
    }

    /**
     * 加载原生插页广告
     *
     * @param data 服务器返回内容
     */
    private void preloadNative(String data) {

        // An exception from the constructor or from load becomes error 900 carrying the exception
        // message; errors reported later arrive through nativeListener.
        try {
            provider = new NativeInterstitialAd(data, nativeListener);
            provider.load(mContext);
        } catch (Exception ex) {

            if (listener != null) {
                listener.onError(900,
                        "native Interstitial preload exception: " + ex.getMessage());
            }
        }
    }

    /**
     * 加载HTML版插页广告
     *
     * @param template    HTML模板
     * @param htmlContent HTML内容
     * @param data        服务器返回数据
     * @param time        广告超时时间
     * @param type        接口类型
     */
    private void preloadWeb(String template, String htmlContent, String data,
                            String time, int type) {

        try {
            if (StringUtils.isEmpty(template) && StringUtils.isEmpty(htmlContent)) {

                listener.onError(902, "cannot get template url or html");
                return;
            }

            // The timeout text must parse as a long number of seconds; for example, "5" gives a
            // 5000 ms timeout in WebInterstitialAd. Any other text gives error 903.
            long waitingTime = 0l;
            try {
                waitingTime = Long.parseLong(time);
            } catch (Exception ex) {
                listener.onError(903, "cannot get web waiting time");
                return;
            }

            // The web provider reports through preloadListener, which is what makes the native
            // fallback possible.
            provider = new WebInterstitialAd(template, htmlContent, data,
                    waitingTime, preloadListener, type);
            provider.load(mContext);
        } catch (Exception ex) {

            if (listener != null) {
                listener.onError(900,
                        "web interstitial preload exception: " + ex.getMessage());
            }
            return;
        }
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Before any load, and after destroy, provider is null and show does nothing.
        if (provider != null) {
            provider.showAd(mContext);
        }
    }

    @Override
    public void destroy() {

        // Clearing the listener silences later client callbacks, because every path checks it
        // before calling the client.
        mContext = null;
        listener = null;
        if (provider != null) {
            provider = null;
        }
    }
}
