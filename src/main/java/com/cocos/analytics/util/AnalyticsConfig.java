package com.cocos.analytics.util;

/**
 * The values CAAgent.init sets, read when events are built and uploaded, and where uploads go.
 */
public final class AnalyticsConfig {

    /** System property holding the analytics server's address, e.g. http://127.0.0.1:8080. */
    public static final String SERVER_PROPERTY = "cocos.analytics.server";

    private static volatile String channelId;
    private static volatile String appId;
    private static volatile String appSecret;

    private AnalyticsConfig() {}

    public static void setChannelId(String id) { channelId = id; }

    public static void setAppId(String id) { appId = id; }

    public static void setAppSecret(String secret) { appSecret = secret; }

    public static String getChannelId() { return channelId; }

    public static String getAppId() { return appId; }

    /** Key of the signature each upload carries. */
    public static String getAppSecret() { return appSecret; }

    /** Read at each request, so a run can point it elsewhere at any time; null when unset. */
    public static String getServerUrl() { return System.getProperty(SERVER_PROPERTY); }
}
