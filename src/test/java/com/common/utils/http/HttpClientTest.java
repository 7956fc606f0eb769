/*
 * Exercises the HTTP client's blocking and callback forms of get and post against LocalServer,
 * covering gzip bodies, error status codes, retries and malformed URLs. Callbacks store their
 * outcome in result, which await polls; tests clear it before each new async call. The server's
 * hit counter shows how many attempts each call made.
 */
package com.common.utils.http;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private final LocalServer server;
	/**
	 * Written by callbacks on another thread and polled by await, hence volatile.
	 */
	private volatile Object result;

	public HttpClientTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private final Callback callback = new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
			result = e;
		}

		@Override
		public void onResponse(Response response) {
			result = response;
		}
	};

	/**
	 * Polls for about 10 s at most and returns null on timeout.
	 */
	private Object await() throws InterruptedException {
		for (int i = 0; i < 200 && result == null; i++) {
			Thread.sleep(50);
		}
		return result;
	}

	private static String body(Object response) throws Exception {
		return new String(((Response) response).responseContent, "UTF-8");
	}

	@Test
	public void syncGetAndPost() throws Exception {
		Response get = HttpClient.get(new Request(server.url("/a")));
		assertEquals(200, get.responseCode);
		// The server echoes the method and a space; a GET sends no body.
		assertEquals("GET ", body(get));
		assertEquals("POST {\"k\":1}", body(HttpClient.post(new Request(server.url("/a")), "{\"k\":1}")));
		assertEquals("zipped text", body(HttpClient.get(new Request(server.url("/gz")))));
	}

	@Test
	public void asyncGetAndPost() throws Exception {
		HttpClient.get(new Request(server.url("/a")), callback);
		assertEquals("GET ", body(await()));
		result = null;
		HttpClient.post(new Request(server.url("/a")), "hi", callback);
		assertEquals("POST hi", body(await()));
	}

	@Test
	public void errorCodeFailsAtOnceAndOtherCodesAreRetried() throws Exception {
		Response notFound = HttpClient.get(new Request(server.url("/code/404")));
		assertEquals(404, notFound.responseCode);
		// A non-200 answer comes back with its code but no content.
		assertNull(notFound.responseContent);
		HttpClient.get(new Request(server.url("/code/404")), callback);
		assertEquals("Server Side is Error!", ((IOException) await()).getMessage());
		// One hit from the blocking call and one from this call: a 404 is not retried.
		assertEquals(2, server.hits.get());

		result = null;
		HttpClient.get(new Request(server.url("/code/204")), callback);
		assertTrue(await() instanceof IOException);
		// The count rises from 2 to 5, so the 204 call made three attempts before failing.
		assertEquals(5, server.hits.get());
	}

	@Test
	public void badUrl() throws Exception {
		assertNull(HttpClient.get(new Request("no url")));
		HttpClient.get(new Request("no url"), callback);
		assertTrue(await() instanceof IOException);
		result = null;
		Request request = new Request("no url");
		request.retry = 1;
		HttpClient.post(request, "x", callback);
		assertTrue(((IOException) await()).getMessage().startsWith("Create Url object error!"));
	}
}
