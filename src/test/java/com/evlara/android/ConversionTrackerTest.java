/*
 * Checks ConversionTracker against a local AdServer: which batch items send a conversion event,
 * how an installed package waits in the tk_sp preferences until it is seen running, and how
 * repeated retries end and then restart polling. Each test starts a server and forces SDK_INT to
 * 23 so running packages come from the ActivityManager process list; tearDown restores the real
 * value. install and running shape what the package manager and activity manager report. The tests
 * read both the server's recorded requests and tk_sp to see the outcome.
 */
package com.evlara.android;

import static com.evlara.android.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.evlara.stub.AdServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConversionTrackerTest {
    private AdServer server;
    private Application app;
    private SharedPreferences pending;
    /**
     * Read once when the test object is built, before setUp changes SDK_INT, so tearDown can put
     * the real level back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        app = RuntimeEnvironment.getApplication();
        // tk_sp maps a package name to its token while the package waits to be reported; the tests
        // read it and also seed it directly.
        pending = app.getSharedPreferences("tk_sp", 0);
        // API 21-23: ConversionTracker sees running packages through AppListUtil's process list
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
    }

    @After
    public void tearDown() {
        // Restores the level saved in sdk, undoing the value forced in setUp.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        server.stop();
    }

    /**
     * Registers the package with the shadow package manager so the tracker finds it installed; it
     * is not marked running.
     */
    static void install(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Replaces the whole process list with one process for pkg, so any package set running earlier
     * is no longer listed.
     */
    static void running(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg})));
    }

    @Test
    public void batchSendsOnlyReportableItemsEvents() throws Exception {
        // The third AdItem argument decides whether an item is reported: only the item given true
        // should reach the server.
        new ConversionTracker(app).executeBatch(Arrays.asList(
                new AdItem("com.example.quiet", "t0", false),
                new AdItem("com.example.game", "t1", true)), false);

        // the items are handled in order, so the quiet one is done when the other arrives
        await(() -> !server.requests("/conversion/event").isEmpty());
        List<AdServer.Request> events = server.requests("/conversion/event");
        assertEquals(1, events.size());
        assertEquals("com.example.game", events.get(0).params().get("pkg"));
        assertEquals("t1", events.get(0).params().get("tv"));
        // The test expects no entry kept in tk_sp for either item.
        assertTrue(pending.getAll().isEmpty());
    }

    @Test
    public void installedPackageIsReportedOnceSeenRunning() throws Exception {
        install(app, "com.example.game");
        // With the flag true and the package installed, the tracker keeps the token in tk_sp after
        // sending the event.
        new ConversionTracker(app).executeBatch(Collections.singletonList(
                new AdItem("com.example.game", "t1", true)), true);
        await(() -> !server.requests("/conversion/event").isEmpty() && !pending.getAll().isEmpty());
        assertEquals("t1", pending.getString("com.example.game", null));
        // Gives a poll time to run; the package is installed but not running, so no package report
        // may appear yet.
        Thread.sleep(100);
        assertTrue(server.requests("/conversion/package").isEmpty());

        running(app, "com.example.game");
        // Once the process list shows the package, a report carrying its token is sent and the
        // entry leaves tk_sp.
        await(() -> !server.requests("/conversion/package").isEmpty() && pending.getAll().isEmpty());
        List<AdServer.Request> reports = server.requests("/conversion/package");
        assertEquals("com.example.game", reports.get(0).params().get("pkg"));
        assertEquals("t1", reports.get(0).params().get("tv"));
    }

    @Test
    public void pollingEndsAfter150RoundsAndDropsUninstalled() throws Exception {
        ConversionTracker tracker = new ConversionTracker(app);
        install(app, "com.example.game");
        pending.edit().putString("com.example.game", "t1").commit();
        // 150 rounds with the package installed but not running keep the entry and send no report,
        // bringing the count to its limit.
        for (int i = 0; i < 150; i++) {
            tracker.retryPending(app);
        }
        running(app, "com.example.game");
        tracker.retryPending(app); // round 151 ends polling: nothing is checked
        assertEquals("t1", pending.getString("com.example.game", null));
        tracker.retryPending(app); // a new poll starts counting again
        // The restarted poll sees the package running, so the report carries the stored token and
        // the entry is removed.
        assertEquals("t1", server.requests("/conversion/package").get(0).params().get("tv"));
        assertTrue(pending.getAll().isEmpty());

        // A package that was never installed is dropped from tk_sp on the next round without being
        // reported, so the report count stays at one.
        pending.edit().putString("com.example.gone", "t2").commit();
        tracker.retryPending(app);
        assertTrue(pending.getAll().isEmpty());
        assertEquals(1, server.requests("/conversion/package").size());
    }
}
