package com.evlara.android;

import android.content.Context;

import org.json.JSONObject;

/**
 * DeviceParamsRequest - 设备参数请求包装类
 * <p>
 * 继承自 BaseRequest，向上报数据中附加设备标识（cid）、
 * pcv 和应用 ID（appid）。
 */
class DeviceParamsRequest extends BaseRequest {

    /**
     * 构造函数
     *
     * @param context 应用 Context
     * @param request 请求参数对象
     * @param result  请求结果
     * @param summary 上报数据构建器
     */
    public DeviceParamsRequest(Context context, HttpRequest request, TaskResult result, ReportBuilder summary) {
        super(context, request, result, summary);
    }

    /**
     * 向数据对象中添加设备标识和应用参数
     * <p>
     * 添加字段：
     * - cid：设备唯一ID（由 DeviceIdentifier 计算）
     * - pcv：固定值 "2"
     * - appid：应用 ID（从 DeviceInfo 获取）
     *
     * @param report 上报数据的 JSON 对象
     */
    @Override
    protected void addDeviceParams(JSONObject report) {
        // A new DeviceIdentifier is built on every call, which repeats every identifier lookup. If
        // a step throws, fields already added stay in the object and the later ones are skipped.
        try {
            // 生成设备唯一标识
            DeviceIdentifier identifier = new DeviceIdentifier(mContext);

            // 添加设备唯一ID（字段名 "c" + "id"）
            String key = new StringBuilder().append("c").append("id").toString();
            JsonUtils.putString(report, key, identifier.getUniqueId());

            // 字段名 "p" + "c" + "v" = "pcv"
            key = new StringBuilder().append("p").append("c").append("v").toString();
            JsonUtils.putString(report, key, "2");

            // 添加应用 ID（字段名 "app" + "id" = "appid"）
            key = new StringBuilder().append("app").append("id").toString();
            JsonUtils.putString(report, key, DeviceInfo.getAppId(mContext));
        } catch (Exception e) {
            // 静默处理异常，不影响主流程
        }
    }
}
