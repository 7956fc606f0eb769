/*
 * Hands each Runnable to a cached thread pool, which reuses idle threads and creates new ones when
 * none is free.
 */
package com.evlara.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs each task on a pool of background (daemon) threads. */
public class ThreadTaskExecutor implements TaskExecutor {
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "evlara-task");
            // Daemon threads do not keep the JVM alive, so queued or running tasks may be cut off
            // when it exits.
            t.setDaemon(true);
            return t;
        }
    });

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
