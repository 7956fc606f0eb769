/*
 * Turns text into a fixed-length hex digest, used as a key such as a cache file name.
 */
package com.evlara.android;

import java.security.MessageDigest;

public class HashUtil {
    /** MD5 of the UTF-8 text as 32 lower-case hex characters. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking stops negative bytes from sign-extending, and %02x pads, so byte 0x0A
                // gives "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
