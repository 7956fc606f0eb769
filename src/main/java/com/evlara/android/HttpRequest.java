package com.evlara.android;

import java.util.Map;

/**
 * What to send: params are added to the URL's query (a value may be a String or a List of them,
 * see RequestSender.addToMapList), headers are String or List values, body goes out as it is.
 */
public class HttpRequest {
    private String url;
    private String method = "GET";
    private Map params;
    private String encoding = "UTF-8";
    private byte[] body;
    private Map headers;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public Map getParams() { return params; }
    public void setParams(Map params) { this.params = params; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public byte[] getBody() { return body; }
    public void setBody(byte[] body) { this.body = body; }
    public Map getHeaders() { return headers; }
    public void setHeaders(Map headers) { this.headers = headers; }
}
