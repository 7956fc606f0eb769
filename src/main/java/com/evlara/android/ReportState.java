/*
 * Mutable holder for one timestamp per label and type, read and written through RecordStore by
 * ReportTask and ReportUploader.
 */
package com.evlara.android;

/**
 * Class ReportState
 * <p/>
 * Represents event state
 */
public class ReportState {

    private int mId = 0;
    /**
     * Milliseconds; ReportUploader stores server seconds times 1000 here.
     */
    private long time = 0L;
    private int type = 0;
    private String label;

    /**
     * Package-private, so only this package creates states.
     */
    ReportState() {

    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTime() {
        return time;
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
