/*
 * Tests the report pipeline against a stub server. ReportTask sends /report records, gated by
 * times kept in RecordStore states. Events from EventLog and ReportEvent are queued and sent as
 * one /batch by ReportUploader.uploadPending. A config answer that asks to wait delays both of
 * these. The code in each upload answer decides whether a stored record is deleted or kept. setUp
 * clears the report database and starts a fresh server for each test.
 */
package com.evlara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.evlara.stub.AdServer;
import com.evlara.stub.AdServer.Answer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {
    private Context ctx;
    private AdServer server;
    private RecordStore store;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetReportDb();
        ctx = RuntimeEnvironment.getApplication();
        server = new AdServer();
        store = RecordStore.getInstance(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void lastSentAgo(String label, long mills) {
        // Stores a type-3 state for the label, dated mills before now. The send gate reads it, so
        // this fakes when the last report went out.
        ReportState s = new ReportState();
        s.setType(3);
        s.setLabel(label);
        s.setTime(System.currentTimeMillis() - mills);
        store.saveState(s);
    }

    private int reportsAfterRun(String label, int mode) {
        int before = server.requests("/report").size();
        // run() is called on the test thread, so the count is final as soon as it returns.
        new ReportTask(ctx, new ReportTrigger(ctx, label), mode).run();
        return server.requests("/report").size() - before;
    }

    @Test
    public void reportTaskSendsRecordAndServerTimesComeBackInTheNext() {
        // The first run for a label sends a report, and both ft and ts are 0 because no times are
        // stored yet.
        assertEquals(1, reportsAfterRun("active", 0));
        Map<String, String> first = server.requests("/report").get(0).params();
        assertEquals("0", first.get("ft"));
        assertEquals("0", first.get("ts"));
        assertEquals(Build.MODEL, first.get("dv"));
        assertEquals(Build.VERSION.RELEASE, first.get("osv"));
        // The run stores type-2 and type-1 states for the label. The next report sends them in
        // seconds: ts from type 2 and ft from type 1.
        ReportState ts = store.getState(2, "active");
        assertNotNull(ts);
        assertNotNull(store.getState(1, "active"));
        // The record that was sent does not stay in the database.
        assertTrue(EventDbHelper.getInstance(ctx).queryRecords(1, 20) == null
                || EventDbHelper.getInstance(ctx).queryRecords(1, 20).isEmpty());

        assertEquals(0, reportsAfterRun("active", 0)); // within 30 s
        // Only after the last send is moved to 31 s ago does mode 0 send again.
        lastSentAgo("active", 31000);
        assertEquals(1, reportsAfterRun("active", 0));
        Map<String, String> second = server.requests("/report").get(1).params();
        assertEquals(String.valueOf(ts.getTime() / 1000), second.get("ts"));
        assertEquals(String.valueOf(store.getState(1, "active").getTime() / 1000), second.get("ft"));
    }

    @Test
    public void intervalModesSkipAReportInTheSameWindow() throws InterruptedException {
        // 31 s ago must lie in the same hour, day and week: keep clear of the hour's first 40 s
        while (Calendar.getInstance().get(Calendar.MINUTE) == 0 && Calendar.getInstance().get(Calendar.SECOND) < 40) {
            Thread.sleep(1000);
        }
        // Modes 1, 3 and 4 are window-based: a send 31 s ago falls in the current window, so no
        // report goes out. Mode 0 only needs the 30 s gap.
        for (int mode : new int[]{1, 3, 4}) {
            lastSentAgo("m" + mode, 31000);
            assertEquals("mode " + mode, 0, reportsAfterRun("m" + mode, mode));
        }
        lastSentAgo("m0", 31000);
        assertEquals(1, reportsAfterRun("m0", 0));
        // Eight days ago lies outside the current day and week, so modes 1 and 3 both send.
        lastSentAgo("day", 8L * 24 * 3600 * 1000);
        assertEquals(1, reportsAfterRun("day", 1));
        lastSentAgo("week", 8L * 24 * 3600 * 1000);
        assertEquals(1, reportsAfterRun("week", 3));
    }

    @Test
    public void eventLogAndReportEventGoInOneBatch() throws Exception {
        new EventLog.EventLogBuilder().eventType(3).appId("app1").mediaId("m").adId("ad").platform("evlara")
                .sdkVersion("2.0.0").apiVersion("2.0.0").build().send(ctx);
        new ReportEvent.ReportEventBuilder().setType(6).setCode(1001).setMessage("response is null")
                .setSlotId("slot-1").build().send(ctx);
        ReportUploader.uploadPending(ctx);
        assertEquals(1, server.requests("/batch").size());
        // One line per event, separated by newlines in the order sent. Fields keep a fixed order,
        // and the space in msg is encoded as %20.
        String[] lines = server.requests("/batch").get(0).bodyText().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("et=3&appid=app1&mid=m&adid=ad&pt=evlara&ver=2.0.0&apiv=2.0.0&tsp="));
        assertTrue(lines[1], lines[1].startsWith("et=6&code=1001&msg=response%20is%20null&slot=slot-1&tsp="));
        // A second upload sends nothing, so the events were removed once the batch was sent.
        ReportUploader.uploadPending(ctx);
        assertEquals(1, server.requests("/batch").size());
    }

    @Test
    public void configAnswerWithWaitRunsTheReportAndUploadsStoredEventsLater() throws Exception {
        new ReportEvent.ReportEventBuilder().setType(6).setSlotId("slot-1").build().send(ctx);
        // Nothing is sent while the config answer's 1 s wait is pending.
        EvlaraNativeAd ad = new EvlaraNativeAd(ctx, EvlaraNativeAdTest.SLOT); // its slot's answer says wait 1 s
        ad.load();
        AdTestSupport.await(() -> ad.isReady());
        assertTrue(server.requests("/report").isEmpty() && server.requests("/batch").isEmpty());
        // Advancing the main looper clock by 1 s releases the delayed report task and the batch
        // upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdTestSupport.await(() -> server.requests("/batch").size() == 1);
        assertEquals(1, server.requests("/report").size());
        assertTrue(server.requests("/batch").get(0).bodyText().startsWith("et=6&slot=slot-1&tsp="));
    }

    private int type1SendsWithAnswer(int code) {
        // Every /report answer carries the given code in "c".
        server.route("/report", r -> Answer.json(200, "{\"c\":" + code + "}"));
        ReportRecord record = BaseRequestBuilder.newBuilder().build(new ReportTrigger(ctx, "del"));
        // The record is stored first, so this upload is the one that sends it.
        ReportUploader.saveRecord(ctx, record);
        int before = server.requests("/report").size();
        ReportUploader.uploadPending(ctx);
        return server.requests("/report").size() - before;
    }

    @Test
    public void uploadDeletesOnCodes0And1000And1001AndKeepsFailures() throws Exception {
        // Codes 0, -1000 and -1001 delete the record after a single send.
        assertEquals(1, type1SendsWithAnswer(0));
        assertEquals(1, type1SendsWithAnswer(-1000));
        assertEquals(1, type1SendsWithAnswer(-1001));
        // With code 7 the record is kept, and this one upload makes 10 requests.
        assertEquals(10, type1SendsWithAnswer(7)); // kept: sent again in each round
        server.route("/report", r -> Answer.json(200, "{\"c\":0}"));
        ReportUploader.uploadPending(ctx);
        ReportUploader.uploadPending(ctx);
        // 3 + 10 = 13 earlier sends. One more send answered with 0 deletes the kept record, so the
        // second upload sends nothing: 14 in total.
        assertEquals(14, server.requests("/report").size()); // the kept record once more, then gone

        server.route("/batch", r -> Answer.json(200, "{\"c\":3}"));
        new ReportEvent.ReportEventBuilder().setType(6).build().send(ctx);
        ReportUploader.uploadPending(ctx);
        // The /batch path behaves the same way: code 3 keeps the events and gives 10 requests. One
        // send answered with -1000 then removes them, making 11.
        assertEquals(10, server.requests("/batch").size());
        server.route("/batch", r -> Answer.json(200, "{\"c\":-1000}"));
        ReportUploader.uploadPending(ctx);
        ReportUploader.uploadPending(ctx);
        assertEquals(11, server.requests("/batch").size());
    }
}
