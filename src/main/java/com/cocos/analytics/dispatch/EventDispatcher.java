package com.cocos.analytics.dispatch;

import android.text.TextUtils;

import com.cocos.analytics.event.AnalyticsEvent;
import com.cocos.analytics.util.AnalyticsConfig;
import com.cocos.analytics.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Queues events and uploads them on one background thread. An upload sends everything queued
 * (POST {server}/events, a JSON array, with X-App-Id and X-Signature: hex HMAC-SHA256 of the body
 * keyed with the app secret); what fails to upload stays queued and goes with the next upload.
 */
public class EventDispatcher {

    public static final String THREAD_NAME = "CocosAnalytics-upload";

    private final List<JSONObject> queue = new ArrayList<>();

    private ExecutorService executor;

    public void dispatch(AnalyticsEvent event) {
        synchronized (queue) {
            queue.add(event.toJson());
        }
        upload();
    }

    /** The app goes to the background: uploads what is queued. */
    public void pause() { upload(); }

    /** The app is back: uploads what stayed queued. */
    public void resume() { upload(); }

    /** Stops the upload thread; queued events stay, and a later dispatch starts a new thread. */
    public synchronized void destroy() {
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    private synchronized void upload() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, THREAD_NAME);
                t.setDaemon(true);
                return t;
            });
        }
        executor.execute(this::send);
    }

    private void send() {
        String body;
        int count;
        synchronized (queue) {
            count = queue.size();
            if (count == 0) return;
            body = new JSONArray(queue).toString();
        }
        try {
            if (post(body)) {
                synchronized (queue) {
                    queue.subList(0, count).clear();
                }
                Logger.log("uploaded " + count + " events");
                return;
            }
        } catch (Exception e) {
            Logger.logWarning("upload failed: " + e);
        }
        Logger.logWarning(count + " events stay queued for the next upload");
    }

    private boolean post(String body) throws Exception {
        String server = AnalyticsConfig.getServerUrl();
        if (TextUtils.isEmpty(server)) {
            Logger.logWarning("no analytics server set (system property " + AnalyticsConfig.SERVER_PROPERTY + ")");
            return false;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/events").openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("X-App-Id", AnalyticsConfig.getAppId());
            conn.setRequestProperty("X-Signature", sign(body, AnalyticsConfig.getAppSecret()));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) Logger.logWarning("analytics server answered " + code);
            return code / 100 == 2;
        } finally {
            conn.disconnect();
        }
    }

    private static String sign(String body, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
