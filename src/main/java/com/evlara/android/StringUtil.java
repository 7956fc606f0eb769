package com.evlara.android;

import java.util.Locale;

/** The 64-character alphabet of DeviceIdentifier's id and check character. */
public class StringUtil {
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";

    public static String normalize(String s) {
        return s.toUpperCase(Locale.US);
    }

    /** Position of ch in the alphabet (0..63); an unknown character throws. */
    public static int digitValue(char ch) {
        int v = ALPHABET.indexOf(ch);
        if (v < 0) {
            throw new IllegalArgumentException("not an id character: " + ch);
        }
        return v;
    }

    public static char checkChar(int value) {
        return ALPHABET.charAt(value & 0x3F);
    }
}
