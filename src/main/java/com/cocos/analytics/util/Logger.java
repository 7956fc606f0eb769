package com.cocos.analytics.util;

import android.util.Log;

/**
 * The SDK's log. Debug lines show only after CAAgent.enableDebug(true); warnings and errors
 * always show.
 */
public final class Logger {

    public static final String TAG = "CocosAnalytics";

    private static volatile boolean enabled = false;

    private Logger() {}

    public static void setEnabled(boolean enable) { enabled = enable; }

    public static void log(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void logWarning(String message) { Log.w(TAG, message); }

    public static void logThrowable(Throwable t) { Log.e(TAG, String.valueOf(t.getMessage()), t); }
}
