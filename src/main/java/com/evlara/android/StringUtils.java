/*
 * isEmpty treats null the same as a zero-length string, and trimToNull returns null for null,
 * empty or whitespace-only text.
 */
package com.evlara.android;

/** Null-safe string checks used across the SDK. */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String trimToNull(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        return t.length() == 0 ? null : t;
    }
}
