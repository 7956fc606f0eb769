/*
 * Each value is written together with its expiry time, stored under key + ".exp", in a single
 * apply. A read returns the default once the current time is past the expiry. For example, a put
 * at time T with 60000 gives an expiry of T+60000, and a read at T+60001 returns defaultValue.
 * Expired entries stay stored until they are overwritten.
 */
package com.evlara.android;

import android.content.Context;
import android.content.SharedPreferences;

/** Strings in shared preferences, each with an expiry time; an expiry below 0 never expires. */
public class PrefStore {
    private static final String PREFS = "evlara_prefs";

    public static void putString(Context context, String key, String value, long expiresInMills) {
        long expiry = expiresInMills < 0 ? -1L : System.currentTimeMillis() + expiresInMills;
        prefs(context).edit().putString(key, value).putLong(key + ".exp", expiry).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences p = prefs(context);
        // A missing ".exp" entry reads as -1, so a value stored without an expiry never expires.
        long expiry = p.getLong(key + ".exp", -1L);
        if (expiry >= 0 && System.currentTimeMillis() > expiry) {
            return defaultValue;
        }
        return p.getString(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
