/*
 * Checks an image loader that caches downloads in a folder and puts them into ImageViews, against
 * a local HTTP server whose hit counter shows how many downloads went out. Each test gets a fresh
 * server, loader and temporary cache folder. Downloads finish off the test thread, so waitUntil
 * polls a condition while draining the Robolectric main looper, letting results posted to the main
 * thread reach the view.
 */
package com.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.common.utils.http.LocalServer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private LocalServer server;
	private ImgLoader loader;
	private ImageView view;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		loader = new ImgLoader();
		loader.setCacheDir(dir.getRoot() + "/");
		view = new ImageView(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round, then waits
	 * 200 ms and idles once more so work posted just after the condition turned true also runs. It
	 * never fails by itself; a timeout shows up in the assertions that follow.
	 */
	private void waitUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int shownWidth() {
		// Assumes the view holds a BitmapDrawable; the expected width 4 is that of LocalServer's
		// 4x3 PNG.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void cacheImgThenLoadFromCache() throws Exception {
		String url = server.url("/img/a.png");
		assertFalse(loader.exists(url));
		assertNull(loader.getCache(url));
		loader.cacheImg(url);
		waitUntil(() -> loader.exists(url));
		assertEquals(3, loader.getCache(url).getHeight());
		// another URL ending in the same file name has its own cache entry
		assertFalse(loader.exists(server.url("/other/a.png")));
		// The URL is already cached, so neither this call nor loadImg downloads again: the view
		// shows the image with no wait and the hit count stays at 1.
		loader.cacheImg(url);
		loader.loadImg(url, view);
		assertEquals(4, shownWidth());
		assertEquals(1, server.hits.get());
	}

	@Test
	public void loadImgDownloadsIntoView() throws Exception {
		String url = server.url("/img/b.png");
		loader.loadImg(url, view);
		waitUntil(() -> view.getDrawable() != null);
		assertEquals(4, shownWidth());
		assertTrue(loader.exists(url));
	}

	@Test
	public void failedOrStaleDownloadShowsNothing() throws Exception {
		String bad = server.url("/code/404");
		loader.loadImg(bad, view);
		// A 404 leaves nothing cached, so the server's hit count is the only sign that the attempt
		// has finished.
		waitUntil(() -> server.hits.get() == 1);
		assertNull(view.getDrawable());
		assertFalse(loader.exists(bad));

		String url = server.url("/img/c.png");
		loader.loadImg(url, view);
		// Changing the tag after loadImg makes this download stale: the image is still cached, but
		// the view is left empty.
		view.setTag("another url");
		waitUntil(() -> loader.exists(url));
		assertTrue(loader.exists(url));
		assertNull(view.getDrawable());
	}
}
