package com.evlara.android;

import android.util.Log;

/** The ad SDK's log helper. */
public class AdLogger {
    private static final String TAG = "EvlaraAd";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logFormat(String fmt, Object... args) {
        Log.i(TAG, String.format(fmt, args));
    }

    public static void logErrorFormat(String fmt, Object... args) {
        Log.e(TAG, String.format(fmt, args));
    }

    /** A format with its values; a Throwable among them is logged with its stack trace. */
    public static void log(String fmt, Object... args) {
        Throwable t = null;
        for (Object a : args) {
            if (a instanceof Throwable) {
                t = (Throwable) a;
            }
        }
        Log.e(TAG, fmt.contains("%") ? String.format(fmt, args) : fmt, t);
    }

    public static void logThrowable(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void debug(String name, Object value) {
        Log.d(TAG, name + ": " + value);
    }
}
