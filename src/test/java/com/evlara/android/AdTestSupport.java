package com.evlara.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Waits for background work, and drops the report database singleton of an earlier test. */
final class AdTestSupport {
    private AdTestSupport() {
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s, and fails if it doesn't. */
    static void await(Callable<Boolean> condition) throws Exception {
        waitFor(condition);
        assertTrue("condition not met in time", condition.call());
    }

    static void resetReportDb() throws Exception {
        Field f = EventDbHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
