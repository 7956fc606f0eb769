package com.evlara.android;

import android.content.Context;

/**
 * An interstitial provider: load prepares it, showAd presents it, setActivity passes in the host
 * activity, and onDestroy releases it.
 */
public interface InterstitialProvider {

    public interface Listener {

        /**
         * 错误返回给客户端
         *
         * @param errorCode
         * @param msg
         */
        void onError(int errorCode, String msg);

        /**
         * 广告被点击
         */
        void onClick();

        /**
         * 广告消失
         */
        void onClose();

        /**
         * 加载成功
         */
        void onLoadSuccess();

        /**
         * 广告开始显示
         */
        void onShowSuccess();
    }

    /**
     * set activity for web view to add the web view to active context
     */
    void setActivity(AdActivity activity);

    /**
     * 展示插页广告
     *
     * @param context
     */
    void showAd(Context context);

    /**
     * load ad and prepare for showing.
     *
     */
    void load(Context context);

    /**
     * Called when the ad goes away; the web implementation reports onClose here before releasing
     * its view.
     */
    void onDestroy();
}
