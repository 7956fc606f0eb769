package com.evlara.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ad kind's error report: a type-2 record that goes in the next batch. */
public class ReportEvent {
    private final Map<String, String> params;

    ReportEvent(Map<String, String> params) {
        this.params = params;
    }

    /** Stores the record; ReportUploader.uploadPending sends it in its next batch. */
    public boolean send(Context context) {
        return ReportUploader.saveRecord(context, EventLog.record("error", params));
    }

    public static class ReportEventBuilder {
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public ReportEventBuilder setType(int type) { params.put("et", String.valueOf(type)); return this; }
        public ReportEventBuilder setCode(int code) { params.put("code", String.valueOf(code)); return this; }
        public ReportEventBuilder setMessage(String msg) { params.put("msg", msg); return this; }
        public ReportEventBuilder setSlotId(String slotId) { params.put("slot", slotId); return this; }

        public ReportEvent build() {
            return new ReportEvent(params);
        }
    }
}
