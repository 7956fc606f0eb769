package com.evlara.android;

import org.json.JSONObject;

/**
 * The summary of a request that BaseRequest reports when the request brings no text: status,
 * phase and event. A status of 0 turns the report off.
 */
public class ReportBuilder {
    private int status;
    private String phase;
    private String event;

    public ReportBuilder setStatus(int status) { this.status = status; return this; }
    public ReportBuilder setPhase(String phase) { this.phase = phase; return this; }
    public ReportBuilder setEvent(String event) { this.event = event; return this; }

    public boolean isEnabled() {
        return status != 0;
    }

    JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        o.put("st", status);
        o.putOpt("ph", phase);
        o.putOpt("ev", event);
        return o;
    }
}
