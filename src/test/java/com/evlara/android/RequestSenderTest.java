/*
 * Tests RequestSender's GET and POST helpers and AdRequestTask against a stub server, where /ok
 * echoes the HTTP method and /fail answers 503. Successful answers must come back with the device
 * id header, the query parameters and the body. Failed answers must return null and post a JSON
 * failure report to /failure. A newer request with the same tag must abort an older one still in
 * flight. A gzip config answer must arrive decoded.
 */
package com.evlara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlara.stub.AdServer;
import com.evlara.stub.AdServer.Answer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {
    private Context ctx;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = new AdServer();
        // Echoing the method lets each call show whether it sent GET or POST.
        server.route("/ok", r -> Answer.json(200, "{\"echo\":\"" + r.method + "\"}"));
        server.route("/fail", r -> Answer.json(503, "{\"c\":1}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answers2xxWithDeviceIdHeaderParamsAndBody() {
        Map params = new HashMap();
        // addToMapList keeps several values under one key. They are sent as repeated k= pairs,
        // with the space encoded as +.
        RequestSender.addToMapList(params, "k", "a b");
        RequestSender.addToMapList(params, "k", "c");
        HttpResponse got = RequestSender.fetchWithParams(ctx, server.base() + "/ok", "t", "UTF-8", params, null);
        assertEquals(200, got.getCode());
        assertEquals("{\"echo\":\"GET\"}", got.getBody());
        AdServer.Request sent = server.requests("/ok").get(0);
        assertEquals("k=a+b&k=c", sent.query);
        assertEquals(new DeviceIdentifier(ctx).getUniqueId(), sent.header(KeyConstants.getDeviceIdHeader()));

        String text = RequestSender.postForString(ctx, server.base() + "/ok", Collections.singletonMap("X-Test", "1"),
                "hello".getBytes(), "UTF-8", null, null);
        assertEquals("{\"echo\":\"POST\"}", text);
        assertEquals("hello", server.requests("/ok").get(1).bodyText());
        assertEquals("1", server.requests("/ok").get(1).header("X-Test"));
        assertEquals("{\"echo\":\"POST\"}", RequestSender.postBytes(ctx, server.base() + "/ok", new byte[1], null, null));
        assertEquals(200, RequestSender.fetch(ctx, server.base() + "/ok", null).getCode());
    }

    @Test
    public void non2xxGivesNullAndSendsDeviceParamsReport() throws Exception {
        // no report: the summary is off, or no answer came back at all
        assertNull(RequestSender.fetch(ctx, server.base() + "/fail", new ReportBuilder()));
        assertNull(RequestSender.fetchSimple(ctx, "http://127.0.0.1:1/none"));

        String url = server.base() + "/fail";
        // With a status and an event set on the builder, the failure report also carries "ev".
        assertNull(RequestSender.fetch(ctx, url, new ReportBuilder().setStatus(200).setEvent("ev1")));
        assertNull(RequestSender.fetchWithParams(ctx, url, "tag", "UTF-8", null, null));
        assertNull(RequestSender.fetchSimple(ctx, url));
        assertNull(RequestSender.postForString(ctx, url, null, new byte[1], "UTF-8", null, null));
        assertNull(RequestSender.postBytes(ctx, url, new byte[1], null, null));
        // The five calls above each post one report. The short sleep catches any extra report
        // before the exact count is checked.
        AdTestSupport.waitFor(() -> server.requests("/failure").size() >= 5);
        Thread.sleep(300);
        assertEquals(5, server.requests("/failure").size());
        boolean sawEvent = false;
        for (AdServer.Request r : server.requests("/failure")) {
            JSONObject report = new JSONObject(r.bodyText());
            // Each report carries the device id, pcv "2", the app id and the HTTP code 503.
            assertEquals(new DeviceIdentifier(ctx).getUniqueId(), report.getString("cid"));
            assertEquals("2", report.getString("pcv"));
            assertEquals("evlara-demo-app", report.getString("appid"));
            assertEquals(503, report.getInt("code"));
            sawEvent |= "ev1".equals(report.optString("ev"));
        }
        assertTrue(sawEvent);
    }

    @Test
    public void newRequestWithTagAbortsTheEarlierOne() throws Exception {
        // The latch holds the /slow answer for up to 5 s, far longer than the abort should take.
        CountDownLatch release = new CountDownLatch(1);
        server.route("/slow", r -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return Answer.json(200, "{}");
        });
        HttpResponse[] first = new HttpResponse[1];
        // The first request runs on its own thread under the tag "same" and blocks on /slow.
        Thread t = new Thread(() -> first[0] = RequestSender.fetchWithParams(ctx, server.base() + "/slow", "same",
                "UTF-8", null, null));
        t.start();
        // The test waits until the server has the first request, so the second one really overlaps
        // it.
        AdTestSupport.waitFor(() -> server.requests("/slow").size() == 1);
        long started = System.currentTimeMillis();
        assertNotNull(RequestSender.fetchWithParams(ctx, server.base() + "/ok", "same", "UTF-8", null, null));
        t.join(3000);
        assertFalse(t.isAlive());
        // Both checks fall well inside the 5 s hold, so the first request ended through the abort
        // and returned null.
        assertTrue(System.currentTimeMillis() - started < 3000);
        assertNull(first[0]);
        release.countDown();
        Thread.sleep(200);
        // The aborted request posts no failure report.
        assertTrue(server.requests("/failure").isEmpty());
    }

    @Test
    public void adRequestTaskSendsThroughHttpServiceAndReadsGzipAnswer() throws Exception {
        server.route(ConfigKeys.CONFIG_PATH, r -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bytes);
            gz.write("{\"ads\":[]}".getBytes("UTF-8"));
            gz.close();
            // The answer is gzip with Content-Encoding set, plus a custom header that must reach
            // the callback unchanged.
            return new Answer(200, "application/json", bytes.toByteArray())
                    .header("Content-Encoding", "gzip").header("X-Evlara-Code", "0");
        });
        HttpResponse[] got = new HttpResponse[1];
        Map<String, String> params = Collections.singletonMap(BaseConfig.KEY_PLACEMENT, "slot-1");
        // The "rsd" and "ep" arguments are expected as query parameters a and b, next to the
        // placement and ver=2.0.0.
        new AdRequestTask(ctx, ConfigKeys.CONFIG_PATH, params, "rsd", "ep", new AdRequestTask.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                got[0] = response;
            }

            @Override
            public void onError(int code, String msg) {
            }
        }, 0).start();
        // The callback runs on the task's thread, so the test polls for it.
        AdTestSupport.waitFor(() -> got[0] != null);
        assertEquals("{\"ads\":[]}", got[0].getBody());
        assertEquals("0", got[0].getHeaders().get("X-Evlara-Code").get(0));
        Map<String, String> q = server.requests(ConfigKeys.CONFIG_PATH).get(0).params();
        assertEquals("slot-1", q.get(BaseConfig.KEY_PLACEMENT));
        assertEquals("rsd", q.get("a"));
        assertEquals("ep", q.get("b"));
        assertEquals("2.0.0", q.get("ver"));
    }
}
