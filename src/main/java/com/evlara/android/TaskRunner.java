package com.evlara.android;

public class TaskRunner {
    private static final TaskExecutor executor;

    static {
        executor = new ThreadTaskExecutor();
    }

    public static void execute(final Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Exception ignored) {
        }
    }
}
