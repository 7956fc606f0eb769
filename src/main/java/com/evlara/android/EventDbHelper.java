/*
 * Keeps upload records in one SQLite table and hands every caller the same shared helper. Records
 * are read by type with a row limit and written in one transaction that updates rows with a
 * positive id and inserts the rest. They are removed either one at a time or as a batch that
 * commits only if every id matched a row. Each data method takes the instance monitor, opens the
 * database, does its work and closes the database in a finally block, so callers see failures only
 * as false or null.
 */
package com.evlara.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class EventDbHelper
 * <p/>
 * Manages upload records in database
 */
class EventDbHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "a";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TYPE = "a";
    private static final String COLUMN_PAYLOAD = "b";
    private static final String COLUMN_TIME = "c";
    private static final String COLUMN_KEY = "d";
    /**
     * Lazily created singleton, set only inside the static synchronized getInstance.
     */
    private static EventDbHelper instance;
    /**
     * Built with Locale.US so the formatted 1024 stays ASCII digits on any device locale; each row
     * has an autoincrement id, a small integer type, a payload, a long time and a key.
     */
    private static final String createSql = String.format(Locale.US, "create table %s (%s integer primary key autoincrement, %s TINYINT, %s varchar(%d), %s BIGINT, %s varchar(64)) "
            , TABLE_NAME, COLUMN_ID, COLUMN_TYPE, COLUMN_PAYLOAD, 1024, COLUMN_TIME, COLUMN_KEY);

    private EventDbHelper(Context context)
    {
        // Opening a database created at a lower version than 2 runs onUpgrade, which discards all
        // stored rows.
        super(context, buildDbName(context), null, 2);
    }
    static synchronized EventDbHelper getInstance(Context context)
    {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity
            // passed in by a caller.
            instance = new EventDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String buildDbName(Context context)
    {
        // the database name is derived from the package name in two nested steps
        return HashUtil.hash("and" + HashUtil.hash("roid" + context.getApplicationContext().getPackageName() + "db") + "1");
    }

    /**
     * Returns true only when a row was removed; ids of 0 or below are never autoincrement values,
     * so they are rejected before the lock is taken.
     */
    public boolean deleteRecord(ReportRecord record)
    {
        if ((record == null) || (record.getId() <= 0)) {
            return false;
        }
        // The helper's own monitor serialises this with every other read and write method here.
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            if (!db.isOpen()) {
                return false;
            }
            try
            {
                int deleted = db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { "" + record.getId() });
                if (deleted > 0) {
                    return true;
                }
            }
            catch (Throwable t) {}
            finally
            {
                try
                {
                    // The database is closed after every call, so the next method reopens it
                    // through getWritableDatabase or getReadableDatabase.
                    db.close();
                }
                catch (Throwable t) {}
            }
            return false;
        }
    }

    /**
     * Returns up to limit rows of the given type, or null when the database can't be opened, no
     * row matches or the query throws, so callers never get an empty list. Example: type 2, limit
     * 50 with 80 matching rows yields 50 rows in whatever order SQLite returns, since no ordering
     * is given.
     */
    public List queryRecords(int type, int limit)
    {
        synchronized (this)
        {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }
            if (!db.isOpen()) {
                return null;
            }
            Cursor cursor = null;
            try
            {
                // The projection order fixes the cursor indices read below: 0 id, 1 payload, 2
                // type, 3 time, 4 key.
                cursor = db.query(TABLE_NAME, new String[] { COLUMN_ID, COLUMN_PAYLOAD, COLUMN_TYPE, COLUMN_TIME, COLUMN_KEY }, COLUMN_TYPE + "=?", new String[] { Integer.toString(type) }, null, null, null, Integer.toString(limit));
                if ((cursor != null) && (cursor.getCount() > 0))
                {
                    ArrayList records = new ArrayList();
                    while (cursor.moveToNext())
                    {
                        ReportRecord record = new ReportRecord();
                        record.setId(cursor.getInt(0));
                        record.setPayload(cursor.getString(1));
                        record.setType(cursor.getInt(2));
                        record.setTime(cursor.getLong(3));
                        record.setKey(cursor.getString(4));
                        records.add(record);
                    }
                    return records;
                }
            }
            catch (Throwable t) {}
            finally
            {
                // The cursor is closed before the database it reads from.
                if (cursor != null)
                {
                    try
                    {
                        cursor.close();
                    }
                    catch (Throwable t) {}
                }
                try
                {
                    db.close();
                }
                catch (Throwable t) {}
            }
            return null;
        }
    }

    /**
     * Saves every non-null record in one transaction; a null or empty list returns false
     * untouched. Records with a positive id overwrite their row and others become new rows, so
     * saving a queried record changes it in place instead of duplicating it.
     */
    public boolean saveRecords(List records)
    {
        if ((records == null) || (records.size() <= 0)) {
            return false;
        }
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            if (!db.isOpen()) {
                return false;
            }
            // One transaction for the whole list, so an exception part way leaves none of the
            // writes applied.
            db.beginTransaction();
            try
            {
                int i = 0;
                while (i < records.size())
                {
                    ReportRecord record = (ReportRecord)records.get(i);
                    if (record != null)
                    {
                        ContentValues values = new ContentValues();
                        values.put(COLUMN_PAYLOAD, record.getPayload());
                        values.put(COLUMN_TIME, Long.valueOf(record.getTime()));
                        values.put(COLUMN_TYPE, Integer.valueOf(record.getType()));
                        values.put(COLUMN_KEY, record.getKey());
                        // An update that matches no row is not treated as a failure; that record
                        // is simply not stored.
                        if (record.getId() > 0) {
                            db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { "" + record.getId() });
                        } else {
                            db.insert(TABLE_NAME, null, values);
                        }
                    }
                    i += 1;
                }
                // The commit itself happens in endTransaction in the finally block, after the
                // return value is chosen.
                db.setTransactionSuccessful();
                return true;
            }
            catch (Throwable t) {}finally
            {
                try
                {
                    // Without setTransactionSuccessful, endTransaction rolls back every write made
                    // in this call.
                    db.endTransaction();
                    db.close();
                }
                catch (Throwable t) {}
            }
        }
        return false;
    }

    /**
     * Example: records with ids 4, 9 and 0 where only row 4 exists give attempted 2 and deleted 1,
     * so nothing commits and row 4 stays.
     */
    public boolean deleteRecords(List records)
    {
        if ((records == null) || (records.size() <= 0)) {
            return false;
        }
        synchronized (this)
        {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            if (!db.isOpen()) {
                return false;
            }
            db.beginTransaction();
            try
            {
                int attempted = 0;
                int deleted = 0;
                for (int i = 0; i < records.size(); i++)
                {
                    ReportRecord record = (ReportRecord)records.get(i);
                    // Ids of 0 or below are skipped and not counted in attempted.
                    if (record.getId() > 0)
                    {
                        attempted++;
                        if (db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { "" + record.getId() }) > 0) {
                            deleted++;
                        }
                    }
                }
                // commit only when every record with an id was removed
                if ((attempted > 0) && (attempted == deleted))
                {
                    db.setTransactionSuccessful();
                    return true;
                }
                // Returning without marking success makes endTransaction roll back the deletes
                // that did succeed.
                return false;
            }
            catch (Throwable t) {}finally
            {
                try
                {
                    db.endTransaction();
                    db.close();
                }
                catch (Throwable t) {}
            }
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Runs only when the database file is first created.
        database.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Any version change drops all stored records; the literal table name has to match
        // TABLE_NAME.
        database.execSQL(" drop table if exists a");
        onCreate(database);
    }
}
