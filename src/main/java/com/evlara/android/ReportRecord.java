/*
 * Plain mutable holder for one stored upload row, with accessors used when reading rows, saving
 * them and building requests.
 */
package com.evlara.android;

/**
 * Class ReportRecord
 * <p/>
 * Represents upload data in disk
 */
public class ReportRecord {
    /**
     * 0 means not yet stored: EventDbHelper inserts records whose id is 0 or below and updates the
     * others.
     */
    private int mId = 0;
    private int type = 0;
    private String key;
    private String payload;
    /**
     * Milliseconds; ReportUploader compares it with System.currentTimeMillis to get the record's
     * age.
     */
    private long time = 0L;

    public void setType(int type)
    {
        this.type = type;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setPayload(String payload)
    {
        this.payload = payload;
    }

    public String getKey()
    {
        return key;
    }

    public String getPayload()
    {
        return payload;
    }

    public long getTime()
    {
        return time;
    }

    public int getType()
    {
        return type;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }
}
