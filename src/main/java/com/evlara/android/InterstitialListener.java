package com.evlara.android;

/**
 * Client callbacks for an interstitial; onError carries the adapter's numeric code and a message.
 */
public interface InterstitialListener {

    /**
     * 出错返回
     *
     * @param code
     * @param msg
     */
    void onError(int code, String msg);

    /**
     * 广告被点击
     */
    void onClick();

    /**
     * 广告被关闭
     */
    void onClose();

    /**
     * 广告加载成功
     */
    void onLoadSuccess();

    /**
     * 广告显示成功
     */
    void onShowSuccess();
}
