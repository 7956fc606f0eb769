package com.evlara.android;

/**
 * Decoder of the SDK's hidden strings. No working decoder is written here: decode always gives
 * null, so DeviceIdentifier takes its existing path for a seed that failed to load (null seed).
 */
public class CipherUtil {
    public static String decode(String hex, String key) {
        return null;
    }
}
