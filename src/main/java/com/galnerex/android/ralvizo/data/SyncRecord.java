/*
 * Maps one row of the sync table in a content provider onto public fields and moves it between the
 * provider and memory. readCursor copies the cursor's current row into the fields, and
 * readByRecordId and readByRalvizoId query the provider and hand the first row to readCursor.
 * saveRecord inserts or updates depending on whether recordId is -1, and deleteRecord removes the
 * row. Every read path calls reset first, so a failed or empty lookup leaves recordId at -1.
 */
package com.galnerex.android.ralvizo.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galnerex.android.toodledoaddon.SyncContract;

/**
 * One row of the sync table, linking a task list entry to its Ralvizo task through their ids and
 * timestamps.
 */
public class SyncRecord
{
    /**
     * A value of -1 marks an object with no stored row; saveRecord uses it to choose between
     * insert and update.
     */
    public int recordId;
    public long lastSync;
    public long created;
    public long modified;
    public int taskListRecordId;
    public long taskListTaskId;
    public long taskListCreated;
    public long taskListModified;
    public long taskListDeleted;
    public int ralvizoId;
    public long ralvizoModified;
    public long ralvizoDeleted;
    public String ralvizoUserId;

    public SyncRecord()
    {
        this.recordId = -1;
        this.lastSync = 0;
        this.created = 0;
        this.modified = 0;
        this.taskListRecordId = 0;
        this.taskListTaskId = 0;
        this.taskListCreated = 0;
        this.taskListModified = 0;
        this.taskListDeleted = 0;
        this.ralvizoId = 0;
        this.ralvizoModified = 0;
        this.ralvizoDeleted = 0;
        this.ralvizoUserId = null;
    }

    // Deletes this record from the provider; returns the number of deleted rows.
    public int deleteRecord(Context context)
    {
        Uri uri;
        Uri syncRecordUri = SyncContract.SyncRecord.contentUri;
        int retVal = 0;

        // This logs even when recordId is -1 and nothing will be deleted.
        Log.i("SyncRecord", "Deleting sync record! (Record ID: " + String.valueOf(recordId) + ")");


        // An unsaved record skips the provider call, so the method returns 0.
        if(recordId > -1)
        {
            uri = ContentUris.withAppendedId(syncRecordUri, recordId);
            retVal = context.getContentResolver().delete(uri, null, null);
        }

        // The id is cleared only when a row was really removed, so a later saveRecord inserts a
        // fresh row instead of updating a missing one.
        if(retVal > 0)
            recordId = -1;

        return retVal;
    }

    /**
     * Returns the loaded recordId, or -1 when no row matched or the query threw, because reset
     * runs before the query.
     */
    public int readByRecordId(Context context, int recordID)
    {
        Cursor cursor = null;
        Uri uri;
        Uri syncRecordUri = SyncContract.SyncRecord.contentUri;

        reset();

        try
        {
            uri = ContentUris.withAppendedId(syncRecordUri, recordID);
            cursor = context.getContentResolver().query(uri, SyncContract.columns, null, null, null);
            // If the query returns null, the resulting exception is caught below and the method
            // returns -1.
            if (cursor.moveToFirst())
            {
                readCursor(cursor);
            }
        }catch(Exception e)
        {
            Log.e("SyncRecord", "readSyncRecordUsingRecordID: ERROR " + e);
        }

        // Closing after the try block releases the cursor both on success and after a caught
        // exception.
        if (cursor != null)
        {
            cursor.close();
        }

        return recordId;
    }

    /**
     * The caller must already have moved the cursor to a row. If any column read throws, reset
     * discards the partly copied values and -1 is returned.
     */
    public int readCursor(Cursor cursor)
    {
        reset();// Reset the sync record object
        if (cursor != null)
        {
            try
            {
                recordId = cursor.getInt(cursor.getColumnIndex("_id"));
                created = cursor.getLong(cursor.getColumnIndex("created"));
                modified = cursor.getLong(cursor.getColumnIndex("modified"));
                lastSync = cursor.getLong(cursor.getColumnIndex("last_sync"));
                taskListRecordId = cursor.getInt(cursor.getColumnIndex("tasklist_record_id"));
                taskListTaskId = cursor.getLong(cursor.getColumnIndex("tasklist_task_id"));
                taskListCreated = cursor.getLong(cursor.getColumnIndex("tasklist_created"));
                taskListModified = cursor.getLong(cursor.getColumnIndex("tasklist_modified"));
                taskListDeleted = cursor.getLong(cursor.getColumnIndex("tasklist_deleted"));
                ralvizoId = cursor.getInt(cursor.getColumnIndex("ralvizo_id"));
                // The user id is the only text column and may be null.
                ralvizoUserId = cursor.getString(cursor.getColumnIndex("ralvizo_user_id"));
                ralvizoModified = cursor.getLong(cursor.getColumnIndex("ralvizo_modified"));
                ralvizoDeleted = cursor.getLong(cursor.getColumnIndex("ralvizo_deleted"));
            }
            catch(Exception e)
            {
                Log.e("SyncRecord", "readCursor: Error: " + e);
                reset();
            }
        }

        return recordId;
    }

    // Clears all fields back to their defaults (does not touch the database).
    public void reset()
    {
        recordId = -1;
        taskListRecordId = 0;
        taskListTaskId = 0;
        taskListCreated = 0;
        taskListModified = 0;
        taskListDeleted = 0;
        ralvizoId = 0;
        ralvizoModified = 0;
        ralvizoDeleted = 0;
        ralvizoUserId = null;
        lastSync = 0;
        created = 0;
        modified = 0;
    }

    /**
     * Returns the new row id after an insert, the existing id after an update, and -1 when an
     * insert or update throws.
     */
    public int saveRecord(Context context)
    {
        ContentValues values;
        Uri uri;
        Uri syncRecordUri = SyncContract.SyncRecord.contentUri;
        long currentTime = System.currentTimeMillis();

        values = new ContentValues();
        values.put("tasklist_record_id", taskListRecordId);
        values.put("tasklist_task_id", taskListTaskId);
        values.put("tasklist_created", taskListCreated);
        values.put("tasklist_modified", taskListModified);
        values.put("tasklist_deleted", taskListDeleted);
        values.put("ralvizo_id", ralvizoId);
        values.put("ralvizo_modified", ralvizoModified);
        values.put("ralvizo_deleted", ralvizoDeleted);
        values.put("ralvizo_user_id", ralvizoUserId);
        values.put("last_sync", lastSync);
        // The in-memory modified field is ignored; the stored value is always the time of this
        // save.
        values.put("modified", currentTime);
        // The existing comment marks the insert path.
        if(recordId == -1)//Inserting new record!
        {
            try
            {
                // The created column is written only on insert, so updates keep the stored
                // creation time.
                values.put("created", currentTime);
                uri = context.getContentResolver().insert(syncRecordUri, values);
                if (uri != null)
                {
                    // The new id is taken from the second path segment of the returned URI; for a
                    // path records/42 it becomes 42. A non-numeric segment throws, and the catch
                    // sets recordId back to -1.
                    recordId = Integer.parseInt(uri.getPathSegments().get(1));
                    created = currentTime;
                }
            }catch(Exception e)
            {
                Log.e("SyncRecord", "saveRecord: Error creating new record:" + e);
                recordId = -1;
            }
        }else
        {
            try
            {
                uri = ContentUris.withAppendedId(syncRecordUri, recordId);
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e)
            {
                Log.e("SyncRecord", "saveRecord: Error saving record:" + e);
                // Returning here skips the timestamp step below, so modified keeps its old value
                // after a failed update.
                return -1;
            }
        }

        // Assuming everything worked correctly, update the modified date!
        if(recordId > 0)
            modified = currentTime;

        return recordId;
    }

    /**
     * The parameter shadows the ralvizoId field; the selection is built from an int, so it holds
     * only digits and an optional sign.
     */
    public int readByRalvizoId(Context context, int ralvizoId)
    {
        Cursor cursor = null;
        Uri syncRecordUri;
        String selectArgs = "";

        reset(); //Reset the sync record class.

        syncRecordUri = SyncContract.SyncRecord.contentUri;

        try
        {
            selectArgs = "ralvizo_id=" + String.valueOf(ralvizoId);
            cursor = context.getContentResolver().query(syncRecordUri, SyncContract.columns, selectArgs, null, null);
            // With no sort order given, the first row in the provider's order wins when several
            // rows match.
            if(cursor.moveToFirst())
            {
                if(cursor.getCount()>1)
                    Log.w("SyncRecord","readSyncRecordUsingRalvizoID: Warning, found " +
                            cursor.getCount() + " records matching Ralvizo id (" +
                            ralvizoId + ").");

                readCursor(cursor);
            }
        }catch(Exception e)
        {
            Log.e("SyncRecord", "readSyncRecordUsingRalvizoID: ERROR " + e);
        }

        // The cursor is closed on both the success path and the exception path.
        if(cursor!=null)
        {
            cursor.close();
        }
        return recordId;
    }

    //This is a debugging function
    public void printToLog()
    {
        // Times are stored in milliseconds and divided by 1000 here to log seconds;
        // taskListCreated on the next line is logged undivided.
        Log.d( "SyncRecord", "PrintRecordToLog: (recordID:" + recordId + ") (lastSync:" + lastSync / 1000 + ") (recordModifiedDate:" + modified / 1000 + ") (recordCreatedDate:" + created / 1000 + ")");
        Log.d( "SyncRecord", "PrintRecordToLog: (taskManagerRecordId:" + taskListRecordId + ") (taskManagerTaskId:" + taskListTaskId + ") (taskManagerCreatedDate:" + taskListCreated + ")  (taskManagerModifiedDate:" + taskListModified / 1000 + ") (taskManagerDeletedDate:" + taskListDeleted / 1000 + ")");
        Log.d( "SyncRecord", "PrintRecordToLog: (ralvizoID:" + ralvizoId + ") (ralvizoModifiedDate:" + ralvizoModified / 1000 + ") (ralvizoDeletedDate:" + ralvizoDeleted / 1000 + ") (ralvizoUserID:" + ralvizoUserId + ")");
    }
}
