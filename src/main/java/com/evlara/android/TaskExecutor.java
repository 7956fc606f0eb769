/*
 * A one-method hook through which code hands off a Runnable to be run.
 */
package com.evlara.android;

public interface TaskExecutor {
    void execute(Runnable runnable);
}
