/*
 * Loads native ads from a mediation response, exposes the current ad's image, icon and texts to
 * the app, and wires an app view so that it reports an impression and opens the ad on click.
 * handleParams turns the response into a queue of NativeAdData with parseAds, takes the head as
 * the current ad and signals the load through internalListener. internalListener sends the ad's
 * impression or click tracking URLs before passing each event to the client listener from
 * setListener. registerActionView belongs after a successful load, because both the impression and
 * the click use currentAd.
 */
package com.evlara.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd extends MediationAdapter {
    private Context mContext;

    /**
     * 当前广告
     */
    private NativeAdData currentAd;

    /**
     * 一次请求多条广告
     */
    private LinkedList adQueue;

    /**
     * 原生广告回调
     */
    private NativeAdListener listener;

    /**
     * 内部广告回调监听，来分发曝光，点击，请求到广告的回调
     */
    private NativeAdListener internalListener = new NativeAdListener() {
        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                listener.onError(code, msg);
            }
        }

        @Override
        public void onLoaded(NativeAd ad) {

            // An empty queue ends the load silently: the client gets neither onLoaded nor an
            // error.
            if (adQueue.isEmpty()) {
                return;
            }
            // Polling removes the head from the queue. After handleParams this is the same ad it
            // read with getFirst, so a single-ad response leaves the queue empty.
            currentAd = (NativeAdData)adQueue.poll();

            if (listener != null) {
                listener.onLoaded(ad);
            }

        }

        @Override
        public void onClick() {
            // Click URLs are sent only when the current ad has a non-empty list; the client hears
            // of the click either way.
            if (currentAd != null && currentAd.getClickUrls() != null && currentAd.getClickUrls().size() > 0) {
                sendTrackingUrls(currentAd.getClickUrls());
            }
            if (listener != null) {
                listener.onClick();
            }

        }

        @Override
        public void onImpress() {
            // Each onImpress sends the impression URLs again, so every registerActionView call
            // counts a new impression.
            if (currentAd != null && currentAd.getImpressUrls() != null && currentAd.getImpressUrls().size() > 0) {
                sendTrackingUrls(currentAd.getImpressUrls());
            }

            if (listener != null) {
                listener.onImpress();
            }
        }
    };

    // 发送点击、曝光监测
    private void sendTrackingUrls(List<String> urlList) {
        for (String url : urlList) {
            // Each URL becomes its own UrlPinger task on TaskRunner, using the stored context.
            TaskRunner.execute(new UrlPinger(mContext, url));
        }
    }

    /**
     * 解析广告返回结果给广告对象列表
     *
     * @param data
     * @return
     */
    public static LinkedList parseAds(String data) {
        // Any JSONException stops parsing and returns the ads built so far. It can come from the
        // top-level object, the ADS array or a required field of one ad; if the third of five
        // entries lacks NAME, two ads come back.
        LinkedList queue = new LinkedList<>();

        try {
            JSONObject o = new JSONObject(data);
            // PLATFORM is read once from the top level and copied into every ad, with an empty
            // string as the default.
            String platform = JsonUtils.optString(o, AdConstants.PLATFORM, "");

            JSONArray arr = o.getJSONArray(AdConstants.ADS);

            if (arr == null || arr.length() == 0) {
                return queue;
            }

            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.getJSONObject(i);

                // 取得广告icon
                AdImage icon = null;
                // ICON is read as text and re-parsed as a JSON array. Only its first element is
                // used, and an empty array leaves icon null.
                String iconJson = obj.getString(AdConstants.ICON);
                JSONArray iconArr = new JSONArray(iconJson);
                if (iconArr.length() != 0) {
                    JSONObject iconObj = iconArr.getJSONObject(0);
                    int width = iconObj.getInt(AdConstants.WIDTH);
                    int height = iconObj.getInt(AdConstants.HEIGHT);
                    String url = iconObj.getString(AdConstants.URL);
                    icon = new AdImage(width, height, url);
                }

                // 取得广告图片
                String imageJson = obj.getString(AdConstants.IMAGE);

                // IMAGE must parse as a single JSON object with WIDTH, HEIGHT and URL; unlike the
                // icon, it is required.
                JSONObject imageObj = new JSONObject(imageJson);
                int width = imageObj.getInt(AdConstants.WIDTH);
                int height = imageObj.getInt(AdConstants.HEIGHT);
                String url = imageObj.getString(AdConstants.URL);
                AdImage img = new AdImage(width, height, url);

                // The REDIRECT value becomes the ad's clickUrl, which registerActionView opens.
                String redirect = obj.getString(AdConstants.REDIRECT);
                String action = obj.getString(AdConstants.ACTION);
                String name = obj.getString(AdConstants.NAME);
                String desc = obj.getString(AdConstants.DESC);
                String id = obj.getString(AdConstants.ID);
                String size = obj.optString(AdConstants.SIZE);
                // RATE is read as an integer and widened to float, so 4.5 becomes 4.0 and a
                // missing rate becomes 0.
                float rate = (float)obj.optInt(AdConstants.RATE);
                int category = obj.optInt(AdConstants.CATEGORY);
                int api = obj.optInt("api");
                String packageName = obj.optString(AdConstants.PACKAGE_NAME);

                NativeAdData ad = null;

                // 展示曝光链接
                List<String> showList = new ArrayList<>();

                // Impression and click URLs arrive as JSON array text, and each element is kept as
                // a string. A missing field counts as an empty array.
                String showJson = obj.optString(AdConstants.JS_IMPRESSION_URL, "[]");

                JSONArray showArr = new JSONArray(showJson);
                if (showArr != null && showJson.length() > 0) {
                    for (int j = 0; j < showArr.length(); j++) {
                        showList.add(showArr.getString(j));
                    }
                }
                // 展示点击链接
                List<String> clickList = new ArrayList<>();

                String clickJson = obj.optString(AdConstants.JS_CLICK_URL, "[]");

                JSONArray clickArr = new JSONArray(clickJson);
                if (clickArr != null && clickArr.length() > 0) {
                    for (int j = 0; j < clickArr.length(); j++) {
                        clickList.add(clickArr.getString(j));
                    }
                }


                // Arguments follow the constructor's order, so REDIRECT lands in clickUrl and size
                // comes before rating.
                ad = new NativeAdData(img, icon, name, desc, redirect, id, action, size, rate, category, showList, clickList, platform, packageName, api);
                queue.add(ad);
            }

        } catch (JSONException e) {
            AdLogger.logThrowable(e);
        }

        return queue;
    }

    @Override
    public void loadAd(ProviderInfo providerInfo) {
        super.loadAd(providerInfo);
    }

    @Override
    protected void handleParams(Map params, String data) {
        // Empty data gives 901, and a response with no parseable ads gives 914.
        if (TextUtils.isEmpty(data)) {
            internalListener.onError(901, "Internal Native NativeAd Error: response content empty.");
            return;
        }

        adQueue = parseAds(data);
        if (adQueue.isEmpty()) {
            internalListener.onError(914, "native ad error");
            return;
        }

        // getFirst leaves the ad in the queue; internalListener.onLoaded then polls it out.
        currentAd = (NativeAdData)adQueue.getFirst();
        // The current ad's ID is written back into the shared params map under AdConstants.ID.
        params.put(AdConstants.ID, currentAd.getId());
        internalListener.onLoaded(this);
    }

    @Override
    protected void onLoadFailed(int code, String msg) {
        // The code and message passed in are replaced by the fixed 914 no-ad error.
        if (listener != null) {
            listener.onError(914, "examplenet didn't has ad");
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }


    /**
     * Before a load, or after one that yielded no ad, the image getters return null and the text
     * getters return an empty string.
     */
    public AdImage getImage() {
        if (currentAd != null) {
            return currentAd.image;
        }
        return null;
    }

    public AdImage getIcon() {
        if (currentAd != null) {
            return currentAd.icon;
        }
        return null;
    }


    public String getTitle() {
        if (currentAd != null) {
            return currentAd.title;
        }

        return "";
    }


    public String getDescription() {
        if (currentAd != null) {
            return currentAd.description;
        }
        return "";
    }


    public String getActionName() {
        if (currentAd != null) {
            return currentAd.actionName;
        }
        return "";
    }

    public NativeAd(Context context) {
        super(context);
        mContext = context;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void registerActionView(View view) {
        if (view == null) {
            return;
        }

        // The impression is reported at registration time, whatever the view's state.
        internalListener.onImpress();

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                {
                    try {
                        // With no current ad, or once destroy has cleared the context, the click
                        // is ignored and no click tracking is sent.
                        if (currentAd == null) {
                            return;
                        }
                        if (mContext == null) {
                            return;
                        }

                        // The REDIRECT value is opened with ACTION_VIEW. NEW_TASK is added because
                        // mContext need not be an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(currentAd.clickUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        // If starting the activity throws, the click is logged and not reported.
                        AdLogger.log("cannot start browser", ex);
                        return;
                    }
                }
                // Click tracking runs only after the viewer was started without an exception.
                internalListener.onClick();
            }
        });
    }


    @Override
    public void destroy() {
        // The ad queue and current ad are kept; only the context and the client listener are
        // dropped, so later clicks are ignored.
        mContext = null;
        listener = null;
    }

    /**
     * 原生广告对象
     */
    public static class NativeAdData {

        /**
         * 广告图
         */
        AdImage image;

        /**
         * 广告icon图
         */
        AdImage icon;

        /**
         * 广告标题
         */
        String title;

        /**
         * 广告描述
         */
        String description;

        /**
         * 点击跳转的地址
         */
        String clickUrl;

        /**
         * 接口返回的广告ID
         */
        String id;

        /**
         * 行动的文字
         */
        String actionName;

        /**
         * 评分
         */
        float rating;

        /**
         * 下载量大小
         */
        String size;

        /**
         * 类别
         */
        int category;

        /**
         * 展示曝光链接
         */
        List<String> impressUrls;

        /**
         * 点击链接
         */
        List<String> clickUrls;

        /**
         * 广告平台
         */
        String platform;

        // 应用包名
        String packageName;

        /**
         * 接口类型
         */
        int apiType;

        /**
         * Copies field by field; the two URL lists are shared with the source, not duplicated.
         */
        public NativeAdData(NativeAdData o) {
            this.image = o.image;
            this.icon = o.icon;
            this.title = o.title;
            this.description = o.description;
            this.id = o.id;
            this.actionName = o.actionName;
            this.clickUrl = o.clickUrl;
            this.rating = o.rating;
            this.category = o.category;
            this.size = o.size;
            this.impressUrls = o.impressUrls;
            this.clickUrls = o.clickUrls;
            this.platform = o.platform;
            this.packageName = o.packageName;
            this.apiType = o.apiType;
        }

        public NativeAdData(AdImage image, AdImage icon, String title, String description, String clickUrl, String id,
                            String actionName, String size, float rating, int category, List<String> impressUrls,
                            List<String> clickUrls, String platform, String packageName, int apiType) {
            super();
            this.image = image;
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.clickUrl = clickUrl;
            this.id = id;
            this.actionName = actionName;
            this.rating = rating;
            this.size = size;
            this.category = category;
            this.impressUrls = impressUrls;
            this.clickUrls = clickUrls;
            this.platform = platform;
            this.packageName = packageName;
            this.apiType = apiType;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public List<String> getImpressUrls() {
            return impressUrls;
        }

        public List<String> getClickUrls() {
            return clickUrls;
        }

        public String getId() {
            return id;
        }

        public String getPlatform() {
            return platform;
        }

        public AdImage getImage() {
            return image;
        }
    }

    /**
     * 广告图片对象
     */
    public static class AdImage {
        // 图片地址
        String url;

        public String getUrl() {
            return url;
        }

        // 图片宽度
        int width = 0;
        // 图片高度
        int height = 0;

        public AdImage(int width, int height, String url) {
            this.width = width;
            this.height = height;
            this.url = url;
        }
    }

}
