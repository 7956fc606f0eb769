/*
 * Sends an explicit task.TEST broadcast to TaskTestReceiver, idles the main looper so delivery
 * runs, and checks that the first TaskLogger entry names the action.
 */
package com.dorvalia.one.task.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskTestReceiverTest {
	@Test
	public void explicitBroadcastLogsItsAction() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("task.TEST").setClass(app, TaskTestReceiver.class));
		// The broadcast is delivered on the main looper, so idling makes the receiver run before
		// the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TaskTestReceiver receiver action:task.TEST", ShadowLog.getLogsForTag("TaskLogger").get(0).msg);
	}
}
