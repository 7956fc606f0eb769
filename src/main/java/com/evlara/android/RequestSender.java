package com.evlara.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RequestSender - 网络请求发送工具类。
 *
 * <p>主要功能：
 * - GET 请求（fetch, fetchWithParams, fetchSimple），支持按 tag 取消之前的同标签请求。
 * - POST 请求（postForString, postBytes）。
 * - 请求未直接得到结果时，异步上报设备标识和请求结果。
 * - 工具方法：addToMapList 将值加入 Map 中的列表。
 *
 * <p>注意：
 * - 该类只有静态方法，不维护实例状态。
 * - 请求在调用线程中同步执行，只有上报是异步的。
 */
public class RequestSender {
    // ---------- 公开的 GET 请求方法（重载） ----------

    /**
     * 发起 GET 请求（最简化版本）。
     *
     * @param ctx     Context 上下文
     * @param url     请求 URL
     * @param summary 上报摘要构建器（可为 null，自动构建）
     * @return HttpResponse 响应对象；未得到结果时返回 null
     */
    public static HttpResponse fetch(Context ctx, String url, ReportBuilder summary) {
        // Sends no tag and no params, and summary may be null.
        return fetchWithParams(ctx, url, null, "UTF-8", null, summary);
    }

    /**
     * 发起 GET 请求，支持自定义参数、编码和标签。
     *
     * @param ctx       Context 上下文
     * @param url       请求 URL
     * @param tag       请求标签（用于后续取消操作，可为 null）
     * @param encoding  编码
     * @param params    请求参数（可为 null）
     * @param summary   上报摘要构建器（可为 null）
     * @return HttpResponse 响应对象；未得到结果时返回 null
     */
    public static HttpResponse fetchWithParams(Context ctx, String url, String tag,
                                               String encoding, Map params, ReportBuilder summary) {
        // Returns the response only when the result has text. Every other path returns null,
        // including the one that sends a report.
        try {
            // 如果提供了 tag，先取消之前已存在的同标签请求
            if (!StringUtils.isEmpty(tag)) {
                // The cancel runs before the new task is registered, so the earlier task with this
                // tag is aborted, not the new one.
                RequestRegistry.cancel(tag);
            }
            // 构造 HttpRequest
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            request.setMethod("GET");
            request.setParams(params);
            request.setEncoding(encoding);
            // 创建支持 gzip 的任务并执行
            HttpTask task = new GzipHttpRequest(ctx, request);
            // 注册 tag（如果提供）
            if (!StringUtils.isEmpty(tag)) {
                RequestRegistry.register(tag, task);
            }
            task.start();
            // 结果文本非空时直接返回响应
            if (task.getResult().getText() != null) {
                return task.getResult().getResponse();
            }
            // A failed result without text returns with no report. Reports are sent only for a
            // successful result that has no text.
            if (!task.getResult().isSuccess()) {
                return null;
            }
            String host = UrlUtil.getHost(request.getUrl());
            if (!StringUtils.isEmpty(host)) {
                String trimmed = host.trim();
                // The retry reuses the same task object and applies only to 127.x hosts, only
                // once.
                if (trimmed.startsWith("127.") && task.getPolicy().isLocalAllowed()) {
                    // 主机为 127.x 且策略允许时再尝试一次
                    task.start();
                    if (task.getResult().getText() != null) {
                        return task.getResult().getResponse();
                    }
                }
            }
            // 上报请求日志（如果启用）
            if (summary == null) {
                // A missing summary is replaced by a default one, and its isEnabled then decides
                // whether a report is sent.
                summary = new ReportBuilder();
                summary.setStatus(Defaults.getDefaultStatus());
            }
            if (!summary.isEnabled()) {
                return null;
            }
            // 异步上报设备信息和请求结果
            DeviceParamsRequest deviceParams = new DeviceParamsRequest(ctx, request,
                    task.getResult(), summary);
            // The report is handed to TaskRunner, and this method does not wait for it.
            TaskRunner.execute(deviceParams);
        } catch (Throwable e) {
            // 捕获所有异常，不影响主流程
        }
        return null;
    }


    // ---------- POST 请求相关 ----------

    /**
     * POST 请求并返回响应字符串。
     *
     * @param ctx     Context 上下文
     * @param url     请求 URL
     * @param headers 自定义请求头（可为 null）
     * @param body    请求体字节数组
     * @param encoding 编码
     * @param params  请求参数（可为 null）
     * @param summary 上报摘要构建器
     * @return 响应字符串；未得到结果时返回 null
     */
    public static String postForString(Context ctx, String url, Map headers,
                                       byte[] body, String encoding, Map params, ReportBuilder summary) {
        // Follows the same flow as fetchWithParams. It returns the text instead of the response
        // and has no tag cancellation.
        try {
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            request.setMethod("POST");
            request.setParams(params);
            request.setEncoding(encoding);
            request.setBody(body);
            request.setHeaders(headers);
            HttpTask task = new GzipHttpRequest(ctx, request);
            task.start();
            // 优先直接返回文本
            if (task.getResult().getText() != null) {
                return task.getResult().getText();
            }
            if (!task.getResult().isSuccess()) {
                return null;
            }
            // 主机为 127.x 时重试
            String host = UrlUtil.getHost(request.getUrl());
            if (!StringUtils.isEmpty(host)) {
                String trimmed = host.trim();
                if (trimmed.startsWith("127.") && task.getPolicy().isLocalAllowed()) {
                    task.start();
                    if (task.getResult().getText() != null) {
                        return task.getResult().getText();
                    }
                }
            }
            // 上报
            if (summary == null) {
                summary = new ReportBuilder();
                summary.setStatus(Defaults.getDefaultStatus());
            }
            if (!summary.isEnabled()) {
                return null;
            }
            DeviceParamsRequest deviceParams = new DeviceParamsRequest(ctx, request,
                    task.getResult(), summary);
            TaskRunner.execute(deviceParams);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 简化版的 POST 请求（直接发送字节数组，返回字符串响应）。
     */
    public static String postBytes(Context ctx, String url, byte[] body, Map params, ReportBuilder summary) {
        return postForString(ctx, url, null, body, "UTF-8", params, summary);
    }

    /**
     * 工具方法：将值加入 Map 中该键对应的列表。
     * 如果列表不存在或为空则新建 ArrayList，否则在现有列表中添加。
     * @param map   目标 Map
     * @param key   键
     * @param value 值
     */
    public static void addToMapList(Map map, String key, String value) {
        // An existing empty list is replaced by a new ArrayList, while a non-empty one is appended
        // to in place. A stored value that is not a List is left unchanged, because the cast
        // failure is ignored.
        if (map == null) {
            return;
        }
        try {
            List list = (List) map.get(key);
            if (list == null || list.isEmpty()) {
                list = new ArrayList();
            }
            list.add(value);
            map.put(key, list);
        } catch (Throwable e) {
            // Ignore
        }
    }

    /**
     * 发起 GET 请求的简化版本（默认 UTF-8 编码，无 tag、无自定义参数）。
     */
    public static HttpResponse fetchSimple(Context ctx, String url) {
        // Passes a null summary, so the default summary decides whether a report is sent.
        return fetchWithParams(ctx, url, null, "UTF-8", null, null);
    }

}
