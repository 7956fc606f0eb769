/*
 * Runs each host piece once in order and prints the result instead of asserting. The activity is
 * set up first because Cocos2dxActivity.getContext() returns the running activity, and ShareUtil's
 * intents are then read back from that activity's shadow.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.common.utils.ImgLoader;
import com.common.utils.http.HttpClient;
import com.common.utils.http.LocalServer;
import com.common.utils.http.Request;
import com.dorvalia.one.task.service.TaskTestReceiver;
import java.nio.file.Files;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The host's part: engine activity, shares, a broadcast, an HTTP fetch and an image load; prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	@Test
	public void run() throws Exception {
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		ShareUtil.shareText("Share via", "Score", "I scored 42");
		// shareText wraps its send intent in a chooser, so the text intent is taken from the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadow.getNextStartedActivity();
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("shareText started: " + chooser + " wrapping " + text + " text " + text.getStringExtra(Intent.EXTRA_TEXT));
		ShareUtil.shareImg("", "Picture", "Look", "share_placeholder");
		Intent send = shadow.getNextStartedActivity();
		System.out.println("shareImg started: " + send + " stream " + send.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.sendBroadcast(new Intent("task.TEST").setClass(activity, TaskTestReceiver.class));
		// The broadcast is only queued on the main looper; idling it runs the receiver before its
		// log is read, else get(0) would fail on an empty list.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("TaskTestReceiver logged: " + ShadowLog.getLogsForTag("TaskLogger").get(0).msg);

		LocalServer server = new LocalServer();
		try {
			byte[] body = HttpClient.post(new Request(server.url("/hello")), "{\"game\":1}").responseContent;
			System.out.println("HttpClient.post got: " + new String(body, "UTF-8"));
			ImgLoader loader = ImgLoader.getInstance();
			// createTempDirectory returns a path without a trailing separator, so one is appended
			// here.
			loader.setCacheDir(Files.createTempDirectory("img") + "/");
			ImageView view = new ImageView(activity);
			loader.loadImg(server.url("/img/icon.png"), view);
			// The loader sets the drawable from the main looper, so each 50 ms round idles it;
			// after 200 rounds (about 10 seconds) with no drawable, the cast yields null and
			// getBitmap throws.
			for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
			System.out.println("ImageView shows " + bitmap.getWidth() + "x" + bitmap.getHeight()
					+ ", cached: " + loader.exists(server.url("/img/icon.png")));
		} finally {
			// Stopped in finally so the local server is shut down even when the post or the image
			// wait fails.
			server.stop();
		}
	}
}
