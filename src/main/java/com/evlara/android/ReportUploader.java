/*
 * Moves stored records to the server and deletes the ones it accepts. uploadPending runs up to ten
 * rounds: each round sends every type 1 record alone as a GET whose URL ends with its payload,
 * then up to 50 type 2 records in one POST with one payload per line. A record or batch is deleted
 * when the response code "c" is 0, -1000 or -1001. Type 1 responses may also carry "ts" and "ft"
 * seconds, saved through RecordStore as millisecond states under the record's key.
 */
package com.evlara.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Class ReportUploader
 * <p/>
 * Upload events stored in the database
 */
public class ReportUploader {
    /**
     * Returns true when the record may be deleted: on code 0, and on -1000 or -1001 without
     * reading timestamps; false on a null response, bad JSON, a missing "c" or any other code.
     */
    private static boolean applyServerTiming(Context context, ReportRecord record)
    {
        if (record == null) {
            return false;
        }
        long ftTimeSeconds = 0L; //"ft" timestamp from server, in seconds
        long tsTimeSeconds = 0L; //"ts" timestamp from server, in seconds
        JSONObject responseJson;
        try
        {
            String response  = HttpHelper.get(context, Endpoints.getReportUrl() + record.getPayload());
            if (response == null) {
                return false;
            }

            responseJson = new JSONObject(response);
            int responseCode = responseJson.getInt("c");

            //code failed
            if (responseCode != 0) {
                //these error codes still count as handled
                if ((responseCode == -1000) || (responseCode == -1001)) {
                    return true;
                }
                return false;
            }
        }catch (Throwable t) {
            return false;
        }

        //set timestamps
        try {
            // isNull is true for absent keys as well as JSON null; a bad value stops parsing here
            // but keeps any timestamp already read.
            if (!responseJson.isNull("ts")) {
                tsTimeSeconds = responseJson.getLong("ts");
            }
            if (!responseJson.isNull("ft")) {
                ftTimeSeconds = responseJson.getLong("ft");
            }

        }catch (Throwable t){}

        try
        {
            //get cached states
            RecordStore store = RecordStore.getInstance(context);

            //ts state
            List changedStates = null;
            // Only a positive server time overwrites the stored state; 0 or below leaves it
            // untouched.
            if (tsTimeSeconds > 0L) {
                ReportState lastActiveState = store.getState(2, record.getKey());
                if (lastActiveState == null) {
                    lastActiveState = new ReportState();
                    lastActiveState.setType(2);
                    lastActiveState.setLabel(record.getKey());
                }
                // Seconds to milliseconds, e.g. 12 becomes 12000.
                lastActiveState.setTime(tsTimeSeconds * 1000L);
                changedStates = new ArrayList();
                changedStates.add(lastActiveState);
            }

            //ft state
            if (ftTimeSeconds > 0L) {
                ReportState firstRunState = store.getState(1, record.getKey());
                if (firstRunState == null) {
                    firstRunState = new ReportState();
                    firstRunState.setType(1);
                    firstRunState.setLabel(record.getKey());
                }

                firstRunState.setTime(ftTimeSeconds * 1000L);
                if (changedStates == null) {
                    changedStates = new ArrayList();
                }
                changedStates.add(firstRunState);
            }

            //update states in local cache
            if (changedStates != null) {
                store.saveStates(changedStates);
            }
        }catch (Throwable t) {}

        // A failure while saving states still returns true, so the record is deleted even if its
        // times were not stored.
        return true;
    }

    /**
     * Returns true when the server code is 0, -1000 or -1001, which lets the caller delete the
     * whole batch.
     */
    private static boolean sendBatch(Context context, List pendingRecords)
    {
        if (pendingRecords == null) {
            return false;
        }
        if (pendingRecords.size() <= 0) {
            return false;
        }
        try
        {
            long localTime = System.currentTimeMillis();
            StringBuilder postBody = new StringBuilder();
            ReportRecord record = null;
            for ( int i = 0; i < pendingRecords.size(); i++)
            {
                record = (ReportRecord)pendingRecords.get(i);
                if (record != null)
                {
                    // Absolute, so a record time in the future also gives a positive age; a record
                    // made 90500 ms ago gets tsp=90 after integer division.
                    long ageMillis = Math.abs(localTime - record.getTime());
                    if (postBody.length() > 0) {
                        postBody.append('\n');
                    }

                    postBody.append(record.getPayload());
                    postBody.append("&").append("tsp").append('=').append(ageMillis / 1000L);
                }
            }

            // If every entry was null the body is empty and no request is sent.
            if (postBody.length() <= 0) {
                return false;
            }

            String result = HttpHelper.post(context, Endpoints.getBatchUrl(), postBody.toString().getBytes("UTF-8"));
            if (result == null) {
                return false;

            }
            JSONObject responseJson = new JSONObject(result);
            int responseCode = responseJson.getInt("c");
            if (responseCode == 0) {
                return true;
            }

            if ((responseCode == -1000) || (responseCode == -1001))
            {
                return true;
            }
        }
        catch (Throwable t)
        {
            return false;
        }
        return false;
    }

    /**
     * Class lock: only one upload pass runs at a time, and it excludes saveRecord too.
     */
    public static synchronized void uploadPending(Context context)
    {
        EventDbHelper dbHelper = null;
        try
        {
            dbHelper = EventDbHelper.getInstance(context);
        }
        catch (Throwable t)
        {
            return;
        }
        int uploadCount = 0;
        int uploadLimit = 10;
        // Ten rounds bound the work when the server keeps rejecting records; each round queries
        // again, so rows deleted earlier no longer appear.
        while (uploadCount < uploadLimit) {
            try {
                List pendingSensitive = dbHelper.queryRecords(1, 20);
                List pendingNormal = dbHelper.queryRecords(2, 50);
                // queryRecords returns null for zero rows, so both null means both types are
                // empty.
                if ((pendingSensitive == null) && (pendingNormal == null)) {
                    //no data in db
                    break;
                }
                //handle sensitive data event
                if ((pendingSensitive != null) && (pendingSensitive.size() > 0)) {
                    for (int j = 0; j < pendingSensitive.size(); j++) {
                        ReportRecord report = (ReportRecord) pendingSensitive.get(j);
                        // Each accepted type 1 record is deleted at once; rejected ones remain for
                        // the next round.
                        if (applyServerTiming(context, report)) {
                            dbHelper.deleteRecord(report);
                        }
                    }
                }

                //handle normal data
                if (sendBatch(context, pendingNormal)) {
                    // deleteRecords commits only if every row was removed; otherwise the batch
                    // stays and may be sent again.
                    dbHelper.deleteRecords(pendingNormal);
                }
            } catch (Throwable t) {
            }
            // The round counts even when it threw, keeping the ten-round limit.
            uploadCount++;
        }
    }

    /**
     * Wraps one record in a list for saveRecords; null or any failure returns false.
     */
    public static synchronized boolean saveRecord(Context context, ReportRecord record) {
        if (record == null) {
            return false;
        }
        try
        {
            ArrayList records = new ArrayList(1);
            records.add(record);
            if (EventDbHelper.getInstance(context).saveRecords(records)) {
                return true;
            }
        }
        catch (Throwable t) {
        }
        return false;
    }

    /**
     * Not class-synchronized like saveRecord; writes are still serialised by EventDbHelper's own
     * lock, and an empty list returns false.
     */
    public static boolean saveRecordList(Context context, List reportList)
    {
        if (reportList == null) {
            return false;
        }
        try
        {
            if (EventDbHelper.getInstance(context).saveRecords(reportList)) {
                return true;
            }
        }
        catch (Throwable t) {}
        return false;
    }
}
