/*
 * Loads and shows a rewarded video ad for one placement. load() checks the network and asks
 * AdRequestHandler for a response, and requestListener uses the response's order field to choose
 * an ordered or concurrent AdController and starts it. The controller reports back through
 * eventListener, which updates the loading, ready and showing flags, cancels the three-minute load
 * timeout and forwards each event to the app's EvlaraVideoAdListener. show() posts
 * controller.show() to the main thread, and onClose or onDestroy destroy the controller, so a new
 * load() is needed after each close.
 */
package com.evlara.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlara.android.mediation.VideoProviderAdapter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励视频广告，使用Activity构造，因此不需要再传Activity到show方法
 */
public class EvlaraVideoAd {
    /**
     * Holds the Activity passed to the constructor; it is handed to the controllers, the network
     * check, the ad request and error reports.
     */
    private Context context;
    private String placementId;
    /**
     * May be null; every forwarding callback checks it before use.
     */
    private EvlaraVideoAdListener listener;
    //当前是否有缓存的广告
    private final AtomicBoolean ready;
    /**
     * Set by load() or loadTargetProvider() and cleared by load success, load failure, the timeout
     * task or onDestroy; while it is true, further load calls return early.
     */
    private final AtomicBoolean loading;
    //显示状态
    private final AtomicBoolean showing;
    /**
     * Bound to the main looper; it runs the load timeout and the runnable posted by show().
     */
    private final Handler handler;
    /**
     * The provider that last reported load success; getPlatform reads its name.
     */
    private VideoProviderAdapter adapter;
    /**
     * Created for each successful response; null before that and after close or onDestroy.
     */
    private AdController controller;

    private AdRequestHandler.Listener requestListener = new AdRequestHandler.Listener() {
        @Override
        public void onSuccess(final AdResponse response) {
            if (response != null) {
                // A code of 0 counts as success; any other code becomes an AdError carrying the
                // response's message, which goes to onLoadFail and is also reported.
                if (response.getCode() == 0) {
                    //收到成功响应结果，开始加载广告
                    if (response.getOrder() == 0) {
                        AdLogger.logInfo("video is Loading by order");
                        // Order 0 selects OrderedVideoController and any other value selects
                        // ConcurrentVideoController; both get eventListener, so their events reach
                        // the flag updates below.
                        controller = new OrderedVideoController(context, response, eventListener);
                    } else {
                        AdLogger.logInfo("video is Loading by Concurrent");
                        controller = new ConcurrentVideoController(context, response, eventListener);
                    }
                    controller.load();
                } else {
                    //失败，直接通知回调
                    AdError error = new AdError(response.getCode(), response.getMessage());
                    eventListener.onLoadFail(error);
                    reportError(error);
                }
            } else {
                //失败，直接通知回调
                eventListener.onLoadFail(AdError.RESPONSE_NULL);
                // A null response is handled like a failed one, using RESPONSE_NULL.
                reportError(AdError.RESPONSE_NULL);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            //失败，直接通知回调
            AdError error = new AdError(code, msg);
            eventListener.onLoadFail(error);
            reportError(error);
        }
    };
    /**
     * Receives every controller event, keeps the three flags in step with it and forwards it to
     * the app listener.
     */
    private VideoEventListener eventListener = new VideoEventListener() {
        @Override
        public void onLoadSuccess(VideoProviderAdapter adapter) {
            //设置广告加载成功
            loading.compareAndSet(true, false);
            //设置广告 ready
            ready.compareAndSet(false, true);
            //广告加载超时 task
            handler.removeCallbacks(timeoutTask);
            if (adapter != null) {
                AdLogger.logFormat("platform %s load success", adapter.getPlatformName());

                // A null adapter keeps the current value, which load() has already cleared.
                EvlaraVideoAd.this.adapter = adapter;
            }
            if (listener != null) {
                listener.onVideoLoaded(EvlaraVideoAd.this);
            }
        }
        @Override
        public void onShow() {
            //标记为正在展示
            showing.compareAndSet(false, true);

            if (listener != null) {
                listener.onVideoShow(EvlaraVideoAd.this);
            }
        }

        @Override
        public void onVideoStart() {
            // called when the video ad start to play
            if (listener != null) {
                listener.onVideoStarted(EvlaraVideoAd.this);
            }
        }

        // Completion is not forwarded to the app listener.
        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onReward(VideoReward reward) {
            //设置广告为未ready状态
            ready.set(false);
            if (listener != null) {
                listener.onVideoRewarded(EvlaraVideoAd.this, reward);
            }
        }

        @Override
        public void onClick() {
            if (listener != null) {

                listener.onVideoClick(EvlaraVideoAd.this);
            }
        }

        @Override
        public void onClose() {
            // Clearing the controller here means a later show() only logs a warning until load()
            // builds a new one.
            showing.compareAndSet(true, false);
            ready.compareAndSet(true, false);
            if (controller != null) {
                controller.destroy();
                controller = null;
            }
            if (listener != null) {
                listener.onVideoClosed(EvlaraVideoAd.this);
            }
        }

        @Override
        public void onLoadFail(AdError error) {
            //设置广告没有在加载
            loading.compareAndSet(true, false);
            //广告加载超时 task
            handler.removeCallbacks(timeoutTask);
            if (listener != null) {
                listener.onVideoLoadFailed(EvlaraVideoAd.this, error);
            }
        }
    };

    /**
     * Clears only the loading flag so another load can start. It does not notify the listener or
     * stop the controller.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.set(false);
            }
        }
    };

    /**
     * All three flags start false.
     */
    public EvlaraVideoAd(Activity context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        ready = new AtomicBoolean(false);
        loading = new AtomicBoolean(false);
        showing = new AtomicBoolean(false);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds a ReportEvent of type 6 with the error's code and message and the placement id, then
     * sends it using context.
     */
    private void reportError(AdError error) {
        ReportEvent event = new ReportEvent.ReportEventBuilder()
                .setType(6)
                .setCode(error.getCode())
                .setMessage(error.getMessage())
                .setSlotId(placementId)
                .build();
        event.send(context);
    }

    public String getPlatform() {
        if (adapter != null) {
            return adapter.getPlatformName();
        }
        // Returned before any provider has loaded, and after load() or onDestroy has cleared
        // adapter.
        return "";
    }

    public boolean isReady() {
        return ready.get();
    }

    public void load() {
        // A call made while either flag is set is ignored, apart from a log line.
        if (loading.get() || showing.get()) {
            AdLogger.logInfo("VideoAd is Loading or Showing");
            return;
        }
        AdLogger.logInfo("request new Video ad");

        loading.compareAndSet(false, true);
        // The timeout is 3 minutes (180000 ms). It is posted before the network check, so the
        // no-network path relies on onLoadFail to remove it.
        handler.postDelayed(timeoutTask, TimeUnit.MINUTES.toMillis(3));

        if (adapter != null) {
            //清除之前加载成功的广告平台
            adapter = null;
        }
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        if(!NetworkUtils.isNetworkAvailable(context)){
            // Without network, onLoadFail runs synchronously, which clears loading and cancels the
            // timeout.
            eventListener.onLoadFail(AdError.NETWORK_NOT_AVAILABLE);
            return;
        }
        //开始广告请求
        new AdRequestHandler(requestListener).requestAds(context, 0, placementId);
    }

    /**
     * Same steps as load(), but it passes providerKey through requestAdsWithExtra and leaves
     * adapter as it was, so getPlatform keeps returning the earlier provider until a new load
     * succeeds. Any exception is caught and dropped.
     */
    public void loadTargetProvider(String providerKey) {
        try {
            if (loading.get() || showing.get()) {
                AdLogger.logInfo("Video is Loading or Showing");
                return;
            }
            AdLogger.logInfo("request new Video ad");

            loading.compareAndSet(false, true);
            handler.postDelayed(timeoutTask, TimeUnit.MINUTES.toMillis(3));

            if (controller != null) {
                controller.destroy();
                controller = null;
            }
            if(!NetworkUtils.isNetworkAvailable(context)){
                eventListener.onLoadFail(AdError.NETWORK_NOT_AVAILABLE);
                return;
            }
            //开始广告请求
            new AdRequestHandler(requestListener).requestAdsWithExtra(context, 0, placementId, providerKey);
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the timeout, drops the adapter and controller, and resets all three flags; after
     * this the object can be loaded again.
     */
    public void onDestroy() {
        handler.removeCallbacks(timeoutTask);
        adapter = null;
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        if (loading != null) {
            loading.set(false);
        }
        if (showing != null) {
            showing.set(false);
        }
        if (ready != null) {
            ready.set(false);
        }
    }

    public void onPause() {
        // pause and resume are passed on only while a controller exists.
        if (controller != null) {
            controller.pause();
        }
    }

    public void onResume() {
        if (controller != null) {
            controller.resume();
        }
    }

    public void setListener(EvlaraVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Because the call is posted to the main thread, it may be made from any thread. The
     * controller is read when the runnable runs, not when show() is called. ready is not checked
     * here, so show() without a load, or after a close, only logs a warning.
     */
    public void show() {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        controller.show();
                    } else {
                        AdLogger.warn("no provider is ready");
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
