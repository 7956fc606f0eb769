/*
 * Drives EvlaraInterstitial end to end against a local AdServer: native and web interstitials, the
 * web timeout and its native fallback, provider order, and load failures. Listeners from
 * interstitial append each callback's name to calls, with the code for onLoadFail. show builds an
 * AdActivity from the intent the SDK started, so tests can click views inside it. Web tests reach
 * the loading WebView through a chain of private fields and call its JsBridge as the page would,
 * while server request logs show which tracking, provider and report calls went out.
 */
package com.evlara.android;

import static com.evlara.android.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.evlara.stub.AdServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EvlaraInterstitialTest {
    private AdServer server;
    private Application app;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Clears the EventDbHelper singleton so the SDK builds a new one for this test's
        // application instead of reusing the previous test's.
        AdTestSupport.resetReportDb();
        server = new AdServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EvlaraInterstitial interstitial(String slot) {
        return interstitial(slot, calls);
    }

    /** An interstitial whose listener adds each call's name to calls, onLoadFail with the code. */
    static EvlaraInterstitial interstitial(String slot, final List<String> calls) {
        EvlaraInterstitial ad = new EvlaraInterstitial(RuntimeEnvironment.getApplication(), slot);
        ad.setListener(new EvlaraInterstitialListener() {
            public void onLoadFail(EvlaraInterstitial i, AdError error) {
                calls.add("onLoadFail " + error.getCode());
            }

            public void onLoadSuccess(EvlaraInterstitial i) {
                calls.add("onLoadSuccess");
            }

            public void onShowSuccess(EvlaraInterstitial i) {
                calls.add("onShowSuccess");
            }

            public void onClick(EvlaraInterstitial i) {
                calls.add("onClick");
            }

            public void onClose(EvlaraInterstitial i) {
                calls.add("onClose");
            }
        });
        return ad;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitCall(final String name) throws Exception {
        // Matches by substring of the whole list, so a shorter name such as onLoadFail also
        // matches onLoadFail 914.
        await(() -> calls.toString().contains(name));
    }

    private void awaitRequest(final String path) throws Exception {
        await(() -> server.requests(path).size() > 0);
    }

    /** The providers whose ad data was asked for, from the given request on. */
    private List<String> asked(int from) {
        List<String> names = new ArrayList<String>();
        // Requests are taken in arrival order, and from skips those of earlier loads. Example:
        // after two and then three provider requests, asked(5) lists only the next load's.
        for (AdServer.Request r : server.requests(ConfigKeys.PROVIDER_PATH)) {
            names.add(r.params().get("provider"));
        }
        return names.subList(from, names.size());
    }

    /** show(), then AdActivity is created from the intent that the SDK started. */
    static ActivityController<AdActivity> show(EvlaraInterstitial ad) {
        ad.show();
        idle();
        // getNextStartedActivity removes the intent it returns, so later checks see only
        // activities started afterwards.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the idle after it runs
        // whatever those steps posted.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Searches depth-first in child order: returns the root itself if it matches, otherwise the
     * first match among its descendants, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web view of the loading web interstitial, reached as the SDK holds it. */
    static WebView webView(EvlaraInterstitial ad) throws Exception {
        Object o = ad;
        // Each name is looked up from the current object's class upward through its superclasses
        // and then read; a null link means the web view doesn't exist yet.
        for (String name : new String[]{"currentProvider", "current", "interstitialAd", "provider", "webView"}) {
            Class<?> c = o.getClass();
            while (!hasField(c, name)) {
                c = c.getSuperclass();
            }
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            o = f.get(o);
            if (o == null) {
                return null;
            }
        }
        return (WebView) o;
    }

    private static boolean hasField(Class<?> c, String name) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nativeInterstitialLoadsShowsClicksAndCloses() throws Exception {
        EvlaraInterstitial ad = interstitial("inter-native");
        ad.load();
        awaitCall("onLoadSuccess");
        assertTrue(ad.isReady());
        assertEquals("evlara", ad.getPlatform());

        ActivityController<AdActivity> activity = show(ad);
        View root = activity.get().findViewById(android.R.id.content);
        assertTrue(calls.contains("onShowSuccess"));
        // The impression is sent in the background, so the test waits for it.
        awaitRequest("/track/impression");

        Configuration turned = new Configuration(activity.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // An orientation change must neither finish the activity nor report a close.
        activity.configurationChange(turned); // a turn keeps the ad on screen
        assertFalse(activity.get().isFinishing());
        assertFalse(calls.contains("onClose"));

        // The first ImageView in the layout takes the click, and the ad's link opens as an
        // ACTION_VIEW intent.
        find(root, ImageView.class).performClick();
        idle();
        assertTrue(calls.contains("onClick"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/blue", opened.getDataString());
        awaitRequest("/track/click");

        // The first Button closes the ad; after closing the ad is no longer ready, and a second
        // show() starts no activity.
        find(root, Button.class).performClick();
        idle();
        assertEquals("onClose", calls.get(calls.size() - 1));
        assertFalse(ad.isReady());

        ad.show();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webInterstitialRunsThroughThePageBridge() throws Exception {
        EvlaraInterstitial ad = interstitial("inter-web");
        ad.load();
        await(() -> webView(ad) != null);
        // The bridge object the page would call, fetched from the WebView under JsBridge.NAME.
        JsBridge page = (JsBridge) shadowOf(webView(ad)).getJavascriptInterface(JsBridge.NAME);
        assertTrue(page.getData().contains("evlara"));
        // Calling adLoaded as the page would marks the ad loaded, and the SDK then answers the
        // page with the javascript URL checked below.
        page.adLoaded("{\"a\":\"ready\"}");
        awaitCall("onLoadSuccess");
        assertEquals("javascript:ready(0,{})", shadowOf(webView(ad)).getLastLoadedUrl());

        ActivityController<AdActivity> activity = show(ad);
        assertTrue(calls.contains("onShowSuccess"));
        assertTrue(find(activity.get().findViewById(android.R.id.content), WebAdView.class) != null);
        awaitRequest("/track/impression");

        // A click whose JSON carries a URL under b opens that URL.
        page.adClick("{\"a\":\"clicked\",\"b\":\"https://example.org/web\"}");
        idle();
        assertTrue(calls.contains("onClick"));
        assertEquals("https://example.org/web", shadowOf(app).getNextStartedActivity().getDataString());
        awaitRequest("/track/click");
        // feature with "open" opens the given URL while the ad is showing.
        page.feature("open", "https://example.org/feature");
        idle();
        assertEquals("https://example.org/feature", shadowOf(app).getNextStartedActivity().getDataString());

        page.adClose("{}");
        idle();
        assertEquals("onClose", calls.get(calls.size() - 1));
    }

    @Test
    public void webTimeoutFallsBackToNativeWithFlag0Only() throws Exception {
        EvlaraInterstitial withFallback = interstitial("inter-web");
        withFallback.load();
        await(() -> webView(withFallback) != null);
        // Advances the main looper's clock by 3 s with no signal from the page, so the web load
        // times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitCall("onLoadSuccess");
        ActivityController<AdActivity> activity = show(withFallback);
        View root = activity.get().findViewById(android.R.id.content);
        // The fallback shows a native layout: an ImageView and no WebView.
        assertTrue(find(root, ImageView.class) != null);
        assertNull(find(root, WebView.class));

        calls.clear();
        EvlaraInterstitial webOnly = interstitial("inter-web-only");
        webOnly.load();
        await(() -> webView(webOnly) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // inter-web-only gets no fallback, so the timeout fails the load with 912 and no success
        // is reported.
        awaitCall("onLoadFail 912");
        assertFalse(calls.contains("onLoadSuccess"));
    }

    @Test
    public void htmlPageCountsAsLoadedWhenFinished() throws Exception {
        EvlaraInterstitial ad = interstitial("inter-web-only");
        ad.load();
        await(() -> webView(ad) != null);
        WebView page = webView(ad);
        // The page is loaded as HTML with a base URL, and its markup includes the evlara.adClick
        // hook.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("evlara.adClick"));
        // Robolectric renders no page, so onPageFinished is called by hand with the same base URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        awaitCall("onLoadSuccess");
        // a page asking to open a URL before the ad is shown opens nothing
        ((JsBridge) shadowOf(page).getJavascriptInterface(JsBridge.NAME)).feature("open", "https://example.org/early");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void orderStopsAtTheFirstProviderThatLoadsAndConcurrentAsksThemAll() throws Exception {
        EvlaraInterstitial order = interstitial("inter-order");
        order.load();
        awaitCall("onLoadSuccess");
        // inter-order asks providers one after another and stops at evlara-b, the first one that
        // loads.
        assertEquals("evlara-b", order.getPlatform());
        assertEquals("[evlara, evlara-b]", asked(0).toString());

        calls.clear();
        EvlaraInterstitial concurrent = interstitial("inter-concurrent");
        concurrent.load();
        awaitCall("onLoadSuccess");
        assertEquals("evlara-b", concurrent.getPlatform());
        // The concurrent slot asks all three providers, and asked(2) skips the two from the order
        // slot; the success can come before the last request is logged, so the test waits for it.
        await(() -> asked(2).size() == 3);

        calls.clear();
        order.destroy();
        // After destroy, loadTargetProvider asks only the named provider; asked(5) skips the five
        // earlier requests.
        order.loadTargetProvider("evlara-c");
        awaitCall("onLoadSuccess");
        assertEquals("evlara-c", order.getPlatform());
        assertEquals("[evlara-c]", asked(5).toString());
    }

    @Test
    public void everyProviderFailingFailsTheLoad() throws Exception {
        EvlaraInterstitial ad = interstitial("inter-none-fills");
        ad.load();
        awaitCall("onLoadFail 914");
    }

    @Test
    public void noNetworkFailsAtOnce() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the load fails during load() and its posted work, before any
        // request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        EvlaraInterstitial ad = interstitial("inter-native");
        ad.load();
        idle();
        assertEquals("[onLoadFail " + AdError.NETWORK_NOT_AVAILABLE.getCode() + "]", calls.toString());
        assertEquals(0, server.requests().size());
    }

    @Test
    public void refusedSlotFailsWithTheServersCodeAndIsReported() throws Exception {
        EvlaraInterstitial ad = interstitial("inter-refused");
        ad.load();
        awaitCall("onLoadFail 3001");
        // The refusal is stored as a report; uploading it shows both the code and the slot in the
        // batch body.
        ReportUploader.uploadPending(app);
        String batch = server.requests("/batch").get(0).bodyText();
        assertTrue(batch, batch.contains("et=6&code=3001") && batch.contains("slot=inter-refused"));
    }

    @Test
    public void secondLoadWhileLoadingIsIgnored() throws Exception {
        EvlaraInterstitial ad = interstitial("inter-native");
        ad.load();
        // The second call, made while the first is loading, must add neither a request nor a
        // callback.
        ad.load();
        awaitCall("onLoadSuccess");
        assertEquals("[onLoadSuccess]", calls.toString());
        assertEquals(1, server.requests(ConfigKeys.CONFIG_PATH).size());
    }

    @Test
    public void destroyDropsTheLoadedAd() throws Exception {
        EvlaraInterstitial ad = interstitial("inter-native");
        ad.load();
        awaitCall("onLoadSuccess");
        // Pausing and resuming keep the loaded ad.
        ad.onPause();
        ad.onResume();
        assertTrue(ad.isReady());
        ad.destroy();
        assertFalse(ad.isReady());
        // destroy clears the platform to an empty string, and show() then starts nothing.
        assertEquals("", ad.getPlatform());
        ad.show();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
