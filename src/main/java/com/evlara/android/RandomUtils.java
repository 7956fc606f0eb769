/*
 * Draws ints and bytes from one shared SecureRandom. nextInt(bound) returns 0 to bound-1 and
 * throws when bound is 0 or negative.
 */
package com.evlara.android;

import java.security.SecureRandom;

public class RandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    public static byte[] nextBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
