/*
 * Stand-in for the analytics server that the analytics SDK (com.cocos.analytics) uploads its events
 * to. Plain JDK HttpServer on 127.0.0.1, port 0 (a free port); point the system property
 * cocos.analytics.server at url(). It takes POST /events: a JSON array of events, headers X-App-Id
 * and X-Signature (hex HMAC-SHA256 of the body keyed with the app secret). It checks the signature
 * and each event's fields, answers 400 (malformed) or 401 (bad signature) without keeping anything,
 * else 200 and records the events.
 */
package com.cocos.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AnalyticsServer {

    private static final List<String> KINDS =
            Arrays.asList("session", "custom", "level", "task", "item", "payment", "account", "virtual");

    private final HttpServer server;
    private final String appId;
    private final String appSecret;
    private final List<JSONObject> events = new ArrayList<>();
    private int uploads;

    /** Accepts uploads of the app appId, signed with appSecret. */
    public AnalyticsServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", this::handle);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The events accepted so far, in arrival order. */
    public synchronized List<JSONObject> events() { return new ArrayList<>(events); }

    /** How many uploads were accepted. */
    public synchronized int uploads() { return uploads; }

    private void handle(HttpExchange ex) throws IOException {
        String body = read(ex.getRequestBody());
        int code = 200;
        String answer;
        List<JSONObject> accepted = null;
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST expected");
            if (!appId.equals(ex.getRequestHeaders().getFirst("X-App-Id"))) throw new IllegalArgumentException("unknown X-App-Id");
            if (!hmac(body).equals(ex.getRequestHeaders().getFirst("X-Signature"))) {
                code = 401;
                throw new IllegalArgumentException("bad X-Signature");
            }
            JSONArray batch = new JSONArray(body);
            List<JSONObject> checked = new ArrayList<>();
            for (int i = 0; i < batch.length(); i++) checked.add(check(batch.getJSONObject(i)));
            if (checked.isEmpty()) throw new IllegalArgumentException("no events");
            accepted = checked;
            answer = "{\"received\":" + checked.size() + "}";
        } catch (Exception e) {
            code = code == 200 ? 400 : code;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        // Recorded once answered, so a run that sees the events can stop the server safely.
        if (accepted != null) {
            synchronized (this) {
                events.addAll(accepted);
                uploads++;
            }
        }
    }

    private JSONObject check(JSONObject e) throws Exception {
        if (!KINDS.contains(e.getString("kind"))) throw new IllegalArgumentException("unknown kind " + e.get("kind"));
        for (String key : new String[]{"action", "session", "channel"}) {
            if (e.getString(key).isEmpty()) throw new IllegalArgumentException("empty " + key);
        }
        e.getJSONObject("props");
        e.getString("uid");
        if (e.getLong("time") <= 0) throw new IllegalArgumentException("bad time");
        if (!appId.equals(e.getString("appId"))) throw new IllegalArgumentException("appId differs from X-App-Id");
        return e;
    }

    private String hmac(String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
