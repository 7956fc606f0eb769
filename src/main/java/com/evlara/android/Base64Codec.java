package com.evlara.android;

import android.util.Base64;

/** Base64 without line breaks; decode returns null for malformed input. */
public class Base64Codec {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Decodes base64 text into UTF-8 text (the server's X-Evlara-* headers). */
    public static String decode(String text) {
        byte[] b = text == null ? null : decode(text.getBytes());
        try {
            return b == null ? null : new String(b, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
