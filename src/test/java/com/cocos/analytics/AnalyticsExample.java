/*
 * Runs one end-to-end session under Robolectric against a local AnalyticsServer. It points the SDK
 * at the server through a system property, initialises the agent, fires one event of each of
 * several kinds and then pauses. After waiting for the uploads, it prints every event the server
 * received.
 */
package com.cocos.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cocos.analytics.util.AnalyticsConfig;
import com.cocos.stub.AnalyticsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's part: init, a few events of several kinds, pause; prints what the stand-in server received. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Test
    public void run() throws Exception {
        AnalyticsServer server = new AnalyticsServer("demo-app", "demo-secret");
        // Set before init, so the start event that init sends already goes to the local server.
        System.setProperty(AnalyticsConfig.SERVER_PROPERTY, server.url());
        Context app = RuntimeEnvironment.getApplication();

        CAAgent.init(app, "play-store", "demo-app", "demo-secret");
        CAAccount.loginSuccess("player-42");
        CALevels.begin("1-1");
        CAItem.buy("sword", "weapon", 1, 120, "gold", "shop");
        CAPayment.paySuccess(499, "order-7", "card", "gem-pack", "USD");
        CAEvent.onEvent("tutorial_done");
        CALevels.failed("1-1", "timeout");
        CAAgent.onPause(app);

        // Waits until 8 events have arrived (the start event plus the seven calls above) or about
        // 10 s have passed (200 rounds of 50 ms). Idling the main looper lets work posted to it
        // run.
        for (int i = 0; i < 200 && server.events().size() < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("The analytics stand-in at " + server.url() + " received " + server.events().size()
                + " events in " + server.uploads() + " uploads:");
        for (JSONObject e : server.events()) System.out.println("  " + e);
        server.stop();
    }
}
