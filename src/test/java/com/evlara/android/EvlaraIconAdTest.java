/*
 * Drives EvlaraIconAd against a local AdServer: loading, taking ads from the static queue shared
 * by every instance, showing and its reports, refilling the queue, failure on an empty slot and
 * silence after destory. setUp clears adQueue by reflection because the queue outlives each test.
 * Listener calls are written into calls as text, so tests compare their order and content as
 * strings. Config requests are counted from the server log to see when the queue is refilled.
 */
package com.evlara.android;

import static com.evlara.android.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evlara.stub.AdServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EvlaraIconAdTest {
    private AdServer server;
    private Application app;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        app = RuntimeEnvironment.getApplication();
        // the queue is static: each test starts with an empty one
        ReflectionHelpers.setStaticField(EvlaraIconAd.class, "adQueue", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An icon ad whose listener calls are recorded as "name onLoadSuccess" or "name onFailed CODE". */
    static EvlaraIconAd icon(Application app, String slot, final String name, final List<String> calls) {
        // Each ad made here writes to the list passed in, tagged with its own name, so several ads
        // can share one list.
        EvlaraIconAd ad = new EvlaraIconAd(app, slot);
        ad.setOnIconLoadListerner(new EvlaraIconAdListener() {
            public void onLoadSuccess(EvlaraIconAd a) {
                calls.add(name + " onLoadSuccess");
            }

            public void onFailed(EvlaraIconAd a, AdError error) {
                calls.add(name + " onFailed " + error.getCode());
            }
        });
        return ad;
    }

    private String media(int n) {
        // Absolute URL of the n-th icon image on the server; icons are handed out in order, so
        // media(1) belongs to the first ad taken.
        return server.base() + "/media/icon-" + n + ".png";
    }

    private int configRequests() {
        // Number of config requests made so far, each of which fills the queue.
        return server.requests(ConfigKeys.CONFIG_PATH).size();
    }

    @Test
    public void loadQueueShowAndClick() throws Exception {
        EvlaraIconAd first = icon(app, "icon-main", "first", calls);
        first.load();
        // The first load waits on the network, so its success arrives later through the main
        // looper.
        await(() -> calls.contains("first onLoadSuccess"));
        assertEquals(media(1), first.getIcon());

        // a second instance takes a queued ad at once, on the caller's thread
        EvlaraIconAd second = icon(app, "icon-main", "second", calls);
        second.load();
        // No await here: the success must already be in calls when load() returns.
        assertTrue(calls.contains("second onLoadSuccess"));
        assertEquals(media(2), second.getIcon());

        // show() opens the ad's link and moves this instance on to the next queued icon, media(3).
        first.show();
        assertEquals("https://example.com/tile-tycoon", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(media(3), first.getIcon());
        // Sends the stored reports so the batch body can be checked for the two entries expected
        // for icon-1.
        ReportUploader.uploadPending(app);
        String batch = server.requests("/batch").get(0).bodyText();
        assertTrue(batch, batch.contains("et=2&adid=icon-1") && batch.contains("et=4&adid=icon-1"));
    }

    @Test
    public void fewerThanThreeQueuedRequestsMore() throws Exception {
        icon(app, "icon-main", "a", calls).load();
        await(() -> calls.contains("a onLoadSuccess"));
        // After a takes one ad, 4 remain queued; b leaves 3 and c leaves 2, and dropping below
        // three is what starts a new request.
        assertEquals(1, configRequests());
        icon(app, "icon-main", "b", calls).load(); // 3 left queued: no request
        icon(app, "icon-main", "c", calls).load(); // 2 left: one more request
        await(() -> configRequests() >= 2);
        // Waits long enough that a third request, if one were made, would have been recorded.
        Thread.sleep(300);
        assertEquals(2, configRequests());
    }

    @Test
    public void emptySlotFailsAndDestroyedAdStaysQuiet() throws Exception {
        icon(app, "icon-empty", "empty", calls).load();
        await(() -> !calls.isEmpty());
        // The empty slot gives exactly one failure, with code 914.
        assertEquals("[empty onFailed 914]", calls.toString());

        EvlaraIconAd gone = icon(app, "icon-main", "gone", calls);
        gone.load();
        // Destroyed while its load is still in flight; the load still fills the ad, so isReady
        // becomes true.
        gone.destory();
        await(() -> gone.isReady());
        gone.load();
        gone.show();
        shadowOf(Looper.getMainLooper()).idle();
        // After destory no listener is called, the second load makes no config request (the two
        // counted are one for icon-empty and one for icon-main), and show opens nothing.
        assertEquals(1, calls.size());
        assertEquals(2, configRequests());
        assertNull(shadowOf(app).getNextStartedActivity());

        // show() on a destroyed ad with nothing current does nothing
        EvlaraIconAd none = icon(app, "icon-main", "none", calls);
        none.destory();
        none.show();
    }

    @Test
    public void failurePostedBeforeDestroyReachesNoListener() throws Exception {
        EvlaraIconAd late = icon(app, "icon-empty", "late", calls);
        late.load();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, sleeping 20 ms between checks for up to 10 s, and
        // stops as soon as a task leaves another task queued.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (!main.isIdle()) {
                main.runOneTask();
                if (!main.isIdle()) {
                    break; // the task just run posted the failure
                }
            }
        }
        // Destroying the ad before that queued failure runs must keep the failure from reaching
        // the listener.
        late.destory();
        main.idle();
        assertTrue(calls.isEmpty());
    }
}
