package com.evlara.android;

import java.util.List;
import java.util.Map;

/** A server's answer: status code, headers (name to values) and the body as text. */
public class HttpResponse {
    private final int code;
    private final Map<String, List<String>> headers;
    private final String body;

    public HttpResponse(int code, Map<String, List<String>> headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() { return code; }
    public Map<String, List<String>> getHeaders() { return headers; }
    public String getBody() { return body; }
}
