/*
 * Checks the intents ShareUtil starts from the test's activity. shareText wraps a text/plain send
 * in a chooser. shareImg sends directly with an android.resource URI for the named drawable, or
 * plain text when the name is empty. Empty text, an unknown drawable or a destroyed activity start
 * nothing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	/**
	 * JUnit builds a new instance per test, so each test gets its own created and resumed
	 * activity, and Cocos2dxActivity's static context points at it.
	 */
	private final ActivityController<Cocos2dxActivity> controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
	private final ShadowActivity activity = shadowOf(controller.get());

	@Test
	public void shareTextThroughChooser() {
		ShareUtil.shareText("Share via", "Subject", "hello");
		Intent chooser = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareImgDirectly() {
		ShareUtil.shareImg("", "Title", "look", "share_placeholder");
		Intent send = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("look", send.getStringExtra("sms_body"));
		assertEquals(Uri.parse("android.resource://org.cocos2dx.javascript/drawable/share_placeholder"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		// text with no image is sent as plain text
		ShareUtil.shareImg("", "", "just text", "");
		assertEquals("text/plain", activity.getNextStartedActivity().getType());
	}

	@Test
	public void nothingStartedWithoutTextOrActivity() {
		ShareUtil.shareText("Share via", "Subject", "");
		// An unknown drawable name makes shareImg throw Resources.NotFoundException, and the null
		// check below shows no intent was started before it.
		assertThrows(Resources.NotFoundException.class, () -> ShareUtil.shareImg("", "", "", "no_such_image"));
		assertNull(activity.getNextStartedActivity());
		// Cocos2dxActivity.onDestroy clears the static context, so with no running activity the
		// valid calls below start nothing.
		controller.pause().stop().destroy();
		ShareUtil.shareText("", "", "hello");
		ShareUtil.shareImg("", "", "look", "share_placeholder");
		assertNull(activity.getNextStartedActivity());
	}
}
