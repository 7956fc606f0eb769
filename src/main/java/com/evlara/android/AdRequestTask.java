package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start hands the task to TaskRunner. run makes the blocking request there and posts the result
 * to the main looper, so Callback methods run on the main thread.
 */
public class AdRequestTask implements Runnable {
    private final Context mContext;        // 应用上下文
    private final String path;    // 广告请求的 URL
    private final Handler handler;              // 主线程 Handler，用于回调切换
    private final Callback callback;           // 回调接口
    private final Map params;   // 请求参数
    /**
     * Any value other than 0 or 1 leaves the report event unset.
     */
    private final int mode;              // 上报事件模式：0-请求，1-"a_sdk_in_eff"
    private final String extraB;             // 额外参数 B
    private final String extraA;             // 额外参数 A

    /**
     * 构造函数
     * @param context 应用上下文
     * @param path    请求 URL
     * @param params  请求参数
     * @param extraA  额外参数 A
     * @param extraB  额外参数 B
     * @param callback 回调接口
     * @param mode    模式（0/1/其他）
     */
    public AdRequestTask(Context context, String path, Map params, String extraA, String extraB, Callback callback, int mode) {
        mContext = context;
        this.path = path;
        this.params = params;
        this.extraA = extraA;
        this.extraB = extraB;
        this.callback = callback;
        // Bound to the main Looper explicitly, so the task can be built on any thread.
        handler = new Handler(Looper.getMainLooper());   // 主线程 Handler
        this.mode = mode;
    }

    /**
     * 在主线程中分发响应结果
     * @param response HTTP 响应对象，若为 null 则触发错误回调
     */
    private void deliver(HttpResponse response) {
        if (callback == null) {
            return;
        }
        if (response == null) {
            // 网络请求返回 null
            callback.onError(AdError.RESPONSE_NULL.getCode(), "response is null");
            return;
        }
        callback.onResponse(response);
    }

    /**
     * 启动异步请求任务（委托给 TaskRunner 执行）
     */
    public void start() {
        TaskRunner.execute(this);
    }

    /**
     * 执行实际的 HTTP 请求（阻塞调用，应在工作线程中使用）
     * @return HTTP 响应对象，失败时返回 null
     */
    public HttpResponse performRequest() {
        // params must be non-null with String keys and values. A null map or a cast failure
        // propagates out of run, because only JSONException is caught.
        try {
            JSONObject requestJson = new JSONObject();
            for (Object o : params.keySet()) {
                String key = (String) o;
                requestJson.put(key, (String) params.get(key));
            }

            // 构建上报摘要
            ReportBuilder summary = new ReportBuilder();
            // Status 200 and phase "in" are the same for every request.
            summary.setStatus(200);
            summary.setPhase("in");
            if (mode == 0) {
                summary.setEvent("a_sdk_in_req");  // 请求事件
            }
            if (mode == 1) {
                summary.setEvent("a_sdk_in_eff");
            }

            // 发起 HTTP 请求
            return HttpService.request(mContext, path, requestJson, 32, extraA,
                    extraB, 1, "2.0.0", summary);
        } catch (JSONException e) {
            // JSON 构建异常
            return null;
        }
    }

    /**
     * 任务执行入口（在工作线程中运行）
     */
    @Override
    public void run() {
        // 执行请求（阻塞）
        HttpResponse response = performRequest();
        // 将结果回调切换到主线程
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null response becomes onError with RESPONSE_NULL.
                deliver(response);
            }
        });
    }

    /**
     * 回调接口定义
     */
    public interface Callback {
        /**
         * 请求成功回调
         * @param response HTTP 响应对象
         */
        void onResponse(HttpResponse response);

        /**
         * 请求失败回调
         * @param code 错误码
         * @param msg  错误信息
         */
        void onError(int code, String msg);
    }
}
