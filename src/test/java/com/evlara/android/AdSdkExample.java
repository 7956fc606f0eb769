package com.evlara.android;

import android.content.Context;

import com.evlara.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad SDK run against the stand-in ad server; each part prints what the server recorded.
 * Run: mvn -B test -Dtest=AdSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    private static void print(String title, AdServer server) {
        System.out.println("== " + title + ": the stand-in at " + server.base() + " recorded");
        for (AdServer.Request r : server.requests()) {
            System.out.println("  " + r + "  [device id header " + r.header(KeyConstants.getDeviceIdHeader()) + "]");
        }
    }

    @Test
    public void requestsAndReports() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AdServer server = new AdServer();
        try {
            HttpResponse answer = RequestSender.fetchSimple(ctx, server.base() + "/media/none.png");
            System.out.println("fetchSimple of a missing file gave " + answer + " (so a device-params report goes out)");
            String batchAnswer = RequestSender.postBytes(ctx, Endpoints.getBatchUrl(), "x=1".getBytes(), null, null);
            System.out.println("postBytes to the batch address gave " + batchAnswer);
            AdTestSupport.waitFor(() -> !server.requests("/failure").isEmpty());

            new ReportTask(ctx, new ReportTrigger(ctx, Defaults.REPORT_LABEL), 1).run();
            new ReportEvent.ReportEventBuilder().setType(6).setCode(AdError.RESPONSE_NULL.getCode())
                    .setMessage(AdError.RESPONSE_NULL.getMessage()).setSlotId("slot-1").build().send(ctx);
            ReportUploader.uploadPending(ctx);
            RecordStore store = RecordStore.getInstance(ctx);
            System.out.println("states kept from the server's answer: ft=" + store.getState(1, Defaults.REPORT_LABEL).getTime()
                    + " ts=" + store.getState(2, Defaults.REPORT_LABEL).getTime());
            print("requests and reports", server);
        } finally {
            server.stop();
        }
    }
}
