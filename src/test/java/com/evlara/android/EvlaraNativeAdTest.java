/*
 * Checks EvlaraNativeAd against a local AdServer: the loaded texts, the icon, main image and
 * EvlaraView images, impression and click through a registered action view, load errors, duplicate
 * loads and the lifecycle. The listener from nativeAd appends each callback's name to calls and
 * keeps the last error, so tests compare calls as a string to check both which callbacks came and
 * their order. Image checks wait until bitmaps appear and then tell the three images apart by
 * their sizes.
 */
package com.evlara.android;

import static com.evlara.android.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.evlara.stub.AdServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvlaraNativeAdTest {
    static final String SLOT = "native-main";
    private AdServer server;
    private Application app;
    final List<String> calls = new ArrayList<String>();
    /**
     * Set by onLoadError before the call is recorded, so it holds the error of the latest failure.
     */
    AdError lastError;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An ad whose listener records each call by name. */
    EvlaraNativeAd nativeAd(Context context, String slot) {
        EvlaraNativeAd ad = new EvlaraNativeAd(context, slot);
        ad.setNativeListener(new EvlaraNativeAdListener() {
            public void onLoadSuccess(EvlaraNativeAd a) {
                calls.add("onLoadSuccess");
            }

            public void onLoadError(EvlaraNativeAd a, AdError error) {
                lastError = error;
                calls.add("onLoadError");
            }

            public void onClick(EvlaraNativeAd a) {
                calls.add("onClick");
            }

            public void onImpress(EvlaraNativeAd a) {
                calls.add("onImpress");
            }
        });
        return ad;
    }

    /**
     * The bitmap an ImageView shows, or null while nothing is set; the view must be an ImageView
     * holding a BitmapDrawable, or the casts fail.
     */
    static Bitmap shown(View view) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) view).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** An EvlaraView in a running activity: its posted load runs once it is attached. */
    static EvlaraView attachedEvlaraView() {
        // setup() runs create, start and resume, so the view set as content is attached and its
        // posted load can run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EvlaraView view = new EvlaraView(activity);
        activity.setContentView(view);
        return view;
    }

    private EvlaraNativeAd loaded() throws Exception {
        EvlaraNativeAd ad = nativeAd(app, SLOT);
        ad.load();
        await(() -> !calls.isEmpty());
        // Exactly one callback, a success; any error would show up in the string.
        assertEquals("[onLoadSuccess]", calls.toString());
        return ad;
    }

    @Test
    public void loadGivesTheInventoryTexts() throws Exception {
        EvlaraNativeAd ad = nativeAd(app, SLOT);
        // Before load every getter returns an empty string, so their concatenation is empty.
        assertEquals("", ad.getTitle() + ad.getDescription() + ad.getActionName() + ad.getPlatform());

        ad = loaded();
        assertEquals("Harbour Builder", ad.getTitle());
        assertEquals("Build a port town, one dock at a time.", ad.getDescription());
        assertEquals("Install", ad.getActionName());
        assertEquals("evlara", ad.getPlatform());
    }

    @Test
    public void iconMainImageAndEvlaraViewShowTheStandInsImages() throws Exception {
        EvlaraNativeAd ad = loaded();
        final ImageView icon = new ImageView(app);
        ad.displayIcon(icon);
        final View main = ad.createNativeAdView(app);
        EvlaraView evlaraView = attachedEvlaraView();
        evlaraView.load(ad);
        // All three images load in the background, and the EvlaraView must end with one child, the
        // image view.
        await(() -> shown(icon) != null && shown(main) != null && evlaraView.getChildCount() == 1
                && shown(evlaraView.getChildAt(0)) != null);

        assertEquals(48, shown(icon).getWidth());
        assertEquals(80, shown(main).getWidth());
        assertEquals(45, shown(evlaraView.getChildAt(0)).getHeight());
        ImageView again = new ImageView(app);
        // A second displayIcon shows the bitmap at once, and the server saw only one request for
        // the icon file, so it came from a cache.
        ad.displayIcon(again);
        assertEquals(48, shown(again).getHeight());
        assertEquals("a cache hit downloads nothing", 1, server.requests("/media/native-icon-1.png").size());
    }

    @Test
    public void registerActionViewImpressesAndAClickOpensTheAd() throws Exception {
        EvlaraNativeAd ad = loaded();
        Button action = new Button(app);
        // Registering the action view reports the impression at once; only the tracking request
        // goes out in the background.
        ad.registerActionView(action);
        assertEquals("[onLoadSuccess, onImpress]", calls.toString());
        await(() -> server.requests("/track/impression").size() == 1);

        // The click opens the ad's URL and calls onClick before performClick returns; the tracking
        // request follows later.
        action.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/harbour-builder", opened.getDataString());
        assertEquals("[onLoadSuccess, onImpress, onClick]", calls.toString());
        await(() -> server.requests("/track/click").size() == 1);
    }

    @Test
    public void loadErrors() throws Exception {
        EvlaraNativeAd empty = nativeAd(app, "native-empty");
        empty.load();
        await(() -> !calls.isEmpty());
        assertEquals("[onLoadError]", calls.toString());
        assertEquals(914, lastError.getCode());
        // A failed load leaves the ad not ready.
        assertFalse(empty.isReady());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        calls.clear();
        nativeAd(app, SLOT).load();
        // With no active network the error arrives before load() returns, without any waiting.
        assertEquals("[onLoadError]", calls.toString());
        assertEquals(AdError.NETWORK_NOT_AVAILABLE.getCode(), lastError.getCode());
    }

    @Test
    public void aSecondLoadWhileLoadingIsIgnored() throws Exception {
        EvlaraNativeAd ad = nativeAd(app, SLOT);
        ad.load();
        ad.load();
        await(() -> !calls.isEmpty());
        // Gives a second request, if one had been sent, time to finish and post its callback
        // before the looper is drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onLoadSuccess]", calls.toString());
        assertEquals(1, server.requests("/ad/config").size());
    }

    @Test
    public void pauseResumeAndDestroy() throws Exception {
        EvlaraNativeAd ad = loaded();
        ad.pause();
        ad.resume();
        assertTrue(ad.isReady());
        // destroy clears the ad: it is no longer ready, its title is empty and no ad view can be
        // created.
        ad.destroy();
        assertFalse(ad.isReady());
        assertEquals("", ad.getTitle());
        assertNull(ad.createNativeAdView(app));
    }
}
