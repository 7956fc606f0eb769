package com.evlara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/*
 * Stand-in for the ad server that com.evlara.android talks to (tests and examples only): a plain
 * JDK HTTP server on 127.0.0.1, a free port. Starting it points the SDK's one address setting,
 * the system property evlara.ad.server, at it. It records every request, serves the files under
 * stubs/ad-media/ at /media/<name>, reads the inventory stubs/ad-inventory.json, and answers the
 * report endpoints here; each ad kind adds its endpoints in its own file of this package with
 * route(pathPrefix, route), called from the constructor by one line each.
 */
public class AdServer {
    public static final String SERVER_PROPERTY = "evlara.ad.server";

    /** One recorded request; body is gunzipped when it came gzipped. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }

        /** First value of a header, any case of its name; null when absent. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The query's params, decoded. */
        public Map<String, String> params() {
            return parse(query);
        }

        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query)
                    + (body.length == 0 ? "" : " body=" + bodyText());
        }
    }

    /** An answer: status, headers and body. */
    public static class Answer {
        public final int code;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final byte[] body;

        public Answer(int code, String contentType, byte[] body) {
            this.code = code;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        public static Answer json(int code, String json) {
            return new Answer(code, "application/json; charset=utf-8", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        public Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Route {
        Answer handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Long> firstSeen = new ConcurrentHashMap<String, Long>();
    private final String inventory;

    public AdServer() throws IOException {
        File inv = new File("stubs/ad-inventory.json");
        inventory = inv.exists() ? new String(Files.readAllBytes(inv.toPath()), "UTF-8") : "{}";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        route("/media/", this::media);
        route("/report", this::report);
        route("/batch", r -> Answer.json(200, "{\"c\":0,\"n\":" + r.bodyText().split("\n").length + "}"));
        route("/failure", r -> Answer.json(200, "{\"c\":0}"));
        route("/track", r -> new Answer(200, "text/plain", new byte[0]));
        // the ad kinds' endpoints: one line each, e.g. InterstitialRoutes.register(this);
        ConversionRoutes.register(this);
        InterstitialRoutes.register(this);
        VideoRoutes.register(this);
        server.start();
        System.setProperty(SERVER_PROPERTY, base());
    }

    /** http://127.0.0.1:PORT, the value of evlara.ad.server. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The text of stubs/ad-inventory.json. */
    public String inventory() {
        return inventory;
    }

    /** Answers paths that start with pathPrefix (the longest prefix wins; a later route replaces one). */
    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** Every request so far, in the order they arrived. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The requests whose path starts with pathPrefix. */
    public List<Request> requests(String pathPrefix) {
        List<Request> out = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return out;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (base().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    /** A type-1 report: ts is now and ft the first time this server saw the report (seconds). */
    private Answer report(Request r) {
        long now = System.currentTimeMillis() / 1000L;
        String ft = r.params().get("ft");
        long first = ft != null && !ft.equals("0") ? Long.parseLong(ft) : now;
        Long seen = firstSeen.putIfAbsent(String.valueOf(r.params().get("dv")), first);
        return Answer.json(200, "{\"c\":0,\"ts\":" + now + ",\"ft\":" + (seen == null ? first : seen) + "}");
    }

    private Answer media(Request r) throws IOException {
        File f = new File("stubs/ad-media", r.path.substring("/media/".length()));
        if (!f.isFile() || r.path.contains("..")) {
            return Answer.json(404, "{\"c\":404}");
        }
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return new Answer(200, type, Files.readAllBytes(f.toPath()));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, List<String>>(ex.getRequestHeaders()), body);
            requests.add(req);
            Route route = null;
            String best = "";
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (req.path.startsWith(e.getKey()) && e.getKey().length() >= best.length()) {
                    best = e.getKey();
                    route = e.getValue();
                }
            }
            Answer a = route == null ? Answer.json(404, "{\"c\":404}") : route.handle(req);
            for (Map.Entry<String, String> h : a.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(a.code, a.body.length == 0 ? -1 : a.body.length);
            if (a.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(a.body);
                out.close();
            }
        } catch (Throwable t) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            try {
                out.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
