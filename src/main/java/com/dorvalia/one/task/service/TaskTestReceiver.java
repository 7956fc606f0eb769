/*
 * Receives broadcasts and logs each non-null intent's action through TaskLogger, with no other
 * effect.
 */
package com.dorvalia.one.task.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvalia.one.task.util.TaskLogger;

public class TaskTestReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Returning early avoids calling getAction on a null intent.
    if (intent == null) return;
    TaskLogger.log("TaskTestReceiver receiver action:" + intent.getAction());
  }
}
