package com.cocos.analytics.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Sessions. A session ends once the app has stayed paused (CAAgent.onPause stores "pause_time",
 * in whole seconds) for longer than SESSION_TIMEOUT_SEC.
 */
public final class SessionUtils {

    public static final long SESSION_TIMEOUT_SEC = 30;

    private SessionUtils() {}

    /** True when the pause that has not been followed by a resume lasted too long. */
    public static boolean isNewSession(Context context) {
        long pauseTime = new PreferenceStore(context).getLong("pause_time", 0);
        return pauseTime > 0 && System.currentTimeMillis() / 1000 - pauseTime > SESSION_TIMEOUT_SEC;
    }

    public static String startNewSession(Context context) {
        String session = UUID.randomUUID().toString();
        new PreferenceStore(context).put("session", session);
        return session;
    }

    /** Keeps the current session alive: the pause it was in is over. */
    public static void saveSession(Context context) {
        new PreferenceStore(context).put("pause_time", 0L);
    }

    /** The current session, started on first use. */
    public static String getSession(Context context) {
        String session = new PreferenceStore(context).getString("session", "");
        return TextUtils.isEmpty(session) ? startNewSession(context) : session;
    }
}
