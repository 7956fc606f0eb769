package com.evlara.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

/**
 * UserAgentProvider - 用户代理（User-Agent）获取与持久化工具类。
 *
 * <p>核心功能：
 * 1. 通过 WebSettings / WebView 获取当前设备的默认 User-Agent（UA）字符串。
 * 2. 提供 initUserAgent() 和 getUserAgent() 方法供上层使用。
 * 3. 将获取到的 UA 保存到 PrefStore 中，避免重复计算。
 * 4. 获取过程通过 MainHandler 异步执行。
 *
 * <p>关键机制：
 * - 获取失败时使用预定义的默认 UA（defaultUserAgent）。
 * - 公开方法使用 synchronized。
 */
public class UserAgentProvider {

    /**
     * 当前缓存的完整 User-Agent 字符串（可能为空字符串 ""）。
     */
    private static volatile String userAgent;

    /**
     * 默认的 User-Agent 字符串（Chrome 移动端 UA），作为回退值。
     * 注意：该字符串前有一个空格。
     */
    private static String defaultUserAgent = " Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";

    /**
     * 初始化 UA：如果 userAgent 还未获取，则异步获取默认 UA。
     *
     * @param context Context 上下文（用于创建 WebView 和保存偏好设置）
     */
    public static synchronized void initUserAgent(Context context) {
        // The lookup is only posted, so this usually leaves userAgent unchanged and the runnable
        // fills it in later.
        if (userAgent == null || userAgent.length() == 0) {
            userAgent = getDefaultUserAgent(context);
        }
    }

    /**
     * 获取当前的 User-Agent 字符串。
     * 优先使用内存缓存，其次从 PrefStore 读取，最后使用默认值。
     *
     * @param context Context 上下文（用于读取已保存的 UA）
     * @return 完整的 User-Agent 字符串（绝不返回空指针）
     */
    public static synchronized String getUserAgent(Context context) {
        // A null or empty value is reloaded from PrefStore on each call. An empty string from
        // PrefStore is returned as it is, and only null falls back to defaultUserAgent.
        if (userAgent == null || userAgent.length() == 0) {
            // 如果内存未缓存，尝试从 PrefStore 获取
            userAgent = PrefStore.getString(context, "default_user_agent", null);
        }
        // 如果仍然没有，使用预定义的默认 UA
        if (userAgent != null) {
            return userAgent;
        }
        return defaultUserAgent;
    }

    /**
     * 内部方法：通过 MainHandler 异步获取默认 User-Agent 并保存。
     * <p>
     * 调用线程不等待 Runnable 执行完毕，直接返回当前的 userAgent 值。
     *
     * @param context Context 上下文（用于创建 WebView 和保存 UA）
     * @return 当前的 userAgent 值（Runnable 尚未执行时可能为 null 或旧值）
     */
    private static String getDefaultUserAgent(final Context context) {
        // The runnable assigns the volatile userAgent without the class lock, so the value can
        // change between synchronized calls. It is saved to PrefStore even when it is the
        // fallback default.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 使用反射创建 WebSettings 实例
                    Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    constructor.setAccessible(true);
                    WebSettings settings = constructor.newInstance(context, null);
                    userAgent = settings.getUserAgentString();
                    constructor.setAccessible(false);
                } catch (Exception e) {
                    try {
                        // 方案B：直接创建 WebView 获取 UA
                        WebView webView = new WebView(context);
                        userAgent = webView.getSettings().getUserAgentString();
                        webView.destroy();
                    } catch (Exception e2) {
                        // 两种方案都失败，使用预定义的默认 UA
                        userAgent = defaultUserAgent;
                    }
                }
                // 将获取到的 UA 持久化，供下次快速读取
                PrefStore.putString(context, "default_user_agent", userAgent, -1L);
            }
        });

        // 不等待上面的 Runnable，返回的可能是 null 或旧值
        return userAgent;
    }

}
