/*
 * Robolectric tests for the rewarded video ad, run against a stub AdServer that answers the
 * config, media and tracking requests. The Recorder listener logs each callback in the order it
 * fires. The helpers drive one path: load(), then show(), then EvlaraVideoActivity built from the
 * intent that show() started, then the prepared and completion callbacks pushed by hand through
 * ShadowVideoView. play() reads the next started intent, so each test must load before it plays.
 * The last two tests build the ordered and concurrent video controllers directly, using providers
 * with inline ad data, and check which provider wins and how the reward string is parsed.
 */
package com.evlara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evlara.android.EvlaraInterstitialTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.evlara.android.internalads.adapter.InternalVideoAdapter;
import com.evlara.android.mediation.ProviderInfo;
import com.evlara.android.mediation.VideoProviderAdapter;
import com.evlara.stub.AdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class EvlaraVideoAdTest {
    private AdServer server;
    private Application app;
    private EvlaraVideoAd ad;
    private Recorder rec;
    /**
     * A real player instance handed to the prepared listener. The show test reads its shadow
     * volume, so whatever the activity sets on the player it is given becomes visible here.
     */
    private final MediaPlayer media = new MediaPlayer();

    @Before
    public void setUp() throws Exception {
        // Clears stored report events so that /batch bodies from earlier tests cannot appear in
        // this test's get(0) checks.
        AdTestSupport.resetReportDb();
        server = new AdServer();
        app = RuntimeEnvironment.getApplication();
        rec = new Recorder();
        // Most tests use the "video-reward" slot. Tests that need a different server answer
        // replace this ad with one for another slot.
        ad = video("video-reward", rec);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records each listener call by name, with the reward and the load error. */
    static class Recorder implements EvlaraVideoAdListener {
        final List<String> calls = new ArrayList<String>();
        /**
         * The last reward passed in. It stays null when the callback itself passes null, as in the
         * decimal-amount test.
         */
        VideoReward reward;
        AdError error;

        public void onVideoLoaded(EvlaraVideoAd a) {
            calls.add("onVideoLoaded");
        }

        public void onVideoLoadFailed(EvlaraVideoAd a, AdError e) {
            error = e;
            calls.add("onVideoLoadFailed");
        }

        public void onVideoShow(EvlaraVideoAd a) {
            calls.add("onVideoShow");
        }

        public void onVideoStarted(EvlaraVideoAd a) {
            calls.add("onVideoStarted");
        }

        public void onVideoRewarded(EvlaraVideoAd a, VideoReward r) {
            reward = r;
            calls.add("onVideoRewarded");
        }

        public void onVideoClick(EvlaraVideoAd a) {
            calls.add("onVideoClick");
        }

        public void onVideoClosed(EvlaraVideoAd a) {
            calls.add("onVideoClosed");
        }
    }

    static EvlaraVideoAd video(String slot, Recorder rec) {
        // Each ad gets its own freshly set-up host Activity.
        EvlaraVideoAd video = new EvlaraVideoAd(Robolectric.buildActivity(Activity.class).setup().get(), slot);
        video.setListener(rec);
        return video;
    }

    static void load(EvlaraVideoAd ad, Recorder rec) throws Exception {
        // Counting calls beforehand makes the wait end on a new callback. This lets the same ad be
        // loaded again, as the lifecycle test does.
        int before = rec.calls.size();
        ad.load();
        // Loading answers asynchronously, so the test polls until some callback arrives, then
        // requires that callback to be the success one.
        AdTestSupport.waitFor(() -> rec.calls.size() > before);
        assertEquals("onVideoLoaded", rec.calls.get(rec.calls.size() - 1));
    }

    /** show(), then the activity from the started intent; the media engine reports prepared. */
    static ActivityController<EvlaraVideoActivity> play(EvlaraVideoAd ad, MediaPlayer media) {
        ad.show();
        // Pending main-looper work runs first, so the activity that show() started is in the
        // application's started list.
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is built from the real started intent, so it receives exactly the extras
        // that show() put there.
        ActivityController<EvlaraVideoActivity> activity = Robolectric.buildActivity(EvlaraVideoActivity.class, intent).setup();
        // Robolectric's VideoView never prepares by itself. Calling the registered prepared
        // listener is what starts playback, sets the volume and fires onVideoStarted in these
        // tests.
        shadowOf(videoView(activity)).getOnPreparedListener().onPrepared(media);
        idle();
        return activity;
    }

    static VideoView videoView(ActivityController<EvlaraVideoActivity> activity) {
        // Finds a VideoView under the activity's content view.
        return EvlaraInterstitialTest.find(activity.get().findViewById(android.R.id.content), VideoView.class);
    }

    /** The media engine reports the end of the video. */
    static void complete(ActivityController<EvlaraVideoActivity> activity) {
        // The completion listener is called with a null player, so the code under test must not
        // depend on that argument.
        shadowOf(videoView(activity)).getOnCompletionListener().onCompletion(null);
        idle();
    }

    private void awaitRequest(String path) throws Exception {
        // Tracker hits are sent in the background, so the test polls the server log. The assertion
        // then names the path if nothing ever arrived.
        AdTestSupport.waitFor(() -> !server.requests(path).isEmpty());
        assertFalse(path, server.requests(path).isEmpty());
    }

    @Test
    public void loadNamesThePlatform() throws Exception {
        load(ad, rec);
        assertTrue(ad.isReady());
        assertEquals("evlara", ad.getPlatform());
    }

    @Test
    public void showPlaysTheServersVideoAndFiresImpressions() throws Exception {
        load(ad, rec);
        ActivityController<EvlaraVideoActivity> activity = play(ad, media);
        ShadowVideoView player = shadowOf(videoView(activity));
        // The video URL comes from the server's answer for this slot: the stub's base followed by
        // /media/reward.mp4.
        assertEquals(server.base() + "/media/reward.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(0.5f, shadowOf(media).getLeftVolume(), 0);
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, activity.get().getRequestedOrientation());
        // The order is fixed: loaded, then show, then started, with nothing extra in between.
        assertEquals("[onVideoLoaded, onVideoShow, onVideoStarted]", rec.calls.toString());
        awaitRequest("/track/impression");

        // a controller's request for another screen comes back to this activity with its extras
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // The activity must start the requested class for a result itself, keeping the request
        // code and extras.
        activity.get().onStartActivityForResult(Activity.class, 7, extras);
        ShadowActivity.IntentForResult started = shadowOf(activity.get()).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // The activity starts the screen from its own task, so FLAG_ACTIVITY_NEW_TASK must not be
        // set.
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("v", started.intent.getStringExtra("k"));
    }

    @Test
    public void clickOpensTheClickThroughAndFiresClickTrackers() throws Exception {
        load(ad, rec);
        // A tap on the video view itself counts as the ad click.
        videoView(play(ad, media)).performClick();
        idle();
        assertEquals("onVideoClick", rec.calls.get(rec.calls.size() - 1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click-through URL from the slot's answer is opened with a plain ACTION_VIEW intent.
        assertEquals("https://example.org/video", opened.getDataString());
        awaitRequest("/track/click");
    }

    @Test
    public void endRewardsAndCloseEndsTheAd() throws Exception {
        load(ad, rec);
        ActivityController<EvlaraVideoActivity> activity = play(ad, media);
        // The close control is the first Button under the content view. It stays GONE while the
        // video plays.
        Button close = EvlaraInterstitialTest.find(activity.get().findViewById(android.R.id.content), Button.class);
        assertEquals(View.GONE, close.getVisibility());
        // Completion alone gives the slot's reward of Gems × 5 and shows the close button.
        complete(activity);
        assertEquals("Gems", rec.reward.getType());
        assertEquals(5, rec.reward.getAmount());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        idle();
        assertEquals("onVideoClosed", rec.calls.get(rec.calls.size() - 1));
        assertTrue(activity.get().isFinishing());
        // After closing, the ad is no longer ready, so another load() is needed before the next
        // show().
        assertFalse(ad.isReady());
    }

    @Test
    public void aDecimalRewardAmountGivesANullReward() throws Exception {
        // This slot's reward amount is a decimal. The test expects onVideoRewarded to still fire,
        // but with a null reward, so listeners must handle null.
        ad = video("video-reward-decimal", rec);
        load(ad, rec);
        complete(play(ad, media));
        assertTrue(rec.calls.contains("onVideoRewarded"));
        assertNull(rec.reward);
    }

    @Test
    public void backIsIgnoredUntilTheVideoEnds() throws Exception {
        load(ad, rec);
        ActivityController<EvlaraVideoActivity> activity = play(ad, media);
        // While the video plays, back is swallowed: the activity keeps running and no close
        // callback fires.
        activity.get().onBackPressed();
        idle();
        assertFalse(activity.get().isFinishing());
        assertFalse(rec.calls.contains("onVideoClosed"));
        complete(activity);
        activity.get().onBackPressed();
        idle();
        assertTrue(activity.get().isFinishing());
        assertEquals("onVideoClosed", rec.calls.get(rec.calls.size() - 1));
    }

    @Test
    public void anotherVideoTypeEndsTheActivityWithTheFailureBroadcast() {
        // "mraid" is a video type this activity does not play. It must finish during create and
        // broadcast Event.FAIL with the same BROADCAST_ID, so the sender can match the failure to
        // its own ad.
        Intent intent = new Intent(app, EvlaraVideoActivity.class)
                .putExtra(EvlaraVideoActivity.VIDEO_CLASS_EXTRAS_KEY, "mraid")
                .putExtra(Event.BROADCAST_ID, 7L);
        EvlaraVideoActivity activity = Robolectric.buildActivity(EvlaraVideoActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Event.FAIL, sent.getAction());
        assertEquals(7L, sent.getLongExtra(Event.BROADCAST_ID, -1));
    }

    @Test
    public void noNetworkFailsTheLoad() {
        // With no active network, the load fails with NETWORK_NOT_AVAILABLE before any config
        // request is made.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ad.load();
        idle();
        assertEquals("[onVideoLoadFailed]", rec.calls.toString());
        assertEquals(AdError.NETWORK_NOT_AVAILABLE.getCode(), rec.error.getCode());
        assertTrue(server.requests(ConfigKeys.CONFIG_PATH).isEmpty());
    }

    @Test
    public void refusedSlotFailsWithTheServersCodeAndIsReported() throws Exception {
        // The stub refuses the "inter-refused" slot with code 3001.
        ad = video("inter-refused", rec);
        ad.load();
        AdTestSupport.waitFor(() -> rec.error != null);
        assertEquals(3001, rec.error.getCode());
        // The refusal is stored as a report event and sent by this upload as one batch line
        // containing et=6, the code and the slot.
        ReportUploader.uploadPending(app);
        String batch = server.requests("/batch").get(0).bodyText();
        assertTrue(batch, batch.contains("et=6&code=3001") && batch.contains("slot=inter-refused"));
    }

    @Test
    public void lifecyclePausesAndResumesThePlayer() throws Exception {
        load(ad, rec);
        ActivityController<EvlaraVideoActivity> activity = play(ad, media);
        // Pausing and resuming the activity controller pause and restart the VideoView.
        activity.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView(activity)).getCurrentVideoState());
        activity.resume();
        assertEquals(ShadowVideoView.START, shadowOf(videoView(activity)).getCurrentVideoState());
        // The ad's own onDestroy drops the loaded ad, so isReady turns false until the next load.
        ad.onPause();
        ad.onResume();
        ad.onDestroy();
        assertFalse(ad.isReady());
        load(ad, rec);
        // Destroying the activity stops the player even after the ad has been reloaded.
        activity.destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView(activity)).getCurrentVideoState());
    }

    /** What a controller reports: "loaded <platform>", "failed <code>" and the reward. */
    static class Events implements VideoEventListener {
        final List<String> seen = new ArrayList<String>();

        public void onLoadSuccess(VideoProviderAdapter a) {
            seen.add("loaded " + a.getPlatformName());
        }

        public void onLoadFail(AdError e) {
            seen.add("failed " + e.getCode());
        }

        public void onReward(VideoReward r) {
            // A null reward is recorded as "no reward", which separates it from a parsed reward.
            seen.add(r == null ? "no reward" : r.getType() + " " + r.getAmount());
        }

        public void onShow() { }
        public void onVideoStart() { }
        public void onVideoComplete() { }
        public void onClick() { }
        public void onClose() { }
    }

    /** A provider whose ad data is already there, so it loads without a request; no video fails it. */
    private ProviderInfo provider(String name, int priority, boolean video, String reward) {
        Map<String, String> params = new HashMap<String, String>();
        // "d" carries the ad data inline, with empty impression and click arrays, so no ad request
        // is needed.
        params.put("d", "{\"platform\":\"" + name + "\",\"ads\":[{\"interval\":30,\"imp\":\"[]\",\"clk\":\"[]\"}]}");
        // An empty video URL is what makes this provider's load fail.
        params.put(BaseConfig.KEY_VIDEO, video ? server.base() + "/media/reward.mp4" : "");
        params.put(Constants.KEY_REWARD, reward);
        // The provider is given the internal video adapter by class name, along with the priority
        // and parameters.
        return new ProviderInfo(name, InternalVideoAdapter.class.getName(), priority, 8, params);
    }

    private static AdResponse response(int concurrent, ProviderInfo... providers) {
        // The last argument is the concurrency value. The ordered cases pass 0 and the concurrent
        // ones pass 1.
        return new AdResponse(0, "", Arrays.asList(providers), concurrent);
    }

    @Test
    public void orderAndConcurrentControllersTakeTheProviderThatLoads() {
        Events events = new Events();
        // The providers are listed as c(3), a(1), b(2), but the result is "loaded b". The
        // controller tries a(1) first, a fails because it has no video, then b(2) loads, and c is
        // never reached.
        new OrderedVideoController(app, response(0, provider("c", 3, true, null), provider("a", 1, false, null),
                provider("b", 2, true, null)), events).load();
        new ConcurrentVideoController(app, response(1, provider("a", 1, false, null), provider("b", 2, true, null)), events).load();
        // When the only provider fails, both controllers report code 914 to the listener.
        new OrderedVideoController(app, response(0, provider("a", 1, false, null)), events).load();
        new ConcurrentVideoController(app, response(1, provider("a", 1, false, null)), events).load();
        assertEquals("[loaded b, loaded b, failed 914, failed 914]", events.seen.toString());
    }

    /** Reward rules: absent or malformed gives none; a missing type is Coins, a missing amount 0. */
    @Test
    public void rewardParsingDefaults() {
        // The four inputs give: null → no reward, bad JSON → no reward, type only → Gems with 0,
        // amount only → Coins with 3.
        String[] rewards = {null, "not json", "{\"type\":\"Gems\"}", "{\"amount\":3}"};
        Events events = new Events();
        for (String reward : rewards) {
            OrderedVideoController controller = new OrderedVideoController(app, response(0, provider("a", 1, true, reward)), events);
            controller.load();
            controller.show();
            idle();
            // show() starts the video activity. The test takes that intent's broadcast id and
            // broadcasts COMPLETE itself, as the activity would at the end of the video.
            long id = shadowOf(app).getNextStartedActivity().getLongExtra(Event.BROADCAST_ID, -1);
            Event.broadcastAction(app, id, Event.COMPLETE);
            idle();
        }
        assertEquals("[loaded a, no reward, loaded a, no reward, loaded a, Gems 0, loaded a, Coins 3]", events.seen.toString());
    }
}
