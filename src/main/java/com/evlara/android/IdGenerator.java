/*
 * Returns ids from 1 upward using a compare-and-set loop that retries on contention; after
 * Integer.MAX_VALUE - 1 is returned, the counter resets to 1.
 */
package com.evlara.android;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(1);

    public static int nextId() {
        int next = counter.get();
        for (; ; ) {
            int updated = next + 1;
            if (updated > Integer.MAX_VALUE - 1) {
                updated = 1;
            }
            if (counter.compareAndSet(next, updated)) {
                break;
            }
            next = counter.get();
        }
        return next;
    }
}
