package com.evlara.android;

/**
 * The outcome of one HttpTask run. Success means an answer came back (any status); text is set
 * only for a 2xx answer. A failed connection or an aborted task is no success.
 */
public class TaskResult {
    private boolean success;
    private int code;
    private String text;
    private HttpResponse response;
    private Throwable error;

    public boolean isSuccess() { return success; }
    public int getCode() { return code; }
    public String getText() { return text; }
    public HttpResponse getResponse() { return response; }
    public Throwable getError() { return error; }

    void setAnswer(HttpResponse response) {
        this.success = true;
        this.response = response;
        this.code = response.getCode();
        this.text = code >= 200 && code < 300 ? response.getBody() : null;
    }

    void setError(Throwable error) {
        this.error = error;
    }
}
