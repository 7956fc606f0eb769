package com.evlara.android;

/**
 * Obscures the values of DeviceInfo's cache files. transform is its own inverse: each character
 * is XORed with the low four bits of the key's character, which keeps printable text on one line.
 */
public class Crypto {
    public static String transform(String value, String key) {
        if (value == null || StringUtils.isEmpty(key)) {
            return value;
        }
        char[] out = value.toCharArray();
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (out[i] ^ (key.charAt(i % key.length()) & 0x0F));
        }
        return new String(out);
    }
}
