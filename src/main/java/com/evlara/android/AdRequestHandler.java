package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdRequestHandler - 广告请求处理器
 * <p>
 * 负责：
 * 1. 构建广告请求参数（广告位ID、广告类型、额外信息等）
 * 2. 发起异步 HTTP 请求获取广告数据
 * 3. 解析服务器返回的广告响应（多广告平台）
 * 4. 通过回调返回解析后的广告数据或错误信息
 * 5. 服务器返回 X-Evlara-Wait 头时延迟调用 AdReporter
 */
public class AdRequestHandler implements AdRequestTask.Callback {

    /**
     * 广告请求回调接口
     * 用于接收请求结果
     */
    public interface Listener {
        /**
         * Called from onResponse. Through AdRequestTask that runs on the main thread.
         */
        void onSuccess(AdResponse adResponse);

        /**
         * Receives both null-response errors from AdRequestTask and non-zero codes from
         * parseResponse. The latter include server codes from X-Evlara-Code and 104 for format
         * errors.
         */
        void onFailure(int errorCode, String errorMessage);
    }

    private Listener listener; // 广告请求结果回调
    private Context appContext; // 应用上下文

    /**
     * 构造函数
     *
     * @param listener 广告请求结果回调接口
     */
    public AdRequestHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * 请求广告（无额外参数，请求数量为 1）
     *
     * @param context   应用上下文
     * @param adType    广告类型
     * @param placementId 广告位ID
     */
    public void requestAds(Context context, int adType, String placementId) {
        requestAdsFull(context, adType, placementId, null, 1);
    }

    /**
     * 请求广告（可指定请求数量）
     *
     * @param context   应用上下文
     * @param adType    广告类型
     * @param placementId 广告位ID
     * @param count             请求的广告数量
     */
    public void requestAdsWithType(Context context, int adType, String placementId, int count) {
        requestAdsFull(context, adType, placementId, null, count);
    }

    /**
     * 请求广告（包含额外信息，请求数量为 1）
     *
     * @param context   应用上下文
     * @param adType    广告类型
     * @param placementId 广告位ID
     * @param extraInfo      额外信息
     */
    public void requestAdsWithExtra(Context context, int adType, String placementId, String extraInfo) {
        requestAdsFull(context, adType, placementId, extraInfo, 1);
    }

    /**
     * 完整参数的广告请求方法（核心实现）
     * 构建请求参数 Map，封装并发起异步请求
     *
     * @param context   应用上下文
     * @param adType    广告类型
     * @param placementId 广告位ID
     * @param extraInfo      额外信息（为空时不发送）
     * @param count             请求广告数量
     */
    public void requestAdsFull(Context context, int adType, String placementId, String extraInfo, int count) {
        // 构建请求参数
        Map requestParams = new HashMap();
        // Every value is a String, because AdRequestTask casts each parameter value to String when
        // it builds the JSON body.
        requestParams.put(BaseConfig.KEY_PLACEMENT, placementId);   // 广告位ID
        requestParams.put("n", String.valueOf(count));                  // 请求数量
        requestParams.put(BaseConfig.KEY_AD_TYPE, String.valueOf(adType)); // 广告类型

        // 如果有额外信息，添加到参数中
        if (!TextUtils.isEmpty(extraInfo)) {
            requestParams.put(BaseConfig.KEY_EXTRA, extraInfo);
        }

        // 保存应用上下文（用于后续处理）
        appContext = context.getApplicationContext();

        // 创建并启动异步请求任务
        AdRequestTask task = new AdRequestTask(
                context,
                ConfigKeys.CONFIG_PATH,            // 广告请求地址
                requestParams,             // 请求参数
                null,
                null,
                this,                           // 回调接口（当前对象）
                0
        );
        // appContext is set before the task starts, so parseResponse and the delayed report can
        // use it. A later request replaces it.
        task.start(); // 启动异步执行
    }

    /**
     * 请求成功回调（来自 AdRequestTask）
     * 解析 HTTP 响应为 AdResponse，然后通过监听器返回上层
     *
     * @param response HTTP 响应对象
     */
    @Override
    public void onResponse(HttpResponse response) {
        // 解析响应
        AdResponse adResponse = parseResponse(response);
        // Parsing runs even without a listener, so an X-Evlara-Wait header still schedules the
        // delayed call.
        if (listener == null) {
            return; // 无监听器时直接返回
        }
        // 解析失败（响应为 null）
        if (adResponse == null) {
            listener.onFailure(AdError.RESPONSE_NULL.getCode(), "cannot get http response from server");
            return;
        }
        // 广告服务器返回非 0 错误码（业务错误）
        if (adResponse.getCode() != 0) {
            listener.onFailure(adResponse.getCode(), adResponse.getMessage());
            return;
        }
        // 成功返回广告数据
        listener.onSuccess(adResponse);
    }

    /**
     * 解析 JSON 格式的额外数据（键值对）
     *
     * @param jsonStr JSON 字符串（如 {"key1":"value1","key2":"value2"}）
     * @return 解析后的 Map（键值均为字符串）
     * @throws JSONException 解析失败时抛出
     */
    Map parseExtras(String jsonStr) throws JSONException {
        // Values go through JSONObject.getString, which turns non-string values into their text.
        // An empty input gives an empty map, and invalid JSON throws.
        Map extrasMap = new HashMap();
        if (TextUtils.isEmpty(jsonStr)) {
            return extrasMap;
        }
        JSONObject json = new JSONObject(jsonStr);

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.getString(key); // 注意：值全部按字符串处理
            extrasMap.put(key, value);
        }
        return extrasMap;
    }

    /**
     * 解析广告服务器返回的 HTTP 响应
     *
     * @param httpResponse HTTP 响应对象
     * @return 解析后的 AdResponse 对象，没有响应头时返回 null
     */
    public AdResponse parseResponse(HttpResponse httpResponse) {
        // Uses only the first value of each header. A missing required header gives code 104, and
        // a non-zero X-Evlara-Code is returned as the response code. Only JSON and number-format
        // errors are caught.
        try {
            // 从响应头中提取自定义字段
            String rsd = null;
            String eparam = null;
            String videoUrl = "";
            String orientation = "0";
            String displayFlag = "0";
            // 获取追踪ID
            String googleAdId = DeviceInfo.getGoogleAdId(appContext);

            Map headers = httpResponse.getHeaders();
            if (headers == null) {
                return null;
            }

            // 1. 状态码
            List codeList = (List) headers.get("X-Evlara-Code");
            if (codeList == null || codeList.isEmpty()) {
                return new AdResponse(104, "cannot get X-Evlara-Code", null, 0);
            }
            // A non-numeric value throws NumberFormatException, which is reported as "integer
            // parse error".
            int baseCode = Integer.parseInt((String) codeList.get(0));
            if (baseCode != 0) {
                String message = "account status error, server error code: " + baseCode;
                return new AdResponse(baseCode, message, null, 0);
            }

            // 2. 广告类型
            List typeList = (List) headers.get("X-Evlara-Ad-Type");
            if (typeList == null || typeList.isEmpty()) {
                return new AdResponse(104, "cannot get X-Evlara-Ad-Type", null, 0);
            }
            int adType = Integer.parseInt((String) typeList.get(0));

            // 3. 视频广告配置（仅广告类型 8）
            if (adType == 8) {
                List videoList = (List) headers.get("X-Evlara-Video");
                if (videoList != null && !videoList.isEmpty()) {
                    String encoded = (String) videoList.get(0);
                    JSONObject videoJson = JsonUtils.createJsonObject(Base64Codec.decode(encoded));
                    videoUrl = JsonUtils.optString(videoJson, BaseConfig.KEY_VIDEO, "");
                }
            }

            List rsdList = (List) headers.get("X-Evlara-Rsd");
            if (rsdList == null || rsdList.isEmpty()) {
                return new AdResponse(104, "cannot get X-Evlara-Rsd", null, 0);
            }
            rsd = (String) rsdList.get(0);


            List eparamList = (List) headers.get("X-Evlara-Eparam");
            if (eparamList == null || eparamList.isEmpty()) {
                return new AdResponse(104, "cannot get X-Evlara-Eparam", null, 0);
            }
            eparam = (String) eparamList.get(0);

            // Concurrent is optional and defaults to 0. It is kept in AdResponse even on the
            // provider-list errors below.
            int order = 0;
            List orderList = (List) headers.get("X-Evlara-Concurrent");
            if (orderList != null && !orderList.isEmpty()) {
                order = Integer.parseInt((String) orderList.get(0));
            }

            List orientationList = (List) headers.get("X-Evlara-Orientation");
            if (orientationList != null && !orientationList.isEmpty()) {
                orientation = (String) orientationList.get(0);
            }

            List displayFlagList = (List) headers.get("X-Evlara-Display-Flag");
            if (displayFlagList != null && !displayFlagList.isEmpty()) {
                displayFlag = (String) displayFlagList.get(0);
            }

            // 4. 服务器要求等待时，延迟指定秒数后调用 AdReporter
            List waitList = (List) headers.get("X-Evlara-Wait");
            // The call is scheduled as soon as this header is read, so it happens even if the
            // provider list below fails.
            if (waitList != null && !waitList.isEmpty()) {
                scheduleReport(Integer.parseInt((String) waitList.get(0)));
            }

            // 5. 解析广告平台列表（Provider List）
            List providerInfoList = new ArrayList();
            List providerList = (List) headers.get("X-Evlara-Providers");
            if (providerList == null || providerList.isEmpty()) {
                return new AdResponse(104, "cannot get X-Evlara-Providers", null, order);
            }

            String providerBase64 = (String) providerList.get(0);
            if (TextUtils.isEmpty(providerBase64)) {
                return new AdResponse(104, "X-Evlara-Rsd format error", null, order);
            }

            // Base64 解码并解析 JSON 数组（包含多个平台的配置）
            JSONArray providersArray = new JSONArray(Base64Codec.decode(providerBase64));
            for (int i = 0; i < providersArray.length(); i++) {
                JSONObject providerObj = providersArray.getJSONObject(i);
                String providerName = providerObj.getString(BaseConfig.KEY_PROVIDER_NAME);
                int priority = providerObj.getInt(BaseConfig.KEY_PRIORITY);           // 优先级
                String providerClass = providerObj.getString(BaseConfig.KEY_PROVIDER_CLASS); // 适配层类名

                // 解析额外配置参数
                Map extraParams = parseExtras(providerObj.getString(BaseConfig.KEY_EXTRAS));
                extraParams.put("b", eparam);
                extraParams.put("a", rsd);
                // 如果是视频广告，添加视频配置
                if (adType == 8) {
                    extraParams.put(BaseConfig.KEY_VIDEO, videoUrl);
                }
                // 添加方向参数
                extraParams.put("c", orientation);

                // 添加原始响应体
                extraParams.put("d", httpResponse.getBody());

                extraParams.put("e", displayFlag);

                if (!TextUtils.isEmpty(googleAdId)) {
                    extraParams.put(BaseConfig.KEY_TRACKING_ID, googleAdId);
                }

                // 创建平台信息并加入列表
                ProviderInfo providerInfo = new ProviderInfo(
                        providerName, providerClass, priority, adType, extraParams
                );
                providerInfoList.add(providerInfo);
            }

            // 6. 构造并返回 AdResponse
            return new AdResponse(0, "success", providerInfoList, order);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON 解析异常，返回错误码 104
            return new AdResponse(104, "provider json format error", null, 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // 整数解析异常
            return new AdResponse(104, "integer parse error", null, 0);
        }
    }

    /**
     * 当服务器返回 X-Evlara-Wait 头时，
     * 使用 Handler 延迟指定秒数后调用 AdReporter.fetchAsync
     *
     * @param waitSeconds 延迟的秒数
     */
    private void scheduleReport(int waitSeconds) {
        // new Handler() binds to the calling thread's Looper, which through AdRequestTask is the
        // main thread. A thread without a Looper makes the constructor throw, and parseResponse
        // does not catch that. Example: a wait of 30 gives 30000 ms. appContext is read when the
        // runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                 AdReporter.fetchAsync(appContext, null, null);
            }
        }, waitSeconds * 1000);
    }


    @Override
    public void onError(int errorCode, String errorMsg) {
        // Reached when AdRequestTask gets a null response.
        if (listener != null) {
            listener.onFailure(errorCode, errorMsg);
        }
    }
}
