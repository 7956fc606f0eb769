/*
 * Drives the ad SDK end to end against an AdServer on the local machine and prints, instead of
 * asserting, the listener calls, opened intents and requests the server logged. Each test starts
 * its own AdServer and stops it in a finally block. Loading, tracking and uploads finish on other
 * threads, so the tests wait with AdTestSupport.await or waitFor and idle Robolectric's main
 * looper so posted callbacks run. Helpers on the ad types' test classes create ads, attach views
 * and feed the web and media events the SDK expects from the platform.
 */
package com.evlara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evlara.stub.AdServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The ad SDK run against the stand-in ad server; each part prints what the server recorded.
 * Run: mvn -B test -Dtest=AdSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    /**
     * Prints each request the server logged so far with the value of its device-id header, read
     * under the header name KeyConstants gives.
     */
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
            // The wait below holds until the server has logged a request to /failure after this
            // fetch and the batch post.
            HttpResponse answer = RequestSender.fetchSimple(ctx, server.base() + "/media/none.png");
            System.out.println("fetchSimple of a missing file gave " + answer + " (so a device-params report goes out)");
            String batchAnswer = RequestSender.postBytes(ctx, Endpoints.getBatchUrl(), "x=1".getBytes(), null, null);
            System.out.println("postBytes to the batch address gave " + batchAnswer);
            AdTestSupport.waitFor(() -> !server.requests("/failure").isEmpty());

            new EventLog.EventLogBuilder().eventType(3).appId("evlara-demo-app").adId("blue-1").platform("evlara")
                    .build().send(ctx);
            new ReportEvent.ReportEventBuilder().setType(6).setCode(AdError.RESPONSE_NULL.getCode())
                    .setMessage(AdError.RESPONSE_NULL.getMessage()).setSlotId("slot-1").build().send(ctx);
            // The config answer for native-main asks the SDK to wait 1 s (X-Evlara-Wait), after which
            // it runs its report and uploads the stored event and report by itself.
            int batches = server.requests("/batch").size();
            // batches, counted just before this load, lets the later wait spot a new /batch upload
            // rather than an earlier one.
            EvlaraNativeAd ad = new EvlaraNativeAd(ctx, "native-main");
            ad.load();
            AdTestSupport.await(() -> ad.isReady());
            // Advancing the main looper clock by one second runs the delay the config answer asked
            // for without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AdTestSupport.await(() -> server.requests("/batch").size() > batches && !server.requests("/report").isEmpty());
            // States 1 and 2 under REPORT_LABEL hold the times printed as ft and ts.
            RecordStore store = RecordStore.getInstance(ctx);
            System.out.println("states kept from the server's answer: ft=" + store.getState(1, Defaults.REPORT_LABEL).getTime()
                    + " ts=" + store.getState(2, Defaults.REPORT_LABEL).getTime());
            print("requests and reports", server);
        } finally {
            server.stop();
        }
    }

    /**
     * An interstitial of each display flag (1 native, 0 web with fallback, 2 web only) is loaded,
     * shown, clicked and closed. The example does the web engine's part: the template page's
     * bridge calls (flag 0) and the page-finished callback of the inline page (flag 2).
     */
    @Test
    public void interstitials() throws Exception {
        AdServer server = new AdServer();
        try {
            for (String slot : new String[]{"inter-native", "inter-web", "inter-web-only"}) {
                List<String> calls = new ArrayList<String>();
                EvlaraInterstitial ad = EvlaraInterstitialTest.interstitial(slot, calls);
                // Both counts are taken before load, so the wait below counts only this slot's
                // trackers and the loop after it prints only this slot's requests.
                int seen = server.requests().size();
                int trackers = server.requests("/track/").size();
                ad.load();
                JsBridge page = null;
                // The native slot has no web view; page stays null, which later picks view clicks
                // over bridge calls.
                if (!slot.equals("inter-native")) {
                    AdTestSupport.await(() -> EvlaraInterstitialTest.webView(ad) != null);
                    WebView web = EvlaraInterstitialTest.webView(ad);
                    // The object the SDK registered under JsBridge.NAME, so the example can call
                    // it as the page script would.
                    page = (JsBridge) shadowOf(web).getJavascriptInterface(JsBridge.NAME);
                    System.out.println("== the web view loaded " + (slot.equals("inter-web") ? shadowOf(web).getLastLoadedUrl()
                            : "inline HTML at " + shadowOf(web).getLastLoadDataWithBaseURL().baseUrl));
                    if (slot.equals("inter-web")) {
                        // The template page reports the ad loaded through the bridge; the inline
                        // page instead gets its page-finished callback with its base URL.
                        page.adLoaded("{\"a\":\"done\"}");
                    } else {
                        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
                    }
                }
                AdTestSupport.await(() -> ad.isReady());
                System.out.println("== interstitial " + slot + " loaded from " + ad.getPlatform() + ": " + calls);

                // The content view of the shown activity is searched for the native ad's image and
                // close button.
                View shown = EvlaraInterstitialTest.show(ad).get().findViewById(android.R.id.content);
                if (page == null) {
                    EvlaraInterstitialTest.find(shown, ImageView.class).performClick();
                } else {
                    // The click URL is the redirect of the first ad in the bridge's getData JSON;
                    // it goes back as field b, with a set to done as in adLoaded.
                    String click = new JSONObject(page.getData()).getJSONArray(AdConstants.ADS).getJSONObject(0).getString(AdConstants.REDIRECT);
                    page.adClick(new JSONObject().put("a", "done").put("b", click).toString());
                }
                // Idling runs the click handling posted to the main looper before the started
                // activity is read.
                EvlaraInterstitialTest.idle();
                System.out.println("  shown and clicked: " + calls + ", opened " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
                if (page == null) {
                    EvlaraInterstitialTest.find(shown, Button.class).performClick();
                } else {
                    page.adClose("{}");
                }
                EvlaraInterstitialTest.idle();
                System.out.println("  closed: " + calls + ", ready again: " + ad.isReady());
                // Waits until at least two /track/ requests beyond those seen before this slot
                // have arrived.
                AdTestSupport.await(() -> server.requests("/track/").size() >= trackers + 2);
                for (AdServer.Request r : server.requests().subList(seen, server.requests().size())) {
                    System.out.println("  the stand-in recorded " + r);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Loads a native ad from the stand-in, shows it in an EvlaraView, registers and clicks its action view. */
    @Test
    public void nativeAd() throws Exception {
        AdServer server = new AdServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Listener calls are appended here; waiting for any text waits for the first callback,
            // success or error alike.
            final StringBuilder calls = new StringBuilder();
            EvlaraNativeAd ad = new EvlaraNativeAd(app, "native-main");
            ad.setNativeListener(new EvlaraNativeAdListener() {
                public void onLoadSuccess(EvlaraNativeAd a) {
                    calls.append("onLoadSuccess ");
                }

                public void onLoadError(EvlaraNativeAd a, AdError error) {
                    calls.append("onLoadError(" + error.getCode() + " " + error.getMessage() + ") ");
                }

                public void onClick(EvlaraNativeAd a) {
                    calls.append("onClick ");
                }

                public void onImpress(EvlaraNativeAd a) {
                    calls.append("onImpress ");
                }
            });
            ad.load();
            AdTestSupport.await(() -> calls.length() > 0);
            System.out.println("native listener: " + calls);
            System.out.println("native texts: title=" + ad.getTitle() + " | description=" + ad.getDescription()
                    + " | action=" + ad.getActionName() + " | platform=" + ad.getPlatform());

            ImageView icon = new ImageView(app);
            ad.displayIcon(icon);
            EvlaraView view = EvlaraNativeAdTest.attachedEvlaraView();
            view.load(ad);
            // Waits until the icon and the view's single child both show a bitmap, since images
            // arrive asynchronously.
            AdTestSupport.await(() -> EvlaraNativeAdTest.shown(icon) != null && view.getChildCount() == 1
                    && EvlaraNativeAdTest.shown(view.getChildAt(0)) != null);
            Bitmap iconBitmap = EvlaraNativeAdTest.shown(icon);
            Bitmap mainBitmap = EvlaraNativeAdTest.shown(view.getChildAt(0));
            System.out.println("native icon " + iconBitmap.getWidth() + "x" + iconBitmap.getHeight()
                    + ", EvlaraView image " + mainBitmap.getWidth() + "x" + mainBitmap.getHeight());

            Button action = new Button(app);
            // After registration a click on the button opens the ad, read back as the next started
            // activity.
            ad.registerActionView(action);
            action.performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            System.out.println("native click opened: " + opened.getAction() + " " + opened.getDataString());
            AdTestSupport.await(() -> server.requests("/track").size() >= 2);
            // The extra sleep and idle let callbacks posted after the tracking requests reach the
            // listener before it is printed again.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("native listener: " + calls);
            for (AdServer.Request r : server.requests()) {
                // The query is printed only when the request had one.
                System.out.println("native stand-in got: " + r.method + " " + r.path + (r.query == null ? "" : "?" + r.query));
            }
        } finally {
            server.stop();
        }
    }

    /** Icon ads from the stand-in's icon slots, then a conversion batch with an installed package. */
    @Test
    public void iconAdsAndConversions() throws Exception {
        AdServer server = new AdServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            List<String> calls = new ArrayList<String>();
            // The icon-empty slot's result is the first entry in calls; the wait for size 2 below
            // then waits for first's result.
            EvlaraIconAdTest.icon(app, "icon-empty", "empty", calls).load();
            AdTestSupport.await(() -> !calls.isEmpty());
            EvlaraIconAd first = EvlaraIconAdTest.icon(app, "icon-main", "first", calls);
            first.load();
            AdTestSupport.await(() -> calls.size() == 2);
            EvlaraIconAd second = EvlaraIconAdTest.icon(app, "icon-main", "second", calls);
            // second's load is not awaited, so its icon is printed as it stands at that moment.
            second.load();
            System.out.println("icons: first " + first.getIcon() + ", second " + second.getIcon());
            // show opens the icon ad as an activity; first's icon is then printed again.
            first.show();
            System.out.println("icon show opened " + shadowOf(app).getNextStartedActivity().getDataString()
                    + "; first's icon is now " + first.getIcon());
            System.out.println("icon listener: " + calls);
            // Uploads whatever reports are pending at this point, before the conversion step.
            ReportUploader.uploadPending(app);

            // Marks this package installed for the tracker; the second AdItem's package is never
            // installed.
            ConversionTrackerTest.install(app, "com.example.tiletycoon");
            ConversionTracker.getInstance(app).executeBatch(java.util.Arrays.asList(
                    new AdItem("com.example.tiletycoon", "click-7f3a", true),
                    new AdItem("com.example.silent", "click-0000", false)), true);
            // from API 24 an installed package counts as running, so the first poll reports it
            AdTestSupport.await(() -> !server.requests("/conversion/package").isEmpty());
            print("icon ads and conversions", server);
        } finally {
            server.stop();
        }
    }

    /**
     * A rewarded video is loaded, shown, clicked, watched to its end and closed. The example does
     * the media engine's part: it reports the video prepared, then completed.
     */
    @Test
    public void rewardedVideo() throws Exception {
        AdServer server = new AdServer();
        try {
            // Recorder collects the listener calls and the reward.
            EvlaraVideoAdTest.Recorder rec = new EvlaraVideoAdTest.Recorder();
            EvlaraVideoAd ad = EvlaraVideoAdTest.video("video-reward", rec);
            EvlaraVideoAdTest.load(ad, rec);
            System.out.println("== rewarded video loaded from " + ad.getPlatform() + ": " + rec.calls);
            // Starts EvlaraVideoActivity for the ad with the given player; the helpers then act as
            // the media engine.
            ActivityController<EvlaraVideoActivity> activity = EvlaraVideoAdTest.play(ad, new MediaPlayer());
            VideoView player = EvlaraVideoAdTest.videoView(activity);
            System.out.println("  EvlaraVideoActivity plays " + shadowOf(player).getVideoURIString() + ": " + rec.calls);
            // Clicking the video opens the ad's page, read from the next started activity after
            // idling.
            player.performClick();
            EvlaraInterstitialTest.idle();
            System.out.println("  clicked: " + rec.calls + ", opened "
                    + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
            // The reward is read only after completion has been reported.
            EvlaraVideoAdTest.complete(activity);
            System.out.println("  the video ended: " + rec.calls + ", reward " + rec.reward.getAmount() + " " + rec.reward.getType());
            // The close button is found in the activity's content view.
            EvlaraInterstitialTest.find(activity.get().findViewById(android.R.id.content), Button.class).performClick();
            EvlaraInterstitialTest.idle();
            System.out.println("  closed: " + rec.calls + ", ready: " + ad.isReady());
            // Waits for at least two /track/ requests before printing everything the server
            // logged.
            AdTestSupport.waitFor(() -> server.requests("/track/").size() >= 2);
            print("rewarded video", server);
        } finally {
            server.stop();
        }
    }
}
