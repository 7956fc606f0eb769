package com.evlara.android;

import java.util.List;

/**
 * Code 0 with a provider list means success. Every error path in AdRequestHandler passes null
 * providers.
 */
public class AdResponse {
    private int code;        // 错误码（0 表示成功）
    private String msg;    // 错误信息描述
    private List providers;  // 成功时返回的广告平台配置列表
    /**
     * Holds X-Evlara-Concurrent, or 0 when it is absent. toString leaves it out.
     */
    private int order;

    /**
     * 构造函数
     *
     * @param code    错误码或成功码
     * @param msg    错误信息/成功信息
     * @param providers 广告平台配置列表（成功时非空）
     * @param order   X-Evlara-Concurrent 响应头的值
     */
    public AdResponse(int code, String msg, List providers, int order) {
        this.code = code;
        this.msg = msg;
        this.providers = providers;
        this.order = order;
    }

    /**
     * 获取广告平台配置列表（仅在成功时使用）
     * @return 平台配置列表
     */
    public List getProviders() {
        return providers;
    }

    /**
     * 获取错误码（0 表示成功）
     * @return 错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取错误消息描述
     * @return 错误信息
     */
    public String getMessage() {
        return msg;
    }
    public int getOrder() {
        return order;
    }
    /**
     * 返回对象的字符串表示（用于调试日志）
     * @return 描述错误码、错误信息和平台列表的字符串
     */
    @Override
    public String toString() {
        return "AdResponse{" +
                "code=" + code +
                ", message='" + msg + '\'' +
                ", mProviderInfos=" + providers +
                '}';
    }
}
