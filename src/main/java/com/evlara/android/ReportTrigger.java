package com.evlara.android;

import android.content.Context;

/**
 * A report under one name: the label keys its states (RecordStore) and the key is stored with
 * its records, which ReportUploader uses to store the server's states. Both are the one name, so
 * the states the server sends are the ones the next ReportTask reads.
 */
public class ReportTrigger {
    private final Context context;
    private final String label;
    private BaseRequestBuilder builder;

    public ReportTrigger(Context context, String label) {
        this.context = context.getApplicationContext();
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return label;
    }

    public ReportTrigger withBuilder(BaseRequestBuilder builder) {
        this.builder = builder;
        return this;
    }

    /** Stores the builder's record, then uploads what is pending (in the calling thread). */
    public boolean submit() {
        boolean saved = ReportUploader.saveRecord(context, builder.build(this));
        ReportUploader.uploadPending(context);
        return saved;
    }
}
