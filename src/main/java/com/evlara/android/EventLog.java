/*
 * Turns an ad event into a stored record. The builder fills an ordered map of short keys, build
 * wraps that map, and send turns it into a type-2 ReportRecord keyed "event", stamped with the
 * current time, and hands it to ReportUploader.
 */
package com.evlara.android;

import android.content.Context;
import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** An ad event (InterstitialAdapter's show/click): a type-2 record that goes in the next batch. */
public class EventLog {
    private final Map<String, String> params;

    /**
     * Made only through EventLogBuilder; the builder's map is kept as it is.
     */
    EventLog(Map<String, String> params) {
        this.params = params;
    }

    /** Stores the record; ReportUploader.uploadPending sends it in its next batch. */
    public boolean send(Context context) {
        return ReportUploader.saveRecord(context, record("event", params));
    }

    /** A type-2 record of URL-encoded key=value pairs under the given key. */
    static ReportRecord record(String key, Map<String, String> params) {
        StringBuilder payload = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            // The separator goes before every pair but the first, so the payload has no leading or
            // trailing &.
            if (payload.length() > 0) {
                payload.append('&');
            }
            // Only values are encoded; keys are written as they are. A null value becomes empty,
            // e.g. et=2 and adid=null give "et=2&adid=".
            payload.append(e.getKey()).append('=').append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        ReportRecord record = new ReportRecord();
        record.setType(2);
        record.setKey(key);
        record.setTime(System.currentTimeMillis());
        record.setPayload(payload.toString());
        return record;
    }

    public static class EventLogBuilder {
        /**
         * LinkedHashMap keeps the order of the first call for each key, which is the order of the
         * payload's pairs; calling a method again replaces the value without moving its key.
         */
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public EventLogBuilder eventType(int type) { params.put("et", String.valueOf(type)); return this; }
        public EventLogBuilder appId(String v) { params.put("appid", v); return this; }
        public EventLogBuilder mediaId(String v) { params.put("mid", v); return this; }
        public EventLogBuilder adId(String v) { params.put("adid", v); return this; }
        public EventLogBuilder platform(String v) { params.put("pt", v); return this; }
        public EventLogBuilder sdkVersion(String v) { params.put("ver", v); return this; }
        public EventLogBuilder apiVersion(String v) { params.put("apiv", v); return this; }

        public EventLog build() {
            return new EventLog(params);
        }
    }
}
