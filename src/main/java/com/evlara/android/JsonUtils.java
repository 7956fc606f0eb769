/*
 * Wraps org.json calls so that callers get null or a default value instead of an exception.
 */
package com.evlara.android;

import org.json.JSONObject;

public class JsonUtils {
    /** Parses text into an object; null for null or malformed text. */
    public static JSONObject createJsonObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String optString(JSONObject obj, String key, String defaultValue) {
        // isNull is true both for a missing key and for a JSON null, so either case returns
        // defaultValue rather than text made from the null value.
        if (obj == null || key == null || obj.isNull(key)) {
            return defaultValue;
        }
        return obj.optString(key, defaultValue);
    }

    public static void putString(JSONObject obj, String key, String value) {
        // Any failure of put is swallowed, so a failed write leaves obj unchanged and the caller
        // is not told.
        try {
            obj.put(key, value);
        } catch (Exception ignored) {
        }
    }
}
