package com.evlara.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/** The HttpURLConnection exchange of an HttpRequest: method, query params, body, headers. */
public class BaseConnection extends HttpTask {
    protected final Context appContext;
    protected final HttpRequest request;
    private volatile HttpURLConnection connection;
    private volatile boolean aborted;

    public BaseConnection(Context ctx, HttpRequest request) {
        this.appContext = ctx.getApplicationContext();
        this.request = request;
    }

    /** Timeouts and the request's own headers; subclasses add theirs. */
    protected void configureConnection(HttpURLConnection conn) {
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        Map headers = request.getHeaders();
        if (headers == null) {
            return;
        }
        for (Object o : headers.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (e.getValue() instanceof List) {
                for (Object v : (List) e.getValue()) {
                    conn.addRequestProperty((String) e.getKey(), String.valueOf(v));
                }
            } else if (e.getValue() != null) {
                conn.addRequestProperty((String) e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    @Override
    public void start() {
        TaskResult r = new TaskResult();
        result = r;
        aborted = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
            connection = conn;
            conn.setRequestMethod(request.getMethod());
            configureConnection(conn);
            byte[] body = request.getBody();
            if (body != null && "POST".equals(request.getMethod())) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? null : readAll(decode(in, conn.getContentEncoding()), charset(conn));
            // header names are case-insensitive
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    headers.put(e.getKey(), e.getValue());
                }
            }
            if (!aborted) {
                r.setAnswer(new HttpResponse(code, headers, text));
            }
        } catch (Throwable t) {
            r.setError(t);
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void abort() {
        aborted = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private String buildUrl() throws IOException {
        Map params = request.getParams();
        if (params == null || params.isEmpty()) {
            return request.getUrl();
        }
        String enc = request.getEncoding() == null ? "UTF-8" : request.getEncoding();
        StringBuilder sb = new StringBuilder(request.getUrl());
        char sep = request.getUrl().indexOf('?') < 0 ? '?' : '&';
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            Object value = e.getValue();
            List values = value instanceof List ? (List) value : java.util.Collections.singletonList(value);
            for (Object v : values) {
                sb.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), enc))
                        .append('=').append(URLEncoder.encode(v == null ? "" : String.valueOf(v), enc));
                sep = '&';
            }
        }
        return sb.toString();
    }

    private static InputStream decode(InputStream in, String contentEncoding) throws IOException {
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            return new GZIPInputStream(in);
        }
        if ("deflate".equalsIgnoreCase(contentEncoding)) {
            return new InflaterInputStream(in);
        }
        return in;
    }

    private static String charset(HttpURLConnection conn) {
        String type = conn.getContentType();
        int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        return i < 0 ? "UTF-8" : type.substring(i + 8).trim();
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
