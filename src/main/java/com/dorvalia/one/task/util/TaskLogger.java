package com.dorvalia.one.task.util;

import android.util.Log;

/**
 * Log helper of the task package.
 */
public class TaskLogger {
  private static final String TAG = "TaskLogger";

  public static void log(String msg) {
    Log.d(TAG, msg);
  }
}
