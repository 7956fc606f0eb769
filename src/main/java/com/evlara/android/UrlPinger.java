package com.evlara.android;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * 上报 URL 任务类，用于在独立线程中向指定的 URL 发送 GET 请求
 *  1. 请求头声明 Accept-Encoding: gzip
 *  2. 设置 User-Agent
 *  3. 连接和读取超时设置为 15 秒
 *  4. 仅发起请求，不读取响应内容
 *
 */
public class UrlPinger implements Runnable {
    /**
     * The constructor calls getApplicationContext, so context must not be null.
     */
    private Context mContext;    // 应用上下文，用于获取 User-Agent
    private String url;          // 要 ping 的目标 URL

    /**
     * 构造函数
     * @param context 应用 Context（内部保存 Application Context）
     * @param url     要发送请求的目标 URL地址
     */
    public UrlPinger(Context context, String url) {
        // 使用 ApplicationContext 避免持有 Activity 引用导致内存泄漏
        this.mContext = context.getApplicationContext();
        this.url = url;
    }

    /**
     * 执行上报请求的主逻辑（在后台线程中调用）
     */
    @Override
    public void run() {
        try {
            // 创建 URL 对象并打开 HTTP 连接
            URL urlObj = new URL(url);
            // Only IOException is caught. A malformed url also lands there, since
            // MalformedURLException is an IOException.
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();

            // 设置为 GET 请求方式
            connection.setRequestMethod("GET");

            // 设置 User-Agent 请求头
            String userAgent = UserAgentProvider.getUserAgent(mContext);
            connection.setRequestProperty("User-Agent", userAgent);

            // 声明接受 gzip 压缩内容
            connection.setRequestProperty("Accept-Encoding", "gzip");

            // 不使用缓存（每次请求都发送到服务器）
            connection.setUseCaches(false);

            // getResponseCode below is what sends the request, and the response body is never
            // read.
            connection.setDoInput(true);

            // 设置连接超时：15 秒
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(15));

            // 设置读取超时：15 秒
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(15));

            // 执行请求并获取响应码（实际已发送请求）
            connection.getResponseCode();
            connection.disconnect();

        } catch (IOException e) {
            // 静默忽略网络异常
        }
    }
}
