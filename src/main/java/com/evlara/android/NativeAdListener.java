package com.evlara.android;

/**
 * Client callbacks for native ads; onLoaded passes the NativeAd whose getters now show the loaded
 * ad.
 */
public interface NativeAdListener {

    /**
     * 出错回调
     *
     * @param code
     * @param msg
     */
    void onError(int code, String msg);

    /**
     * 加载成功
     *
     * @param ad
     */
    void onLoaded(NativeAd ad);

    /**
     * 推广的广告被点击
     */
    void onClick();

    /**
     * 广告曝光
     */
    void onImpress();
}
