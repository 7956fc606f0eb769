package com.evlara.android;

import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基础请求构建类（用于构建上报请求）
 * <p>
 * 该类把设置的参数拼成 URL 编码的查询字符串，生成上报记录。
 */
public class BaseRequestBuilder {

    /** 应用 ID 参数键名（"appid"） */
    private static final String appIdKey = new StringBuilder().append("ap").append("p").append("id").toString();

    /** 客户端 ID 参数键名（"cid"） */
    private static final String clientIdKey = new StringBuilder().append("c").append("id").toString();

    /** 请求参数集合 */
    protected HashMap params;

    /**
     * 构造函数，初始化参数集合
     */
    public BaseRequestBuilder() {
        params = new HashMap();
    }

    /**
     * 构建新的 TimingReportBuilder 实例
     *
     * @return TimingReportBuilder 实例
     */
    public static TimingReportBuilder newBuilder() {
        return new TimingReportBuilder();
    }

    /**
     * 根据触发器构建上报记录
     *
     * @param trigger 触发器
     * @return ReportRecord 上报记录对象
     */
    ReportRecord build(ReportTrigger trigger) {
        // The payload is key=value pairs joined by '&'. Only values are URL-encoded; keys go in as
        // they are. HashMap order is unspecified, so the order of pairs can differ between builds.
        // Example: pt set to "a b" gives pt=a%20b.
        ReportRecord item = new ReportRecord();
        // 设置当前时间戳
        item.setTime(System.currentTimeMillis());
        // 构建请求参数字符串
        Iterator iterator = params.entrySet().iterator();
        StringBuilder payload = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (payload.length() > 0) {
                payload.append('&');
            }
            payload.append((String) entry.getKey());  // 参数名
            payload.append("=");
            // Values must be Strings. Uri.encode returns null for a null value, which
            // StringBuilder appends as the text null.
            payload.append(Uri.encode((String) entry.getValue()));  // 参数值（URL 编码）
        }
        // 设置上报数据内容
        item.setPayload(payload.toString());
        // 设置触发器的标识
        item.setKey(trigger.getKey());
        return item;
    }

    /**
     * 设置平台信息
     *
     * @param platform 平台标识
     * @return this，用于链式调用
     */
    BaseRequestBuilder setPlatform(String platform) {
        // Each setter overwrites any earlier value for its key.
        params.put("pt", platform);
        return this;
    }

    /**
     * 设置应用 ID
     *
     * @param appId 应用 ID
     * @return this，用于链式调用
     */
    BaseRequestBuilder setAppId(String appId) {
        params.put(appIdKey, appId);
        return this;
    }

    /**
     * 设置 SDK 版本号
     *
     * @param version 版本号
     * @return this，用于链式调用
     */
    BaseRequestBuilder setVersion(String version) {
        params.put("ver", version);
        return this;
    }

    /**
     * 设置客户端 ID
     *
     * @param cId 客户端 ID
     * @return this，用于链式调用
     */
    BaseRequestBuilder setClientId(String cId) {
        params.put(clientIdKey, cId);
        return this;
    }

    /**
     * 添加设备型号信息
     * <p>
     * 获取设备型号并添加到请求参数中
     *
     * @return this，用于链式调用
     */
    protected BaseRequestBuilder addDeviceModel() {
        params.put("dv", Build.MODEL);
        return this;
    }

}
