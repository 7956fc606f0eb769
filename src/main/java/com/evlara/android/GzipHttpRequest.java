package com.evlara.android;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * GzipHttpRequest - 支持 GZIP 压缩的 HTTP 请求封装类
 * <p>
 * 继承自 BaseConnection，在标准 HTTP 请求基础上增加：
 * - 请求头声明支持 gzip/deflate
 * - 自动附加设备唯一标识符到请求头
 */
public class GzipHttpRequest extends BaseConnection {

    /**
     * 构造函数
     *
     * @param ctx    应用 Context
     * @param request 请求参数对象（封装 URL、方法、参数、请求体、头部等）
     */
    public GzipHttpRequest(Context ctx, HttpRequest request) {
        super(ctx, request);
    }

    /**
     * 配置 HTTP 连接，添加 gzip 支持和设备标识符
     * <p>
     * 在父类基础配置之上：
     * - 设置 Accept-Encoding 为 "gzip, deflate"
     * - 生成并添加设备唯一标识符到请求头
     *
     * @param conn HttpURLConnection 实例
     */
    @Override
    protected void configureConnection(HttpURLConnection conn) {
        // 调用父类方法进行基础配置
        super.configureConnection(conn);

        // 声明客户端支持 gzip 和 deflate 压缩
        conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

        // The identifier is recomputed for every connection. If building it or reading the header
        // name throws, the request still goes out without that header.
        try {
            // 生成当前设备的唯一标识符
            DeviceIdentifier identifier = new DeviceIdentifier(appContext);
            String deviceIdKey = KeyConstants.getDeviceIdHeader();
            // 将设备标识符添加到请求头
            conn.addRequestProperty(deviceIdKey, identifier.getUniqueId());
        } catch (Throwable ignored) {
            // 即使添加设备标识失败，也不影响正常发送请求
        }
    }
}
