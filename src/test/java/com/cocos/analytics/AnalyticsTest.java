/*
 * Robolectric tests of the analytics SDK against a local AnalyticsServer that records each
 * uploaded event as JSON. setUp initialises the agent, captures its start event and records in
 * base how many events had arrived. sent and sentShort poll the server and return only the events
 * after base, so each test sees just what it triggered. The tests cover the init checks, session
 * pause and resume, upload retries, dispatcher shutdown, debug logging, the JSON produced by each
 * tracking call, and the inputs that are rejected with only a warning.
 */
package com.cocos.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.util.Log;

import com.cocos.analytics.dispatch.EventDispatcher;
import com.cocos.analytics.util.AnalyticsConfig;
import com.cocos.analytics.util.Logger;
import com.cocos.analytics.util.PreferenceStore;
import com.cocos.stub.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Context app;
    private AnalyticsServer server;
    private JSONObject started;
    /**
     * Number of events received by the end of setUp; sent counts from here and slices the list at
     * this index.
     */
    private int base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AnalyticsServer("app-1", "secret-1");
        System.setProperty(AnalyticsConfig.SERVER_PROPERTY, server.url());
        CAAgent.init(app, "store", "app-1", "secret-1");
        // base is still 0 at this point, so this waits for the first event, the start event sent
        // by init.
        started = sent(1).get(0);
        base = server.events().size();
    }

    @After
    public void tearDown() { server.stop(); }

    /** Waits until n events arrived after the start event; returns what arrived after it. */
    private List<JSONObject> sent(int n) throws Exception {
        // Polls up to 200 times with 50 ms sleeps (about 10 s), idling the main looper each round;
        // it returns whatever has arrived, even if that is fewer than n events.
        for (int i = 0; i < 200 && server.events().size() < base + n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<JSONObject> all = server.events();
        // May hold more than n events if extra ones arrived while waiting.
        return all.subList(base, all.size());
    }

    /** The next n events as "kind/action props". */
    private List<String> sentShort(int n) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject e : sent(n)) out.add(e.getString("kind") + "/" + e.getString("action") + " " + e.get("props"));
        return out;
    }

    @Test
    public void initSendsStartEvent() throws Exception {
        assertTrue(CAAgent.isInited());
        assertEquals("session/start", started.getString("kind") + "/" + started.getString("action"));
        assertEquals("app-1", started.getString("appId"));
        assertEquals("store", started.getString("channel"));
        // No user has logged in yet, so the uid is empty rather than absent.
        assertEquals("", started.getString("uid"));
        assertTrue(started.getString("session").length() > 0);
        // The event time is in milliseconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - started.getLong("time")) < 60000);
    }

    @Test
    public void initRejectsEmptyArgumentsAndKeepsConfig() throws Exception {
        // A null or empty argument in any position throws, and the earlier valid init stays in
        // force, as the following event still carries app-1 and store.
        assertThrows(IllegalArgumentException.class, () -> CAAgent.init(null, "c", "a", "s"));
        assertThrows(IllegalArgumentException.class, () -> CAAgent.init(app, "", "a", "s"));
        assertThrows(IllegalArgumentException.class, () -> CAAgent.init(app, "c", null, "s"));
        assertThrows(IllegalArgumentException.class, () -> CAAgent.init(app, "c", "a", ""));
        CAEvent.onEvent("after");
        JSONObject e = sent(1).get(0);
        assertEquals("app-1 store", e.getString("appId") + " " + e.getString("channel"));
    }

    @Test
    public void pauseSendsPauseEventAndStoresPauseTime() throws Exception {
        CAAgent.onPause(app);
        assertEquals(Arrays.asList("session/pause {}"), sentShort(1));
        long now = System.currentTimeMillis() / 1000;
        // pause_time is stored in seconds, not milliseconds; the check allows 60 s of drift.
        assertTrue(Math.abs(now - new PreferenceStore(app).getLong("pause_time", 0)) < 60);
    }

    @Test
    public void trackingGoesOnAfterThePausedScreensContextIsCollected() throws Exception {
        // The ContextWrapper stands in for a screen's context; the weak reference clears only if
        // the SDK keeps no strong reference to it after onPause.
        Context screen = new ContextWrapper(app);
        WeakReference<Context> collected = new WeakReference<>(screen);
        CAAgent.onPause(screen);
        screen = null;
        // Calls System.gc up to 50 times until the wrapper is collected.
        for (int i = 0; i < 50 && collected.get() != null; i++) System.gc();
        assertNull(collected.get());
        CAAgent.onResume(app);
        CAEvent.onEvent("after");
        assertTrue(CAAgent.isInited());
        // The two events are the pause event and "after"; a resume after a short pause sends no
        // event of its own.
        assertEquals(2, sent(2).size());
    }

    @Test
    public void sessionEndsOnlyAfterLongPause() throws Exception {
        CAAgent.onPause(app);
        CAAgent.onResume(app);
        CAEvent.onEvent("short");
        // The events are the pause and "short", and "short" still carries the start event's
        // session.
        List<JSONObject> short_ = sent(2);
        assertEquals(2, short_.size());
        assertEquals(started.getString("session"), short_.get(1).getString("session"));

        CAAgent.onPause(app);
        // Backdating pause_time by 31 s is enough for onResume to start a new session. Since the
        // last slice, the events are pause, short, pause and the new start, so the start is at
        // index 3.
        new PreferenceStore(app).put("pause_time", System.currentTimeMillis() / 1000 - 31);
        CAAgent.onResume(app);
        JSONObject start = sent(4).get(3);
        assertEquals("session/start", start.getString("kind") + "/" + start.getString("action"));
        assertNotEquals(started.getString("session"), start.getString("session"));
    }

    @Test
    public void failedUploadStaysQueuedAndResumeSendsIt() throws Exception {
        int dead;
        // Binds a free port and closes it again, so nothing listens there and uploads to it fail
        // to connect.
        try (ServerSocket s = new ServerSocket(0)) { dead = s.getLocalPort(); }
        System.setProperty(AnalyticsConfig.SERVER_PROPERTY, "http://127.0.0.1:" + dead);
        CAEvent.onEvent("lost");
        // That warning shows the failed upload left the event queued; the wait is about 10 s at
        // most.
        for (int i = 0; i < 200 && !logged(Log.WARN, "1 events stay queued for the next upload"); i++) Thread.sleep(50);
        System.setProperty(AnalyticsConfig.SERVER_PROPERTY, server.url());
        int uploads = server.uploads();
        CAAgent.onResume(app);
        assertEquals(Arrays.asList("custom/success {\"name\":\"lost\"}"), sentShort(1));
        // Exactly one extra upload carries the queued event, and resume adds no event of its own.
        assertEquals(uploads + 1, server.uploads());
    }

    /**
     * Matches log lines under Logger.TAG by exact priority and exact message.
     */
    private boolean logged(int type, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            if (item.type == type && item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void destroyStopsUploadThread() throws Exception {
        CAAgent.onDestroy();
        boolean alive = true;
        for (int i = 0; i < 200 && alive; i++) {
            alive = false;
            // The dispatcher thread is found by name; the loop repeats until no live thread has
            // that name, for up to about 10 s.
            for (Thread t : Thread.getAllStackTraces().keySet()) alive |= t.getName().equals(EventDispatcher.THREAD_NAME);
            Thread.sleep(50);
        }
        assertFalse(alive);
    }

    @Test
    public void enableDebugShowsDebugLines() {
        CAAgent.enableDebug(true);
        CAAgent.onResume(app);
        assertTrue(logged(Log.DEBUG, "onResume()"));
        // Clearing the log makes sure the next check sees only lines written after debug was
        // turned off.
        ShadowLog.clear();
        CAAgent.enableDebug(false);
        CAAgent.onResume(app);
        assertFalse(logged(Log.DEBUG, "onResume()"));
    }

    @Test
    public void customEvents() throws Exception {
        CAEvent.onEvent("open");
        CAEvent.onEventStart("boss");
        CAEvent.onEventEnd("boss");
        assertEquals(Arrays.asList("custom/success {\"name\":\"open\"}", "custom/start {\"name\":\"boss\"}",
                "custom/end {\"name\":\"boss\"}"), sentShort(3));
    }

    @Test
    public void levelEvents() throws Exception {
        CALevels.begin("1-1");
        CALevels.complete("1-1");
        CALevels.failed("1-2", "timeout");
        assertEquals(Arrays.asList("level/start {\"level\":\"1-1\"}", "level/success {\"level\":\"1-1\"}",
                "level/failure {\"level\":\"1-2\",\"cause\":\"timeout\"}"), sentShort(3));
    }

    @Test
    public void taskEventsAndTypeCheck() throws Exception {
        // Task type 6 is rejected, so t2 never appears; CATask.Other is sent as taskType 100.
        CATask.begin("t2", 6);
        CATask.begin("t1", CATask.Other);
        CATask.complete("t1");
        CATask.failed("t1", "quit");
        assertEquals(Arrays.asList("task/start {\"taskID\":\"t1\",\"taskType\":100}", "task/success {\"taskID\":\"t1\"}",
                "task/failure {\"taskID\":\"t1\",\"reason\":\"quit\"}"), sentShort(3));
    }

    @Test
    public void itemEvents() throws Exception {
        CAItem.buy("sword", "weapon", 2, 50, "gold", "shop");
        // A null consume point leaves that key out of the item props, and get reports its last
        // argument under "reason".
        CAItem.consume("potion", "drink", 1, null);
        CAItem.get("gem", "stone", 3, "quest");
        assertEquals(Arrays.asList(
                "item/buy {\"item\":{\"itemID\":\"sword\",\"itemType\":\"weapon\",\"itemCount\":2,\"virtualCoin\":50,\"virtualType\":\"gold\",\"consumePoint\":\"shop\"}}",
                "item/consume {\"item\":{\"itemID\":\"potion\",\"itemType\":\"drink\",\"itemCount\":1}}",
                "item/get {\"item\":{\"itemID\":\"gem\",\"itemType\":\"stone\",\"itemCount\":3,\"reason\":\"quest\"}}"), sentShort(3));
    }

    @Test
    public void paymentEvents() throws Exception {
        CAPayment.payBegin(6, "o1", "card", "gems", "USD");
        CAPayment.payCanceled(6, "o1", "card", "gems", "USD");
        CAPayment.payFailed(6, "o1", "card", "gems", "USD");
        CAPayment.paySuccess(6, "o1", "card", "gems", "USD");
        // All four payment calls use the same arguments, so they share one props string and differ
        // only in action.
        String props = " {\"value\":6,\"orderID\":\"o1\",\"payType\":\"card\",\"iapID\":\"gems\",\"currencyType\":\"USD\"}";
        assertEquals(Arrays.asList("payment/start" + props, "payment/canceled" + props, "payment/failure" + props,
                "payment/success" + props), sentShort(4));
    }

    @Test
    public void accountEventsCarryTheStoredUid() throws Exception {
        CAAccount.loginStart();
        CAAccount.loginFailed();
        CAAccount.loginSuccess("u1");
        CAAccount.setAccountType("guest");
        CAAccount.createRole("r1", "Ann", null, "mage", "s1");
        CAAccount.setLevel(3);
        CAAccount.setAge(20);
        CAAccount.setGender(CAAccount.GENDER_FEMALE);
        CAAccount.logout();
        CAAccount.setLevel(0);
        // Ten calls give ten events, in call order. createRole leaves its null argument out of the
        // role props.
        List<String> got = sentShort(10);
        assertEquals(Arrays.asList("account/start {}", "account/failure {}", "account/success {}",
                "account/setType {\"accountType\":\"guest\"}",
                "account/createRole {\"role\":{\"roleID\":\"r1\",\"userName\":\"Ann\",\"class\":\"mage\",\"gameServer\":\"s1\"}}",
                "account/setLevel {\"level\":3}", "account/setAge {\"age\":20}", "account/setGender {\"gender\":2}",
                "account/logout {}", "account/setLevel {\"level\":0}"), got);
        StringBuilder uids = new StringBuilder();
        // base is unchanged, so this reads the same ten events again. The uid is empty before
        // loginSuccess, set from then through the logout event itself, and empty again for the
        // last setLevel.
        for (JSONObject e : sent(10)) uids.append(e.getString("uid")).append(',');
        assertEquals(",,u1,u1,u1,u1,u1,u1,u1,,", uids.toString());
    }

    @Test
    public void virtualEvents() throws Exception {
        CAVirtual.consume("gold", 0, "shop");
        // 5000000000 is beyond int range and arrives unchanged as a long. A null reason is left
        // out, and a count of 0 is accepted by consume.
        CAVirtual.get("gold", 5000000000L, null);
        CAVirtual.setVirtualNum("gold", 7);
        assertEquals(Arrays.asList("virtual/consume {\"virtual\":{\"type\":\"gold\",\"count\":0,\"reason\":\"shop\"}}",
                "virtual/get {\"virtual\":{\"type\":\"gold\",\"count\":5000000000}}",
                "virtual/set {\"virtual\":{\"type\":\"gold\",\"count\":7}}"), sentShort(3));
    }

    @Test
    public void warningsSendNothing() throws Exception {
        // Each of the 14 calls below, through setVirtualNum, is rejected with one warning and
        // sends nothing. The marker event is then the only event after base, and the warning count
        // is exactly 14.
        CAEvent.onEvent("");
        CAEvent.onEventStart(null);
        CALevels.failed("", "x");
        CATask.begin("", CATask.Daily);
        CAItem.buy("a", "b", 0, 1, "gold", null);
        CAItem.buy("a", "b", 1, -1, "gold", null);
        CAItem.get("a", "", 1, null);
        CAPayment.payBegin(0, "o", "p", "i", "USD");
        CAPayment.paySuccess(1, "o", "p", "i", "");
        CAAccount.loginSuccess("");
        CAAccount.setAge(-1);
        CAAccount.setGender(3);
        CAAccount.createRole("r", null, null, null, null);
        CAVirtual.setVirtualNum("gold", -1);
        CAEvent.onEvent("marker");
        assertEquals(Arrays.asList("custom/success {\"name\":\"marker\"}"), sentShort(1));
        int warnings = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) warnings += item.type == Log.WARN ? 1 : 0;
        assertEquals(14, warnings);
    }
}
