package com.cocos.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (uid, session, pause_time), kept in the app's shared preferences.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("cocos_analytics", Context.MODE_PRIVATE);
    }

    public void put(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    public void put(String key, String value) { prefs.edit().putString(key, value).apply(); }

    public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }

    public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
}
